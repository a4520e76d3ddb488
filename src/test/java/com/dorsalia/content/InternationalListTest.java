/*
 * Opens the international news list and checks its first page of 20, its local copy in the
 * international table, the unread total of 22 it broadcasts, loading the last two items through
 * the footer, and a header refresh back to one page.
 */
package com.dorsalia.content;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.DatabaseHelper;
import com.dorsalia.newicis.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InternationalListTest extends AppTest {

	@Test
	public void newsAreKeptCountedRefreshedAndPaged() throws Exception {
		hub(USER, PASSWORD);
		InternationalList news = Robolectric.buildActivity(InternationalList.class).setup().get();
		waitFor(() -> titles(news, R.id.mListView).size() == 20);
		assertEquals("全球瞭望第22期", titles(news, R.id.mListView).get(0));
		Cursor kept = DatabaseHelper.getInstance(news).rawQuery("select * from international", new String[0]);
		assertEquals(20, kept.getCount());
		kept.close();
		assertEquals("22", MessageListTest.unreadBroadcast("international").getStringExtra("newtotal"));

		pull(news, R.id.mListView, true);
		waitFor(() -> titles(news, R.id.mListView).size() == 22);
		ListView list = (ListView) news.findViewById(R.id.mListView);
		// The last adapter row is the load-more footer, and its text stays the same after the
		// final page has loaded.
		TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("加载更多", footer.getText().toString());
		pull(news, R.id.mListView, false);
		waitFor(() -> titles(news, R.id.mListView).size() == 20);
	}
}
