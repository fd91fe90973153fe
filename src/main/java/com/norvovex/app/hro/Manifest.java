/*
 * Declares the app's custom permission name string used for JPush messages.
 */
package com.norvovex.app.hro;

public final class Manifest {
	public static final class permission {
		/**
		 * For JPush
		 * 推送
		 */
		public static final String JPUSH_MESSAGE = "com.norvovex.app.hro.permission.JPUSH_MESSAGE";
	}
}
