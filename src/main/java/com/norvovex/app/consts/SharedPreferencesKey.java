package com.norvovex.app.consts;

/** 
 * 本地存储的KEY 
 *   
 */
public class SharedPreferencesKey {
    
    /** 不被清除的信息 */
    public static final String unClearInfo_MapKey = "unClearInfo";

    /** 进入后台时间 */
    public static final String backgroundTime_ParamKey = "backgroundTime";

    /** 是否设置支付密码 */
    public static final String isSetPayPassword_ParamKey = "isSetPayPassword";
}
