package com.dorsalia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalia.content.Loading;
import com.dorsalia.model.NewsItem;
import com.dorsalia.newicis.DatabaseHelper;
import com.kevin.NavActivity;

import backend.Backend;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app's activities as the app joins them, against the backend's replacement with its
 * seeded data: each test's database starts empty, work on background threads is waited for and
 * its callbacks run on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	public static final String USER = "13800000001";
	public static final String PASSWORD = "123456";
	protected Backend server;

	@Before
	public void freshStart() throws Exception {
		// DatabaseHelper's static dbhelper and db are nulled, so getInstance in this test starts
		// over instead of reusing an earlier test's.
		for (String name : new String[] { "dbhelper", "db" }) {
			Field field = DatabaseHelper.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		server = Backend.start();
	}

	/** Lets requests still in flight end within this test. */
	@After
	public void settle() throws Exception {
		// Six rounds give about 600 ms of simulated time, so callbacks of requests still pending
		// run inside this test.
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** Runs the main looper (and its delayed posts) until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds, which is 20 simulated seconds. The condition is checked after each
		// idle, and the real sleep gives background threads time.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out waiting");
	}

	public static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the activity to start another one and gives its intent. */
	public static Intent started(Activity from) throws Exception {
		Intent[] started = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so it is kept in an array the
		// lambda can write.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Waits for the activity to start another one, checks its class and starts it. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Intent intent = started(from);
		// The started class is compared by name because the intent only carries its component
		// name.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The splash, with a saved login of the user. */
	public static Loading splash(String user, String password) {
		ContentValues cv = new ContentValues();
		cv.put("username", user);
		cv.put("password", password);
		// The row the splash reads as a saved login.
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).insert("login", null, cv);
		return Robolectric.buildActivity(Loading.class).setup().get();
	}

	/** The hub, reached as the app reaches it: the saved login of the user, accepted at the splash. */
	public static NavActivity hub(String user, String password) throws Exception {
		return next(splash(user, password), NavActivity.class);
	}

	/** The hub after the user's section permission took effect there. */
	public NavActivity hub(String type) throws Exception {
		// The permission is granted before the hub's login, so that login can receive it. The wait
		// covers the hub applying it.
		server.grant(USER, type);
		NavActivity nav = hub(USER, PASSWORD);
		waitFor(() -> nav.application.getPermission(type));
		return nav;
	}

	/** The articles a list shows, through its adapter. */
	public static List<NewsItem> items(Activity activity, int list) {
		ListAdapter adapter = ((ListView) activity.findViewById(list)).getAdapter();
		// Header and footer views wrap the adapter. Unwrapping leaves only article rows, so every
		// item casts to NewsItem.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<NewsItem> items = new ArrayList<NewsItem>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add((NewsItem) adapter.getItem(i));
		}
		return items;
	}

	public static List<String> titles(Activity activity, int list) {
		List<String> titles = new ArrayList<String>();
		for (NewsItem item : items(activity, list)) {
			// Items without a title show their content, so the content stands for their title
			// here.
			titles.add(item.getTitle().isEmpty() ? item.getContent() : item.getTitle());
		}
		return titles;
	}

	/** Clicks an AbPullListView's refresh header or load-more footer. */
	public static void pull(Activity activity, int list, boolean footer) {
		ListView view = (ListView) activity.findViewById(list);
		// In the wrapped adapter position 0 is the refresh header and the last position is the
		// load-more footer.
		view.getAdapter().getView(footer ? view.getAdapter().getCount() - 1 : 0, null, view).performClick();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Presses the dialog's OK button and runs what it posts. */
	public static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the button's listener posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A progress dialog still covers the screen. */
	public static boolean spinning() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is looked at.
		return dialog instanceof ProgressDialog && dialog.isShowing();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}
}
