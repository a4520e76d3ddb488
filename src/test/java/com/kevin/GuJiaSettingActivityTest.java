/*
 * Tests the settings screen opened from the price screen, where each column and each price table
 * has a checkbox. Unticking boxes hides those columns and tables on the price screen once it
 * resumes, and the select-all entry toggles every box. It reuses the price screen helpers from
 * GuJiaActivityTest.
 */
package com.kevin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GuJiaSettingActivityTest extends AppTest {

	/**
	 * Matches a row by the label in its first child and returns the checkbox in its second; a name
	 * that is not found fails the test with that name as the message.
	 */
	private CheckBox box(GuJiaSettingActivity setting, String name) {
		LinearLayout rows = (LinearLayout) setting.findViewById(R.id.lin_item);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			if (((TextView) row.getChildAt(0)).getText().toString().equals(name)) {
				return (CheckBox) row.getChildAt(1);
			}
		}
		throw new AssertionError(name);
	}

	private GuJiaSettingActivity customise(GuJiaActivity prices) throws Exception {
		click(prices, R.id.lin_zidingyi);
		GuJiaSettingActivity setting = next(prices, GuJiaSettingActivity.class);
		// Five rows: the columns 甲醇 and 乙烯 plus the tables 甲醇华东, 甲醇华南 and 乙烯华东.
		waitFor(() -> ((LinearLayout) setting.findViewById(R.id.lin_item)).getChildCount() == 5);
		return setting;
	}

	@Test
	public void hiddenColumnsAndItemsAreLeftOut() throws Exception {
		NavActivity nav = hub("7");
		click(nav, R.id.lin_gngj);
		// The screen is built through a controller from the intent the hub started, so the test
		// can pause and resume it around the settings screen.
		ActivityController<GuJiaActivity> controller = Robolectric.buildActivity(GuJiaActivity.class, started(nav)).setup();
		GuJiaActivity prices = controller.get();
		waitFor(() -> GuJiaActivityTest.tables(prices).size() == 2);

		controller.pause();
		GuJiaSettingActivity setting = customise(prices);
		// Unticking the 乙烯 column is expected to untick its table 乙烯华东 too, while 甲醇华南 is unticked
		// on its own.
		box(setting, "乙烯").performClick();
		box(setting, "甲醇华南").performClick();
		assertFalse(box(setting, "乙烯华东").isChecked());
		// After resume the price screen must show one column and one table of three rows,
		// reflecting both unticks.
		controller.resume();
		waitFor(() -> GuJiaActivityTest.columns(prices).equals(List.of("甲醇")));
		waitFor(() -> GuJiaActivityTest.tables(prices).equals(List.of("甲醇华东 3")));
	}

	@Test
	public void selectAllTogglesEveryBox() throws Exception {
		GuJiaActivity prices = GuJiaActivityTest.prices(hub("7"), R.id.lin_gngj);
		GuJiaSettingActivity setting = customise(prices);
		// The first click clears every box and shows the plain checkbox image; the second click
		// ticks them all again.
		click(setting, R.id.lin_selectAll);
		waitFor(() -> !box(setting, "甲醇华东").isChecked());
		assertFalse(box(setting, "乙烯").isChecked());
		assertEquals(R.drawable.checkbox, shadowOf(((ImageView) setting.findViewById(R.id.im_All)).getDrawable()).getCreatedFromResId());
		click(setting, R.id.lin_selectAll);
		waitFor(() -> box(setting, "甲醇华东").isChecked());
		assertTrue(box(setting, "乙烯").isChecked());
	}
}
