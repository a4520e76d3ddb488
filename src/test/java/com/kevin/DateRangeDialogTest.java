/*
 * Opens the date range dialog in a bare Robolectric activity. It checks the window's size in
 * density-independent pixels and that dates picked through the platform date picker are written
 * into both fields.
 */
package com.kevin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.TextView;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DateRangeDialogTest extends AppTest {

	/**
	 * The clicked field is expected to open a DatePickerDialog, and the latest shown dialog is
	 * taken as that picker, so nothing else may open a dialog between the click and the lookup.
	 */
	private void pick(DateRangeDialog range, int field, int year, int month, int day) {
		range.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		confirm(picker);
	}

	@Test
	public void pickedDatesAreWritten() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DateRangeDialog range = new DateRangeDialog(activity, R.layout.daterange, R.style.AppTheme_Dialog);
		range.show();
		// the dialog keeps its default size, in dp
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals((int) (160 * density), range.getWindow().getAttributes().width);
		assertEquals((int) (120 * density), range.getWindow().getAttributes().height);
		// Months are zero-based in DatePickerDialog.updateDate, so 5 is June, and the field reads
		// 2015-6-1, without zero padding.
		pick(range, R.id.tx_begin, 2015, 5, 1);
		pick(range, R.id.tx_end, 2015, 5, 8);
		assertEquals("2015-6-1", ((TextView) range.findViewById(R.id.tx_begin)).getText().toString());
		assertEquals("2015-6-8", ((TextView) range.findViewById(R.id.tx_end)).getText().toString());
	}
}
