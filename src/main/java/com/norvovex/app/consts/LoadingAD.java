package com.norvovex.app.consts;

/** 
 * 应用启动页面的常量配置 
 *  
 */ 
public class LoadingAD {
	 
	/** 广告等待时间 */
	public static final Long WAIT_TIME = 2000L;
}
