/*
 * Posts string form fields and one file as a multipart/form-data request over HttpURLConnection,
 * reads the whole response body as UTF-8 text and hands it to a Handler as the message's obj. The
 * call blocks on network and file I/O, so it must run off the main thread; the Handler then
 * delivers the result on its own looper. Any exception yields an empty string instead, the same
 * value an empty reply would give.
 */
package com.norvovex.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import android.os.Handler;
import android.os.Message;

import com.norvovex.app.consts.Constants;

/**
 * 以multipart/form-data上传文件，结果（服务器返回的文本，失败为""）发给handler
 */
public class HttpClientUploadManager {

	private static final String BOUNDARY = "----HroUploadBoundary7d93b2";

	public static void upload(Handler handler, String url, String filePath, String fileField,
			Map<String, String> params) {
		String result = "";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Constants.TIMEOUT);
			conn.setReadTimeout(Constants.TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// The boundary named in this header must match the one written between the parts
			// below.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream os = conn.getOutputStream();
			// 普通表单字段
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Each field becomes one part: boundary line, Content-Disposition header, blank
				// line, value and CRLF, all encoded as UTF-8.
				os.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
			// 文件
			File file = new File(filePath);
			os.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
					+ "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// The file is copied in 4096-byte chunks rather than read whole into memory.
			InputStream fis = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = fis.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			fis.close();
			// The CRLF ends the file part, and the boundary followed by two dashes closes the
			// body.
			os.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			os.close();

			// For HTTP error statuses (400 and up) getInputStream throws, which lands in the catch
			// and yields the empty string.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			result = bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Sent after the finally block, so the handler gets one message whether the upload worked
		// or not.
		Message msg = handler.obtainMessage();
		msg.obj = result;
		handler.sendMessage(msg);
	}
}
