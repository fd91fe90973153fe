/*
 * Tests whether a string is a mobile number of the shape below; the constructor throws, so the
 * class is never instantiated.
 */
package com.norvovex.app.utils;

import com.norvovex.app.utils.ohs.EmptyUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckMobile {
	private CheckMobile(){
		throw new AssertionError();
	}
	
	public static boolean checkMobile(String mobile){
		boolean isSuccess = false;
		try {
			// The pattern needs a leading 1, one of the listed two-digit prefixes, then exactly
			// eight digits, so 11 characters in all. For example, "13812345678" matches. A null
			// mobile makes matcher throw, which is logged, and false is returned.
			Pattern p = Pattern.compile("^[1]([3|8][0-9]{1}|50|51|52|53|55|56|57|58|59|47)[0-9]{8}$");
			Matcher m = p.matcher(mobile);
			isSuccess = m.matches();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
		
		return isSuccess;
		
	}
}
