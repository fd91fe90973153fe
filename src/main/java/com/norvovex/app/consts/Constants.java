/*
 * Groups app-wide fixed values: a timeout, a server code, an avatar file location on external
 * storage, a logging flag, and order states tied to string resources.
 */
package com.norvovex.app.consts;

import android.os.Environment;

import com.norvovex.app.hro.R;

/** 
 * 常量类 
 *  
 */  
public final class Constants {   
	private Constants(){}

	/** 超时 */ 
	public static final int TIMEOUT = 5000;

	/** 服务器返回的错误码 */
	public static final int WARNING_4601 = 4601;

	/** imageName */ 
	public static final String IMAGENAME = Environment.getExternalStorageDirectory() + "/avatar.png";

	public static final boolean ISWRITELOG = true;
	/**
	 * 订单状态
	 * 
	 *
	 */
	public enum OrderState {
		/**
		 * Each state overrides getName to return an Android string resource id, not text, which
		 * must be resolved through resources before display.
		 */
		START{
			public int getName() {
				return R.string.order_start;
			}
		},
		ONTHEWAY{
			public int getName() {
				return R.string.order_ontheway;
			}
		},
		COMPLETED{
			public int getName() {
				return R.string.order_completed;
			}
		};
		
		/**
		 * 取得枚举项对应的名称
		 * 
		 * @return name value
		 */
		public abstract int getName();
	}
}
