/*
 * Reads the installed app's version name and version code from the PackageManager. checkUpdate
 * fetches a version code as plain text over the network and compares it with the installed one.
 * getLanguage reports the default locale's language.
 */
package com.norvovex.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * 获取当前应用的信息。比如versionCode,versionName
 * 
 * 
 */
public class GetAppInfo {

	/**
	 * 检查更新的地址
	 */
	static final String CHECK_UPDATE_URL = "http://update.example/api/test/currentVersion.ver";

	/***
	 * 获取手机中应用的版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		String versionName = null;
		// 获取包管理器
		PackageManager manager = context.getPackageManager();
		try {
			// 通过当前的包名获取包的信息
			PackageInfo packageInfo = manager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			// An empty version name is turned into null, so callers see null for both "unset" and
			// "empty".
			if (versionName == null || versionName.length() <= 0) {
				return null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/***
	 * 获取手机中应用的版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getAppVersionCode(Context context) {
		// 0 is returned when the package lookup fails.
		int versionCode = 0;
		// 获取包管理器
		PackageManager manager = context.getPackageManager();
		try {
			// 通过当前的包名获取包的信息
			PackageInfo packageInfo = manager.getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * The connection blocks, so this must run off the main thread; Android forbids network access
	 * there. It returns true only when the fetched code is strictly greater than the installed
	 * one.
	 */
	public static Boolean checkUpdate(Context context) {
		String result = "";
		BufferedReader bufferedReader = null;
		try {
			URL url = new URL(CHECK_UPDATE_URL);
			// 打开和URL之间的连接
			URLConnection connection = url.openConnection();
			// 设置通用的请求属性
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			
			// 建立实际的连接
			connection.connect();
			// 定义 BufferedReader输入流来读取URL的响应
			bufferedReader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), "utf-8"));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				
				// Lines are joined without separators, so a body of "12" followed by a newline
				// becomes "12".
				result += line;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 使用finally块来关闭输入流
		finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		// A failed read leaves result empty, and then no update is found.
		int versionCodeOnline = result.length() == 0 ? 0 : Integer.parseInt(result);
		
		if(versionCodeOnline>GetAppInfo.getAppVersionCode(context)){
			return true;
		}else{
			return false;
		}
	}

	// 获取系统语言
	public static String getLanguage() {
		// This returns the language code of the default locale only, such as "zh" or "en", with no
		// region.
		return Locale.getDefault().getLanguage();
	}

}
