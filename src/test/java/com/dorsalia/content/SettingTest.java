/*
 * Tests the Setting tab host: the current tab is "menulist", the tab bar is visible, and each tag
 * opens its screen. MenuSlidingList is then checked to show topbar_message as its content. tab
 * builds each tab's activity from the tab's intent, taking the class from the intent's component.
 */
package com.dorsalia.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingTest extends AppTest {

	/** Opens the tab's activity as the tab host does (Robolectric's TabHost only keeps the tabs). */
	private Activity tab(TabHost tabs, String tag) throws ClassNotFoundException {
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
		// asSubclass throws ClassCastException if the tab names a class that is not an Activity,
		// which fails the test.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void tabsOpenTheirScreensTheSettingMenuFirst() throws Exception {
		hub(USER, PASSWORD);
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		TabHost tabs = setting.getTabHost();
		assertEquals("menulist", tabs.getCurrentTabTag());
		// the tab bar is how a user reaches the other screens
		assertEquals(View.VISIBLE, tabs.getTabWidget().getVisibility());
		assertEquals(SettingMenuList.class, tab(tabs, "menulist").getClass());
		// tags and screens are parallel arrays: the tag at index i must open the class at index i.
		String[] tags = { "about", "editpassword", "feedback", "distraction", "itemtype", "itemtype22" };
		Class<?>[] screens = { AboutICIS.class, EditPassword.class, Feedback.class, DistractionFree.class, ItemType.class, MessageItemType.class };
		for (int i = 0; i < tags.length; i++) {
			assertEquals(screens[i], tab(tabs, tags[i]).getClass());
		}

		MenuSlidingList menu = Robolectric.buildActivity(MenuSlidingList.class).setup().get();
		// The first child of android.R.id.content is the view the activity set, here a TextView.
		TextView content = (TextView) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(menu.getString(R.string.topbar_message), content.getText().toString());
	}
}
