/*
 * Registers a new account from a phone number, a verification code and a password. The send button
 * calls getSMSCode, which checks the number with CheckMobile and posts it to
 * /appUser/sendVerifyCode; the submit button calls registSubmit, which checks the form and posts
 * to /appUser/quickRegister. Each request disables its button, and onCallBack, which tells the
 * replies apart by a tag equal to the endpoint path, enables it again. A successful registration
 * stores the returned accessToken and mobile in the private "loginInfo" preferences.
 */
package com.norvovex.app.hro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.CheckMobile;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.ohs.EmptyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 该模块功能是：快速注册
 * 
 */
public class QuickRegisterActivity extends BaseActivity implements View.OnClickListener, OnCallBackListener {

    private EditText etPhoneNum;
    private EditText etVerifyCode;
    private EditText etPassword;
    private EditText etRepassword;
    private Button btnSubmit;
    private Button btnSendSMS;
    private CheckBox cbHadRead;

    /**
     * Opened only when a registration reply has status 1, to write the returned login values.
     */
    private SharedPreferences userLoginInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setTitle(R.string.title_activity_register);
            this.setContent(R.layout.activity_quick_register);
            this.initValues();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }

    }

    /**
     * 功能描述：初始化组件
     */
    public void initValues() {
        try {
            etPhoneNum = hro.getEditText(R.id.et_phone_num);
            etVerifyCode = hro.getEditText(R.id.et_quick_register_verifyCode);
            etPassword = hro.getEditText(R.id.et_quick_register_password);
            etRepassword = hro.getEditText(R.id.et_quick_register_password_repeat);
            this.btnSubmit = hro.getButton(R.id.btn_quick_register_submit);
            this.btnSubmit.setOnClickListener(this);
            this.btnSendSMS = hro.getButton(R.id.btn_quick_register_send);
            this.btnSendSMS.setOnClickListener(this);
            this.cbHadRead = (CheckBox) this.findViewById(R.id.cb_quick_register_had_read);
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * 监听
     */
    @Override
    public void onClick(View v) {
        try {

            switch (v.getId()) {
            case R.id.btn_quick_register_submit:
                registSubmit();
                break;
            case R.id.btn_quick_register_send:
                getSMSCode();
                break;
            default:
                break;
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * 功能描述：验证码
     */
    public void getSMSCode() {

        try {
            String mobile = etPhoneNum.getText().toString().trim();

            // Only a number that passes CheckMobile is sent; otherwise cm_wrong_mobile is shown
            // and the button stays enabled.
            if (CheckMobile.checkMobile(mobile)) {
                JSONObject mobileJson = new JSONObject();
                try {
                    // The request names "register" as its type along with the trimmed mobile.
                    mobileJson.put("type", "register");
                    mobileJson.put("mobile", mobile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommonAsynTask cat = new CommonAsynTask(this, "/appUser/sendVerifyCode", mobileJson,
                        QuickRegisterActivity.this, "/appUser/sendVerifyCode");
                // Disabled before sending so the code can't be requested again while waiting; the
                // sendVerifyCode branch of onCallBack enables it again.
                this.btnSendSMS.setEnabled(false);
                cat.execute();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.cm_wrong_mobile),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }

    }

    /**
     * 注册
     */
    public void registSubmit() {

        try {
            String mobile = etPhoneNum.getText().toString().trim();
            String verifyCode = etVerifyCode.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            String repassword = etRepassword.getText().toString().trim();
            boolean flag = cbHadRead.isChecked();

            // Checks run in this order and only the first failure is shown: code, password,
            // repeated password, match, agreement box. Inputs are trimmed, so a field of only
            // spaces counts as empty.
            if (verifyCode.equals("")) {
                ShowMsg(R.string.wrong_code);
            } else if (password.equals("")) {
                ShowMsg(R.string.wrong_password);
            } else if (repassword.equals("")) {
                ShowMsg(R.string.wrong_passwordRepeat);
            } else if (!password.equals(repassword)) {
                ShowMsg(R.string.toast_login_password_not_same);
            } else if (!flag) {

                ShowMsg(R.string.not_read);
            } else {
                JSONObject quickRegisterJson = new JSONObject();

                try {

                    // The repeated password is checked above but not sent.
                    quickRegisterJson.put("mobile", mobile);
                    quickRegisterJson.put("password", password);
                    quickRegisterJson.put("verifyCode", verifyCode);

                    CommonAsynTask cat = new CommonAsynTask(this, "/appUser/quickRegister", quickRegisterJson,
                            QuickRegisterActivity.this, "/appUser/quickRegister");
                    // Stays disabled until the quickRegister branch of onCallBack enables it
                    // again.
                    this.btnSubmit.setEnabled(false);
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
     * Toast显示
     */
    private void ShowMsg(int id) {
        try {
            // Turns a string resource id into a short toast; each form check uses it for its
            // message.
            Toast.makeText(getApplicationContext(), this.getString(id), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }

    }

    /**
     * 接口回调
     */
    @Override
    public void onCallBack(JSONObject jsonResult, String flg) {
        try {
            JSONObject result = jsonResult;
            // The tags match the last argument given to CommonAsynTask in getSMSCode and
            // registSubmit.
            if ("/appUser/quickRegister".equals(flg)) {
                // 904 stays as the code when no reply came or its statusCode can't be read.
                int statusCode = 904;
                try {
                    statusCode = result.getInt("statusCode");
                    // Preferences are written whenever status is 1, whatever statusCode holds; a
                    // missing accessToken or mobile key throws before commit, so nothing is saved.
                    if (result.getInt("status") == 1) {

                        // 注册成功，设置用户信息
                        userLoginInfo = getSharedPreferences("loginInfo", MODE_PRIVATE);
                        SharedPreferences.Editor editor = userLoginInfo.edit();
                        editor.putString("accessToken", result.getString("accessToken"));
                        editor.putString("mobile", result.getString("mobile"));
                        editor.commit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Every reply, failed or not, shows the ErrorsMap message for statusCode.
                Toast.makeText(getApplicationContext(),
                        getResources().getString(ErrorsMap.getInstance().get(statusCode)), Toast.LENGTH_SHORT).show();

                // Only statusCode 200 moves on to the login screen and closes this screen.
                if (statusCode == 200) {
                    openActivity(LoginActivity.class);
                    closeActivity(QuickRegisterActivity.class);
                }
                this.btnSubmit.setEnabled(true);

            } else if ("/appUser/sendVerifyCode".equals(flg)) {
                // Enabled again before parsing, so a reply that can't be read still leaves the
                // button usable.
                this.btnSendSMS.setEnabled(true);
                try {
                    int status = result.getInt("status");
                    int statusCode = result.getInt("statusCode");
                    // Status 0 is the failure case here; any other status shows submitSuccess.
                    if (status == 0) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(ErrorsMap.getInstance().get(statusCode)), Toast.LENGTH_SHORT)
                                .show();

                        // A 403 on sending the code also moves on to login and closes this screen.
                        if (statusCode == 403) {
                            openActivity(LoginActivity.class);
                            closeActivity(QuickRegisterActivity.class);
                        }
                    } else {
                        ShowMsg(R.string.submitSuccess);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }

    }
}
