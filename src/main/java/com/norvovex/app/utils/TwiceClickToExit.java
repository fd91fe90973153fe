/*
 * The first press shows a toast and starts a two-second window. A second press inside that window
 * ends the process.
 */
package com.norvovex.app.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class TwiceClickToExit {
	/**
	 * The flag is static, so every instance shares the same two-second window.
	 */
	public static Boolean isExit = false;
	
	public void ExitStatus(final Context context){
		
		if(!isExit){
			isExit=true;
			Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show(); 
			final Timer exitTimer = new Timer();
			exitTimer.schedule(new TimerTask(){
				@Override
				public void run()
				{
					isExit=false;
					exitTimer.cancel();
				}
			}, 2000);
		}else{
			System.exit(0);
		}
	}
}
