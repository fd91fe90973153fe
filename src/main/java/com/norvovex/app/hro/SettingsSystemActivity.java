/*
 * Shows the system settings menu with a bottom tab bar. onCreate sets the layout, the title and a
 * blank left button, then wires five menu rows and four tabs to the one onClick handler. The
 * welcome row opens LoadingPagerActivity with a "from" extra, and the help, about and contact rows
 * open FullScreenWebViewActivity with a page key. The home, salary and user tabs remove this
 * screen and open their target. The settings tab, highlighted as the current one, and the
 * information row have no case, so tapping them does nothing.
 */
package com.norvovex.app.hro;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.utils.ohs.EmptyUtils;

/**
 * 设置-系统设置页面
 */
public class SettingsSystemActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout ll_welcome;
	private LinearLayout ll_help;
	private LinearLayout ll_about_kaiyi;
	private LinearLayout ll_contact_us;
	private LinearLayout ll_information;
	
	/**
	 * A new Bundle is built on each navigation, so extras from an earlier click are never carried
	 * over.
	 */
	private Bundle bundle;
	// 定义变量
	private TextView tab_home;
	private TextView tab_salary;
	private TextView tab_user;
	private TextView tab_settings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			/*
	         *设置页面内容
	         */
			setContent(R.layout.activity_system_settings);
			
			/**
	         *设置标题
	         */	
			setTitle(R.string.action_to_settings);
			
			/**
	         *设置左侧按钮
	         */
			setLeft(" ", null);
			
			//初始化底部导航栏
			initTabs();
			
			//初始化UI
	        initUI();
		} catch (Exception ex) {
		     //报错记录
		     EmptyUtils.saveCrashInfoToSdCard(ex);
		}
		
    }
	
	@Override
	protected void onResume() {
		try {
			super.onResume();
		} catch (Exception ex) {
		     //报错记录
		     EmptyUtils.saveCrashInfoToSdCard(ex);
		}
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI() {
		try {

	        // 查找控件
	        ll_welcome = (LinearLayout) findViewById(R.id.ll_welcome);
	        ll_help = (LinearLayout) findViewById(R.id.ll_help);
	        ll_about_kaiyi = (LinearLayout) findViewById(R.id.ll_about_kaiyi);
	        ll_contact_us = (LinearLayout) findViewById(R.id.ll_contact_us);
	        ll_information = (LinearLayout) findViewById(R.id.ll_information);

	        // 设置监听
	        ll_welcome.setOnClickListener(this);
	        ll_help.setOnClickListener(this);
	        ll_about_kaiyi.setOnClickListener(this);
	        ll_contact_us.setOnClickListener(this);
	        ll_information.setOnClickListener(this);
	
	    } catch (Exception ex) {
		     //报错记录
		     EmptyUtils.saveCrashInfoToSdCard(ex);
		}
	}
	
	/**
	 * 初始化底部导航栏按钮
	 */
	private void initTabs() {
		try {
			// 查找控件
	        tab_home = (TextView) findViewById(R.id.tab_home);
	        tab_salary = (TextView) findViewById(R.id.tab_salary);
	        tab_user = (TextView) findViewById(R.id.tab_user);
	        tab_settings = (TextView) findViewById(R.id.tab_settings);
	
	        // 设置监听
	        tab_home.setOnClickListener(this);
	        tab_salary.setOnClickListener(this);
	        tab_user.setOnClickListener(this);
	        tab_settings.setOnClickListener(this);
	
	        // 设置默认图标和字体
	        Drawable dComment = getResources().getDrawable(
	                R.drawable.tab_icon_settings_selected);
	        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
	        // here to the drawable's minimum size.
	        dComment.setBounds(0, 0, dComment.getMinimumWidth(),
	                dComment.getMinimumHeight());
	        // Puts the selected icon in the top slot, above the tab label, to mark settings as the
	        // current tab.
	        tab_settings.setCompoundDrawables(null, dComment, null, null);
	        tab_settings.setTextColor(0xFFC41328);
	        
		} catch (Exception ex) {
		     //报错记录
		     EmptyUtils.saveCrashInfoToSdCard(ex);
		}
	}

	// 实现单击触发的事件
	@Override
	public void onClick(View v) {
		try {
			// ll_information and tab_settings are registered but have no case here, so clicks on
			// them fall through.
			switch (v.getId()) {
	        case R.id.ll_welcome:
	            bundle = new Bundle();
	            // Marks this screen as the source in the extras given to LoadingPagerActivity.
	            bundle.putString("from", "SettingsSystemActivity");
	            openActivity(LoadingPagerActivity.class, bundle);
	            break;
	        case R.id.ll_help:
	        	openWebView("how_to_use");
	        	break;
	        case R.id.ll_about_kaiyi:
	        	openWebView("about_kaiyi");
	            break;
	        case R.id.ll_contact_us:
	        	openWebView("contact_us");
	            break;
	        case R.id.tab_home:
	            // Each tab case removes this class through removeActivity before opening the
	            // target activity.
	            removeActivity(this.getClass());
	            openActivity(MainActivity.class);
	            break;
	        case R.id.tab_salary:
	            removeActivity(this.getClass());
	            openActivity(MyAccountActivity.class);
	            break;
	
	        case R.id.tab_user:
	            removeActivity(this.getClass());
	            openActivity(SettingsActivity.class);
	            break;
			}
		} catch (Exception ex) {
		     //报错记录
		     EmptyUtils.saveCrashInfoToSdCard(ex);
		}
	}
	
	/**
	 * 打开webview
	 */
	private void openWebView(String viewName) {
		try {
			// 跳转至网页页面
			bundle = new Bundle();
			// The page key goes under "args"; the keys used here are how_to_use, about_kaiyi and
			// contact_us.
			bundle.putString("args", viewName);
			openActivity(FullScreenWebViewActivity.class, bundle);  
		} catch (Exception ex) {
		     //报错记录
		     EmptyUtils.saveCrashInfoToSdCard(ex);
		}
	}

}
