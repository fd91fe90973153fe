/*
 * Lets a tourist-type user reset the pay password using a mobile number they type and an SMS code,
 * without the card and email checks of the signed-in form. The send button validates the number
 * and posts /appUser/sendVerifyCode. The submit button validates the code and passwords locally
 * and posts /pay/forgotPassword. Each request uses its endpoint path as the callback flag, and
 * onCallBack branches on that flag. Each button is disabled while its request is pending and
 * re-enabled once the reply is handled; a successful reset marks isSetPayPassword and returns to
 * SettingsActivity.
 */
package com.norvovex.app.hro.welfaremail.paypass;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.LoginActivity;
import com.norvovex.app.hro.R;
import com.norvovex.app.hro.SettingsActivity;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.CheckMobile;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客忘记支付密码
 */
public class ForgetPayPassVisiterActivity extends BaseActivity implements
        OnCallBackListener, View.OnClickListener {

    private EditText etPhoneNum, etCode, etPayPass, etRePayPass;
    private Button btnSend, btnSubmit;
    /**
     * "loginInfo" preferences, used here only to record isSetPayPassword after a successful reset.
     */
    private SharedPreferences userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_forget_pay_password);
        // The layout must be in place before initUI looks up the fields.
        this.setContent(R.layout.activity_visiter_forget_pay_pass);
        userInfo = getSharedPreferences("loginInfo",
                ForgetPayPassVisiterActivity.MODE_PRIVATE);
        this.initUI();
    }

    public void initUI() {
        etPhoneNum = hro.getEditText(R.id.et_tel_number_pay_pass);
        etCode = hro.getEditText(R.id.et_forget_pass_verifyCode_pay_pass);
        etPayPass = hro.getEditText(R.id.et_forget_password_password_pay_pass);
        etRePayPass = hro.getEditText(R.id.et_forget_password_password_repeat_pay_pass);
        btnSend = hro.getButton(R.id.btn_forget_password_send_pay_pass);
        btnSubmit = hro.getButton(R.id.btn_forget_password_submit_pay_pass);
        btnSend.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forget_password_send_pay_pass:
                // 获取短信验证码
                String mobile = etPhoneNum.getText().toString();
                getSMSCode(mobile);
                break;
            case R.id.btn_forget_password_submit_pay_pass:
                String code = etCode.getText().toString();
                String payPass = etPayPass.getText().toString();
                String rePayPass = etRePayPass.getText().toString();
                // Checks stop at the first failure with one toast. Inputs are not trimmed, so "
                // 12345" counts as six characters and passes the length check. Length is tested
                // before equality here, the reverse of the signed-in form.
                if (code.equals("")) {
                    ShowMsg(R.string.wrong_code);
                } else if (payPass.equals("")) {
                    ShowMsg(R.string.password_cannot_empty);
                } else if (rePayPass.equals("")) {
                    ShowMsg(R.string.wrong_passwordRepeat);
                } else if (payPass.length() != 6) {
                    ShowMsg(R.string.pay_pass_length);
                } else if (!payPass.equals(rePayPass)) {
                    ShowMsg(R.string.toast_login_password_not_same);
                } else {
                    JSONObject requestData = new JSONObject();
                    try {
                        requestData.put("payPassword", payPass);
                        String token = new UserUtils(getApplicationContext())
                                .getProperty("loginInfo", "accessToken");
                        requestData.put("accessToken", token);
                        requestData.put("verifyCode", code);
                        // The endpoint path doubles as the flag that onCallBack matches.
                        CommonAsynTask tat = new CommonAsynTask(context,
                                "/pay/forgotPassword", requestData, this,
                                "/pay/forgotPassword");
                        tat.execute();
                        // Disabled once the request starts so repeated taps cannot send
                        // duplicates; onCallBack re-enables it.
                        btnSubmit.setEnabled(false);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * 获取短信验证码
     *
     * @param strMobile
     */
    private void getSMSCode(String strMobile) {

        // For an invalid number, only a toast is shown; no request is sent and the send button
        // stays enabled.
        boolean isMobile = CheckMobile.checkMobile(strMobile);
        if (isMobile) {
            JSONObject requestData = new JSONObject();
            try {
                String token = new UserUtils(getApplicationContext())
                        .getProperty("loginInfo", "accessToken");
                requestData.put("accessToken", token);
                requestData.put("type", "forgetPayPassword");
                requestData.put("mobile", strMobile);
                CommonAsynTask tat = new CommonAsynTask(context,
                        "/appUser/sendVerifyCode", requestData, this,
                        "/appUser/sendVerifyCode");
                tat.execute();
                // Send stays disabled until the sendVerifyCode reply is handled.
                btnSend.setEnabled(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.cm_wrong_mobile),
                    Toast.LENGTH_SHORT).show();
        }

    }

    private void ShowMsg(int resId) {
        Toast.makeText(getApplicationContext(), getString(resId),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Routes replies by the endpoint-path flag; any other flag is ignored.
     */
    @Override
    public void onCallBack(JSONObject jsonResult, String flg) {
        try {
            if ("/appUser/sendVerifyCode".equals(flg)) {
                try {
                    int status = jsonResult.getInt("status");
                    // Both status and statusCode must parse before any branch runs. status 0 means
                    // failure, and a 403 statusCode also opens LoginActivity and closes this
                    // screen.
                    int statusCode = jsonResult.getInt("statusCode");
                    if (status == 0) {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        ErrorsMap.getInstance().get(
                                                statusCode)), Toast.LENGTH_SHORT)
                                .show();
                        if (statusCode == 403) {
                            // 未登录
                            openActivity(LoginActivity.class);
                            closeActivity(ForgetPayPassVisiterActivity.class);
                        }
                    } else {
                        this.ShowMsg(R.string.submitSuccess);
                    }
                    // Re-enabled on success and failure alike, so another code can be requested.
                    btnSend.setEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("/pay/forgotPassword".equals(flg)) {
                JSONObject responseData = jsonResult;
                try {
                    // statusCode is read before status is tested, so a reply missing it runs
                    // neither branch.
                    int statusCode = responseData.getInt("statusCode");

                    if (responseData.getInt("status") == 1) {// 设置成功
                        SharedPreferences.Editor editor = userInfo.edit();
                        editor.putBoolean("isSetPayPassword", true);
                        editor.commit();
                        Toast.makeText(getApplicationContext(),
                                getResources()
                                        .getString(
                                                R.string.resetpasswordsuccess),
                                Toast.LENGTH_SHORT).show();
                        // Success returns to SettingsActivity through backToActivity, instead of
                        // opening the mall home as the signed-in flow does.
                        this.backToActivity(SettingsActivity.class);
                    } else// 设置失败
                    {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        ErrorsMap.getInstance().get(
                                                statusCode)), Toast.LENGTH_SHORT)
                                .show();
                    }
                    btnSubmit.setEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

}
