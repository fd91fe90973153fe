/*
 * Edits the user's personal message. initUI fills the text box from the personalMessage value in
 * the loginInfo preferences. The right-hand submit button sends the text with the access token to
 * the modify endpoint. On status 1, onCallBack saves the box's current text back to those
 * preferences and returns to SettingsActivity.
 */
package com.norvovex.app.hro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsSignActivity extends BaseActivity implements
        OnCallBackListener {

    private EditText etSign;

    /**
     * The loginInfo preferences: read in initUI and fetched again in onCallBack before the write.
     */
    private SharedPreferences userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	try {
	        super.onCreate(savedInstanceState);
	
	        /*
	         * 设置标题
	         */
	        setContent(R.layout.activity_settings_sign);
	        setTitle(R.string.title_activity_settings_sign);
	        setRight(R.string.submit, new View.OnClickListener() {
	
	            @Override
	            public void onClick(View arg0) {
	                submitSgin();
	            }
	        });
	
	        // Has to come after setContent so that findViewById can find etSign.
	        initUI();
    	} catch (Exception ex) {
    	     //报错记录
    	     EmptyUtils.saveCrashInfoToSdCard(ex); 
    	}
    }

    /**
     * 初始化UI
     */
    public void initUI() {
    	try {
	        etSign = (EditText) findViewById(R.id.et_sign);
	
	        // 获取所修改的内容
	        userInfo = getSharedPreferences("loginInfo", MODE_PRIVATE);
	
	        // An empty stored value leaves the box blank; otherwise the saved message is placed
	        // there for editing.
	        if (EmptyUtils.isEmpty(userInfo.getString("personalMessage", ""))) {
	            etSign.setText("");
	        } else {
	            etSign.setText(userInfo.getString("personalMessage", ""));
	        }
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
     * 提交修改信息
     */
    public void submitSgin() {
    	try {
	        // The text goes out as typed, with no local check, so an empty message is sent as an
	        // empty string.
	        String personalMessage = etSign.getText().toString();
	
	        // 获取用户保存的sharedpreference
	        UserUtils userUtils = new UserUtils(this.getApplicationContext());
	
	        // 获取token
	        String token = userUtils.getProperty("loginInfo", "accessToken");
	
	        // 构造json
	        JSONObject requestData = new JSONObject();
	        try {
	            requestData.put("accessToken", token);
	            requestData.put("personalMessage", personalMessage);
	
	            // The empty flag works because onCallBack treats every reply the same way and
	            // never reads flg.
	            CommonAsynTask cat = new CommonAsynTask(this,
	                    "/appUser/modifyPersonalMessage", requestData, this, "");
	
	            // 执行异步任务
	            cat.execute();
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
    	} catch (Exception ex) {
    	     //报错记录
    	     EmptyUtils.saveCrashInfoToSdCard(ex); 
    	}
    }

    /**
     * 回调方法
     * 
     * @param result
     *            结果
     * @param flg
     *            标志
     */
    @Override
    public void onCallBack(JSONObject result, String flg) {
    	try {
	        try {
	            // A null result throws here; the outer catch logs it, so nothing is saved and the
	            // screen stays open.
	            int status = result.getInt("status");
	
	            // Only status 1 counts as success; any other value is ignored silently and the
	            // screen stays open.
	            if (1 == status) {
	
	                // Saves what the box holds now, which differs from the text sent if it was
	                // edited while the request ran.
	                String sign = etSign.getText().toString();
	
	                // 存储个性签名
	                userInfo = getSharedPreferences("loginInfo", MODE_PRIVATE);
	
	                SharedPreferences.Editor edit = userInfo.edit();
	
	                edit.putString("personalMessage", sign);
	                // commit writes synchronously, so the new value is stored before
	                // SettingsActivity opens.
	                edit.commit();
	
	                backToActivity(SettingsActivity.class);
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
    	} catch (Exception ex) {
    	     //报错记录
    	     EmptyUtils.saveCrashInfoToSdCard(ex); 
    	}
    }

}
