/*
 * Drives the do-not-disturb screen, reached from the hub through the settings menu, and checks
 * that its switch and its start and end times are saved to the Setting preferences and applied to
 * the push library's silence window.
 */
package com.dorsalia.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.R;
import com.kevin.NavActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DistractionFreeTest extends AppTest {

	private void pick(DistractionFree free, int field, int hour, int minute) {
		click(free, field);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		confirm(picker);
	}

	@Test
	public void toggleAndTimesAreSavedAndSilencePush() throws Exception {
		NavActivity nav = hub(USER, PASSWORD);
		click(nav, R.id.lin_setting);
		SettingMenuList2 settings = next(nav, SettingMenuList2.class);
		click(settings, R.id.menu_distraction);
		DistractionFree free = next(settings, DistractionFree.class);
		SharedPreferences saved = free.getSharedPreferences("Setting", 0);

		click(free, R.id.distraction_slidingBtn);
		// The switch is saved per user, under distractionfree_ followed by the user name.
		assertTrue(saved.getBoolean("distractionfree_" + USER, false));
		// Before any time is picked, the silence window runs from 0:01 to 23:59.
		assertArrayEquals(new int[] { 0, 1, 23, 59 }, JPushInterface.silenceTime);

		pick(free, R.id.start_time, 22, 30);
		assertEquals("22 : 30", ((TextView) free.findViewById(R.id.start_time)).getText().toString());
		pick(free, R.id.end_time, 7, 5);
		assertEquals(7, saved.getInt("endhour", 0));
		assertArrayEquals(new int[] { 22, 30, 7, 5 }, JPushInterface.silenceTime);

		click(free, R.id.distraction_slidingBtn);
		// Switched off, the window shrinks to 0:01 to 0:02.
		assertArrayEquals(new int[] { 0, 1, 0, 2 }, JPushInterface.silenceTime);
		// switched on again, and at the next login, the saved times hold
		click(free, R.id.distraction_slidingBtn);
		// Switching back on restores the picked times, not the 0:01 to 23:59 default.
		assertArrayEquals(new int[] { 22, 30, 7, 5 }, JPushInterface.silenceTime);
		((MyApplication) free.getApplication()).StartPush();
		assertArrayEquals(new int[] { 22, 30, 7, 5 }, JPushInterface.silenceTime);
	}
}
