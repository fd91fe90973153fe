/*
 * Lets a signed-in user change their password. The submit button calls changePassword, which
 * checks the new password on the device. Only if it passes does submitPassword send the old and
 * new passwords, with the access token, through a CommonAsynTask tagged "0". The button stays
 * disabled until onCallBack gets that "0" reply, shows the message mapped from its statusCode, and
 * closes the screen on 200. Every handler body catches its exceptions and passes them to
 * EmptyUtils.saveCrashInfoToSdCard instead of letting them propagate.
 */
package com.norvovex.app.hro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.CheckLoginStatus;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.ohs.EmptyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPasswordActivity extends BaseActivity implements
        View.OnClickListener, OnCallBackListener {

    /**
     * Bound in initButtons and read in changePassword, so they are only usable after setContent
     * has run in onCreate.
     */
    private EditText pwd_old, pwd_new, pwd_rep;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	try {
	        super.onCreate(savedInstanceState);
	
	        /*
	         * 设置标题
	         */
	        setContent(R.layout.activity_settings_password);
	        setTitle(R.string.settings_password);
	
	        // 初始化按钮、设置监听
	        initButtons();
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
     * 初始化控件,设置监听
     */
    private void initButtons() {
    	try {
	        // These lookups need the layout set by setContent first; a missing view makes
	        // setOnClickListener throw, and the catch below only logs it, leaving the button
	        // without a listener.
	        pwd_old = (EditText) findViewById(R.id.old_password);
	        pwd_new = (EditText) findViewById(R.id.new_password);
	        pwd_rep = (EditText) findViewById(R.id.repeat_password);
	        btn_submit = (Button) findViewById(R.id.btn_submit);
	        btn_submit.setOnClickListener(this);
    	} catch (Exception ex) {
    	     //报错记录
    	     EmptyUtils.saveCrashInfoToSdCard(ex); 
    	}
    }

    /**
     * 修改密码
     */
    private void changePassword() {
    	try {
	        // The old password gets no local check and is sent exactly as typed, even when empty.
	        String pwdOld = pwd_old.getText().toString();
	        String pwdNew = pwd_new.getText().toString();
	        String pwdRep = pwd_rep.getText().toString();
	
	        // 判断密码长度是否合格
	        if (pwdNew.length() < 6) {
	            // A new password shorter than six characters, such as "abc12" with five, stops
	            // here with a toast and nothing is sent.
	            Toast.makeText(
	                    getApplicationContext(),
	                    getResources().getString(
	                            R.string.toast_login_password_not_enought),
	                    Toast.LENGTH_SHORT).show();
	        }
	        // 判断两次密码输入是否相同
	        else if (!pwdNew.equals(pwdRep)) {
	            // Reached only once the new password has at least six characters; any difference
	            // from the repeat field, including letter case, blocks the request.
	            Toast.makeText(getApplicationContext(),
	                    getResources()
	                    .getString(R.string.toast_login_password_not_same),
	                    Toast.LENGTH_SHORT).show();
	        } else {
	            // 提交密码
	            submitPassword(pwdOld, pwdNew);
	        }
    	} catch (Exception ex) {
    	     //报错记录
    	     EmptyUtils.saveCrashInfoToSdCard(ex); 
    	}
    }

    /**
     * 提交密码
     * 
     * @param oldPassword
     *            原密码
     * @param newPassword
     *            新密码
     */
    private void submitPassword(String oldPassword, String newPassword) {
    	try {
	        JSONObject cpwd = new JSONObject();
	        String url = "/appUser/modifyPassword";
	        // 构建参数
	        try {
	            // If building the JSON throws, the trace is printed and the request is still sent
	            // with whatever keys were already added.
	            cpwd.put("accessToken",
	                    CheckLoginStatus.getAccessToken(getApplicationContext()));
	            cpwd.put("oldPassword", oldPassword);
	            cpwd.put("newPassword", newPassword);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	
	        // The "0" tag comes back as flg in onCallBack, which ignores replies carrying any
	        // other flag.
	        CommonAsynTask cat = new CommonAsynTask(this, url, cpwd, this, "0");
	
	        // 按钮不可点击
	        btn_submit.setEnabled(false);
	
	        // 执行异步任务
	        cat.execute();
    	} catch (Exception ex) {
    	     //报错记录
    	     EmptyUtils.saveCrashInfoToSdCard(ex); 
    	}
    }

    // 实现点击触发的事件
    @Override
    public void onClick(View v) {
    	try { 
	        // Only btn_submit is given this listener, so any other id falls through the switch and
	        // nothing happens.
	        switch (v.getId()) {
	        // 点击了提交按钮后
	        case R.id.btn_submit:
	            // 修改密码
	            changePassword();
	            break;
	        }
    	} catch (Exception ex) {
    	     //报错记录
    	     EmptyUtils.saveCrashInfoToSdCard(ex); 
    	}
    }

    /**
     * 通信回调
     */
    @Override
    public void onCallBack(JSONObject jsonResult, String flg) {
    	try { 
	        // 修改密码结果
	        if ("0".equals(flg)) {
	        	
	        	 // 按钮可用
	            btn_submit.setEnabled(true);
	            JSONObject result = jsonResult;
	            // Stays 0 when the reply has no statusCode, so the message mapped to code 0 is
	            // shown and the screen stays open.
	            int statusCode = 0;
	
	            try {
	                statusCode = result.getInt("statusCode");
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	
	            Toast.makeText(
	                    getApplicationContext(),
	                    getResources().getString(
	                            ErrorsMap.getInstance().get(statusCode)),
	                    Toast.LENGTH_SHORT).show();
	
	            // Only code 200 closes the screen; any other code leaves the fields filled so the
	            // user can retry with the re-enabled button.
	            if (statusCode == 200) {
	                closeActivity(SettingsPasswordActivity.class);
	            }
	        }
    	} catch (Exception ex) {
    	     //报错记录
    	     EmptyUtils.saveCrashInfoToSdCard(ex); 
    	}
    }
}
