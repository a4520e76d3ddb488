/*
 * Checks the category filter screens for the report and message sections: rows merge the server's
 * categories with those an earlier sync stored in item_menu or messagemenu, the stored menu still
 * shows when the server is down, and unticking a row sets its HideMenu flag so the section leaves
 * that category out.
 */
package com.dorsalia.content;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.DatabaseHelper;
import com.dorsalia.newicis.R;
import com.kevin.NavActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ItemTypeTest extends AppTest {

	/** Unticks the row of the category with this name. */
	static void untick(Activity filter, String name) {
		LinearLayout rows = (LinearLayout) filter.findViewById(R.id.itentypeFilter);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			// Each row holds the category name as its first child and its tick control as its
			// second; every row with a matching name is clicked.
			if (((TextView) row.getChildAt(0)).getText().toString().equals(name)) {
				row.getChildAt(1).performClick();
			}
		}
	}

	/** A category of the user's as an earlier sync stored it (of type 8 in item_menu); gives its local id. */
	static long stored(String table, String id, int level, long parent) {
		ContentValues cv = new ContentValues();
		cv.put("PlatformId", id);
		cv.put("Platform", id);
		cv.put("Level", level);
		cv.put("ParentId", parent);
		cv.put("HideMenu", 0);
		cv.put("UserName", USER);
		if (table.equals("item_menu")) {
			cv.put("viewType", 8);
		}
		// The returned local id is what children pass as ParentId.
		return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).insert(table, null, cv);
	}

	/**
	 * Opens the filter on a menu whose platform and its first item an earlier sync stored, beside
	 * five more platforms than there are platform colours; then opens it with the server down.
	 */
	private void syncedThenOffline(Class<? extends Activity> screen, String table, String platform, String item, int rows) throws Exception {
		// The item's ParentId is the platform's local row id, not its PlatformId.
		stored(table, item, 2, stored(table, platform, 1, 0));
		for (int i = 0; i < 5; i++) {
			// Adds extra level-1 platforms 90 to 94, none with items.
			stored(table, "9" + i, 1, 0);
		}
		Intent intent = new Intent().putExtra("type", 8);
		Activity filter = Robolectric.buildActivity(screen, intent).setup().get();
		// The same row count is required here online and below offline, so the offline screen has
		// to rebuild the whole menu from the database.
		waitFor(() -> ((LinearLayout) filter.findViewById(R.id.itentypeFilter)).getChildCount() == rows);
		server.down = true;
		Activity offline = Robolectric.buildActivity(screen, intent).setup().get();
		// Offline, the latest dialog must also be dismissed, so a failed request cannot leave a
		// progress dialog covering the screen.
		waitFor(() -> ((LinearLayout) offline.findViewById(R.id.itentypeFilter)).getChildCount() == rows
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newItemsGoUnderTheirStoredParentsAndTheStoredMenuShowsOffline() throws Exception {
		// hub("8") grants the user the section 8 permission and waits until the hub has applied
		// it.
		hub("8");
		syncedThenOffline(ItemType.class, "item_menu", "80", "801", 13);
	}

	@Test
	public void newMessageItemsGoUnderTheirStoredParentsAndTheStoredMenuShowsOffline() throws Exception {
		hub("1");
		// The message filter reads messagemenu and needs the section 1 permission.
		syncedThenOffline(MessageItemType.class, "messagemenu", "10", "101", 10);
	}

	private int hidden(Activity activity, String table, String id) {
		// Reads the HideMenu flag of the first row with this PlatformId.
		Cursor c = DatabaseHelper.getInstance(activity).rawQuery("select HideMenu from " + table + " where PlatformId=?", new String[] { id });
		c.moveToFirst();
		int hide = c.getInt(0);
		c.close();
		return hide;
	}

	@Test
	public void untickedCategoriesAreLeftOutOfTheSection() throws Exception {
		NavActivity nav = hub("8");
		ItemType filter = Robolectric.buildActivity(ItemType.class, new Intent().putExtra("type", 8)).setup().get();
		assertEquals("行情报道分类筛选", ((TextView) filter.findViewById(R.id.topbar_title)).getText().toString());
		LinearLayout rows = (LinearLayout) filter.findViewById(R.id.itentypeFilter);
		waitFor(() -> rows.getChildCount() == 8);
		untick(filter, "华南");
		untick(filter, "乙烯");
		// Afterwards row 8012 is hidden and 8011 is not, so unticking changes only the rows of the
		// matching categories.
		assertEquals(1, hidden(filter, "item_menu", "8012"));
		assertEquals(0, hidden(filter, "item_menu", "8011"));

		click(nav, R.id.lin_hqbd);
		NewsList news = next(nav, NewsList.class);
		// The section list opened from the hub then shows only the two articles outside the hidden
		// categories.
		waitFor(() -> titles(news, R.id.mListView).equals(Arrays.asList("甲醇华东市场日评", "原油市场月评")));
	}

	@Test
	public void untickedMessageCategoryIsLeftOutOfTheMessages() throws Exception {
		NavActivity nav = hub("1");
		MessageItemType filter = Robolectric.buildActivity(MessageItemType.class).setup().get();
		LinearLayout rows = (LinearLayout) filter.findViewById(R.id.itentypeFilter);
		waitFor(() -> rows.getChildCount() == 5);
		untick(filter, "甲醇周评");
		assertEquals(1, hidden(filter, "messagemenu", "1012"));

		click(nav, R.id.lin_xx);
		MessageList messages = next(nav, MessageList.class);
		// With one message category unticked, only these two messages remain.
		waitFor(() -> titles(messages, R.id.mListView).equals(Arrays.asList("新短消息:甲醇华东价格上涨50元/吨", "乙烯外盘报价持稳")));
	}
}
