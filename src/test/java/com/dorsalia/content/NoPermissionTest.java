/*
 * Checks that NoPermission takes its top bar title and texts from its int "type" extra. Type 4
 * shows the price title with the nopermission_1 strings, and type 1 shows the message title with
 * display_1 visible and display_2 gone.
 */
package com.dorsalia.content;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NoPermissionTest extends AppTest {

	/**
	 * Each call builds a new activity, so one type's screen cannot affect the next.
	 */
	private NoPermission page(int type) {
		return Robolectric.buildActivity(NoPermission.class, new Intent().putExtra("type", type)).setup().get();
	}

	private String text(NoPermission page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void titleAndTextsFollowTheType() {
		NoPermission prices = page(4);
		assertEquals("即时价格", text(prices, R.id.topbar_title));
		assertEquals(prices.getString(R.string.nopermission_1_1), text(prices, R.id.text_1));
		assertEquals(prices.getString(R.string.nopermission_1_2), text(prices, R.id.text_2));

		NoPermission messages = page(1);
		assertEquals("消息", text(messages, R.id.topbar_title));
		assertEquals(View.VISIBLE, messages.findViewById(R.id.display_1).getVisibility());
		assertEquals(View.GONE, messages.findViewById(R.id.display_2).getVisibility());
	}
}
