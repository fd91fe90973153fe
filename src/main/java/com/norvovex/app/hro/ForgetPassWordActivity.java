/*
 * Lets a user reset a password by phone. The send button posts the number to
 * /appUser/sendVerifyCode, and the submit button checks the form and then posts the number, new
 * password and code to /appUser/forgetPasswordForVisitor. Both requests go through CommonAsynTask
 * with this activity as the listener, and onCallBack tells the replies apart by the flag passed as
 * the task's last argument. phoneNum is shared state: only getSMSCode reads it from the phone
 * field, and setPassword sends that stored value, so a code must be requested before submitting.
 */
package com.norvovex.app.hro;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPassWordActivity extends BaseActivity implements View.OnClickListener, OnCallBackListener {

    private Button btnSubmit;
    private Button btnSend;

    private EditText etPhone;
    private EditText etPass;
    private EditText etCode;
    private EditText etRePass;

    private CheckBox cbRead;// 阅读并同意用户服务协议

    /**
     * Set only in getSMSCode, so setPassword validates and sends the number captured when the code
     * was requested, not the field's current text.
     */
    private String phoneNum;
    private String pass;
    private String code;
    private String rePass;
    private boolean isChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.forget_password);
        setContent(R.layout.activity_forget_password);
        initUI();
    }

    /**
     *
     * 描述：初始化界面</br>
     *
     * @return void
     */
    public void initUI() {
        etPhone = hro.getEditText(R.id.et_tel_number);

        // The launching intent must carry extras, because the Bundle is used without a check; the
        // "phoneNum" extra only fills the field and is not copied into phoneNum.
        Bundle mBundle = getIntent().getExtras();
        etPhone.setText(mBundle.getString("phoneNum"));
        etPass = hro.getEditText(R.id.et_forget_password_password);
        etCode = hro.getEditText(R.id.et_forget_pass_verifyCode);
        etRePass = hro.getEditText(R.id.et_forget_password_password_repeat);

        btnSend = hro.getButton(R.id.btn_forget_password_send);
        btnSend.setOnClickListener(this);

        btnSubmit = hro.getButton(R.id.btn_forget_password_submit);
        btnSubmit.setOnClickListener(this);

        // 阅读并同意用户服务协议
        cbRead = (CheckBox) findViewById(R.id.cb_forget_password_had_read);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_forget_password_send: // 获取验证码
            getSMSCode();
            break;
        case R.id.btn_forget_password_submit: // 提交
            setPassword();
            break;
        default:
            break;
        }
    }

    /**
     * 提交
     *
     */
    public void setPassword() {
        code = etCode.getText().toString().trim();
        pass = etPass.getText().toString().trim();
        rePass = etRePass.getText().toString().trim();
        isChecked = cbRead.isChecked();

        // Checks run in a fixed order and only the first failure is shown: phone, code, password,
        // repeat, match, agreement. Example: code "1234", password "abc" and repeat "abd" pass the
        // empty checks and stop at the mismatch message.
        if (!CheckMobile.checkMobile(phoneNum)) {
            ShowMsg(R.string.cm_wrong_mobile);
        } else if (code.equals("")) {
            ShowMsg(R.string.wrong_code);
        } else if (pass.equals("")) {
            ShowMsg(R.string.wrong_password);
        } else if (rePass.equals("")) {
            ShowMsg(R.string.wrong_passwordRepeat);
        } else if (!pass.equals(rePass)) {
            ShowMsg(R.string.toast_login_password_not_same);
        } else if (!isChecked) {
            ShowMsg(R.string.not_read);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("mobile", phoneNum);
                json.put("password", pass);
                json.put("verifyCode", code);
                // The endpoint path is also the callback flag, which onCallBack compares to route
                // the reply.
                CommonAsynTask cat = new CommonAsynTask(this, "/appUser/forgetPasswordForVisitor", json, ForgetPassWordActivity.this,
                        "/appUser/forgetPasswordForVisitor");
                cat.execute();
                // Submit is disabled only after execute succeeds, so a JSONException leaves it
                // enabled; it is enabled again when onCallBack sees this flag.
                btnSubmit.setEnabled(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取验证码
     *
     */
    public void getSMSCode() {
        phoneNum = etPhone.getText().toString().trim();
        if (!CheckMobile.checkMobile(phoneNum)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cm_wrong_mobile), Toast.LENGTH_SHORT).show();
        } else {
            JSONObject mobileJson = new JSONObject();
            try {
                mobileJson.put("type", "resetPassword");
                mobileJson.put("mobile", phoneNum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CommonAsynTask cat = new CommonAsynTask(this, "/appUser/sendVerifyCode", mobileJson, ForgetPassWordActivity.this,
                    "/appUser/sendVerifyCode");
            // The button is re-enabled when the request ends, with or without a reply.
            btnSend.setEnabled(false);
            cat.execute();
        }
    }

    private void ShowMsg(int resId) {
        Toast.makeText(getApplicationContext(), getString(resId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCallBack(JSONObject jsonResult, String flg) {
        // For a code request, status 0 means failure and statusCode is mapped through ErrorsMap to
        // a message resource; any other status counts as sent. A null reply only re-enables the
        // button.
        if ("/appUser/sendVerifyCode".equals(flg)) {
            btnSend.setEnabled(true);
            if (jsonResult != null) {
                try {
                    int status = jsonResult.getInt("status");
                    int statusCode = jsonResult.getInt("statusCode");
                    if (status == 0) {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        ErrorsMap.getInstance().get(Integer.valueOf(statusCode)).intValue()), Toast.LENGTH_SHORT).show();
                        // A 403 on a code request leaves the form for the login screen.
                        if (statusCode == 403) {
                            this.closeActivity(ForgetPassWordActivity.class);
                            this.openActivity(LoginActivity.class);
                        }
                    } else {
                        ShowMsg(R.string.submitSuccess);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if ("/appUser/forgetPasswordForVisitor".equals(flg)) {
            btnSubmit.setEnabled(true);
            // Used when the reply has no readable statusCode or none came, so the message mapped
            // to 904 is shown instead.
            int statusCode = 904;
            try {
                // Only statusCode decides the outcome, and status is read but not used. Example:
                // {statusCode:200} without a status key keeps 200, because the JSONException comes
                // after the assignment, and the screen still closes.
                statusCode = jsonResult.getInt("statusCode");
                jsonResult.getInt("status");
            } catch (Exception e) {
                e.printStackTrace();
            }

            Toast.makeText(getApplicationContext(),
                    getResources().getString(ErrorsMap.getInstance().get(Integer.valueOf(statusCode)).intValue()), Toast.LENGTH_SHORT)
                    .show();
            // 200 is the only code that closes the form; every other code, including the 904
            // default, keeps the user on it to retry.
            if (statusCode == 200) {
                this.closeActivity(ForgetPassWordActivity.class);
            }

            btnSubmit.setEnabled(true);
        }
    }
}
