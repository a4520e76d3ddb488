/*
 * Shows a screen with the installed versionName, the device model and the Android release, plus a
 * back button and a back-key handler that both finish the activity.
 */
package com.dorsalia.content;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorsalia.newicis.R;

/**
 * 功能:查看当前版本
 */
public class ViewVersionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_version);
		// 初始化UI
		PackageManager packageManager = getPackageManager();
		// If the package lookup fails, the stack trace is printed and the app-version text keeps
		// its layout default while the other two fields are still filled.
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			String version = packInfo.versionName;
			TextView appVersion = (TextView) findViewById(R.id.currentAppVersion);
			appVersion.setText("APP版本:" + version);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		TextView phoneModel = (TextView) findViewById(R.id.currentPhoneModel);
		phoneModel.setText("手机型号:" + Build.MODEL);
		TextView androidVersion = (TextView) findViewById(R.id.currentAndroidVersion);
		androidVersion.setText("Android版本:" + Build.VERSION.RELEASE);

		// 返回按钮
		findViewById(R.id.detail_return).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key after finishing; other keys fall through to
		// Activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
