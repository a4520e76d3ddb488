/*
 * Builds the settings screen as a tab host of seven tabs, each running its own activity, and
 * stores that host in the application object so code holding that object can reach the same tabs.
 */
package com.dorsalia.content;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TabHost;

import com.dorsalia.newicis.R;

public class Setting extends TabActivity {
	private MyApplication myGlobal;
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is set before getTabHost so that the tab host is taken from this layout.
		setContentView(R.layout.setting);
		myGlobal = (MyApplication) getApplication();
		tabHost = getTabHost();
		// The host is stored before any tab exists, but it is the same object that the tabs below
		// are added to.
		myGlobal.setSettingTabhost(tabHost);

		// The first tab added becomes the current tab when the screen opens, so the menu list
		// shows first.
		tabHost.addTab(tabHost
				.newTabSpec("menulist")
				.setIndicator("menulist", null)
				.setContent(new Intent(this, SettingMenuList.class)));
		tabHost.addTab(tabHost.newTabSpec("about")
				.setIndicator("about", null)
				.setContent(new Intent(this, AboutICIS.class)));
		tabHost.addTab(tabHost
				.newTabSpec("editpassword")
				.setIndicator("editpassword", null)
				.setContent(new Intent(this, EditPassword.class)));
		tabHost.addTab(tabHost.newTabSpec("feedback")
				.setIndicator("feedback", null)
				.setContent(new Intent(this, Feedback.class)));
		tabHost.addTab(tabHost
				.newTabSpec("distraction")
				.setIndicator("distraction", null)
				.setContent(new Intent(this, DistractionFree.class)));
		tabHost.addTab(tabHost.newTabSpec("itemtype")
				.setIndicator("itemtype", null)
				.setContent(new Intent(this, ItemType.class)));
		tabHost.addTab(tabHost
				.newTabSpec("itemtype22")
				.setIndicator("itemtype22", null)
				.setContent(new Intent(this, MessageItemType.class)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setting, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

}
