/*
 * Stand-in for the JPush push service's client (served by no registry, and a push service is not
 * rebuilt here): it keeps what the app sets (alias, silence time, stopped or resumed) and sends
 * nothing.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

public class JPushInterface {

	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	public static String alias;
	public static int[] silenceTime;
	public static boolean stopped;
	public static int latestNotificationNumber;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setLatestNotificationNumber(Context context, int maxNum) {
		latestNotificationNumber = maxNum;
	}

	public static void setAlias(Context context, String newAlias, Object callback) {
		alias = newAlias;
	}

	public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
		silenceTime = new int[] { startHour, startMinute, endHour, endMinute };
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static String getRegistrationID(Context context) {
		return "";
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
