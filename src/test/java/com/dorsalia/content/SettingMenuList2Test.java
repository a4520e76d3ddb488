/*
 * Tests the settings menu reached from the hub: logout, the rows that open other screens, a row
 * hidden by permission, clearing the cache and the version check. The version check is followed
 * through to download, notification and failure. Database effects are read from the SQLite tables
 * through DatabaseHelper, and dialogs are found through Robolectric's latest-dialog shadows.
 */
package com.dorsalia.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.DatabaseHelper;
import com.dorsalia.newicis.R;
import com.kevin.NavActivity;

import cn.jpush.android.api.JPushInterface;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingMenuList2Test extends AppTest {

	private SettingMenuList2 settings(NavActivity nav) throws Exception {
		click(nav, R.id.lin_setting);
		return next(nav, SettingMenuList2.class);
	}

	/**
	 * Clicks the row and checks that the next started activity is the given screen.
	 */
	private void assertOpens(SettingMenuList2 settings, int row, Class<?> screen) throws Exception {
		click(settings, row);
		assertEquals(screen.getName(), started(settings).getComponent().getClassName());
	}

	/**
	 * Returns how many rows the query yields, closing the cursor first.
	 */
	private int rows(Context context, String sql) {
		Cursor c = DatabaseHelper.getInstance(context).rawQuery(sql, new String[0]);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void logoutClearsTheLoginAndOpensLogin() throws Exception {
		NavActivity nav = hub(USER, PASSWORD);
		SettingMenuList2 settings = settings(nav);
		click(settings, R.id.logout);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		// After confirming, Login starts, both the hub and settings finish, the login table
		// empties, the user name becomes "", push is stopped and the server records the logout.
		assertEquals(Login.class.getName(), started(settings).getComponent().getClassName());
		assertTrue(nav.isFinishing());
		assertTrue(settings.isFinishing());
		assertEquals(0, rows(settings, "select * from login"));
		assertEquals("", ((MyApplication) settings.getApplication()).getUserName());
		assertTrue(JPushInterface.stopped);
		waitFor(() -> server.analytics.contains("logout " + USER));
	}

	@Test
	public void rowsOpenTheirScreensAndCategoriesNeedPermission() throws Exception {
		// USER is granted "1" and the hub opened with "8". Under this setup jrtt is hidden, while
		// hqbd opens ItemType with type 8 and xx opens MessageItemType.
		server.grant(USER, "1");
		SettingMenuList2 settings = settings(hub("8"));
		assertOpens(settings, R.id.menu_fontSetting, FontSettingActivity.class);
		assertOpens(settings, R.id.menu_viewversion, ViewVersionActivity.class);
		assertOpens(settings, R.id.menu_mianze, MianzeActivity.class);
		assertOpens(settings, R.id.menu_about, AboutICIS.class);
		assertOpens(settings, R.id.edit_password, EditPassword.class);
		assertOpens(settings, R.id.feedback, Feedback.class);
		assertOpens(settings, R.id.menu_distraction, DistractionFree.class);
		assertEquals(View.GONE, settings.findViewById(R.id.jrtt).getVisibility());
		click(settings, R.id.hqbd);
		Intent filter = started(settings);
		assertEquals(ItemType.class.getName(), filter.getComponent().getClassName());
		assertEquals(8, filter.getIntExtra("type", 0));
		assertOpens(settings, R.id.xx, MessageItemType.class);
	}

	@Test
	public void clearCacheEmptiesTheUsersCachedArticles() throws Exception {
		SettingMenuList2 settings = settings(hub(USER, PASSWORD));
		// One cached 8001 row is stored for USER and one for another user; clearing must remove
		// only USER's, leaving one.
		for (String user : new String[] { USER, "13900000002" }) {
			ContentValues cv = new ContentValues();
			cv.put("MessageId", "8001");
			cv.put("UserName", user);
			DatabaseHelper.getInstance(settings).insert("content", null, cv);
		}
		click(settings, R.id.clearTemp);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		waitForToast("缓存已清除");
		assertEquals(0, rows(settings, "select * from content where UserName='" + USER + "'"));
		assertEquals(1, rows(settings, "select * from content"));
	}

	/** The view of the dialog shown last, if it has one of this id. */
	private static View shown(int id) {
		// Returns null when there is no dialog or the latest one is closed, so a wait can tell a
		// dismissed dialog from a showing one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
	}

	@Test
	public void checkForANewVersionAndDownloadIt() throws Exception {
		SettingMenuList2 settings = settings(hub(USER, PASSWORD));
		click(settings, R.id.menu_checkEdition);
		// With no newer version published, the check shows the isnew image.
		waitFor(() -> shown(R.id.dialog_Image) != null
				&& shadowOf(((ImageView) shown(R.id.dialog_Image)).getDrawable()).getCreatedFromResId() == R.drawable.isnew);

		// After publishing 2.1, confirming downloads icis.apk, 1000 bytes, to external storage and
		// posts one notification.
		server.publish("2.1");
		click(settings, R.id.menu_checkEdition);
		waitFor(() -> shown(R.id.dialog_confirm) != null);
		shown(R.id.dialog_confirm).performClick();
		File apk = new File(Environment.getExternalStorageDirectory(), "icis.apk");
		waitFor(() -> apk.length() == 1000);
		NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());

		// a package under 100 bytes downloads to its end, and the notification then opens it
		server.apkSize = 50;
		click(settings, R.id.menu_checkEdition);
		waitFor(() -> shown(R.id.dialog_confirm) != null);
		shown(R.id.dialog_confirm).performClick();
		// The wait ends when the notification's content intent points at the downloaded icis.apk.
		waitFor(() -> String.valueOf(shadowOf(shadowOf(notifications).getNotification(0).contentIntent)
				.getSavedIntent().getData()).endsWith("/icis.apk"));
		assertEquals(50, apk.length());
	}

	@Test
	public void aFailedVersionCheckClosesItsDialog() throws Exception {
		SettingMenuList2 settings = settings(hub(USER, PASSWORD));
		// Toasts are counted from this start value, so each failure, a null version and then the
		// server down, must add exactly one toast and leave no version dialog.
		int toasts = ShadowToast.shownToastCount();
		server.publish(null);
		click(settings, R.id.menu_checkEdition);
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 1 && shown(R.id.dialog_Image) == null);
		server.down = true;
		click(settings, R.id.menu_checkEdition);
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 2 && shown(R.id.dialog_Image) == null);
	}
}
