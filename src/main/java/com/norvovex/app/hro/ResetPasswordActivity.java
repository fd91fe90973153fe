/*
 * Runs the reset-password screen, which takes the same card, password, mobile, email and
 * verification-code fields as registration and posts them to the forgetPassword endpoint through
 * CommonAsynTask. Two requests share onCallBack, told apart by the flag given to each task: "1"
 * for the SMS code request and "0" for the password reset, the opposite of the registration
 * screen. A reset reply with status 1 overwrites the stored "loginInfo" profile, and status code
 * 200 moves to LoginActivity.
 */
package com.norvovex.app.hro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.consts.API;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.CheckMobile;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.ohs.EmptyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener, OnCallBackListener {
	// 证件号
	private EditText etCardNo;
	// 邮箱
	private EditText etEmail;
	// 电话
	private EditText etMobile;
	private EditText etPassword;
	private EditText etPasswordRePeat;
	private Spinner spCardType;
	private TextView tv_code;
	private EditText et_verifyCode;
	// 按钮
	private Button btnToAvatar;
	/**
	 * Opened only when a reset reply carries status 1.
	 */
	SharedPreferences userLoginInfo = null;
	/**
	 * The server codes matched by position to the labels of R.array.card_type shown in the
	 * spinner.
	 */
	String[] cardTypeCode = API.cardType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// One try covers all setup, so the first failing step leaves later views and listeners
		// unset.
		try {
			super.onCreate(savedInstanceState);
			setContent(R.layout.activity_reset_password);
			setTitle(getString(R.string.title_activity_settings_password));
			// 证件类型
			spCardType = (Spinner) findViewById(R.id.sp_card_type);
			String[] spItems = getResources().getStringArray(
					R.array.card_type);
			ArrayAdapter<String> adapter = new ArrayAdapter<>(
					this, android.R.layout.simple_spinner_item, spItems);

			// 为适配器设置下拉列表下拉时的菜单样式。
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_style);

			// 为spinner绑定我们定义好的数据适配器
			spCardType.setAdapter(adapter);
			// 证件号
			etCardNo = (EditText) findViewById(R.id.et_card_no);
			// 邮箱
			etEmail = (EditText) findViewById(R.id.et_email);
			// 电话
			etMobile = (EditText) findViewById(R.id.et_mobile);
			etPassword = (EditText) findViewById(R.id.et_password);
			etPasswordRePeat = (EditText) findViewById(R.id.et_password_repeat);
			// 验证码
			et_verifyCode = (EditText) findViewById(R.id.et_verifyCode);
			tv_code = (TextView) findViewById(R.id.tv_code);
			tv_code.setOnClickListener(this);

			btnToAvatar = (Button) findViewById(R.id.btn_to_avatar);
			btnToAvatar.setOnClickListener(this);
			// The layout's button is relabelled with the screen title.
			btnToAvatar.setText(getString(R.string.title_activity_settings_password));
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void getSMSCode() {

		try {
			String mobile = etMobile.getText().toString().trim();
			// The request is built and sent only for a number CheckMobile accepts.
			if (CheckMobile.checkMobile(mobile)) {
				JSONObject mobileJson = new JSONObject();
				try {
					// "resetPassword" marks this request for the sendVerifyCode endpoint, which
					// registration also calls with "register".
					mobileJson.put("type", "resetPassword");
					mobileJson.put("mobile", mobile);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Flag "1" sends the reply to the else-if branch of onCallBack. The code view is
				// not disabled here, so each tap sends a new request.
				CommonAsynTask cat = new CommonAsynTask(ResetPasswordActivity.this, "/appUser/sendVerifyCode", mobileJson, this, "1");

				cat.execute();
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.cm_wrong_mobile), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.tv_code:
				getSMSCode();
				break;
			case R.id.btn_to_avatar:
				Submit();
				break;
			// A tv_left case is handled, but only tv_code and btn_to_avatar get this listener in
			// onCreate.
			case R.id.tv_left:
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	private void Submit() {
		try {

		String cardType = null;
		int ct = spCardType.getSelectedItemPosition();
		// Position indexes cardTypeCode; a position at or past its length leaves cardType null,
		// which fails the first check.
		if (ct < cardTypeCode.length) {
			cardType = cardTypeCode[ct];
		}
		String cardNo = etCardNo.getText().toString().trim();

		String password = etPassword.getText().toString().trim();
		String passwordRepeat = etPasswordRePeat.getText().toString().trim();
		String mobile = etMobile.getText().toString().trim();
		String email = etEmail.getText().toString().trim();
		String code = et_verifyCode.getText().toString().trim();

		// The first failing check shows its toast and stops; there is no read-terms check on this
		// screen.
		if (cardType == null) {
			ShowMsg(R.string.wrong_card_type);
		} else if (cardNo.equals("")) {
			ShowMsg(R.string.wrong_cardNo);
		} else if(password.equals("")){
			ShowMsg(R.string.wrong_password);
		}else if(passwordRepeat.equals("")){
			ShowMsg(R.string.wrong_passwordRepeat);
		}else if(!password.equals(passwordRepeat)){
			ShowMsg(R.string.toast_login_password_not_same);
		}else if (mobile.equals("") || !CheckMobile.checkMobile(mobile)) {
			ShowMsg(R.string.wrong_mobile);
		}
		else if(code.equals("")){
			ShowMsg(R.string.wrong_code);
		}
		else {
			// Email is sent without validation and may be empty.
			JSONObject signJson = new JSONObject();
			try {
				signJson.put("cardType", cardType);
				signJson.put("cardNo", cardNo);
				signJson.put("password", password);
				signJson.put("mobile", mobile);
				signJson.put("email", email);
				signJson.put("verifyCode", code);

				// Flag "0" routes the reply to the reset branch of onCallBack.
				CommonAsynTask cat = new CommonAsynTask(ResetPasswordActivity.this, "/appUser/forgetPassword", signJson, this, "0");
				// Re-enabled at the end of the "0" branch of onCallBack.
				btnToAvatar.setEnabled(false);
				cat.execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	private void ShowMsg(int resId) {
		try {
			Toast.makeText(getApplicationContext(), getString(resId), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void onCallBack(JSONObject jsonResult, String flg) {
		try {
			JSONObject result = jsonResult;
			if ("0".equals(flg)) {
				// Used when the reply is null or has no statusCode; the toast then shows whatever
				// ErrorsMap holds for 904.
				int statusCode = 904;


				try {
					statusCode = result.getInt("statusCode");
					// A missing profile key throws before commit, so a partial profile is never
					// written.
					if (result.getInt("status") == 1) {
						userLoginInfo = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = userLoginInfo.edit();
						// Saves the spinner's display text, not the code that was sent.
						ed.putString("cardType", spCardType.getSelectedItem().toString());
						ed.putString("cardNo", result.getString("cardNo"));
						ed.putString("accessToken", result.getString("accessToken"));
						ed.putString("mobile", result.getString("mobile"));
						ed.putString("email", result.getString("email"));
						ed.putString("avatar", result.getString("avatar"));
						ed.putString("birthday", result.getString("birthday"));
						ed.putString("cName", result.getString("cName"));
						ed.putString("eName", result.getString("eName"));
						ed.putString("gender", result.getString("gender"));
						ed.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


				Toast.makeText(getApplicationContext(), getResources().getString(ErrorsMap.getInstance().get(statusCode)),
						Toast.LENGTH_SHORT).show();
				// Only status code 200 navigates to login; the button is re-enabled either way.
				if (statusCode == 200) {
					openActivity(LoginActivity.class);
					closeActivity(ResetPasswordActivity.class);
				}
				btnToAvatar.setEnabled(true);
			} else if ("1".equals(flg)) {


				if (result != null) {
					try {
						int status = result.getInt("status");
						int statusCode = result.getInt("statusCode");
						// For the code request, status 0 is a failure toast from ErrorsMap, and
						// any other status shows submitSuccess.
						if (status == 0) {
							Toast.makeText(getApplicationContext(), getResources().getString(ErrorsMap.getInstance().get(statusCode)),
									Toast.LENGTH_SHORT).show();
							// 403 sends the user to the login screen and closes this one.
							if (statusCode == 403) {
								openActivity(LoginActivity.class);
								closeActivity(ResetPasswordActivity.class);
							}

						} else {
							ShowMsg(R.string.submitSuccess);
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
}
