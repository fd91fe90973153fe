/*
 * Covers the two forgotten-password paths reached from the login screen's right action-bar button.
 * Card type 2 opens ForgetPassWordActivity; the other card types used here open
 * ResetPasswordActivity. Each test requests a code from the fake backend and reads the issued code
 * back with backend.verifyCode, so no fixed code is assumed. A change is proven by logging in
 * again through tryLogin, where the old password gets 4101 and the new one 200. The failure tests
 * check the toast, that buttons come back enabled, and that the screens stay open.
 */
package com.norvovex.app.hro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password from Login's right button: tourists by mobile, customers by card and mobile. */
public class PasswordRecoveryTest extends HroTestBase {

	private LoginActivity loginAt(int cardType, String cardNo) {
		LoginActivity login = start(LoginActivity.class);
		// Fills card type and number with an empty password, so the recovery screen can take the
		// number from the login form.
		LoginTest.fill(login, cardType, cardNo, "");
		// tv_right_2 is the action bar's right button, which opens the recovery screen for the
		// chosen card type.
		login.getActionBar().getCustomView().findViewById(R.id.tv_right_2).performClick();
		return login;
	}

	/** Logs in with the password and waits for the toast of the reply. */
	private void tryLogin(int cardType, String cardNo, String password, int toast) throws Exception {
		LoginActivity login = start(LoginActivity.class);
		LoginTest.submit(login, cardType, cardNo, password);
		// Also waits for the submit button to be re-enabled, so the next tryLogin starts only
		// after this request has finished.
		waitFor(() -> text(toast).equals(toast()) && login.findViewById(R.id.btn_submit).isEnabled());
	}

	@Test
	public void touristGetsACodeAndSetsANewPassword() throws Exception {
		LoginActivity login = loginAt(2, "15000150000");
		ForgetPassWordActivity forget = next(login, ForgetPassWordActivity.class);
		// The tourist's number is carried over from the login form.
		assertEquals("15000150000", shown(forget, R.id.et_tel_number));
		click(forget, R.id.btn_forget_password_send);
		waitFor(() -> text(R.string.submitSuccess).equals(toast()));
		// Uses the code the fake backend issued to that number, so the test does not depend on how
		// codes are generated.
		type(forget, R.id.et_forget_pass_verifyCode, backend.verifyCode("15000150000"));
		type(forget, R.id.et_forget_password_password, "newpw1");
		type(forget, R.id.et_forget_password_password_repeat, "newpw1");
		((CheckBox) forget.findViewById(R.id.cb_forget_password_had_read)).setChecked(true);
		click(forget, R.id.btn_forget_password_submit);
		// The recovery screen finishes itself on success, while the login screen under it stays
		// open.
		waitFor(forget::isFinishing);
		assertFalse(login.isFinishing());
		// The old password is now refused with 4101, and the new one below succeeds with 200.
		tryLogin(2, "15000150000", "123456", R.string.error_code_4101);
		tryLogin(2, "15000150000", "newpw1", R.string.error_code_200);
	}

	@Test
	public void customerResetsWithCardMobileAndCode() throws Exception {
		ResetPasswordActivity reset = next(loginAt(1, "E12345678"), ResetPasswordActivity.class);
		type(reset, R.id.et_mobile, "13900139000");
		click(reset, R.id.tv_code);
		waitFor(() -> text(R.string.submitSuccess).equals(toast()));
		((android.widget.Spinner) reset.findViewById(R.id.sp_card_type)).setSelection(1);
		type(reset, R.id.et_card_no, "E12345678");
		type(reset, R.id.et_password, "qwe789");
		type(reset, R.id.et_password_repeat, "qwe789");
		type(reset, R.id.et_verifyCode, backend.verifyCode("13900139000"));
		click(reset, R.id.btn_to_avatar);
		// A successful reset starts the login screen and finishes the reset screen.
		next(reset, LoginActivity.class);
		assertTrue(reset.isFinishing());
		tryLogin(1, "E12345678", "654321", R.string.error_code_4101);
		tryLogin(1, "E12345678", "qwe789", R.string.error_code_200);
	}

	@Test
	public void withNoNetworkTheButtonsComeBackAndSubmitSaysSo() throws Exception {
		ForgetPassWordActivity forget = next(loginAt(2, "15000150000"), ForgetPassWordActivity.class);
		type(forget, R.id.et_forget_pass_verifyCode, "1234");
		type(forget, R.id.et_forget_password_password, "newpw1");
		type(forget, R.id.et_forget_password_password_repeat, "newpw1");
		((CheckBox) forget.findViewById(R.id.cb_forget_password_had_read)).setChecked(true);
		// With the backend stopped, every later request fails, so both screens must report error
		// 904.
		backend.stop();
		click(forget, R.id.btn_forget_password_send);
		// The send button is disabled while its request runs and has to come back enabled after
		// the failure.
		waitFor(() -> forget.findViewById(R.id.btn_forget_password_send).isEnabled());
		click(forget, R.id.btn_forget_password_submit);
		waitFor(() -> text(R.string.error_code_904).equals(toast()) && forget.findViewById(R.id.btn_forget_password_submit).isEnabled());
		// Clears the recorded toasts, so the next wait cannot be met by the previous screen's 904
		// toast.
		ShadowToast.reset();
		ResetPasswordActivity reset = next(loginAt(1, "E12345678"), ResetPasswordActivity.class);
		type(reset, R.id.et_card_no, "E12345678");
		type(reset, R.id.et_password, "qwe789");
		type(reset, R.id.et_password_repeat, "qwe789");
		type(reset, R.id.et_mobile, "13900139000");
		type(reset, R.id.et_verifyCode, "1234");
		click(reset, R.id.btn_to_avatar);
		waitFor(() -> text(R.string.error_code_904).equals(toast()) && reset.findViewById(R.id.btn_to_avatar).isEnabled());
		assertFalse(forget.isFinishing() || reset.isFinishing());
	}

	@Test
	public void wrongCodeOtherMobileOrUnknownNumberIsRefused() throws Exception {
		// This number is not registered, so asking for a code is refused with 4102.
		ForgetPassWordActivity forget = next(loginAt(2, "15900159000"), ForgetPassWordActivity.class);
		click(forget, R.id.btn_forget_password_send);
		waitFor(() -> text(R.string.error_code_4102).equals(toast()));
		// Card type 0 with an empty number opens the customer reset screen; the card number is
		// typed there.
		ResetPasswordActivity reset = next(loginAt(0, ""), ResetPasswordActivity.class);
		type(reset, R.id.et_card_no, "310101199001011234");
		type(reset, R.id.et_password, "qwe789");
		type(reset, R.id.et_password_repeat, "qwe789");
		type(reset, R.id.et_mobile, "13800138000");
		click(reset, R.id.tv_code);
		waitFor(() -> text(R.string.submitSuccess).equals(toast()));
		// Types a code sure to differ from the issued one: if "0000" was issued it types "1111",
		// otherwise "0000".
		type(reset, R.id.et_verifyCode, backend.verifyCode("13800138000").equals("0000") ? "1111" : "0000");
		click(reset, R.id.btn_to_avatar);
		waitFor(() -> text(R.string.error_code_4201).equals(toast()));
		type(reset, R.id.et_mobile, "13900139000");
		// The right code but for a different mobile is refused with 4302.
		type(reset, R.id.et_verifyCode, backend.verifyCode("13800138000"));
		click(reset, R.id.btn_to_avatar);
		waitFor(() -> text(R.string.error_code_4302).equals(toast()));
		assertFalse(reset.isFinishing());
		// None of the refused attempts changed the stored login password.
		assertEquals("123456", backend.user("U1001").getString("password"));
	}
}
