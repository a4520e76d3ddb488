/*
 * Checks the version, disclaimer and about screens: the first two fill their text at creation,
 * while the about text comes from the server and has to be waited for.
 */
package com.dorsalia.content;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Build;
import android.widget.TextView;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InfoScreensTest extends AppTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void versionDisclaimerAndAbout() throws Exception {
		ViewVersionActivity version = Robolectric.buildActivity(ViewVersionActivity.class).setup().get();
		assertEquals("APP版本:2.0", text(version, R.id.currentAppVersion));
		// The model and Android version come from Build, so the expected strings follow the
		// Robolectric device.
		assertEquals("手机型号:" + Build.MODEL, text(version, R.id.currentPhoneModel));
		assertEquals("Android版本:" + Build.VERSION.RELEASE, text(version, R.id.currentAndroidVersion));

		MianzeActivity disclaimer = Robolectric.buildActivity(MianzeActivity.class).setup().get();
		assertEquals(disclaimer.getString(R.string.mianze), text(disclaimer, R.id.about_text));

		AboutICIS about = Robolectric.buildActivity(AboutICIS.class).setup().get();
		waitFor(() -> text(about, R.id.about_text).equals("ICIS资讯为化工与能源行业提供价格与资讯服务。"));
	}
}
