/*
 * Holds the key under which the HTML screen's bundle carries its URI.
 */
package com.norvovex.app.consts;

public final class BundleKey {
	/**
	 * HTML界面的BundleKey
	 * 
	 * 
	 */
	public static final class HtmlAct{
		public static final String URI="URI";
	}
	
}
