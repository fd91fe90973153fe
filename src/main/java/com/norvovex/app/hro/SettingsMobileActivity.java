/*
 * Changes the account phone number in two requests. Tapping tv_code checks the new number,
 * disables the link and asks the server to send a verification code, flagged "GETSMSCODE". submit
 * checks the old number, the new number, the stored token and a four-digit code in that order,
 * then posts them to the modify-mobile endpoint, flagged "CHANGEMOBILE". onCallBack dispatches on
 * that flag: the code reply re-enables the link and reports failures, sending status code 403 back
 * to login, and the change reply closes the screen on status 1 and shows the mapped message.
 */
package com.norvovex.app.hro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.CheckMobile;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsMobileActivity extends BaseActivity implements View.OnClickListener, OnCallBackListener {
	private EditText et_mobile_old;
	private EditText et_mobile_new;
	private EditText et_code;
	/**
	 * Acts as the send-code button; disabled while a code request is pending.
	 */
	private TextView tv_code;
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContent(R.layout.activity_settings_mobile);
			setTitle(R.string.settings_mobile);

			initUI();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	private void initUI() {
		try {
			et_mobile_old = (EditText) findViewById(R.id.et_mobile_old);
			et_mobile_new = (EditText) findViewById(R.id.et_mobile_new);
			et_code = (EditText) findViewById(R.id.et_code);
			tv_code = (TextView) findViewById(R.id.tv_code);
			btn_submit = (Button) findViewById(R.id.btn_submit);
			tv_code.setOnClickListener(this);
			btn_submit.setOnClickListener(this);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btn_submit:
				submit();
				break;
			case R.id.tv_code:
				getSMSCode();
				break;
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	private void getSMSCode() {
		try {
			// The number is trimmed before the check and sent trimmed, and the code request has
			// type "changeMobile".
			String mobile = et_mobile_new.getText().toString().trim();
			if (CheckMobile.checkMobile(mobile)) {
				// 根据手机号获取code
				try {
					JSONObject mobileJson = new JSONObject();
					mobileJson.put("type", "changeMobile");
					mobileJson.put("mobile", mobile);
					String accessToken = new UserUtils(getApplicationContext()).getProperty("loginInfo",
							"accessToken");
					mobileJson.put("accessToken", accessToken);
					// Disabling before execute blocks repeat taps until onCallBack re-enables the
					// link, which it does for every "GETSMSCODE" reply, including a null one.
					tv_code.setEnabled(false);
					CommonAsynTask cat = new CommonAsynTask(this, "/appUser/sendVerifyCode", mobileJson, this,
							"GETSMSCODE");
					cat.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.cm_wrong_mobile),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	private void submit() {
		try {
			// These fields are read untrimmed, so surrounding spaces reach CheckMobile and
			// checkCode as they are.
			String oldMobile = et_mobile_old.getText().toString();
			String newMobile = et_mobile_new.getText().toString();
			String accessToken = new UserUtils(getApplicationContext()).getProperty("loginInfo",
					"accessToken");
			String verifyCode = et_code.getText().toString();
			JSONObject data = new JSONObject();
			// The first failing check shows its toast and ends submit. A null token also opens
			// LoginActivity and closes this screen.
			if (!CheckMobile.checkMobile(oldMobile)) {
				Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.cm_wrong_old_mobile),
						Toast.LENGTH_SHORT).show();
			} else if (!CheckMobile.checkMobile(newMobile)) {
				Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.cm_wrong_new_mobile),
						Toast.LENGTH_SHORT).show();
			} else if (accessToken == null) {
				Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.cm_wrong_token),
						Toast.LENGTH_SHORT).show();
				this.openActivity(LoginActivity.class);
				this.closeActivity(SettingsMobileActivity.class);
			} else if (!checkCode(verifyCode)) {
				Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.cm_wrong_code),
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					data.put("accessToken", accessToken);
					data.put("newMobile", newMobile);
					data.put("oldMobile", oldMobile);
					data.put("verifyCode", verifyCode);
					CommonAsynTask cat = new CommonAsynTask(this, "/appUser/modifyMobile", data, this,
							"CHANGEMOBILE");
					cat.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * 判断验证码是否为4位数字。
	 * 
	 * @param code 验证码
	 * @return 格式正确时为true
	 */
	public static boolean checkCode(String code) {
		// flag stays false when the pattern does not match or when matching throws; a null code
		// makes matcher throw NullPointerException, which is caught. For example "0123" passes,
		// while "123", "12a4" and "12345" fail.
		boolean flag = false;
		try {
			Pattern p = Pattern.compile("^[0-9]{4}$");
			Matcher m = p.matcher(code);
			flag = m.matches();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
		return flag;
	}

	@Override
	public void onCallBack(JSONObject jsonResult, String flg) {
		try {
			if ("GETSMSCODE".equals(flg)) {
				// 说明是获取手机验证码功能
				// 激活按钮为可用状态
				tv_code.setEnabled(true);
				JSONObject result = jsonResult;
				// A null result re-enables the link and shows the failure. On success nothing is shown.
				if (result != null) {
					try {
						int status = result.getInt("status");
						int statusCode = result.getInt("statusCode");
						// Only failures produce a toast; status 1 leaves the user waiting for the
						// code.
						if (status == 0) {
							Toast.makeText(getApplicationContext(),
									this.getResources().getString(ErrorsMap.getInstance().get(statusCode)),
									Toast.LENGTH_SHORT).show();
							// Status code 403 on a code request sends the user to login and closes
							// this screen, after the error toast.
							if (statusCode == 403) {
								this.openActivity(LoginActivity.class);
								this.closeActivity(SettingsMobileActivity.class);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.error_code_0), Toast.LENGTH_SHORT).show();
				}

			} else if ("CHANGEMOBILE".equals(flg)) {
				// 更改手机号
				JSONObject responseData = jsonResult;
				// 请求失败（如无网络）时结果为null：提示操作失败
				if (responseData == null) {
					Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.error_code_0), Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					int status = responseData.getInt("status");
					int statusCode = responseData.getInt("statusCode");
					// The message is resolved before closing, so the toast can still be shown with
					// the application context after the screen goes away.
					String notice = this.getResources().getString(ErrorsMap.getInstance().get(statusCode));
					if (status == 1) {
						this.closeActivity(SettingsMobileActivity.class);
					}
					Toast.makeText(getApplicationContext(), notice, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
}
