/*
 * Static helpers for emptiness tests, money and compact date-string formatting, phone masking, and
 * a crash writer that appends a throwable's stack trace to a log file on external storage.
 * saveCrashInfoToSdCard uses getTimeZoneFmt for its timestamp line.
 */
package com.norvovex.app.utils.ohs;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")  
public class EmptyUtils {
	
	/**
	 * Throwing keeps the class from being instantiated, even by reflection.
	 */
	private EmptyUtils(){
		throw new AssertionError();
	}
	
	
	
	//非空判断

	public static boolean isEmpty(final String text) {
		// The literal text "null" also counts as empty, but whitespace does not.
		return null == text || "".equals(text) || "null".equals(text);
	}

	public static boolean isSpace(final String s) {
		if (isEmpty(s)) 
			return false;
		
		// Only ASCII spaces are removed, so "   " gives true while a tab or " a " gives false;
		// null, empty and "null" give false.
		return "".equals(s.replace(" ", ""));
	}
	
	public static <T> boolean isEmpty(final List<T> sourceList) {
		
		return null == sourceList || sourceList.isEmpty();
	}
	
	public static <V> boolean isEmpty(final V[] sourceArray) {
		
		 return null == sourceArray || sourceArray.length == 0;
	}
	
	
	//格式化数据
	public static String formatCurrency(String price) {
		// Prefixes the ¥ sign, so "1234.5" becomes "¥1,234.50".
		return "¥" + formatCurrencyWithoutLabel(price);
	}

	public static String formatCurrencyWithoutLabel(String price) {
		DecimalFormat myformat = new DecimalFormat();
		// The "0" before the point keeps the leading zero, so 0.5 formats as "0.50" and -0.5 as
		// "-0.50".
		myformat.applyPattern("#,##0.00");

		if(!isEmpty(price)) {
			// Text that is not a number throws NumberFormatException. Empty input or zero gives
			// "0.00". A double, unlike a float, keeps the cents of amounts in the tens of millions.
			if(Double.valueOf(price)!=0) {
				return myformat.format(Double.valueOf(price));
			}
		}

		return "0.00";
	}

	public static String formatDateTime8(String datetime) {
		// Splits a digit string as year/month/day: "12345678" gives "1234/56/78". Shorter input is
		// returned unchanged, characters past the eighth are dropped, and null throws
		// NullPointerException.
		if (datetime.length() >= 8) {
			return datetime.substring(0, 4) + "/"
					+ datetime.substring(4, 6) + "/" + datetime.substring(6, 8);
		} else {
			return datetime;
		}
	}

	public static String formatDateTime14(String datetime) {
		// Adds the time: "12345678901234" gives "1234/56/78 90:12:34".
		if (datetime.length() >= 14) {
			return datetime.substring(0, 4) + "/"
					+ datetime.substring(4, 6) + "/" + datetime.substring(6, 8)
					+ " " + datetime.substring(8, 10) + ":"
					+ datetime.substring(10, 12) + ":"
					+ datetime.substring(12, 14);
		} else {
			return datetime;
		}
	}
	
	public static String formatDateTime(String datetime,String separator){
		if (datetime.length() >= 8) {
			return datetime.substring(0, 4) + separator
					+ datetime.substring(4, 6) + separator + datetime.substring(6, 8);
		} else {
			return datetime;
		}
	}

	public static String formatPhoneNum(String phoneNum) {
		// Keeps the first three and the eighth to eleventh characters with four asterisks between;
		// input shorter than 11 characters throws StringIndexOutOfBoundsException.
		return phoneNum.substring(0, 3)+"****"+phoneNum.substring(7,11);
	}
	
	public static void saveCrashInfoToSdCard(Throwable ex) {
		if (Environment.getExternalStorageDirectory() == null)
			return;
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "kaiyi" + File.separator + "log";
		File logdir = new File(dir);
		// mkdirs is called once more if the first attempt returns false.
		if (logdir.isDirectory() == false) {
			boolean mkSuccess = logdir.mkdirs();
			if (!mkSuccess)
				logdir.mkdirs();
		}
		try {
			File errorFile = new File(dir + File.separator + "error.txt");
			// Past 1 MiB (1,048,576 bytes) the log is renamed with its last-modified milliseconds
			// as a suffix, so the append below starts a new error.txt.
			if (errorFile.length() > 1024 * 1024) {
				errorFile.renameTo(new File(dir + File.separator + "error.txt" + "." + errorFile.lastModified()));
			}
			// Append mode; each crash adds a GMT+8 timestamp line, the message, one line per stack
			// frame and a blank separator line.
			FileWriter fw = new FileWriter(dir + File.separator + "error.txt", true);
			fw.write("BeiJing：" + EmptyUtils.getTimeZoneFmt(TimeZone.getTimeZone("GMT+8:00"), "yyyy年MM月dd日 hh時mm分ss秒") + "\n");
			StackTraceElement[] stackTrace = ex.getStackTrace();
			fw.write("ex Message:  " + ex.getMessage() + "\n");
			for (int i = 0; i < stackTrace.length; i++) {
				fw.write("file:" + stackTrace[i].getFileName() + " class:"
						+ stackTrace[i].getClassName() + " method:"
						+ stackTrace[i].getMethodName() + " line:"
						+ stackTrace[i].getLineNumber() + "\n");
			}
			fw.write("\n");
			fw.close();
		} catch (IOException e) {
			Log.e("crash handler", "load file failed...", e.getCause());
		}
	}
	
	public static String getTimeZoneFmt(TimeZone tz, String fmt) {
		String s = "";
		try {
			// An invalid pattern throws from SimpleDateFormat; any exception is swallowed and s
			// keeps its initial value.
			SimpleDateFormat df = new SimpleDateFormat(fmt);
			df.setTimeZone(tz);
			s = df.format(new Date(System.currentTimeMillis()));
		} catch (Exception err) {
		}
		return s;
	}
}
