/*
 * Stand-in for the JPush Android SDK (push notifications), which is not served by any registry
 * here. Only the two calls the app makes exist, and they do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
