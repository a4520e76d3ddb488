/*
 * Lets the user switch quiet hours for JPush notifications on or off and choose their start and
 * end times, saving everything in the Setting shared preferences. The on/off flag is stored per
 * user under distractionfree_ plus the user name, while the four time keys starthour, startmin,
 * endhour and endmin are shared by all users. Tapping a time opens a time picker; its listener
 * copies the choice into mHour and mMinute, writes the matching keys and calls SetSilenceTime,
 * which passes the saved range to JPush only while the flag is on. Toggling the switch saves the
 * flag and sends either the saved range or a one-minute range.
 */
package com.dorsalia.content;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.dorsalia.newicis.R;

import java.util.Calendar;

public class DistractionFree extends AbActivity {

	private TextView start_time, end_time;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Hour and minute shared by both pickers: seeded from the current time in onCreate, then
	 * overwritten by whichever picker was set last, so they also seed the next picker dialog the
	 * activity builds.
	 */
	private int mHour, mMinute;
	private TelephonyManager tm;
	private ToggleButton slidingBtn;
	private MyApplication myGlobal;
	private ImageView aboutReturn;
	private TabHost tabHost;
	private AbHttpUtil mAbHttpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distraction_free);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		sp = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		editor = sp.edit();
		myGlobal = ((MyApplication) getApplication());
		tabHost = myGlobal.getSettingTabhost();
		aboutReturn = (ImageView) findViewById(R.id.detail_return);
		aboutReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DistractionFree.this.finish();
			}
		});
		slidingBtn = (ToggleButton) findViewById(R.id.distraction_slidingBtn);
		slidingBtn.setChecked(sp.getBoolean(
				"distractionfree_" + myGlobal.getUserName(), false));
		slidingBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						editor.putBoolean(
								"distractionfree_" + myGlobal.getUserName(),
								isChecked);
						editor.commit();
						if (isChecked) {
							// Turning on sends the saved range; keys never saved fall back here to
							// 0:01 through 23:59.
							JPushInterface.setSilenceTime(
									getApplicationContext(), sp.getInt("starthour", 0),
									sp.getInt("startmin", 1), sp.getInt("endhour", 23),
									sp.getInt("endmin", 59));
						} else {
							// Turning off replaces the saved range with a one-minute window from
							// 0:01 to 0:02.
							JPushInterface.setSilenceTime(
									getApplicationContext(), 0, 1, 0, 2);
						}
					}
				});
		// timeStart
		start_time = (TextView) findViewById(R.id.start_time);
		// Missing keys show as 00:00, and pad keeps two digits, so a stored 7 and 5 display as
		// 07:05.
		start_time.setText(pad(sp.getInt("starthour", 0)) + ":"
				+ pad(sp.getInt("startmin", 0)));
		start_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DistractionFree.this.showDialog(0);
			}
		});
		// timeEnd
		end_time = (TextView) findViewById(R.id.end_time);
		end_time.setText(pad(sp.getInt("endhour", 0)) + ":"
				+ pad(sp.getInt("endmin", 0)));
		end_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DistractionFree.this.showDialog(1);
			}
		});
		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplay();
		}
	};
	private TimePickerDialog.OnTimeSetListener mTimeSetListener2 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplay2();
		}
	};

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			// When this activity is embedded in a parent activity, the picker is created with the
			// parent as its context; the final false turns off the 24-hour view.
			dialog = new TimePickerDialog(isChild() ? getParent() : this, mTimeSetListener,
					mHour, mMinute, false);
			break;
		case 1:
			dialog = new TimePickerDialog(isChild() ? getParent() : this, mTimeSetListener2,
					mHour, mMinute, false);
			break;
		}
		// Any id other than 0 or 1 returns null.
		return dialog;
	}

	private void updateDisplay() {
		String s = pad(mHour);
		String s1 = pad(mMinute);
		start_time.setText(new StringBuilder().append(s).append(" : ").append(s1));
		// Parsing the padded string gives back the original number, e.g. pad(7) is 07 and parses
		// to 7, so the stored ints equal the picker values.
		editor.putInt("starthour", Integer.parseInt(pad(mHour)));
		editor.putInt("startmin", Integer.parseInt(pad(mMinute)));
		editor.commit();
		// Runs after commit so that SetSilenceTime reads the new values back from the preferences.
		SetSilenceTime();
	}

	private void updateDisplay2() {
		String s = pad(mHour);
		String s1 = pad(mMinute);
		end_time.setText(new StringBuilder().append(s).append(" : ").append(s1));
		editor.putInt("endhour", Integer.parseInt(pad(mHour)));
		editor.putInt("endmin", Integer.parseInt(pad(mMinute)));
		editor.commit();
		SetSilenceTime();
	}

	private void SetSilenceTime() {
		Log.i("checked",
				"" + sp.getBoolean(
						"distractionfree_" + myGlobal.getUserName(), false));
		// Only while the current user's flag is on does the new range reach JPush; otherwise the
		// times are just saved, and the toggle listener sends them when the switch is next turned
		// on.
		if (sp.getBoolean("distractionfree_" + myGlobal.getUserName(), false)) {
			Log.i("SetSilenceTime", sp.getInt("starthour", 0) + ":"
					+ sp.getInt("startmin", 0) + "||||"
					+ sp.getInt("endhour", 0) + ":" + sp.getInt("endmin", 0));
			JPushInterface.setSilenceTime(getApplicationContext(),
					sp.getInt("starthour", 0), sp.getInt("startmin", 0),
					sp.getInt("endhour", 0), sp.getInt("endmin", 0));
		}
	}

	/**
	 * Values below 10 get a leading zero, so 3 becomes 03 while 15 stays 15.
	 */
	private static String pad(int c) {
		if (c >= 10) {
			return String.valueOf(c);
		}
		return "0" + String.valueOf(c);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.distraction_free, menu);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("keyCodekeyCodekeyCodekeyCodekeyCode", "" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
