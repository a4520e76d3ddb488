/*
 * Checks that favourites come from the server: two set before login show in the same order in the
 * section list opened from the hub and in the favourites screen, and after both are removed on the
 * server, the favourites screen empties when an opened article returns.
 */
package com.dorsalia.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.R;
import com.kevin.NavActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FavouritesTest extends AppTest {

	/**
	 * Calls the favourites endpoint directly on the test thread, with Operation set or delete,
	 * content type 8 and the test user.
	 */
	private void favourite(String operation, String id) {
		Common.GetHttpRequest(RuntimeEnvironment.getApplication().getString(R.string.fav_list),
				"Operation=" + operation + "&ContentID=" + id + "&Type=8&UserName=" + USER);
	}

	@Test
	public void theUsersFavouritesFromTheServer() throws Exception {
		favourite("set", "8004");
		favourite("set", "3002");
		NavActivity nav = hub(USER, PASSWORD);
		click(nav, R.id.lin_fav);
		NewsList list = next(nav, NewsList.class);
		waitFor(() -> titles(list, R.id.mListView).size() == 2);
		assertEquals(Arrays.asList("甲醇装置检修计划", "原油市场月评"), titles(list, R.id.mListView));

		FavoriteList favorites = Robolectric.buildActivity(FavoriteList.class).setup().get();
		waitFor(() -> titles(favorites, R.id.favListView).size() == 2);
		assertEquals(titles(list, R.id.mListView), titles(favorites, R.id.favListView));
		assertEquals("2015-06-01 10:00:00", items(favorites, R.id.favListView).get(0).getCreateTime());

		// both taken off, back from an article the list empties
		favourite("delete", "8004");
		favourite("delete", "3002");
		ListView favList = (ListView) favorites.findViewById(R.id.favListView);
		favList.performItemClick(null, 0, 0);
		// Feeds result code 200 back for the article that the item click started; the list must
		// then refetch and come back empty.
		shadowOf(favorites).receiveResult(started(favorites), 200, null);
		waitFor(() -> titles(favorites, R.id.favListView).isEmpty() && favList.getCount() == 0);
	}
}
