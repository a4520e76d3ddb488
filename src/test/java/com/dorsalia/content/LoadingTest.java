/*
 * Checks where the splash leads: to Login when there is no saved login or when the server refuses
 * or cannot be reached, and to the hub when the login is accepted or the device is offline, with
 * push started or stopped to match.
 */
package com.dorsalia.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.dorsalia.AppTest;
import com.kevin.NavActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoadingTest extends AppTest {

	@Test
	public void noSavedLoginOpensLogin() throws Exception {
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		next(loading, Login.class);
		assertTrue(loading.isFinishing());
	}

	@Test
	public void savedLoginAcceptedOpensHubAndStartsPush() throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// A fixed device id makes the push alias predictable: the device id followed by the user
		// name.
		shadowOf(tm).setDeviceId("864512034788521");
		hub(USER, PASSWORD);
		assertEquals("864512034788521" + USER, JPushInterface.alias);
		assertFalse(JPushInterface.stopped);
		assertEquals(USER, ((MyApplication) RuntimeEnvironment.getApplication()).getUserName());
	}

	@Test
	public void savedLoginRejectedOpensLoginAndStopsPush() throws Exception {
		// Cleared first, so the assertion below shows that the splash set it.
		JPushInterface.stopped = false;
		next(splash(USER, "wrong"), Login.class);
		assertTrue(JPushInterface.stopped);
	}

	@Test
	public void aFailedLoginRequestOpensLogin() throws Exception {
		server.down = true;
		next(splash(USER, PASSWORD), Login.class);
	}

	@Test
	public void offlineASavedLoginOpensTheHub() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the saved login opens the hub even with a password the server
		// would refuse.
		shadowOf(cm).setActiveNetworkInfo(null);
		next(splash(USER, "any"), NavActivity.class);
	}
}
