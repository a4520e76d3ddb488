package com.dorsalia.content;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;

import com.ab.view.slidingmenu.SlidingMenu;

public class MyApplication extends Application {
	private SlidingMenu menu;
	private ViewPager mainViewPager;
	private ViewPager slideViewPager;
	private TabHost settingTabhost;
	private SharedPreferences sp;
	private SharedPreferences setting_sp;
	private SharedPreferences global_sp;
	private SharedPreferences.Editor editor;
	private SharedPreferences.Editor editor_setting;
	private int internationCount; // 国际新闻数目
	private int messageCount; // 通知数目
	private String userName;
	private String userPassword;
	private TelephonyManager tm;
	private Boolean loginStatus=false;

	public void setLoginStatus(Boolean loginStatus) {
		this.loginStatus = loginStatus;
	}
	// 获取当前用户的免打扰状态
	public Boolean getSilence(){
		
		return setting_sp.getBoolean("distractionfree_"+getUserName(), false);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		setting_sp = this.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		sp = this.getSharedPreferences("UnRead", Context.MODE_PRIVATE);
		editor = sp.edit();
		editor_setting = setting_sp.edit();
		tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
		JPushInterface.init(getApplicationContext());

	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	// 获取每个平台未读数目
	public int getUnreadCount(int type) {
		int count = sp.getInt("unreadcount_" + type, 0);
		return count;
	}

	public void setUnreadCount(int type, int count) {
		editor.putInt("unreadcount_" + type, count);
		editor.commit();
	}

	// 获取总未读目
	public int getUnreadCount() {
		int count = 0;
		for (int i = 1; i < 14; i++) {
			count += getUnreadCount(i);
		}
		return count;
	}

	public SlidingMenu getMenu() {
		return menu;
	}

	public void setMenu(SlidingMenu menu) {
		this.menu = menu;
	}

	public TabHost getSettingTabhost() {
		return this.settingTabhost;
	}

	public void setSettingTabhost(TabHost settingTabhost) {
		this.settingTabhost = settingTabhost;
	}

	// 获取权限
	public boolean getPermission(String typeID) {
		SharedPreferences sp = this.getSharedPreferences("Quanxian",
				Context.MODE_PRIVATE);
		boolean bool = sp.getBoolean(typeID, false);
		return bool;
	}

	// 保存权限
	public void setPermission(String typeID, Boolean bool) {
		SharedPreferences quanxian_sp = this.getSharedPreferences("Quanxian",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor ed = quanxian_sp.edit();
		ed.putBoolean(String.valueOf(typeID), bool);
		ed.commit();
	}

	// 清除设置
	public void clearSharePreferences(String shareName) {
		SharedPreferences quanxian_sp = this.getSharedPreferences(shareName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = quanxian_sp.edit();
		ed.clear();
		ed.commit();
	}

	public String getUserName() {
		global_sp = this.getSharedPreferences("Global", Context.MODE_PRIVATE);
		String value = global_sp.getString("username", "");
		return value;
	}

	public void setUserName(String userName) {
		global_sp = this.getSharedPreferences("Global", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = global_sp.edit();
		ed.putString("username", userName);
		ed.commit();
	}

	private String selectedType;

	public void setSelectedType(String selectedType) {
		this.selectedType = selectedType;
	}

	public float getDensity() {
		return this.getResources().getDisplayMetrics().density;
	}

	public int getInternationCount() {
		return internationCount;
	}

	public void setInternationCount(int internationCount) {
		this.internationCount = internationCount;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public ViewPager getMainViewPager() {
		return mainViewPager;
	}

	public void setMainViewPager(ViewPager mainViewPager) {
		this.mainViewPager = mainViewPager;
	}

	public void StartPush() {
		Log.i("PushLog", tm.getDeviceId() + getUserName());
		JPushInterface.setLatestNotificationNumber(getApplicationContext(), 1);
	JPushInterface.setAlias(this, tm.getDeviceId() + getUserName(), null);

		if (setting_sp
				.getBoolean("distractionfree_" + getUserName(), false)) {
			JPushInterface.setSilenceTime(getApplicationContext(),
					setting_sp.getInt("starthour", 0), setting_sp.getInt("startmin", 0),
					setting_sp.getInt("endhour", 23), setting_sp.getInt("endmin", 59));
		} else {
			JPushInterface.setSilenceTime(getApplicationContext(), 0, 0,
					0, 0);
		}
		JPushInterface.resumePush(getApplicationContext());
		Log.d("PushLog", JPushInterface.getRegistrationID(
				getApplicationContext()));
	}

	public void StopPush() {
		JPushInterface.stopPush(getApplicationContext());
	}
}
