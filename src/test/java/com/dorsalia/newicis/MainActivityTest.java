package com.dorsalia.newicis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsalia.AppTest;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

	/**
	 * Gives the drawable resource the button's image was created from, so the test can tell a
	 * tab's on icon from its off one.
	 */
	private int icon(MainActivity main, int button) {
		return shadowOf(((ImageView) main.findViewById(button)).getDrawable()).getCreatedFromResId();
	}

	private String text(MainActivity main, int badge) {
		return ((TextView) main.findViewById(badge)).getText().toString();
	}

	@Test
	public void fourPagesSwitchedByTheBottomButtons() throws Exception {
		hub(USER, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.tabpager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(R.drawable.menu_1_on, icon(main, R.id.imageButton1));
		// The four buttons select pages 0 to 3, so the third button shows page 2 and moves the on
		// icon from the first button to itself.
		click(main, R.id.imageButton3);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.menu_3_on, icon(main, R.id.imageButton3));
		assertEquals(R.drawable.menu_1, icon(main, R.id.imageButton1));
		click(main, R.id.imageButton4);
		assertEquals(3, pager.getCurrentItem());

		// the pages' one-time unread counts reach the badges
		waitFor(() -> "3".equals(text(main, R.id.messagetotal)) && "22".equals(text(main, R.id.intertotal)));
		// The count comes as a string extra under "newtotal", and "type" picks which badge it
		// reaches, here the news one.
		main.sendBroadcast(new Intent("refresh_totalnum").putExtra("type", "news").putExtra("newtotal", "5"));
		waitFor(() -> "5".equals(text(main, R.id.newstotal)));

		// a tapped page hides its badge until a new count comes
		click(main, R.id.imageButton1);
		// This count differs from the one shown, so the wait proves the hidden badge came back
		// with the new number.
		main.sendBroadcast(new Intent("refresh_totalnum").putExtra("type", "news").putExtra("newtotal", "7"));
		waitFor(() -> "7".equals(text(main, R.id.newstotal)) && main.findViewById(R.id.newstotal).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aNewMessageAlertOpensTheMessagePage() throws Exception {
		hub(USER, PASSWORD);
		// Started with a JPush alert text about one new message, the activity opens on page 1
		// instead of page 0.
		Intent push = new Intent().putExtra(JPushInterface.EXTRA_ALERT, "您有1条新短消息");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.tabpager)).getCurrentItem());
	}
}
