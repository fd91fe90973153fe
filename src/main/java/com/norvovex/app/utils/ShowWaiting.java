/*
 * Shows one shared waiting dialog for an Activity and hides it again. show and hide are meant to
 * be paired.
 */
package com.norvovex.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.norvovex.app.hro.R;

public class ShowWaiting {

	public Activity activity;

	public ShowWaiting(Activity activity){
		this.activity = activity;
	}
	
	private ProgressDialog mProgressDialog;
	public void show(){
		// A second show while the dialog is up does nothing, so at most one dialog exists per
		// instance.
		if(mProgressDialog==null){
			mProgressDialog = ProgressDialog.show(activity, activity.getApplicationContext().getResources().getString(R.string.progress_bar_title), activity.getApplicationContext().getResources().getString(R.string.progress_bar_content));
		}
	}
	
	public void hide(){
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
			// Clearing the field lets the next show create a fresh dialog.
			mProgressDialog = null;
		}
	}
}
