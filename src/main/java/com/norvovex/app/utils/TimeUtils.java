/*
 * Concatenates "1" with "2" left-padded to two digits, so it always returns "102".
 */
package com.norvovex.app.utils;

import org.apache.commons.lang3.StringUtils;

public class TimeUtils {
	public static String getCurrentYyyymm(){
		return String.valueOf(1) + StringUtils.leftPad(Integer.toString(2),2,"0");
	}
}
