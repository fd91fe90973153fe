/*
 * Callback through which an asynchronous request hands back its JSON reply and a flag.
 */
package com.norvovex.app.hro.listener;

import org.json.JSONObject;

public interface OnCallBackListener {
	public void onCallBack(JSONObject jsonResult,String flg);
}
