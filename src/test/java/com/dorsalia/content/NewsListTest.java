/*
 * Tests NewsList sections reached from the hub. It covers listing and opening articles, tag links
 * into Search and pull to refresh. It also covers the cached list when offline, the empty view,
 * the side menu filter by category and column, and paging with load more. Each test starts through
 * section, which opens a section and waits for its expected title count.
 */
package com.dorsalia.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalia.AppTest;
import com.dorsalia.model.NewsItem;
import com.dorsalia.newicis.R;
import com.kevin.NavActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsListTest extends AppTest {

	/**
	 * type picks the hub, entry is the view clicked on it, and count is the number of titles to
	 * wait for; 0 waits for an empty list.
	 */
	private NewsList section(String type, int entry, int count) throws Exception {
		NavActivity nav = hub(type);
		click(nav, entry);
		NewsList news = next(nav, NewsList.class);
		waitFor(() -> titles(news, R.id.mListView).size() == count);
		return news;
	}

	@Test
	public void sectionListsItsArticlesAndOpensThem() throws Exception {
		NewsList news = section("8", R.id.lin_hqbd, 4);
		assertEquals(Arrays.asList("甲醇华东市场日评", "甲醇华南市场日评", "乙烯亚洲市场周评", "原油市场月评"), titles(news, R.id.mListView));
		ListView list = (ListView) news.findViewById(R.id.mListView);
		// Position 2 maps to the item at index 1, id 8002, which is opened and marked read.
		list.performItemClick(null, 2, 2);
		Intent detail = started(news);
		assertEquals(NewsDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("8002", ((NewsItem) detail.getSerializableExtra("detail")).getId());
		assertTrue(items(news, R.id.mListView).get(1).getIsRead());

		View row = list.getAdapter().getView(1, null, list);
		((LinearLayout) row.findViewById(R.id.iv_groupview)).getChildAt(1).performClick();
		Intent search = started(news);
		assertEquals(Search.class.getName(), search.getComponent().getClassName());
		assertEquals("tag", search.getStringExtra("type"));
		assertEquals("7", search.getStringExtra("tagid"));

		// Pulling with false refreshes from the server, which clears the read mark and keeps all
		// four items.
		pull(news, R.id.mListView, false);
		waitFor(() -> !items(news, R.id.mListView).get(1).getIsRead());
		assertEquals(4, titles(news, R.id.mListView).size());
		// keys other than back are left to the system
		assertFalse(news.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void offlineTheCachedListShows() throws Exception {
		NewsList news = section("8", R.id.lin_hqbd, 4);
		ConnectivityManager cm = (ConnectivityManager) news.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a new NewsList built from the same intent must show the same
		// titles, taken from what the first instance stored.
		shadowOf(cm).setActiveNetworkInfo(null);
		NewsList offline = Robolectric.buildActivity(NewsList.class, news.getIntent()).setup().get();
		assertEquals(titles(news, R.id.mListView), titles(offline, R.id.mListView));
	}

	@Test
	public void emptySectionShowsNoData() throws Exception {
		NewsList news = section("9", R.id.lin_lrfx, 0);
		waitFor(() -> news.findViewById(R.id.mListView).getVisibility() == View.GONE);
		// news_c holds the hidden list and the empty view, hence two children.
		assertEquals(2, ((LinearLayout) news.findViewById(R.id.news_c)).getChildCount());
	}

	@Test
	public void sideMenuFiltersByCategory() throws Exception {
		// the platform was stored before the server added its items
		ItemTypeTest.stored("item_menu", "80", 1, 0);
		NewsList news = section("8", R.id.lin_hqbd, 4);
		click(news, R.id.imageView1);
		assertTrue(news.menu.isMenuShowing());
		ListView platforms = (ListView) news.menu.findViewById(R.id.listView1);
		// Two platform rows; the first row's first category is the one with columns.
		assertEquals(2, platforms.getAdapter().getCount());
		LinearLayout items = (LinearLayout) platforms.getAdapter().getView(0, null, platforms).findViewById(R.id.lin_item);
		assertEquals("甲醇", ((TextView) items.getChildAt(0)).getText().toString());

		items.getChildAt(0).performClick();
		LinearLayout columns = (LinearLayout) news.menu.findViewById(R.id.third_menu);
		assertEquals(View.VISIBLE, columns.getVisibility());
		// The column at index 1 narrows the list to one article and closes the menu.
		columns.getChildAt(1).performClick();
		waitFor(() -> titles(news, R.id.mListView).equals(Arrays.asList("甲醇华南市场日评")));
		assertTrue(!news.menu.isMenuShowing());

		// a category without columns
		items.getChildAt(1).performClick();
		waitFor(() -> titles(news, R.id.mListView).equals(Arrays.asList("乙烯亚洲市场周评")));

		// show_all brings back all four articles.
		news.menu.findViewById(R.id.show_all).performClick();
		waitFor(() -> titles(news, R.id.mListView).size() == 4);
	}

	@Test
	public void loadMoreAddsTheNextPage() throws Exception {
		// Section "2" holds 22 numbered items, newest first, and the first page shows 20 of them.
		NewsList news = section("2", R.id.lin_qqlw, 20);
		assertEquals("全球瞭望第22期", titles(news, R.id.mListView).get(0));
		pull(news, R.id.mListView, true);
		waitFor(() -> titles(news, R.id.mListView).size() == 22);
		assertEquals("全球瞭望第1期", titles(news, R.id.mListView).get(21));
		// A second load more has nothing left, so the footer, the adapter's last row, is hidden.
		pull(news, R.id.mListView, true);
		ListView list = (ListView) news.findViewById(R.id.mListView);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		waitFor(() -> footer.getVisibility() == View.GONE);
	}
}
