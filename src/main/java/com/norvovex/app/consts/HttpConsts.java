/*
 * Holds a fixed absolute web address kept as an HTML5 page constant.
 */
package com.norvovex.app.consts;

/** 
 * Http请求的常量 
 *  
 */  
public final class HttpConsts {
	
	/**
	 * HTML5的Url常量
	 */
	public static final class Html{
		public static final String SHOP_1_URI = "http://www.yhd.com/";
	}
}
