/*
 * Turns the system screen-on and screen-off broadcasts into calls on a ScreenStateListener.
 * requestScreenStateUpdate stores the listener and registers an anonymous receiver on the stored
 * context, and that receiver picks the callback by comparing the intent's action.
 */
package com.norvovex.app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕点亮/关闭，通知给ScreenStateListener
 */
public class ScreenObserver {

	private Context mContext;
	private ScreenStateListener mScreenStateListener;

	public ScreenObserver(Context context) {
		mContext = context;
	}

	/**
	 * 注册屏幕状态广播，开始监听
	 */
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		// Each registered receiver reads this field when a broadcast arrives, so the most recently
		// passed listener is the one called.
		mScreenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter admits only these two actions; any other intent would match neither
				// branch and be ignored.
				if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
					mScreenStateListener.onScreenOn();
				} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
					mScreenStateListener.onScreenOff();
				}
			}
		}, filter);
	}

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}
}
