/*
 * Posts a JSON object as a UTF-8 body to a path under the fixed API base and parses the whole
 * reply as a JSONObject. It blocks on network I/O, so it must be called off the main thread.
 */
package com.norvovex.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.norvovex.app.consts.API;
import com.norvovex.app.consts.Constants;

/**
 * 向服务器POST JSON数据
 */
public class SendData {

	/**
	 * POST body到 API.BASIC_URL + API.PREFIX_PATH + path，返回服务器的JSON；失败返回null
	 */
	public static JSONObject postData(String path, JSONObject body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(API.BASIC_URL + API.PREFIX_PATH + path).openConnection();
			conn.setConnectTimeout(Constants.TIMEOUT);
			conn.setReadTimeout(Constants.TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();

			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			// A reply that is not a single JSON object makes this constructor throw, which, like a
			// network error or an HTTP error status, ends in the null return.
			return new JSONObject(bos.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The disconnect runs after the return value has been computed, on both the success
			// and the failure path.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
