/*
 * Notices when the app goes to the background and forces a new login if it stays away longer than
 * five minutes. Leaving is recorded when the screen turns off, or when onStop finds no foreground
 * process for the package. The time is stored in the unClearInfo preferences and a static flag
 * turns false. On return, by screen-on or onResume, the stored time is compared with now and
 * logout is called past the limit. The flag is static, so among all open screens only the first
 * toFront after a toBack checks the time.
 */
package com.norvovex.app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.norvovex.app.hro.LoginActivity;
import com.norvovex.app.hro.MainActivity;

import java.util.List;

public class BaseActivityForBackground extends Activity {

    private static boolean isActive = true;// 记录处于前台还是后台
    private ScreenObserver mScreenObserver;

    private int backTime = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each screen registers its own observer, so several callbacks can fire for one screen
        // event; the static flag keeps the check to one.
        mScreenObserver = new ScreenObserver(this);
        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {

            @Override
            public void onScreenOn() {
                toFront();
            }

            @Override
            public void onScreenOff() {
                toBack();
            }
        });

    }


    @Override
    protected void onStop() {
        super.onStop();
        if (!isAppOnForeground()) {
            toBack();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        toFront();
    }

    /**
     * 记录应用进入到后台的时间
     */
    private void toBack() {
        SharedPreferences unClearinfo = getSharedPreferences("unClearInfo", MODE_PRIVATE);
        unClearinfo.edit().putLong("backgroundTime", System.currentTimeMillis()).commit();
        // The time is committed before the flag drops, so toFront never reads an unset time.
        isActive = false;

    }


    /**
     * 应用从后台进入到前台，后台超过5分钟则退出登录
     */
    private void toFront() {
        if (!isActive) {
            isActive = true;
            SharedPreferences unClearInfo = getSharedPreferences("unClearInfo", MODE_PRIVATE);
            long s = unClearInfo.getLong("backgroundTime", 0);
            long e = System.currentTimeMillis();
            // With backTime 1, backTime * 60 * 1000 * 5 is 300000 ms, which is five minutes.
            if ((e - s) > backTime * 60 * 1000 * 5) {
                logout();
            }
        }

    }

    /**
     * 清除指定的SharedPreferences
     */
    public void clearSP(String spName) {

        SharedPreferences spUser = getSharedPreferences(spName, MODE_PRIVATE);

        SharedPreferences.Editor editor = spUser.edit();
        editor.clear();
        editor.commit();

    }


    public void logout() {


        clearSP("loginInfo");
        // The screens above the home screen close, so Back on the login screen leads home, not to
        // a signed-in screen. SINGLE_TOP reuses LoginActivity only when it is already on top.
        com.norvovex.app.activity.ActivityManager.getInstance().backToActivity(MainActivity.class);
        Intent intent = new Intent(this, LoginActivity.class);
        // setFlags replaces any flags on the intent rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * 系统是否在前台
     * 
     * @return
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        boolean isForeground = false;

        // This is android.app.ActivityManager from the imports, which is why logout names the
        // app's stack manager in full.
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as background, so onStop then records the time.
        if (appProcesses == null)
            return isForeground;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isForeground = true;
                break;
            }
        }
        return isForeground;
    }

}
