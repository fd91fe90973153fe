/*
 * Lets the user change the account email. submit removes spaces, requires a non-empty new address,
 * and posts the old and new addresses with the stored access token to the modify-email endpoint,
 * using flag "0". onCallBack handles only that flag: a null result shows a generic failure toast,
 * while a parsed response closes the screen on status 1 and shows the message that ErrorsMap maps
 * from statusCode.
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
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsMailActivity extends BaseActivity implements View.OnClickListener, OnCallBackListener {
	private EditText et_mail_old;
	private EditText et_mail_new;
	private Button btn_sumbit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContent(R.layout.activity_settings_mail);
			setTitle(R.string.settings_mail);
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
			et_mail_old = (EditText) findViewById(R.id.et_email_old);
			et_mail_new = (EditText) findViewById(R.id.et_email_new);
			btn_sumbit = (Button) findViewById(R.id.btn_submit);
			btn_sumbit.setOnClickListener(this);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	private void submit() {
		try {
			String oldEmail = et_mail_old.getText().toString().replace(" ", "").replace("　", "");
			String newEmail = et_mail_new.getText().toString().replace(" ", "").replace("　", "");

			if (EmptyUtils.isEmpty(newEmail)) {
				Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.new_email_null),
						Toast.LENGTH_SHORT).show();
			} else {

				String accessToken = new UserUtils(getApplicationContext()).getProperty("loginInfo",
						"accessToken");
				JSONObject data = new JSONObject();
				try {
					data.put("accessToken", accessToken);
					data.put("oldEmail", oldEmail);
					data.put("newEmail", newEmail);
					// Flag "0" is the only flag onCallBack answers to.
					CommonAsynTask cat = new CommonAsynTask(this, "/appUser/modifyEmail", data, this, "0");
					cat.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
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
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void onCallBack(JSONObject jsonResult, String flg) {
		try {
			final JSONObject responseData = jsonResult;
			if ("0".equals(flg)) {
				// 请求失败（如无网络）时结果为null：提示操作失败
				if (responseData == null) {
					Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.error_code_0), Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					int status = responseData.getInt("status");
					int statusCode = responseData.getInt("statusCode");
					if (status == 1) {
						// The toast below still runs after closing, and it uses the application
						// context.
						this.closeActivity(SettingsMailActivity.class);
					}
					Toast.makeText(getApplicationContext(),this.getResources().getString(ErrorsMap.getInstance().get(statusCode)), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
}
