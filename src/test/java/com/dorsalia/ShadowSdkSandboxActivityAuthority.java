package com.dorsalia;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has no SDK sandbox: Robolectric's ActivityThread lacks the system context that this
 * check reads when LocalActivityManager (MainActivity's pages, Setting's tabs) launches an activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false, so every launch is handled as an ordinary activity and the missing system
		// context is never read.
		return false;
	}
}
