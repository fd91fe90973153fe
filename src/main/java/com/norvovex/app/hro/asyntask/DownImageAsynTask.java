/*
 * Downloads an image from a URL off the UI thread and decodes it into a Bitmap, optionally
 * downscaled, behind a modal progress dialog. The dialog shows from construction until
 * onPostExecute, where the Bitmap and the caller's flg tag go to an OnCallBackBitmapListener on
 * the UI thread.
 */
package com.norvovex.app.hro.asyntask;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.norvovex.app.consts.Constants;
import com.norvovex.app.hro.R;
import com.norvovex.app.hro.listener.OnCallBackBitmapListener;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownImageAsynTask extends AsyncTask<String, Void, Bitmap> {

	private ProgressDialog pd;
	private ImageView image;
	private OnCallBackBitmapListener ocbbListener;
	private String flg;
	
	public DownImageAsynTask() {
		
	}
	
	public DownImageAsynTask(Context context, ImageView image,OnCallBackBitmapListener ocbListener,String flg) {
		this.image = image;
		this.ocbbListener = ocbListener;
		this.flg = flg;
		
		// 设置进度条
		pd = new ProgressDialog(context);
		pd.setMessage(context.getString(R.string.progress_bar_content));
		pd.setCancelable(false);
		pd.show();
		
	}
	
	/**
	 * params[0] is the image URL and params[1] the size code; both entries are required.
	 */
	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params[0];
		String size  = params[1];
		Bitmap bitmap = null;
		try{
			URLConnection conn = new URL(url).openConnection();
			// Constants.TIMEOUT bounds both the connect and each read, so a stalled server ends in
			// the catch below and the listener gets a null Bitmap.
			conn.setConnectTimeout(Constants.TIMEOUT);
			conn.setReadTimeout(Constants.TIMEOUT);
			
			InputStream is = conn.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 默认下载原图
			if("1".equals(size)){
				options.inSampleSize = 1;
			}else if("4".equals(size)){
				// Keeps every fourth pixel in each direction: a 2000x1600 image decodes to about
				// 500x400, a sixteenth of the memory. Any code other than 1 or 4 leaves the
				// default, which decodes at full size.
				options.inSampleSize = 4;
			}
			
			bitmap = BitmapFactory.decodeStream(is,null,options);
			is.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// 停止
		pd.dismiss();
		if(ocbbListener != null){
			ocbbListener.onCallBackBitmap(result,flg);
		}
	}

}
