/*
 * Resets the pay password for a logged-in user who has forgotten it. It uses two server round
 * trips, and each one reports back through onCallBack under a flag string. The send button first
 * asks the server for the account's stored mobile (LATESTMOBILE). Only that reply triggers the SMS
 * code request (SMSCODE), so the code goes to the number on file, never to one the user types. The
 * submit button checks the typed card type, card number and email against the values cached in the
 * "loginInfo" preferences, then posts the new password with the SMS code (PASSWORD). A success
 * reply marks the password as set and opens the mall home.
 */
package com.norvovex.app.hro.welfaremail.paypass;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.LoginActivity;
import com.norvovex.app.hro.R;
import com.norvovex.app.hro.adapter.SpinnerItemAdapter;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.entities.CardTypeItem;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.hro.welfaremail.home.WelfareMailHomeActivity;
import com.norvovex.app.utils.CheckMobile;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记支付密码 Activity
 */
public class ForgetPayPassActivity extends BaseActivity implements
        View.OnClickListener, OnCallBackListener {

    /**
     * Holds the three card types built in initSpinner; its selected item is compared with the
     * cached cardType on submit.
     */
    private Spinner spinner;
    /**
     * doSubmit reads cardType, cardNo and email from these "loginInfo" preferences, and the
     * PASSWORD callback writes isSetPayPassword to them, so this must be set before either button
     * is tapped.
     */
    private SharedPreferences spUserInfo;
    private List<CardTypeItem> cardTypeList;
    /**
     * etVerfiyNum carries the SMS code that setPayPassword sends as verifyCode.
     */
    private EditText etPassWd, etRePassWd, etCardNum, etMail, etVerfiyNum;
    private Button btnSubmit, btnSMSCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The layout is set before initSpinner and initValues because both look up views in
            // it; any exception during setup is saved to crash info instead of ending the screen.
            setContent(R.layout.welfare_forget_paypass_activity);
            setTitle(getString(R.string.title_forget_pay_password));
            initSpinner();
            initValues();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    private void initValues() {
        try {
            spUserInfo = getSharedPreferences("loginInfo", MODE_PRIVATE);
            etCardNum = hro.getEditText(R.id.et_card_num_fp);
            etPassWd = hro.getEditText(R.id.et_password_fp);
            etRePassWd = hro.getEditText(R.id.et_password_second_fp);
            etMail = hro.getEditText(R.id.et_mail_fp);
            etVerfiyNum = hro.getEditText(R.id.et_verify_num_fp);

            btnSubmit = hro.getButton(R.id.btn_submit_fp);
            // This activity handles both buttons itself; onClick dispatches on the view id.
            btnSubmit.setOnClickListener(this);
            btnSMSCode = hro.getButton(R.id.btn_send_fp);
            btnSMSCode.setOnClickListener(this);
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    public void initSpinner() {
        try {
            spinner = (Spinner) findViewById(R.id.sp_card_type_fp);
            cardTypeList = new ArrayList<>();
            // Each entry pairs a card type with a user category: ID card and passport for signed
            // users, mobile number for ordinary users. The list order is the spinner order, so the
            // ID card entry is selected by default.
            String signedUser = "（签约用户）";
            cardTypeList.add(new CardTypeItem("身份证", signedUser));
            cardTypeList.add(new CardTypeItem("护照", signedUser));

            String ordinaryUser = "（普通用户）";
            cardTypeList.add(new CardTypeItem("手机号码", ordinaryUser));
            SpinnerItemAdapter mAdapter = new SpinnerItemAdapter(this,
                    cardTypeList);
            spinner.setAdapter(mAdapter);

        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_submit_fp:
                    doSubmit();
                    break;
                // Send goes through getLatestMobile rather than straight to getSMSCode, so the
                // code is requested for the server's stored mobile.
                case R.id.btn_send_fp:
                    getLatestMobile();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * First step of the SMS flow: posts only the access token to /appUser/getUserMobile. The reply
     * arrives in onCallBack as LATESTMOBILE, which passes the returned mobile to getSMSCode.
     */
    private void getLatestMobile() {
        try {
            JSONObject requestData = new JSONObject();
            try {
                String token = new UserUtils(getApplicationContext())
                        .getProperty("loginInfo", "accessToken");
                requestData.put("accessToken", token);
                CommonAsynTask tat = new CommonAsynTask(context,
                        "/appUser/getUserMobile", requestData, this,
                        "LATESTMOBILE");
                tat.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * 获取短信验证码
     *
     * @param strMobile
     */
    private void getSMSCode(String strMobile) {
        try {
            // A number failing CheckMobile only gets a toast; no request is sent.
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
                            "SMSCODE");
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
     * Checks run in a fixed order and stop at the first failure, each showing one toast; the
     * password is posted only when all of them pass. The returned value comes from setPayPassword,
     * which is false on every path, so the real outcome is known only in onCallBack.
     */
    private boolean doSubmit() {
        boolean result = false;
        try {
            String payPass = etPassWd.getText().toString().trim();
            String rePayPass = etRePassWd.getText().toString().trim();
            String cardNum = etCardNum.getText().toString().trim();
            String mail = etMail.getText().toString().trim();
            // The selected card type must equal the cached cardType, both trimmed. For example,
            // picking the passport entry while the cache holds the ID card type fails here, before
            // any other check.
            String cardType = ((CardTypeItem) spinner.getSelectedItem())
                    .getCardType().toString().trim();
            if (!cardType.equals(spUserInfo.getString("cardType", "").trim())) {
                ShowMsg(R.string.wrong_card_type);
            } else if (!cardNum.equals(spUserInfo.getString("cardNo", ""))) {
                ShowMsg(R.string.toast_cardnum_not_right);
            } else if (payPass.equals("")) {
                ShowMsg(R.string.wrong_password);
            } else if (rePayPass.equals("")) {
                ShowMsg(R.string.wrong_passwordRepeat);
            } else if (!payPass.equals(rePayPass)) {
                ShowMsg(R.string.toast_login_password_not_same);
            } else if (payPass.length() != 6) {
                ShowMsg(R.string.pay_pass_length);
            } else if (!mail.equals(spUserInfo.getString("email", ""))) {
                ShowMsg(R.string.toast_mail_not_right);
            } else {
                result = this.setPayPassword(payPass);
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
        return result;
    }

    /**
     * Builds the /pay/forgotPassword request from the new password, the access token and the SMS
     * code field; the reply comes back to onCallBack as PASSWORD.
     */
    private boolean setPayPassword(String payPassword) {

        try {
            JSONObject requestData = new JSONObject();
            try {
                requestData.put("payPassword", payPassword);
                String token = new UserUtils(getApplicationContext())
                        .getProperty("loginInfo", "accessToken");
                requestData.put("accessToken", token);
                requestData.put("verifyCode", etVerfiyNum.getText());
                CommonAsynTask tat = new CommonAsynTask(context,
                        "/pay/forgotPassword", requestData, this, "PASSWORD");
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
            Toast.makeText(getApplicationContext(), getString(resId),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }

    }

    /**
     * All three async requests report here, and flg picks the branch; an unknown flag is ignored.
     */
    @Override
    public void onCallBack(JSONObject jsonResult, String flg) {
        try {
            if (flg.equals("PASSWORD")) {
                JSONObject responseData = jsonResult;
                try {
                    // statusCode is read before status is tested, so both fields must be in the
                    // reply for either branch to run.
                    int statusCode = responseData.getInt("statusCode");

                    if (responseData.getInt("status") == 1) {// 设置成功
                        SharedPreferences.Editor editor = spUserInfo.edit();
                        // Records locally that a pay password now exists; ResetPayPassActivity
                        // writes the same key on its own success.
                        editor.putBoolean("isSetPayPassword", true);
                        editor.commit();
                        Toast.makeText(getApplicationContext(),
                                getResources()
                                        .getString(
                                                R.string.resetpasswordsuccess),
                                Toast.LENGTH_SHORT).show();
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", 1);
                        removeActivity(this.getClass());
                        hro.openActivity(WelfareMailHomeActivity.class, bundle);
                    } else// 设置失败
                    {
                        // The failure text is the string resource that ErrorsMap returns for the
                        // server's statusCode.
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        ErrorsMap.getInstance().get(
                                                statusCode)), Toast.LENGTH_SHORT)
                                .show();
                    }
                    // Re-enabled after either outcome, so a failed attempt can be retried.
                    btnSubmit.setEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (flg.equals("SMSCODE")) {
                JSONObject responseData = jsonResult;
                try {
                    int status = responseData.getInt("status");
                    int statusCode = responseData.getInt("statusCode");
                    // status 0 means failure; a 403 statusCode also opens LoginActivity and closes
                    // this screen.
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
                            closeActivity(ForgetPayPassActivity.class);
                        }
                    } else {
                        // Any non-zero status is taken as the code having been sent.
                        this.ShowMsg(R.string.submitSuccess);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (flg.equals("LATESTMOBILE")) {
                JSONObject responseData = jsonResult;
                try {
                    int status = responseData.getInt("status");
                    int statusCode = responseData.getInt("statusCode");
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
                            closeActivity(ForgetPayPassActivity.class);
                        }
                    } else {
                        // Only a successful reply continues the chain: its mobile field goes to
                        // getSMSCode, which still validates it.
                        String strMobile = responseData.getString("mobile");
                        getSMSCode(strMobile);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }

    }
}
