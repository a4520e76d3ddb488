/*
 * Tests Search opened from a section list or directly through its "type" and "viewtype" extras. It
 * covers the empty-keyword and date-range checks, keyword search with and without dates, and the
 * no-data view. It also covers message search with a region choice, favourites, tag search and
 * load more. find types a keyword and presses the button.
 */
package com.dorsalia.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;


import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.R;
import com.kevin.NavActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchTest extends AppTest {

	private Search search(Intent intent) {
		return Robolectric.buildActivity(Search.class, intent).setup().get();
	}

	private void find(Search search, String key) {
		type(search, R.id.search_edittext, key);
		click(search, R.id.search_btn);
	}

	@Test
	public void keywordAndDatesFindTheSectionsArticles() throws Exception {
		NavActivity nav = hub("8");
		click(nav, R.id.lin_hqbd);
		NewsList news = next(nav, NewsList.class);
		click(news, R.id.search_btn);
		Search search = next(news, Search.class);
		find(search, "");
		waitForToast("请输入搜索关键字!");
		type(search, R.id.editText_starttime, "2015-06-03");
		type(search, R.id.editText_endtime, "2015-06-01");
		find(search, "甲醇");
		// An end date before the start date is refused even with a keyword given.
		waitForToast("结束时间必须大等于开始时间!");

		type(search, R.id.editText_starttime, "2015-06-02");
		type(search, R.id.editText_endtime, "2015-06-03");
		find(search, "甲醇");
		// Dates 2015-06-02 to 2015-06-03 with this keyword give two articles; the dates are then
		// cleared so the next search has no range.
		waitFor(() -> titles(search, R.id.search_list).equals(Arrays.asList("甲醇华东市场日评", "甲醇华南市场日评")));
		type(search, R.id.editText_starttime, "");
		type(search, R.id.editText_endtime, "");
		find(search, "华南");
		waitFor(() -> titles(search, R.id.search_list).equals(Arrays.asList("甲醇华南市场日评")));
		find(search, "不存在");
		waitFor(() -> search.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		// When nothing matches, nodata is shown and the list hidden, while the adapter and list
		// counts still agree.
		assertEquals(View.GONE, search.findViewById(R.id.search_list).getVisibility());
		ListView list = (ListView) search.findViewById(R.id.search_list);
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	@Test
	public void searchesMessagesFavouritesAndTags() throws Exception {
		hub(USER, PASSWORD);
		Search messages = search(new Intent().putExtra("type", "message").putExtra("viewtype", 1));
		// an empty search from the keyboard, and the whole region picked, leave no spinner
		((TextView) messages.findViewById(R.id.search_edittext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForToast("请输入搜索关键字!");
		assertFalse(spinning());
		click(messages, R.id.area_select);
		// Item 0 of the region dialog is the whole region, which must also leave no spinner.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertFalse(spinning());
		find(messages, "甲醇");
		waitFor(() -> titles(messages, R.id.search_list).size() == 2);
		assertEquals("新短消息:甲醇华东价格上涨50元/吨", titles(messages, R.id.search_list).get(0));

		// Favouriting 8002 as USER makes it the only favourites hit for this keyword under
		// viewtype 100.
		Common.GetHttpRequest(messages.getString(R.string.fav_list), "Operation=set&ContentID=8002&Type=8&UserName=" + USER);
		Search favourites = search(new Intent().putExtra("type", "list").putExtra("viewtype", 100));
		find(favourites, "甲醇");
		waitFor(() -> titles(favourites, R.id.search_list).equals(Arrays.asList("甲醇华南市场日评")));

		// A tag search runs on its tagid without typing, and tagname goes into the title.
		Search tag = search(new Intent().putExtra("type", "tag").putExtra("viewtype", 8).putExtra("tagid", "7").putExtra("tagname", "华东"));
		assertEquals("搜索-华东", ((TextView) tag.findViewById(R.id.topbar_title)).getText().toString());
		waitFor(() -> titles(tag, R.id.search_list).equals(Arrays.asList("甲醇华东市场日评")));
	}

	@Test
	public void loadMoreAddsTheNextPage() throws Exception {
		hub(USER, PASSWORD);
		Search search = search(new Intent().putExtra("type", "list").putExtra("viewtype", 2));
		find(search, "全球瞭望");
		// The first page holds 20 results and load more adds the last 2 of 22.
		waitFor(() -> titles(search, R.id.search_list).size() == 20);
		pull(search, R.id.search_list, true);
		waitFor(() -> titles(search, R.id.search_list).size() == 22);
	}
}
