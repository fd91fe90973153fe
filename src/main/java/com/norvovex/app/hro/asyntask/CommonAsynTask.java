/*
 * Posts a JSON body to a request path off the UI thread behind a modal progress dialog, then
 * passes the reply and the caller's flg tag to an OnCallBackListener on the UI thread. The dialog
 * appears when the object is built, not when execute is called.
 */
package com.norvovex.app.hro.asyntask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.norvovex.app.hro.R;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.SendData;

import org.json.JSONObject;

public class CommonAsynTask extends AsyncTask<Integer, Void, JSONObject> {

	private String requestUrl;
	private JSONObject paramJson;
	private OnCallBackListener ocbListener;
	private ProgressDialog pd;
	private String flg;
	
	public CommonAsynTask() {
		
	}
	
	public CommonAsynTask(Context context, String requestUrl, JSONObject paramJson,OnCallBackListener ocbListener,String flg) {
		this.requestUrl = requestUrl;
		this.paramJson = paramJson;
		this.ocbListener = ocbListener;
		this.flg = flg;
		
		
		// 设置进度条
		pd = new ProgressDialog(context);
		pd.setMessage(context.getString(R.string.progress_bar_content));
		// Back cannot close the dialog; onPostExecute is what dismisses it.
		pd.setCancelable(false);
		pd.show();
		
	}
	
	@Override
	protected JSONObject doInBackground(Integer... params) {
		return SendData.postData(requestUrl, paramJson);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// 停止
		pd.dismiss();
		if(ocbListener != null){
			ocbListener.onCallBack(result,flg);
		}
	}

}
