/*
 * Handles sign-in for two kinds of account picked from a three-entry spinner: entries 0 and 1 send
 * card type, card number and password to the user-login endpoint, and entry 2 sends a mobile
 * number and password to the quick-login endpoint. onClick copies the inputs into fields,
 * userLogin or quickLogin posts them through CommonAsynTask, and onCallBack gets the JSON reply
 * tagged with the endpoint path. On a nonzero status the reply is copied into the "loginInfo"
 * preferences, and the spinner position and number go to "unClearInfo" so that onCreate can refill
 * them later. Each reply also shows a toast looked up in ErrorsMap by status code, and the submit
 * button stays disabled from sending until the reply arrives.
 */
package com.norvovex.app.hro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.consts.API;
import com.norvovex.app.hro.adapter.SpinnerItemAdapter;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.entities.CardTypeItem;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.ohs.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener,
		OnCallBackListener, OnItemSelectedListener {
	private List<CardTypeItem> cardTypeList;
	private EditText etCardNo, etPassword;
	private Spinner spinner;
	private Button btnSubmit;
	private TextView tvRegister, tvQuickRegister;
	/**
	 * Maps a spinner position to the code sent as cardType; a position at or beyond its length
	 * leaves cardType with its earlier value.
	 */
	String[] cardTypeCode = API.cardType();
	/**
	 * Last spinner position handled, so onItemSelected can tell a real change of type from a
	 * callback that reports the same position again.
	 */
	private int oldPosition;
	SharedPreferences userLoginInfo = null;
	/**
	 * Holds the spinner position as a string under "cardType" and the last number under "cardNo";
	 * this class writes to it only after a successful login.
	 */
	SharedPreferences unclearInfo = null;
	private String cardType = null;
	private String cardNo = null;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContent(R.layout.activity_login);
			etCardNo = (EditText) findViewById(R.id.et_card_no);
			etPassword = (EditText) findViewById(R.id.et_password);
			// Runs before unclearInfo is assigned, so inside initSpinner the null check passes and
			// oldPosition takes the default selection.
			initSpinner();
			tvRegister = (TextView) findViewById(R.id.tv_register);
			tvRegister.setOnClickListener(this);
			tvQuickRegister = hro.getTextView(R.id.tv_quick_register);
			tvQuickRegister.setOnClickListener(this);
			btnSubmit = (Button) findViewById(R.id.btn_submit);
			btnSubmit.setOnClickListener(this);
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			tm.getDeviceId();// 获取智能设备唯一编号
			unclearInfo = getSharedPreferences("unClearInfo",
					Context.MODE_PRIVATE);
			if (null != unclearInfo) {
				// Restores the stored position, for example "2" selects the mobile entry.
				// oldPosition gets the same value so the selection callback that follows does not
				// clear the restored number.
				spinner.setSelection(Integer.parseInt(unclearInfo.getString(
						"cardType", "0")));
				oldPosition = Integer.parseInt(unclearInfo.getString(
						"cardType", "0"));
				etCardNo.setText(unclearInfo.getString("cardNo", ""));
				// With a number already filled in, focus goes to the password so the user only has
				// to type that.
				if (etCardNo.getText().length() > 0) {
					etPassword.setFocusable(true);
					etPassword.setFocusableInTouchMode(true);
					etPassword.requestFocus();
				}
			}
			setRight(R.string.forget_password, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 如果选取的为手机号码,把输入的手机号带到忘记密码页面
					if (spinner.getSelectedItemPosition() == 2) {
						Bundle bundle = new Bundle();
						bundle.putString("phoneNum", etCardNo.getText().toString().trim());
						openActivity(ForgetPassWordActivity.class, bundle);
					} else {
						openActivity(ResetPasswordActivity.class);
					}
				}
			});
		} catch (Exception e) {
			// Any failure during setup is saved and swallowed, so the screen can stay partly set
			// up.
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	public void initSpinner() {
		try {
			spinner = (Spinner) findViewById(R.id.sp_card_type);
			cardTypeList = new ArrayList<CardTypeItem>();
			cardTypeList.add(new CardTypeItem("身份证", "（签约用户）"));
			cardTypeList.add(new CardTypeItem("护照", "（签约用户）"));
			cardTypeList.add(new CardTypeItem("手机号码", "（普通用户）"));
			// 实例化适配器
			SpinnerItemAdapter mAdapter = new SpinnerItemAdapter(this,
					cardTypeList);
			// 绑定Adapter到控件
			spinner.setAdapter(mAdapter);
			spinner.setOnItemSelectedListener(this);
			// When called from onCreate this is always true, because unclearInfo is assigned only
			// after initSpinner returns.
			if (null == unclearInfo) {
				oldPosition = spinner.getSelectedItemPosition();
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

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btn_submit:

				int ct = spinner.getSelectedItemPosition();
				// Before the first successful mapping cardType is null, which leads to the
				// wrong-card-type toast.
				if (ct < cardTypeCode.length) {
					cardType = cardTypeCode[ct];
				}
				if (cardType == null) {
					// 多語化
					Toast.makeText(this,
							getString(R.string.wrong_card_type),
							Toast.LENGTH_LONG).show();
				} else {
					cardNo = etCardNo.getText().toString().trim();
					password = etPassword.getText().toString().trim();
					// 如果为手机号‘普通用户’登录
					if (spinner.getSelectedItemPosition() != 2) {
						userLogin();
					} else {
						// 快速登录
						quickLogin();
					}
				}
				break;
			case R.id.tv_register:
				openActivity(RegisterActivity.class);
				break;
			case R.id.tv_quick_register:
				openActivity(QuickRegisterActivity.class);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * 
	 * Method msg: 签约用户登录
	 * 
	 */
	public void userLogin() {
		try {
			JSONObject loginJson = new JSONObject();
			try {
				loginJson.put("cardType", cardType);
				loginJson.put("cardNo", cardNo);
				loginJson.put("password", password);
				CommonAsynTask cat = new CommonAsynTask(this,
						"/appUser/userLogin", loginJson, this,
						"/appUser/userLogin");
				// Disabled before the request starts so it cannot be sent twice; onCallBack
				// enables it again after either reply.
				btnSubmit.setEnabled(false);
				cat.execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * 
	 * Method msg: 快速登录(普通用户)
	 * 
	 */
	public void quickLogin() {
		try {
			JSONObject quickLoginJson = new JSONObject();
			try {
				quickLoginJson.put("mobile", cardNo);
				quickLoginJson.put("password", password);
				CommonAsynTask cat = new CommonAsynTask(this,
						"/appUser/quickLogin", quickLoginJson, this,
						"/appUser/quickLogin");
				btnSubmit.setEnabled(false);
				cat.execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void onCallBack(JSONObject jsonResult, String flg) {
		try {
			JSONObject result = jsonResult;
			if ("/appUser/userLogin".equals(flg)) {
				// Fallback code for the toast when the reply has no statusCode or reading it
				// throws.
				int statusCode = 900;
				try {
					// 保存签约用户登录信息
					if (jsonResult.getInt("status") != 0) {
						// Account fields come from the nested "result" object. The industry and
						// personal-message fields are read from the top-level reply.
						JSONObject retJSON = result.getJSONObject("result");
						userLoginInfo = getSharedPreferences("loginInfo",
								Context.MODE_PRIVATE);
						Editor editor = userLoginInfo.edit();
						// Stores the label of the chosen CardTypeItem, while unClearInfo stores
						// the numeric position.
						editor.putString("cardType",
								((CardTypeItem) spinner.getSelectedItem())
										.getCardType().toString().trim());
						editor.putString("cardNo", cardNo);
						// Drops any password kept under this key, so none remains in loginInfo
						// after signing in.
						editor.remove("password");
						editor.putString("accessToken",
								retJSON.getString("accessToken"));
						editor.putString("mobile", retJSON.getString("mobile"));
						editor.putString("email", retJSON.getString("email"));
						editor.putString("avatar", retJSON.getString("avatar"));
						editor.putString("birthday",
								retJSON.getString("birthday"));
						editor.putString("cName", retJSON.getString("cName"));
						editor.putString("eName", retJSON.getString("eName"));
						editor.putString("gender", retJSON.getString("gender"));
						editor.putString("userIndustryEn",
								result.getString("userIndustryEn"));
						editor.putString("userIndustryChs",
								result.getString("userIndustryChs"));
						editor.putString("userIndustryCht",
								result.getString("userIndustryCht"));
						editor.putString("personalMessage",
								result.getString("personalMessage"));
						editor.putString("LOGINTYPE",
								getResources().getString(R.string.type_customers));
						editor.commit();
						// Only position and number go here, which is what onCreate reads back to
						// prefill the form.
						editor = unclearInfo.edit();
						editor.putString("cardType",
								spinner.getSelectedItemPosition() + "");
						editor.putString("cardNo", cardNo);
						editor.commit();

						// 跳转到首页
						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						intent.putExtra("cName", retJSON.getString("cName"));
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Result code 200 with an intent that carries cName is set before
						// returning toward MainActivity.
						setResult(200, intent);
						backToActivity(MainActivity.class);

					}
					statusCode = result.getInt("statusCode");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 错误提示文字
				Toast.makeText(
						getApplicationContext(),
						getResources()
								.getString(
										ErrorsMap.getInstance()
												.get(Integer
														.valueOf(statusCode))),
						Toast.LENGTH_SHORT).show();
				btnSubmit.setEnabled(true);
			}
			if ("/appUser/quickLogin".equals(flg)) {
				int statusCode = 900;
				try {


					// Read first in this branch, so the server's code is still shown when a later
					// field is missing.
					statusCode = result.getInt("statusCode");
					// 保存普通用户登录信息
					if (result.getInt("status") != 0) {
						userLoginInfo = getSharedPreferences("loginInfo",
								Context.MODE_PRIVATE);
						Editor editor = userLoginInfo.edit();

						// Quick-login replies carry every field at the top level and have no card
						// type, name, gender or birthday.
						editor.putString("accessToken",
								result.getString("accessToken"));
						editor.putString("mobile",
								result.getString("mobile"));

						editor.putString("email", result.getString("email"));
						editor.putString("avatar", result.getString("avatar"));
						editor.putString("userIndustryEn",
								result.getString("userIndustryEn"));
						editor.putString("userIndustryChs",
								result.getString("userIndustryChs"));
						editor.putString("userIndustryCht",
								result.getString("userIndustryCht"));
						editor.putString("personalMessage",
								result.getString("personalMessage"));
						editor.putString("LOGINTYPE",
								getResources().getString(R.string.type_tourist));
						editor.commit();
						// Same remembered form state as the user-login path, so the mobile entry
						// is selected again on the next launch.
						editor = unclearInfo.edit();
						editor.putString("cardType",
								spinner.getSelectedItemPosition() + "");
						editor.putString("cardNo", cardNo);
						editor.commit();
						// 跳转到首页
						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						setResult(200, intent);
						backToActivity(MainActivity.class);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				//多国語化
                Toast.makeText(
                        getApplicationContext(),
                        getResources()
                                .getString(
                                        ErrorsMap.getInstance()
                                                .get(Integer
                                                        .valueOf(statusCode))),
                        Toast.LENGTH_SHORT).show();
				btnSubmit.setEnabled(true);
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Switching to a different type clears both fields and moves focus to the number
			// input, since a number typed for one type does not fit another.
			if (oldPosition != position) {
				etCardNo.setText("");
				etPassword.setText("");
				etCardNo.setFocusable(true);
				etCardNo.setFocusableInTouchMode(true);
				etCardNo.requestFocus();
			}
			// Updated even when nothing changed, so the next callback compares against the current
			// selection.
			oldPosition = position;
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * Nothing to do; a spinner with a fixed list keeps a selection.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
