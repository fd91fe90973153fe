/*
 * Base for the app's screens. Each screen joins the shared ActivityManager stack in onCreate,
 * installs base_activity_layout and builds a custom action bar with a title, one or two left items
 * and a right item. After onCreate a subclass calls setContent with its own layout, which is
 * inflated into ll_content before initValue, initWidget, initData and updateviews run in that
 * order. Navigation helpers open screens unless the target is already on top, and pass back, close
 * and remove calls to ActivityManager. The Back key is consumed and sent to ActivityManager.back.
 */
package com.norvovex.app.common;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvovex.app.activity.ActivityManager;
import com.norvovex.app.hro.R;
import com.norvovex.app.utils.ohs.EmptyUtils;

/**
 * 带Actionbar的Activity基类
 * 
 */

public class BaseActivity extends BaseActivityForBackground {

    /**
     * Shared by every screen; getInstance hands out one instance, and its list is static anyway.
     */
    private static ActivityManager activityManager = ActivityManager.getInstance();

    public Context context; // 上下文
    public ActionBar actionBar; // Actionbar
    /**
     * Created in initValue from the context and the inflated layout. initWidget uses it to read
     * the back label, so it must be set before initWidget runs.
     */
    public HroCommon hro;
    /**
     * setContent sets this to the subclass layout before the init steps, which is why initValue
     * can pass it to HroCommon.
     */
    public View layout; // 内容布局

    /**
     * 返回给Activity的参数
     */
    public Bundle resumeBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the superclass onCreate, so the screen observer is registered before the
        // screen joins the stack.
        activityManager.pushActivity(this);

        // Supplies ll_content, which setContent looks up, so setContent works only after this
        // call.
        setContentView(R.layout.base_activity_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 将布局加载到内容区域，并按标准流程初始化
     * 
     * @param res 布局资源
     */
    public void setContent(int res) {

        LinearLayout llContent = (LinearLayout) findViewById(R.id.ll_content);
        try {
            layout = View.inflate(this, res, null);
            llContent.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // 初始化Activity标准步骤
            initValue(); // 初始化变量
            initWidget(); // 初始化初始控件
            initData();
            updateviews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ActionBar设置方法
     * 
     * @param title Actionbar中间标题
     */
    public void setTitle(String title) {
        initActionBar(title);
    }

    /**
     * ActionBar设置方法
     * 
     * @param res Actionbar中间标题资源
     */
    @Override
    public void setTitle(int res) {

        // Overrides Activity.setTitle so the resource text goes into the custom title view rather
        // than the platform title.
        initActionBar(getResources().getString(res));
    }


    /**
     * ActionBar设置方法
     * 
     * @param left Actionbar左边标题
     * @param ocl Actionbar左边点击功能
     */
    public void setLeft(String left, OnClickListener ocl) {
        initActionBarLeft(left, ocl);
    }

    /**
     * ActionBar设置方法
     * 
     * @param res Actionbar左边标题资源
     * @param ocl Actionbar左边点击功能
     */
    public void setLeft(int res, OnClickListener ocl) {
        initActionBarLeft(getResources().getString(res), ocl);
    }

    /**
     * ActionBar设置方法
     * 
     * @param left Actionbar左边标题
     * @param ocl Actionbar左边点击功能
     * @param left2 Actionbar左边第二个标题
     * @param ocl2 Actionbar左边第二个点击功能
     */
    public void setLeft(String left, OnClickListener ocl, String left2, OnClickListener ocl2) {
        initActionBarLeft(left, ocl, left2, ocl2);
    }


    /**
     * ActionBar设置方法
     * 
     * @param res Actionbar左边标题资源
     * @param ocl Actionbar左边点击功能
     * @param res2 Actionbar左边第二个标题资源
     * @param ocl2 Actionbar左边第二个点击功能
     */
    public void setLeft(int res, OnClickListener ocl, int res2, OnClickListener ocl2) {
        initActionBarLeft(getResources().getString(res), ocl, getResources().getString(res2), ocl2);
    }



    /**
     * ActionBar设置方法
     * 
     * @param right Actionbar右边标题
     * @param ocl Actionbar右边点击功能
     */
    public void setRight(String right, OnClickListener ocl) {
        initActionBarRight(right, ocl);
    }

    /**
     * ActionBar设置方法
     * 
     * @param res Actionbar右边标题资源
     * @param ocl Actionbar右边点击功能
     */
    public void setRight(int res, OnClickListener ocl) {
        initActionBarRight(getResources().getString(res), ocl);
    }

    /* 标准使用流程，变量初始方法 */
    public void initValue() {
        try {
            context = this;
            hro = new HroCommon(context, layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 标准使用流程，控件初始方法 */
    public void initWidget() {
        // The default left item reads the back string and pops the stack. A subclass that
        // overrides initWidget without calling super loses this item.
        setLeft(hro.getResString(R.string.back), new OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /* 标准使用流程，控件数据方法 */
    public void initData() {

    }

    /* 标准使用流程，UI刷新 */
    public void updateviews() {

    }

    /**
     * BaseActionBar的页面的AcitonBar初始化方法
     * 
     * @param title 标题
     */
    @SuppressWarnings("static-access")
    private void initActionBar(String title) {
        // The action bar is fetched once and cached in the field. The custom layout is installed
        // only if none is set, so later calls edit the same views.
        if (actionBar == null) {
            actionBar = getActionBar();
        }
        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        if (actionBar.getCustomView() == null) {
            actionBar.setCustomView(R.layout.base_actionbar_layout);
        }

        // An empty title leaves the previous text in place instead of clearing it.
        if (!EmptyUtils.isEmpty(title)) {
            TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tv_title);
            tvTitle.setText(title);
        }
    }


    /**
     * BaseActionBar的页面的AcitonBar初始化方法
     * 
     * @param left 左边
     * @param ocl 左边点击功能
     */
    @SuppressWarnings("static-access")
    private void initActionBarLeft(String left, OnClickListener ocl) {
        if (actionBar == null) {
            actionBar = getActionBar();
        }
        // When getActionBar returns null, as with a theme that has no action bar, this variant
        // sets nothing.
        if (actionBar != null) {
            actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);

            if (actionBar.getCustomView() == null) {
                actionBar.setCustomView(R.layout.base_actionbar_layout);
            }

            if (!EmptyUtils.isEmpty(left)) {
                TextView tvLeft = (TextView) actionBar.getCustomView().findViewById(R.id.tv_left);
                tvLeft.setText(left);
                tvLeft.setOnClickListener(ocl);
            }
        }
    }

    /**
     * BaseActionBar的页面的AcitonBar初始化方法
     * 
     * @param left 左边
     * @param ocl 左边点击功能
     * @param left2 左边第二个
     * @param ocl2 左边第二个点击功能
     */
    @SuppressWarnings("static-access")
    private void initActionBarLeft(String left, OnClickListener ocl, String left2, OnClickListener ocl2) {
        if (actionBar == null) {
            actionBar = getActionBar();
        }

        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        if (actionBar.getCustomView() == null) {
            actionBar.setCustomView(R.layout.base_actionbar_layout);
        }

        if (!EmptyUtils.isEmpty(left)) {
            TextView tvLeft = (TextView) actionBar.getCustomView().findViewById(R.id.tv_left);
            tvLeft.setText(left);
            tvLeft.setOnClickListener(ocl);
        }

        // INVISIBLE hides tv_right but keeps its space in the layout.
        if (!EmptyUtils.isEmpty(left2)) {
            TextView tvLeft2 = (TextView) actionBar.getCustomView().findViewById(R.id.tv_left_2);
            tvLeft2.setVisibility(View.VISIBLE);
            tvLeft2.setText(left2);
            tvLeft2.setOnClickListener(ocl2);
            TextView tvRight = (TextView) actionBar.getCustomView().findViewById(R.id.tv_right);
            tvRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * BaseActionBar的页面的AcitonBar初始化方法
     * 
     * @param right 右边
     * @param ocl 右边点击功能
     */
    @SuppressWarnings("static-access")
    private void initActionBarRight(String right, OnClickListener ocl) {

        if (actionBar == null) {
            actionBar = getActionBar();
        }

        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        if (actionBar.getCustomView() == null) {
            actionBar.setCustomView(R.layout.base_actionbar_layout);
        }

        LinearLayout llRight = (LinearLayout) actionBar.getCustomView().findViewById(R.id.ll_right);
        // ll_right is shown even when right is empty; the text and listener go to tv_right_2, not
        // tv_right.
        llRight.setVisibility(View.VISIBLE);
        if (!EmptyUtils.isEmpty(right)) {
            TextView tvRight = (TextView) actionBar.getCustomView().findViewById(R.id.tv_right_2);
            tvRight.setText(right);
            tvRight.setOnClickListener(ocl);
        }
    }

    /**
     * 回退
     */
    protected final void back() {
        // ActivityManager.back never finishes the last remaining screen, so on the bottom screen
        // this does nothing.
        if (activityManager != null) {
            activityManager.back();
        }
    }

    public void removeActivity(Class<? extends BaseActivity> ac) {
        if (activityManager != null) {
            activityManager.removeActivity(ac);
        }
    }
    
    public void removeAllActivity(Class<? extends BaseActivity> cls){
        if (activityManager != null) {
            activityManager.removeAllActivity(cls);
        }
    }

    /**
     * 打开Activity
     * 
     * @param act
     */
    public final void openActivity(Class<? extends BaseActivity> act) {
        // Returns early when the top screen already has exactly this class, so the current screen
        // is not opened a second time; the two-argument overload repeats the check.
        if (ActivityManager.getTopActivity().getClass() == act) {
            return;
        }
        openActivity(act, new Bundle());
    }

    /**
     * 打开Activity
     * 
     * @param act
     * @param bundle
     */
    public final void openActivity(Class<? extends BaseActivity> act, Bundle bundle) {
        if (ActivityManager.getTopActivity().getClass() == act) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, act);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // This extra carries the simple class name, while the varargs overload stores the fully
        // qualified name under the same key.
        intent.putExtra("fromActivity", getClass().getSimpleName());
        startActivity(intent);
    }

    /**
     * 打开Activity
     * 
     * @param act
     * @param bundle 依次为键、值的字符串参数
     */
    public final void openActivity(Class<? extends BaseActivity> act, String... bundle) {
        if (ActivityManager.getTopActivity().getClass() == act) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, act);

        // Arguments are read as key, value pairs starting at even indexes, and a trailing key
        // without a value is dropped. Example: ("id", "7", "tab") puts id=7 and ignores tab.
        for (int i = 0; i < bundle.length; i++) {
            if (i % 2 == 0&&(i < bundle.length -1)) {
                intent.putExtra(bundle[i], bundle[i + 1]);
            }
        }
        intent.putExtra("fromActivity", getClass().getName());
        startActivity(intent);
    }

    /**
     * 
     * @param activity
     * @return
     * @see com.norvovex.app.activity.ActivityManager#backToActivity(java.lang.Class<? extends com.norvovex.app.common.BaseActivity>)
     */
    public final boolean backToActivity(Class<? extends BaseActivity> activity) {
        // Returns false when the class is not on the stack, after every screen but the bottom one
        // has been finished.
        return activityManager.backToActivity(activity);
    }

    /**
     * 
     * @param activity
     * @param resumeBundle
     * @return
     * @see com.norvovex.app.activity.ActivityManager#backToActivity(java.lang.Class<? extends com.norvovex.app.common.BaseActivity>,
     *      android.os.Bundle)
     */
    public final boolean backToActivity(Class<? extends BaseActivity> activity, Bundle resumeBundle) {
        return activityManager.backToActivity(activity, resumeBundle);
    }

    /**
     * 关闭弹出的Activity
     * 
     * @param activity 要关闭的Activity
     */
    public final void closeActivity(Class<? extends BaseActivity> activity) {
        // The target is finished along with everything above it; ActivityManager.closeActivity
        // covers the case where it is absent.
        activityManager.closeActivity(activity);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the platform never finishes the activity itself;
        // with one screen left, Back has no effect.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 系统Dialog
     * 
     * @param c 标题资源
     * @param m 内容资源
     * @param p 按钮文字资源
     */
    public void showDialog(int c, int m, int p) {
        try {
            // The dialog's button only dismisses it. A failure while building or showing it goes
            // to EmptyUtils.saveCrashInfoToSdCard instead of being thrown.
            new AlertDialog.Builder(this).setTitle(c).setMessage(m).setPositiveButton(getResources().getString(p),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }
}
