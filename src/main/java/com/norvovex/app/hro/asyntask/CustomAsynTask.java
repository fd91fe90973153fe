/*
 * Posts payJson to the fixed path /appUser/visitMerchant off the UI thread; the reply reaches
 * onPostExecute and goes no further, so the caller learns nothing of success or failure.
 */
package com.norvovex.app.hro.asyntask;

import android.content.Context;
import android.os.AsyncTask;

import com.norvovex.app.utils.SendData;

import org.json.JSONObject;

public class CustomAsynTask extends AsyncTask<Integer, Void, JSONObject> {

	private JSONObject payJson;
	
	public CustomAsynTask() {
		
	}
	
	public CustomAsynTask(Context context, JSONObject payJson) {
		
		this.payJson = payJson;
		
	}
	
	@Override
	protected JSONObject doInBackground(Integer... params) {
		return SendData.postData("/appUser/visitMerchant", payJson);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		
	}

}
