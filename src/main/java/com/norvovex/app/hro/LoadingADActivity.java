/*
 * Runs the fullscreen start screen. It reads the skipLoadingPager setting, posts the installed
 * versionCode to /appUser/getVersionInfo, and lets the reply decide what comes next. onCallBack
 * either continues startup through skipAD or shows an update dialog, whose buttons open the
 * download link, continue startup, or call removeAllActivity and finish. skipAD waits
 * LoadingAD.WAIT_TIME, then opens MainActivity, or the welcome pager with a "from" extra when the
 * setting is off.
 */
package com.norvovex.app.hro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.consts.LoadingAD;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.ohs.EmptyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:广告页面
 */
public class LoadingADActivity extends BaseActivity implements OnCallBackListener {

    private AlertDialog.Builder builder;
    private int versionCode;
    private String versionName;

    private String latestVersion;
    private String changeLog;
    private String downloadLink;
    /**
     * Update decision from the server: "0" up to date, "1" newer version available, "2" current
     * version too low. It is set only from a reply whose status is not "0".
     */
    private String updateFlg;

    private SharedPreferences preferences;
    /**
     * Read from the "settings" preferences in onCreate, false when the key is absent; true sends
     * skipAD straight to MainActivity.
     */
    private boolean skipLoadingPager = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Fulscreen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The window flags and the no-title feature come before super.onCreate and setContent,
            // because Android requires requestWindowFeature before content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            super.onCreate(savedInstanceState);
            setContent(R.layout.activity_loading_ad);

            preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
            skipLoadingPager = preferences.getBoolean("skipLoadingPager", false);

            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels; // 屏幕宽度（像素）
            int height = metric.heightPixels; // 屏幕高度（像素）
            float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
            int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）

            JSONObject json = new JSONObject();
            try {
                // getVersion must run before versionCode is put into the request; if the package
                // lookup fails, versionCode keeps its default of 0.
                getVersion();
                json.put("version", versionCode);
                json.put("userAgent", "2");
                json.put("channel", "1");
                // Flag "0" is how onCallBack recognizes this reply.
                CommonAsynTask cat = new CommonAsynTask(this, "/appUser/getVersionInfo", json, LoadingADActivity.this, "0");
                cat.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * @description 延时后跳到主页或引导页
     * @parameter boolean
     * @return void
     */
    private void skipAD(boolean skipLoadingPager) {
        try {
            if (skipLoadingPager) {
                // Both branches post to a Handler on the calling thread's looper and act after
                // LoadingAD.WAIT_TIME; the next screen is opened before this one is closed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openActivity(MainActivity.class);
                        closeActivity(LoadingADActivity.class);
                    }
                }, LoadingAD.WAIT_TIME);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        // LoadingPagerActivity opens MainActivity only when "from" has this value,
                        // so the pager leads on to the main screen only on this path.
                        bundle.putString("from", "LoadingADActivity");
                        openActivity(LoadingPagerActivity.class, bundle);
                        closeActivity(LoadingADActivity.class);
                    }
                }, LoadingAD.WAIT_TIME);
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            JPushInterface.onResume(getApplicationContext());
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            JPushInterface.onPause(getApplicationContext());
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     *
     * 描述：获取当前版本号和版本名称</br>
     *
     * @return void
     */
    private void getVersion() {
        try {
            try {
                PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                versionCode = info.versionCode;
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * 显示版本更新对话框
     */
    private void showUpdateDialog(final String flg) {
        try {
            builder = new AlertDialog.Builder(this);
            // flg picks the message: "1" gives the new-version text and "2" the lower-version
            // text. Any other value gives a dialog with a title and buttons but no message.
            if ("1".equals(flg)) {
                builder.setMessage(getResources().getString(R.string.version_msg_find_version));
            } else if ("2".equals(flg)) {
                builder.setMessage(getResources().getString(R.string.version_msg_lower_version));
            }
            builder.setTitle(getResources().getString(R.string.tip));
            builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirm in either mode opens downloadLink with ACTION_VIEW and does not
                    // continue startup.
                    dialog.dismiss();
                    // 更新
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink)));
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel on "1" continues startup as if up to date; cancel on "2" calls
                    // removeAllActivity and finishes, so startup stops here.
                    dialog.dismiss();
                    // 当前非最新版本
                    if ("1".equals(flg)) {
                        skipAD(skipLoadingPager);
                    } else if ("2".equals(flg)) {
                        removeAllActivity(LoadingADActivity.class);
                        finish();
                    }
                }
            });
            builder.create().show();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    public void onCallBack(JSONObject jsonResult, String flg) {
        try {
            if ("0".equals(flg)) {
                try {
                    // No reply, a missing status or status "0" skips version handling and continues
                    // startup, so a failed check does not block launch.
                    if (jsonResult != null && jsonResult.has("status") && !"0".equals(jsonResult.getString("status"))) {
                        // All four keys must be present: a missing one throws JSONException before
                        // updateFlg is checked, and that exception is only printed.
                        latestVersion = jsonResult.getString("latestVersion");
                        changeLog = jsonResult.getString("changeLog");
                        downloadLink = jsonResult.getString("downloadLink");
                        updateFlg = jsonResult.getString("updateFlg");
                        // Example: {status:"1", updateFlg:"0"} goes straight to skipAD; updateFlg
                        // "1" or "2" shows the dialog instead, and any other value calls neither.
                        if ("0".equals(updateFlg)) {
                            skipAD(skipLoadingPager);
                        } else if ("1".equals(updateFlg)) {
                            // 当前非最新版本
                            showUpdateDialog(updateFlg);
                        } else if ("2".equals(updateFlg)) {
                            // 当前版本低版本
                            showUpdateDialog(updateFlg);
                        }
                    } else {
                        skipAD(skipLoadingPager);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * On message what == 1 it opens MainActivity and closes this screen; other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    openActivity(MainActivity.class);
                    closeActivity(LoadingADActivity.class);
                }
            } catch (Exception e) {
                EmptyUtils.saveCrashInfoToSdCard(e);
            }
        }
    };

    /**
     * Sends message 1 to mHandler every LoadingAD.WAIT_TIME with no end. An interrupt only breaks
     * the inner loop, and the outer loop starts it again.
     */
    class Jump implements Runnable {
        @Override
        public void run() {
            try {
                while (true) {
                    try {
                        // 进行休眠
                        while (true) {
                            Thread.sleep(LoadingAD.WAIT_TIME);
                            Message msg = new Message();
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                EmptyUtils.saveCrashInfoToSdCard(e);
            }
        }
    }
}
