/*
 * Wraps a context and an optional root view so callers can find child views, inflate layouts, read
 * resources, move work between threads and start activities. All view getters go through
 * findViewById on the stored layout. The inflater and the main-thread handler are created on first
 * use and kept in fields, and runOnNewThread depends on that handler to bring its completion
 * callback back to the main thread.
 */
package com.norvovex.app.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseCommon {
	public Context context;
	public View layout;
	public LayoutInflater mInflater; 
	
    private Handler mHandler;
	
	public BaseCommon(){}
	public BaseCommon(Context context,View layout){
		this.context=context;
		this.layout=layout;
	}
	
	/**
	 * Returns null when no layout was given, as with the no-argument constructor; the typed
	 * getters pass that null through their casts, but a view of another class makes them throw
	 * ClassCastException.
	 */
	public View findViewById(int resid){
		if(layout==null)return null;
		return layout.findViewById(resid);
	}
	
	public final View getInflaterView(int resource){
        View view = null;
        try{
	        if(mInflater==null)mInflater = LayoutInflater.from(context);  
	        // With no parent and attachToRoot false the bare inflated view is returned; any
	        // inflation error is printed and the method returns null.
	        view = mInflater.inflate(resource, null,false);  
        }catch(Exception e){
        	e.printStackTrace();
        }
        return view;  
	}

    public String getResString(int id) {
    	if(context==null)return null;
        return context.getResources().getString(id);
    }
    
    public TextView getTextView(int id){
    	return (TextView)findViewById(id);
    }
    
    public EditText getEditText(int id){
    	return (EditText)findViewById(id);
    }
    
    public Button getButton(int id){
    	return (Button)findViewById(id);
    }
    
    public ImageView getImageView(int id){
    	return (ImageView)findViewById(id);
    }
    
    public WebView getWebView(int id){
    	return (WebView)findViewById(id);
    }
    
    public RelativeLayout getRelativeLayout(int id){
    	return (RelativeLayout)findViewById(id);
    }
    
    public LinearLayout getLinearLayout(int id){
    	return (LinearLayout)findViewById(id);
    }
    
    public FrameLayout getFrameLayout(int id){
    	return (FrameLayout)findViewById(id);
    }
    
    public ViewPager getViewPager(int id){
    	return (ViewPager)findViewById(id);
    }
    
    public GridView getGridView(int id){
    	return (GridView)findViewById(id);
    }
    
    public ListView getListView(int id){
    	return (ListView)findViewById(id);
    }
    
    public View getView(int id){
    	return findViewById(id);
    }
    
    /**
     * Bound to the main looper whichever thread calls first, so posted work always runs on the UI
     * thread; context must be non-null on that first call.
     */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(context.getMainLooper());
        }
        return mHandler;
    }
    
    /**
     * Boxed so that a failed lookup, such as an unknown resource id, can return null; unboxing
     * that result into an int would throw.
     */
    public Integer getColor(int resid){
    	Integer color=null;
    	try{
    		color = context.getResources().getColor(resid);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return color;
    }
    
    /**
     * Always posts, even from the main thread, so the runnable runs on a later pass of the loop
     * rather than before this method returns.
     */
    public void runOnUiThread(Runnable runnable){
    	getHandler().post(runnable);
    }
    
    public static interface NewThreadRunnable{
    	public void doInNewTherad();
    	public void complete();
    }
    
    /**
     * Starts a new thread on every call; complete is posted only after doInNewTherad returns, so
     * if that method throws, complete never runs.
     */
    public void runOnNewThread(final NewThreadRunnable runnable){
    	new Thread(new Runnable(){
			@Override
			public void run() {
				runnable.doInNewTherad();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						runnable.complete();
					}			
				});
			}
    	}).start();
    }

    /**
     * 黑名单（根据设备型号）
     * @param deviceModel 当前设备型号
     * @param screenDevices 黑名单型号
     */
	public boolean screenDevice(String deviceModel, String[] screenDevices){
		if((deviceModel==null) || (screenDevices==null) )return false;
		
		try{
			// Case-sensitive substring test, e.g. model "AB-12 Plus" with list {"AB-12"} gives
			// true; a null entry makes contains throw, which is caught and ends the scan with
			// false.
			for (String sd:screenDevices) {
				if(deviceModel.contains(sd))return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
    	
    }
	
    /**
     * 黑名单（根据设备品牌）
     * @param deviceBrand 当前设备品牌
     * @param screenBrands 黑名单品牌
     */
	public boolean screenBrand(String deviceBrand, String[] screenBrands){
		if((deviceBrand==null) || (screenBrands==null) )return false;
		
		try{
			// Same substring rule and null handling as screenDevice, applied to the brand.
			for (String sb:screenBrands) {
				if(deviceBrand.contains(sb))return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
    	
    }
    
    /**
     * 跳转页面
     */
    public <T> void openActivity(Class<T> targetClass) {
    	Intent intent = new Intent(context, targetClass);
        context.startActivity(intent);
    }
    
    /**
     * 跳转页面，启动参数Bundle
     */
    public <T> void openActivity(Class<T> targetClass, Bundle args) {
    	Intent intent = new Intent(context, targetClass);
    	intent.putExtras(args);
        context.startActivity(intent);
    }
    
}
