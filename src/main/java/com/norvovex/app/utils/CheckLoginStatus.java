/*
 * Returns the stored "accessToken" from the private "loginInfo" preferences, or null when none is
 * saved.
 */
package com.norvovex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CheckLoginStatus {
	public static String getAccessToken(Context context){
		SharedPreferences preferences = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		return preferences.getString("accessToken", null);
	}
}
