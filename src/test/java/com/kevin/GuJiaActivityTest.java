/*
 * Drives the price screen reached from the navigation hub against the test server. It covers
 * column tabs, price tables with their row counts, the frequency, area and date filters, refused
 * date ranges, failing requests and the international variant. The static helpers prices, tables
 * and columns read the screen's views and are also used by GuJiaSettingActivityTest. Checks wait
 * on what the views show rather than on requests.
 */
package com.kevin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GuJiaActivityTest extends AppTest {

	/**
	 * Returns only once the table container has at least one child, so callers start from a loaded
	 * first list.
	 */
	public static GuJiaActivity prices(NavActivity nav, int entry) throws Exception {
		click(nav, entry);
		GuJiaActivity prices = next(nav, GuJiaActivity.class);
		waitFor(() -> ((LinearLayout) prices.findViewById(R.id.lin_gujia)).getChildCount() > 0);
		return prices;
	}

	/** The names of the price tables shown, each with its number of rows. */
	public static List<String> tables(GuJiaActivity prices) {
		LinearLayout tables = (LinearLayout) prices.findViewById(R.id.lin_gujia);
		List<String> shown = new ArrayList<String>();
		// Each entry is a table's name label, a space and its row count, for example "甲醇华东 3" for
		// three rows, so one string comparison checks both names and counts.
		for (int i = 0; i < tables.getChildCount(); i++) {
			View table = tables.getChildAt(i);
			shown.add(((TextView) table.findViewById(R.id.tx_codename)).getText() + " "
					+ ((LinearLayout) table.findViewById(R.id.lin_item)).getChildCount());
		}
		return shown;
	}

	/** Shows the column tabs' names, hidden ones left out. */
	public static List<String> columns(GuJiaActivity prices) {
		LinearLayout columns = (LinearLayout) prices.findViewById(R.id.lin_columnlist);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < columns.getChildCount(); i++) {
			// Only VISIBLE children are listed, so tabs hidden in the settings drop out while the
			// remaining tabs keep their child indices.
			if (columns.getChildAt(i).getVisibility() == View.VISIBLE) {
				shown.add(((TextView) columns.getChildAt(i)).getText().toString());
			}
		}
		return shown;
	}

	/**
	 * The item is a position in the filter's list dialog, not a value, and the latest alert dialog
	 * is assumed to be the one just opened.
	 */
	private void choose(GuJiaActivity prices, int filter, int item) throws Exception {
		click(prices, filter);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Writes both fields as yyyy-MM-dd text directly instead of using pickers, then confirms;
	 * begin and end are counted in days before today.
	 */
	private void dates(GuJiaActivity prices, int beginDaysAgo, int endDaysAgo) {
		click(prices, R.id.lin_date);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.tx_begin)).setText(daysAgo(beginDaysAgo));
		((TextView) dialog.findViewById(R.id.tx_end)).setText(daysAgo(endDaysAgo));
		confirm(dialog);
	}

	/**
	 * Counts back from now in the default time zone, and Calendar.add rolls month and year as
	 * needed, so 400 lands in the previous year.
	 */
	private static String daysAgo(int days) {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, -days);
		return new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
	}

	@Test
	public void domesticPricesByColumnFrequencyAreaAndDate() throws Exception {
		// The first column is expected to show two tables, with three rows and one row.
		GuJiaActivity prices = prices(hub("7"), R.id.lin_gngj);
		assertEquals(List.of("甲醇", "乙烯"), columns(prices));
		waitFor(() -> tables(prices).equals(List.of("甲醇华东 3", "甲醇华南 1")));
		LinearLayout rows = (LinearLayout) ((LinearLayout) prices.findViewById(R.id.lin_gujia)).getChildAt(0).findViewById(R.id.lin_item);
		// The third child of a row holds the change; its first text is expected red in the first
		// row and green in the second.
		LinearLayout change = (LinearLayout) ((LinearLayout) rows.getChildAt(0)).getChildAt(2);
		assertEquals(Color.RED, ((TextView) change.getChildAt(0)).getCurrentTextColor());
		change = (LinearLayout) ((LinearLayout) rows.getChildAt(1)).getChildAt(2);
		assertEquals(Color.GREEN, ((TextView) change.getChildAt(0)).getCurrentTextColor());

		((LinearLayout) prices.findViewById(R.id.lin_columnlist)).getChildAt(1).performClick();
		waitFor(() -> tables(prices).equals(List.of("乙烯华东 1")));
		((LinearLayout) prices.findViewById(R.id.lin_columnlist)).getChildAt(0).performClick();
		waitFor(() -> tables(prices).size() == 2);

		// Frequency item 2 leaves only the second table, and item 0 restores both. Area item 1
		// keeps the first table, and a range from yesterday to today cuts it from three rows to
		// two.
		choose(prices, R.id.lin_pinlv, 2);
		waitFor(() -> tables(prices).equals(List.of("甲醇华南 1")));
		choose(prices, R.id.lin_pinlv, 0);
		waitFor(() -> tables(prices).size() == 2);
		choose(prices, R.id.lin_area, 1);
		waitFor(() -> tables(prices).equals(List.of("甲醇华东 3")));
		dates(prices, 1, 0);
		waitFor(() -> tables(prices).equals(List.of("甲醇华东 2")));

		// The method entry must start an activity whose data is the method page for this screen.
		click(prices, R.id.lin_fangfa);
		Intent method = started(prices);
		assertEquals(Uri.parse("http://appinterface.example:8002/method/21.html"), method.getData());
	}

	@Test
	public void dateRangesOutOfBoundsAreRefused() throws Exception {
		GuJiaActivity prices = prices(hub("7"), R.id.lin_gngj);
		// Nine days exceeds the seven-day span. The range from 400 to 398 days ago spans only two
		// days, yet the one-year message is expected, so that limit concerns how far back the
		// range lies. A begin two days after the end is refused as well.
		dates(prices, 9, 0);
		waitForToast("错误：时间跨度不能超过7天!");
		dates(prices, 400, 398);
		waitForToast("错误：时间跨度不能超过1年!");
		dates(prices, 0, 2);
		waitForToast("错误：开始时间大于结束时间!");
	}

	@Test
	public void failedRequestsLeaveTheScreenUsable() throws Exception {
		NavActivity nav = hub("7");
		GuJiaActivity prices = prices(nav, R.id.lin_gngj);
		// the filters come after the first price list
		waitFor(() -> {
			click(prices, R.id.lin_pinlv);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && dialog.getListView() != null;
		});
		// With the server down, the chosen frequency item and the customise entry each make a
		// request that fails; the test only requires the spinner to go away afterwards.
		server.down = true;
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitFor(() -> !spinning());
		click(prices, R.id.lin_zidingyi);
		waitFor(() -> !spinning());

		// without columns the filters are not there yet
		click(nav, R.id.lin_gngj);
		GuJiaActivity offline = next(nav, GuJiaActivity.class);
		waitFor(() -> !spinning());
		// These clicks on a screen that loaded nothing must not throw; no assertion follows.
		click(offline, R.id.lin_pinlv);
		click(offline, R.id.lin_area);
	}

	@Test
	public void internationalPricesHaveNoAreaOrMethod() throws Exception {
		// For the international variant, the title changes, the area and method entries are GONE,
		// and one table of one row is shown.
		GuJiaActivity prices = prices(hub("10"), R.id.lin_gjgj);
		assertEquals("国际估价", ((TextView) prices.findViewById(R.id.topbar_title)).getText().toString());
		assertEquals(View.GONE, prices.findViewById(R.id.lin_area).getVisibility());
		assertEquals(View.GONE, prices.findViewById(R.id.lin_fangfa).getVisibility());
		waitFor(() -> tables(prices).equals(List.of("布伦特 1")));
	}
}
