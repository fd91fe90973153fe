/*
 * Lets the user set a six-digit payment password, either for the first time or through a
 * forgot-password flow that needs an SMS verification code. onCreate reads the "verifyCode" extra
 * into flg and hides the code row when it is "false". initLogin may then skip straight to the mall
 * home page if the preferences say a password is already set. The send button chains two requests:
 * the mobile-number reply in onCallBack triggers the SMS-code request. Submit runs doSubmit's
 * local checks and posts the password; onCallBack tells replies apart by the tag each request gave
 * CommonAsynTask, and on success stores isSetPayPassword in "loginInfo".
 */
package com.norvovex.app.hro.welfaremail.paypass;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.LoginActivity;
import com.norvovex.app.hro.R;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.hro.welfaremail.home.WelfareMailHomeActivity;
import com.norvovex.app.utils.CheckMobile;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * welfaremail Activity
 * 
 */
public class SetPayPassActivity extends BaseActivity implements
		View.OnClickListener, OnCallBackListener {

	private Button mBtnConfirm;
	/**
	 * The "loginInfo" preferences, assigned in onCreate before initLogin reads them; onCallBack
	 * later writes isSetPayPassword through this field, so it must be set before a password reply
	 * arrives.
	 */
	private SharedPreferences userLoginInfo = null;

	/* 登录密码 */
	@Deprecated
	private EditText mEdtLoginPassword;
	/* 支付密码 */
	private EditText mEdtPayPassword1;
	/* 支付密码 */
	private EditText mEdtPayPassword2;
	private Button btn_send;
	/**
	 * True unless the launching intent's "verifyCode" extra reads as "false"; it decides whether
	 * the typed code is sent with the password. The parameter named flg in onCallBack shadows this
	 * field.
	 */
	boolean flg;

	private EditText et_verify_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// 设置内容布局
			setContent(R.layout.welfare_setpaypass_activity_layout);
			setTitle(getString(R.string.set_pay_password));
			flg = true;
			// String.valueOf turns a missing key into "null", which is not "false", so flg stays
			// true; only a boolean false or the string "false" turns the code step off.
			String forgetPassflg = String.valueOf(getIntent().getExtras().get(
					"verifyCode"));
			if ("false".equals(forgetPassflg)) {
				flg = false;
			}
			RelativeLayout rel_num = hro
					.getRelativeLayout(R.id.rel_send_num);
			// Hiding this row is more than cosmetic: setPayPassword checks its visibility to
			// choose the endpoint.
			if (!flg) {
				rel_num.setVisibility(View.GONE);
			}
			userLoginInfo = getSharedPreferences("loginInfo",
					Context.MODE_PRIVATE);
			try {
				// Runs after userLoginInfo is assigned because initLogin reads the stored
				// isSetPayPassword flag.
				initLogin();
			} catch (JSONException e) {
				e.printStackTrace();
			}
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
	/**
	 * The Activity has been finished.
	 * <p>
	 */
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void initValue() {

		try {

			super.initValue();
			/* 更新密码btn */
			mBtnConfirm = hro.getButton(R.id.btn_submit);
			/* 旧密码 */
			mEdtLoginPassword = hro.getEditText(R.id.et_login_password);
			mEdtLoginPassword.setVisibility(View.GONE);
			/* 新密码1 */
			mEdtPayPassword1 = hro.getEditText(R.id.et_password);
			/* 密码再次输入 */
			mEdtPayPassword2 = hro.getEditText(R.id.et_password_second);
			/* 选中全部 */
			mEdtPayPassword1.setSelectAllOnFocus(true);
			mEdtPayPassword2.setSelectAllOnFocus(true);

			et_verify_num = hro.getEditText(R.id.et_verify_num);
			/* 发送验证码 */
			btn_send = hro.getButton(R.id.btn_send);
			// The send button does not request a code directly; it first asks for the user's
			// mobile number, and the reply, tagged "LATESTMOBILE", calls getSMSCode.
			btn_send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getLatestMobile();
				}
			});
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void initWidget() {
		try {
			super.initWidget();
			// 提交
			mBtnConfirm.setOnClickListener((View.OnClickListener) context);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	@Override
	public void initData() {
		try {
			super.initData();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void updateviews() {
		try {
			super.updateviews();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btn_submit: // 提交
				doSubmit();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}



	/**
	 * @throws JSONException
	 */
	private void initLogin() throws JSONException {
		try {
			// 判断是否从修改支付密码跳转过来的标识
			if (!getIntent().getBooleanExtra("isReset", false)) {
				// 从登录页跳转过来,isSetPassword 为false 设置密码
				if (!userLoginInfo.getBoolean("isSetPayPassword", false)) {
					return;
				}
				// isSetPassword 为true 直接跳到手机商城页面
				hro.openActivity(WelfareMailHomeActivity.class);
				closeActivity(SetPayPassActivity.class);
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * Checks run in order (first box empty, second empty, mismatch, length) and the first failure
	 * shows its toast and returns false. The result is never true, because setPayPassword always
	 * returns false; the real outcome arrives in onCallBack.
	 */
	private boolean doSubmit() {
		try {

			String password1 = mEdtPayPassword1.getText().toString().trim();
			String password2 = mEdtPayPassword2.getText().toString().trim();
			if (password1.equals("")) {
				ShowMsg(R.string.wrong_password);
				return false;
			}
			if (password2.equals("")) {
				ShowMsg(R.string.wrong_passwordRepeat);
				return false;
			}
			if (!password1.equals(password2)) {
				ShowMsg(R.string.toast_login_password_not_same);
				return false;
			}
			// Length is measured after trim, so " 123456 " passes as six characters, while "12345"
			// typed twice passes the first three checks and stops here.
			if (password1.length() != 6) {
				ShowMsg(R.string.pay_pass_length);
				return false;
				}
			return setPayPassword(password1);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
		return false;
	}

	/**
	 * 
	 * @param strPayPassword
	 * @return
	 */
	private boolean setPayPassword(String strPayPassword) {
		try {
			JSONObject jsonObj = new JSONObject();
			String url = "/pay/initPassword";
			RelativeLayout rel_num = hro
					.getRelativeLayout(R.id.rel_send_num);
			// A visible code row selects the forgot-password endpoint; a hidden one keeps the
			// first-time endpoint.
			if (rel_num.getVisibility() == View.VISIBLE) {
				url = "/pay/forgotPassword";
			}
			try {
				jsonObj.put("payPassword", strPayPassword);
				String accessToken = new UserUtils(getApplicationContext())
						.getProperty("loginInfo",
								"accessToken");
				jsonObj.put("accessToken", accessToken);
				// flg and the row's visibility come from the same check in onCreate, so the code
				// is sent exactly when the forgot-password endpoint is used.
				if (flg) {
					jsonObj.put("verifyCode", et_verify_num.getText());
				}
				/** 异步请求服务器数据 */
				CommonAsynTask tat = new CommonAsynTask(context, url,
						jsonObj, this, "PASSWORD");
				tat.execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
		return false;
	}

	private void ShowMsg(int resId) {
		try {
			Toast.makeText(getApplicationContext(), getString(resId), Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	private void getLatestMobile() {
		try {
			JSONObject jsonObj = new JSONObject();
			try {
				String accessToken = new UserUtils(getApplicationContext())
						.getProperty("loginInfo",
								"accessToken");
				jsonObj.put("accessToken", accessToken);
				/** 异步请求服务器数据 */
				CommonAsynTask tat = new CommonAsynTask(context,
						"/appUser/getUserMobile",
						jsonObj, this, "LATESTMOBILE");
				tat.execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	private void getSMSCode(String strMobile) {
		try {
			// An invalid number, as judged by CheckMobile, only shows a toast and sends no
			// request.
			if (CheckMobile.checkMobile(strMobile)) {
				JSONObject jsonObj = new JSONObject();
				try {
					String accessToken = new UserUtils(getApplicationContext())
							.getProperty("loginInfo",
									"accessToken");
					jsonObj.put("accessToken", accessToken);
					jsonObj.put("type", "forgetPayPassword");
					jsonObj.put("mobile", strMobile);
					/** 异步请求服务器数据 */
					CommonAsynTask tat = new CommonAsynTask(context,
							"/appUser/sendVerifyCode",
							jsonObj, this, "SMSCODE");
					tat.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.cm_wrong_mobile),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * Dispatches on the tag each request passed in. A missing status or statusCode key throws
	 * JSONException, which is only printed, so the user sees no message.
	 */
	@Override
	public void onCallBack(JSONObject jsonResult, String flg) {
		if (flg.equals("PASSWORD")) {
			JSONObject jsonObj = jsonResult;
			try {
				int statusCode = jsonObj.getInt("statusCode");
				int status = jsonObj.getInt("status");
				// For password replies only status 1 counts as success; any other status shows the
				// message ErrorsMap maps from statusCode.
				if (status == 1) {
					SharedPreferences.Editor editor = userLoginInfo.edit();
					editor.putBoolean("isSetPayPassword", true);
					// commit writes synchronously before navigating, so a later launch's initLogin
					// sees the flag and skips this screen.
					editor.commit();
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.resetpasswordsuccess),
							Toast.LENGTH_SHORT).show();
					Bundle bundle = new Bundle();
					bundle.putInt("position", 1);
					hro.openActivity(WelfareMailHomeActivity.class, bundle);
					closeActivity(SetPayPassActivity.class);
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									ErrorsMap.getInstance().get(statusCode)),
							Toast.LENGTH_SHORT).show();
				}
				// Reached after both success and failure replies, so the confirm button is usable
				// again either way.
				this.mBtnConfirm.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (flg.equals("SMSCODE")) {
			JSONObject jsonObj = jsonResult;
			try {
				int status = jsonObj.getInt("status");
				int retStatusCode = jsonObj.getInt("statusCode");
				// For SMS and mobile replies the test is inverted: status 0 is failure, any other
				// value success.
				if (status == 0) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									ErrorsMap.getInstance().get(retStatusCode)),
							Toast.LENGTH_SHORT).show();
					// 403 sends the user back to the login screen and closes this one.
					if (retStatusCode == 403) {
						startActivity(new Intent(this, LoginActivity.class));
						closeActivity(SetPayPassActivity.class);					}
				} else {
					ShowMsg(R.string.submitSuccess);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (flg.equals("LATESTMOBILE")) {
			JSONObject jsonObj = jsonResult;
			try {
				int status = jsonObj.getInt("status");
				int retStatusCode = jsonObj.getInt("statusCode");
				if (status == 0) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									ErrorsMap.getInstance().get(retStatusCode)),
							Toast.LENGTH_SHORT).show();
					if (retStatusCode == 403) {
						startActivity(new Intent(this, LoginActivity.class));
						closeActivity(SetPayPassActivity.class);					}
				} else {
					// The returned number feeds getSMSCode, completing the two-step send chain.
					String strMobile = jsonObj.getString("mobile");
					getSMSCode(strMobile);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
