/*
 * Posts a JSON body off the UI thread without showing any progress UI, then hands the reply and
 * the caller's flg tag to the listener once AsyncTask is back on the UI thread.
 */
package com.norvovex.app.hro.asyntask;

import android.content.Context;
import android.os.AsyncTask;

import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.SendData;

import org.json.JSONObject;

public class CommonAsynTaskWithoutProgress extends AsyncTask<Integer, Void, JSONObject> {

	private String requestUrl;
	private JSONObject paramJson;
	private OnCallBackListener ocbListener;
	private String flg;
	
	public CommonAsynTaskWithoutProgress() {
		
	}
	
	public CommonAsynTaskWithoutProgress(Context context, String requestUrl, JSONObject paramJson,OnCallBackListener ocbListener,String flg) {
		this.requestUrl = requestUrl;
		this.paramJson = paramJson;
		this.ocbListener = ocbListener;
		this.flg = flg;
		
	}
	
	@Override
	protected JSONObject doInBackground(Integer... params) {
		return SendData.postData(requestUrl, paramJson);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if(ocbListener != null){
			// flg comes back unchanged, so one listener can tell which request this reply belongs
			// to; with no listener the reply is dropped.
			ocbListener.onCallBack(result,flg);
		}
	}

}
