/*
 * Reads string values from private SharedPreferences files through the stored Context; each call
 * reopens the named file and keeps it in the preferences field.
 */
package com.norvovex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserUtils {

	private Context context;
	private SharedPreferences preferences;

	public UserUtils(Context context) {
		this.context = context;
	}

	public SharedPreferences getPreferences(String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return preferences;
	}
	
	/*
	 * 判断用户是否登陆
	 */
	public boolean isLogin() {
		// Any non-null accessToken counts as logged in; a missing key returns the null default and
		// gives false.
		preferences = getPreferences("loginInfo");
		String accessToken = preferences.getString("accessToken", null);
		if (accessToken != null) {// 已经登陆
			return true;
		}
		return false;
	}

	/*
	 * 获取用户的信息
	 */
	public String getProperty(String spName, String propertyName) {
		preferences = getPreferences(spName);
		return preferences.getString(propertyName, null);
	}
}
