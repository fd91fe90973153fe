/*
 * Changes the pay password for a user who knows the old one, and routes users who don't to the
 * right recovery screen. The overridden initValue binds the views, and initWidget wires the
 * confirm button and the forget-password link. initWidget uses the button that initValue assigns,
 * so initValue must run first. Confirm validates the three fields locally and posts the old and
 * new passwords to /pay/modifyPassword. onCallBack handles the single reply and, on success, marks
 * isSetPayPassword and opens the mall home.
 */
package com.norvovex.app.hro.welfaremail.paypass;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.R;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.hro.welfaremail.home.WelfareMailHomeActivity;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置支付密码
 */
public class ResetPayPassActivity extends BaseActivity implements
        View.OnClickListener, OnCallBackListener {

    private Button mBtnConfirm;

    private EditText mEdtOldPassword;
    private EditText mEdtPayPassword1;
    private EditText mEdtPayPassword2;

    /**
     * Read for LOGINTYPE when routing the forget link, and written with isSetPayPassword on
     * success.
     */
    private SharedPreferences userLoginInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lifecycle and hook overrides only delegate to super inside try blocks that save any
        // exception to crash info.
        try {
            super.onCreate(savedInstanceState);
            setContent(R.layout.welfare_resetpaypass_activity_layout);
            setTitle(getString(R.string.reset_pay_password));
            userLoginInfo = getSharedPreferences("loginInfo",
                    ResetPayPassActivity.MODE_PRIVATE);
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
            mBtnConfirm = hro.getButton(R.id.btn_submit);
            mEdtOldPassword = hro.getEditText(R.id.et_old_pass);
            mEdtPayPassword1 = hro.getEditText(R.id.et_password);
            mEdtPayPassword2 = hro.getEditText(R.id.et_password_second);

            // Select-all on focus means typing into a focused field replaces its contents instead
            // of appending to them.
            mEdtOldPassword.setSelectAllOnFocus(true);
            mEdtPayPassword1.setSelectAllOnFocus(true);
            mEdtPayPassword2.setSelectAllOnFocus(true);
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }

    }

    @Override
    public void initWidget() {
        try {
            super.initWidget();
            // The cast works only while context is an OnClickListener, such as this activity;
            // clicks then reach onClick below.
            mBtnConfirm.setOnClickListener((View.OnClickListener) context);
            TextView tv_forget_password = hro.getTextView(R.id.tv_forget_password);
            tv_forget_password.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // isReset true is passed to whichever screen opens.
                            bundle.putBoolean("isReset", true);

                            // String.valueOf turns a missing extra into "null". Only a false
                            // value, boolean or string, skips verification and opens
                            // SetPayPassActivity; anything else goes to a forget form.
                            String isNeedVerifycode = String
                                    .valueOf(ResetPayPassActivity.this
                                            .getIntent().getExtras()
                                            .get("verifyCode"));
                            if ("false".equals(isNeedVerifycode)) {
                                openActivity(SetPayPassActivity.class, bundle);
                            } else {
                                // A login type equal to the type_tourist string gets the
                                // phone-number form. Any other value, including the empty default,
                                // gets the card-and-email form.
                                String type = userLoginInfo.getString(
                                        "LOGINTYPE",
                                        "");
                                if (getResources().getString(
                                        R.string.type_tourist).equals(type)) {
                                    openActivity(ForgetPayPassVisiterActivity.class, bundle);
                                } else {
                                    openActivity(ForgetPayPassActivity.class, bundle);
                                }
                            }
                        }

                    });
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
                case R.id.btn_submit:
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
     * Checks run in order and the first failure shows one toast and stops: old password non-empty,
     * new and repeat non-empty, both equal, then exactly six characters after trimming. For
     * example, "12345" typed twice passes equality but fails on length.
     */
    private void doSubmit() {
        try {
            String oldPass = this.mEdtOldPassword.getText().toString().trim();
            String payPass = this.mEdtPayPassword1.getText().toString().trim();
            String rePayPass = this.mEdtPayPassword2.getText().toString()
                    .trim();

            if (oldPass.length() == 0) {
                ShowMsg(R.string.password_cannot_empty);
            } else if (payPass.equals("")) {
                ShowMsg(R.string.password_cannot_empty);
            } else if (rePayPass.equals("")) {
                ShowMsg(R.string.wrong_passwordRepeat);
            } else if (!payPass.equals(rePayPass)) {
                ShowMsg(R.string.toast_login_password_not_same);
            } else if (payPass.length() != 6) {
                ShowMsg(R.string.pay_pass_length);
            } else {
                this.resetPayPassword(oldPass, payPass);
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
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
     * Posts the old password, new password and access token. The empty flag is not checked,
     * because onCallBack treats every reply as this request's. Returns false on every path.
     */
    private boolean resetPayPassword(String oldPassword, String payPassword) {

        try {
            JSONObject requestData = new JSONObject();
            try {
                requestData.put("oldPassword", oldPassword);
                requestData.put("payPassword", payPassword);
                String token = new UserUtils(getApplicationContext())
                        .getProperty("loginInfo", "accessToken");
                requestData.put("accessToken", token);
                CommonAsynTask tat = new CommonAsynTask(context,
                        "/pay/modifyPassword", requestData, this, "");
                tat.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
        return false;
    }

    @Override
    public void onCallBack(JSONObject jsonResult, String flg) {
        try {
            JSONObject responseData = jsonResult;
            try {
                // status 1 records isSetPayPassword, drops this screen and opens the mall home.
                // Otherwise the server's errMsg text is shown as is, not looked up through
                // ErrorsMap.
                if (responseData.getInt("status") == 1) {// 成功
                    SharedPreferences.Editor editor = userLoginInfo.edit();
                    editor.putBoolean("isSetPayPassword", true);
                    editor.commit();
                    removeActivity(this.getClass());
                    openActivity(WelfareMailHomeActivity.class);
                } else {// 失败
                    String errMsg = responseData.getString("errMsg");
                    Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
                }
                // Re-enabled after either outcome, so the user can retry.
                mBtnConfirm.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

}
