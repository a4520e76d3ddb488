/*
 * Tests the message list reached from the hub. Items from the test server must be shown, stored in
 * the message table and counted in a "refresh_totalnum" broadcast. The side menu narrows the list
 * to one column, a row opens NewsDetail, and the search button opens Search with viewtype 1. A
 * second test hides the categories through MessageItemType, checks that the empty view replaces
 * the list, then ticks them again and uses show_all.
 */
package com.dorsalia.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.DatabaseHelper;
import com.dorsalia.newicis.R;
import com.kevin.NavActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MessageListTest extends AppTest {

	/**
	 * Scans the broadcasts Robolectric recorded on the application and returns the first
	 * "refresh_totalnum" one whose "type" extra matches, or null if none was sent. A caller that
	 * chains getStringExtra on the result then fails with NullPointerException.
	 */
	public static Intent unreadBroadcast(String type) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("refresh_totalnum".equals(intent.getAction()) && type.equals(intent.getStringExtra("type"))) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void messagesAreKeptCountedFilteredAndOpened() throws Exception {
		NavActivity nav = hub("1");
		// the platform was stored before the server added its items
		ItemTypeTest.stored("messagemenu", "10", 1, 0);
		click(nav, R.id.lin_xx);
		MessageList messages = next(nav, MessageList.class);
		// The table and the broadcast are checked only once the three server items are listed.
		waitFor(() -> titles(messages, R.id.mListView).size() == 3);
		assertEquals("新短消息:甲醇华东价格上涨50元/吨", titles(messages, R.id.mListView).get(0));
		Cursor kept = DatabaseHelper.getInstance(messages).rawQuery("select * from message", new String[0]);
		assertEquals(3, kept.getCount());
		kept.close();
		// The unread total sent for "message" equals the three items just fetched.
		assertEquals("3", unreadBroadcast("message").getStringExtra("newtotal"));

		click(messages, R.id.imageView1);
		ListView platforms = (ListView) messages.menu.findViewById(R.id.listView1);
		// getView builds the first platform row from the adapter. Its lin_item children are
		// categories, and clicking the first one fills third_menu, whose second column is then
		// chosen.
		LinearLayout items = (LinearLayout) platforms.getAdapter().getView(0, null, platforms).findViewById(R.id.lin_item);
		items.getChildAt(0).performClick();
		((LinearLayout) messages.menu.findViewById(R.id.third_menu)).getChildAt(1).performClick();
		waitFor(() -> titles(messages, R.id.mListView).equals(Arrays.asList("甲醇周评:港口库存回落")));

		((ListView) messages.findViewById(R.id.mListView)).performItemClick(null, 1, 1);
		assertEquals(NewsDetail.class.getName(), started(messages).getComponent().getClassName());
		click(messages, R.id.imageView3);
		Intent search = started(messages);
		assertEquals(Search.class.getName(), search.getComponent().getClassName());
		assertEquals(1, search.getIntExtra("viewtype", 0));
	}

	@Test
	public void withEveryCategoryHiddenTheListsAreEmptyUntilTheyAreShownAgain() throws Exception {
		NavActivity nav = hub("1");
		MessageItemType filter = Robolectric.buildActivity(MessageItemType.class).setup().get();
		// The filter screen must have built its five rows before any name is unticked.
		waitFor(() -> ((LinearLayout) filter.findViewById(R.id.itentypeFilter)).getChildCount() == 5);
		// untick flips a category's state, so the same call in the loop below ticks these three
		// back.
		for (String name : new String[] { "甲醇日评", "甲醇周评", "乙烯" }) {
			ItemTypeTest.untick(filter, name);
		}
		click(nav, R.id.lin_xx);
		MessageList messages = next(nav, MessageList.class);
		waitFor(() -> messages.findViewById(R.id.mListView).getVisibility() == View.GONE);
		LinearLayout content = (LinearLayout) messages.findViewById(R.id.news_cc);
		// With nothing to show, the ListView is GONE and news_cc gains a second child holding the
		// no-data text.
		assertEquals("暂无数据", ((TextView) content.getChildAt(1)).getText().toString());

		// ticked again, "show all" brings the list back in place of the empty view
		for (String name : new String[] { "甲醇日评", "甲醇周评", "乙烯" }) {
			ItemTypeTest.untick(filter, name);
		}
		click(messages, R.id.imageView1);
		messages.menu.findViewById(R.id.show_all).performClick();
		// The wait also needs news_cc back to one child, so the empty view must be removed, not
		// merely hidden.
		waitFor(() -> titles(messages, R.id.mListView).size() == 3 && content.getChildCount() == 1
				&& messages.findViewById(R.id.mListView).getVisibility() == View.VISIBLE);
	}
}
