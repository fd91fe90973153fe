/*
 * Runs the registration screen: a card-type spinner plus text fields feed two server requests sent
 * through CommonAsynTask, one for an SMS verification code and one for the account itself. Both
 * requests report back to onCallBack, and the flag passed to CommonAsynTask picks the branch: "0"
 * for the code request and "1" for registration. Each trigger view is disabled before its request
 * goes out and re-enabled in the callback. A successful registration stores the returned profile
 * in the "loginInfo" preferences and moves on to LoginActivity.
 */
package com.norvovex.app.hro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
 * 注册
 */
public class RegisterActivity extends BaseActivity implements
		View.OnClickListener, OnCallBackListener {
	//证件类型
	private Spinner spCardType;
	//证件号
	private EditText etCardNo;
	//密码
	private EditText etPassword;
	//重复密码
	private EditText etPasswordRePeat;
	//手机号
	private EditText etMobile;
	private TextView tv_code;
	private EditText et_verifyCode;
	// 邮箱
	private EditText etEmail;
	// 按钮
	private Button btnToAvatar;
	/**
	 * Stays null until a registration reply with status 1 opens the "loginInfo" preferences.
	 */
	SharedPreferences userLoginInfo = null;
	private CheckBox cb_had_read;
	/**
	 * The codes sent to the server, read by spinner position, so they must line up with
	 * R.array.card_type, which the spinner displays.
	 */
	String[] cardTypeCode = API.cardType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All setup sits in one try block, so a failed step is logged through
		// saveCrashInfoToSdCard and every view and listener after it is left unbound.
		try {
			super.onCreate(savedInstanceState);
			setContent(R.layout.activity_register);
			setTitle(R.string.title_activity_register);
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
			cb_had_read=(CheckBox)findViewById(R.id.cb_had_read);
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
		// A number that fails CheckMobile only gets a toast and sends nothing.
		if(CheckMobile.checkMobile(mobile)){
			JSONObject mobileJson = new JSONObject();
			try {
				// "register" tells the shared sendVerifyCode endpoint which flow this is; the
				// reset screen sends "resetPassword" to the same path.
				mobileJson.put("type", "register");
				mobileJson.put("mobile", mobile);
			// Flag "0" routes the reply to the code branch of onCallBack.
			CommonAsynTask cat=new CommonAsynTask(RegisterActivity.this, "/appUser/sendVerifyCode", mobileJson, this, "0");
			// Disabled before the request goes out so repeated taps cannot ask for more codes; the
			// "0" branch of onCallBack turns it back on.
			tv_code.setEnabled(false);
		cat.execute();
		}catch (JSONException e) {
			e.printStackTrace();
		}
		}else{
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
		// The spinner position indexes cardTypeCode; with three codes, position 3 leaves cardType
		// null and the user gets wrong_card_type.
		int ct = spCardType.getSelectedItemPosition();
		if(ct<cardTypeCode.length){
			cardType = cardTypeCode[ct];
		}

		String cardNo = etCardNo.getText().toString().trim();

		String password = etPassword.getText().toString().trim();
		String passwordRepeat = etPasswordRePeat.getText().toString().trim();
		String mobile = etMobile.getText().toString().trim();
		String email = etEmail.getText().toString().trim();
		String code = et_verifyCode.getText().toString().trim();
			// The checks run in order and only the first failure is shown. For example, passwords
			// "abc" and "abd" with an empty mobile show password_not_same, and nothing is sent.
			if(cardType==null){
				ShowMsg(R.string.wrong_card_type);
			}else if(cardNo.equals("")){
			ShowMsg(R.string.wrong_cardNo);
		}else if(password.equals("")){
			ShowMsg(R.string.wrong_password);
		}else if(passwordRepeat.equals("")){
			ShowMsg(R.string.wrong_passwordRepeat);
		}else if(!password.equals(passwordRepeat)){
			ShowMsg(R.string.toast_login_password_not_same);
		}else if(mobile.equals("")||!CheckMobile.checkMobile(mobile)){
			ShowMsg(R.string.wrong_mobile);
		}
		else if(code.equals("")){
			ShowMsg(R.string.wrong_code);
		}else if(!cb_had_read.isChecked()){
			ShowMsg(R.string.not_read);
		}
		else {
			// Email has no check and is sent as typed, possibly as an empty string.
			JSONObject signJson = new JSONObject();
			try {
				signJson.put("cardType", cardType);
				signJson.put("cardNo", cardNo);
				signJson.put("password", password);
				signJson.put("mobile", mobile);
				signJson.put("email", email);
				signJson.put("verifyCode", code);

				// Flag "1" routes the reply to the registration branch of onCallBack.
				CommonAsynTask cat=new CommonAsynTask(context, "/appUser/userRegister", signJson, this, "1");
				// Stays disabled until the "1" branch of onCallBack re-enables it.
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
			if("0".equals(flg)) {
				// A null reply shows no toast, but the code view is still re-enabled below.
				if (result != null) {
					try {
						int status = result.getInt("status");
						int statusCode = result.getInt("statusCode");
						// Status 0 is a failure; ErrorsMap turns statusCode into a string resource
						// id for the toast.
						if (status == 0) {
							Toast.makeText(getApplicationContext(), getResources().getString(ErrorsMap.getInstance().get(statusCode)),
									Toast.LENGTH_SHORT).show();
							// Code 403 sends the user to the login screen and closes this one.
							if (statusCode == 403) {
								openActivity(LoginActivity.class);
								closeActivity(RegisterActivity.class);
							}

						} else {
							ShowMsg(R.string.submitSuccess);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				tv_code.setEnabled(true);
			}
		if("1".equals(flg)) {
			// 904 stays in place if the reply is null or has no statusCode, so the toast then
			// shows the message mapped to 904.
			int statusCode = 904;
			try {
				statusCode = result.getInt("statusCode");
				// Each getString throws on a missing key before commit is reached, so either all
				// fields are saved or none are.
				if (result.getInt("status") == 1) {
					userLoginInfo = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = userLoginInfo.edit();
					// This stores the spinner's display label, not the cardTypeCode value sent to
					// the server.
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
			// Only 200 leaves the screen; any other code keeps the form open with the button
			// re-enabled.
			if (statusCode == 200) {
				openActivity(LoginActivity.class);
				closeActivity(RegisterActivity.class);
			}
			btnToAvatar.setEnabled(true);
		}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

}
