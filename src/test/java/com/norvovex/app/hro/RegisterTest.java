/*
 * Robolectric tests for full registration (RegisterActivity) and quick registration of a mobile
 * user (QuickRegisterActivity), both reached from LoginActivity. form() fills a registration form
 * whose fields are all valid except the ones a test breaks. code() requests a verification code
 * and reads the code the backend stub generated. loggedIn() proves a new account works by logging
 * in and waiting for the stored LOGINTYPE. The tests check toasts, which screens finish, and the
 * backend's user list.
 */
package com.norvovex.app.hro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Registration of a customer and quick registration of a mobile user, with their checks and refusals. */
public class RegisterTest extends HroTestBase {

	/**
	 * Fills card number, matching passwords, mobile and the agreement box, but no verification
	 * code, so a test changes only the input it is about.
	 */
	private RegisterActivity form(String cardNo, String mobile) throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_register);
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.et_card_no, cardNo);
		type(reg, R.id.et_password, "abc123");
		type(reg, R.id.et_password_repeat, "abc123");
		type(reg, R.id.et_mobile, mobile);
		((CheckBox) reg.findViewById(R.id.cb_had_read)).setChecked(true);
		return reg;
	}

	/**
	 * Taps the send-code button, waits for the success toast, then checks the backend generated a
	 * four-digit code for that mobile.
	 */
	private void code(android.app.Activity a, int button, String mobile) throws Exception {
		click(a, button);
		waitFor(() -> text(R.string.submitSuccess).equals(toast()));
		assertTrue(backend.verifyCode(mobile).matches("[0-9]{4}"));
	}

	/** Registration already stores a token (without a login type), so this waits for the login type. */
	private void loggedIn(int cardType, String cardNo, String password, int loginType) throws Exception {
		LoginActivity login = start(LoginActivity.class);
		LoginTest.submit(login, cardType, cardNo, password);
		// Passes when the stored LOGINTYPE equals the text of the expected type resource, for
		// example type_customers for card type 0.
		waitFor(() -> text(loginType).equals(login.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("LOGINTYPE", "")));
	}

	@Test
	public void customerRegistersWithACodeAndLogsIn() throws Exception {
		// An ID number with no existing account, so registration succeeds.
		RegisterActivity reg = form("310101199505055678", "13700137000");
		code(reg, R.id.tv_code, "13700137000");
		type(reg, R.id.et_verifyCode, backend.verifyCode("13700137000"));
		// btn_to_avatar submits. On success the form finishes, goes back to login and toasts
		// error_code_200.
		click(reg, R.id.btn_to_avatar);
		next(reg, LoginActivity.class);
		assertTrue(reg.isFinishing());
		assertEquals(text(R.string.error_code_200), toast());
		loggedIn(0, "310101199505055678", "abc123", R.string.type_customers);
	}

	@Test
	public void registerFormChecksShowTheirToastsInOrder() throws Exception {
		// An empty card number is the first fault. The next two lines add a repeat password that
		// differs and a ten-digit mobile, and the code is left empty.
		RegisterActivity reg = form("", "13700137000");
		int[][] steps = { { R.id.et_card_no, R.string.wrong_cardNo }, { R.id.et_password_repeat, R.string.toast_login_password_not_same },
				{ R.id.et_mobile, R.string.wrong_mobile }, { R.id.et_verifyCode, R.string.wrong_code } };
		String[] fixes = { "310101199505055678", "abc123", "13700137000", "1234" };
		type(reg, R.id.et_password_repeat, "abc124");
		type(reg, R.id.et_mobile, "1370013700");
		// Each pass submits, expects the toast of the first check that fails, then fixes only that
		// field, so the next submit reaches the next check. The order is card number, repeat
		// password, mobile, code.
		for (int i = 0; i < steps.length; i++) {
			click(reg, R.id.btn_to_avatar);
			assertEquals(text(steps[i][1]), toast());
			type(reg, steps[i][0], fixes[i]);
		}
		((CheckBox) reg.findViewById(R.id.cb_had_read)).setChecked(false);
		click(reg, R.id.btn_to_avatar);
		assertEquals(text(R.string.not_read), toast());
		// The code button checks the mobile itself: "123" gets cm_wrong_mobile, and nextIntent
		// stays null because no screen is started.
		type(reg, R.id.et_mobile, "123");
		click(reg, R.id.tv_code);
		assertEquals(text(R.string.cm_wrong_mobile), toast());
		assertEquals(null, nextIntent(reg));
	}

	@Test
	public void aRegisteredCardOrMobileOrAWrongCodeIsRefused() throws Exception {
		// This ID number already belongs to an account, so the submit is refused with 4204.
		RegisterActivity reg = form("310101199001011234", "13700137000");
		code(reg, R.id.tv_code, "13700137000");
		type(reg, R.id.et_verifyCode, backend.verifyCode("13700137000"));
		click(reg, R.id.btn_to_avatar);
		waitFor(() -> text(R.string.error_code_4204).equals(toast()));
		type(reg, R.id.et_card_no, "310101199505055678");
		// Chooses a code that cannot match the real one: "1111" if the real code is "0000",
		// otherwise "0000".
		type(reg, R.id.et_verifyCode, backend.verifyCode("13700137000").equals("0000") ? "1111" : "0000");
		click(reg, R.id.btn_to_avatar);
		waitFor(() -> text(R.string.error_code_4201).equals(toast()));
		// Asking for a code for this already-registered mobile is refused with 4203.
		type(reg, R.id.et_mobile, "13800138000");
		click(reg, R.id.tv_code);
		waitFor(() -> text(R.string.error_code_4203).equals(toast()));
		assertFalse(reg.isFinishing());
		// None of the refused attempts added a user: the backend still holds four.
		assertEquals(4, backend.users.size());
	}

	@Test
	public void withNoNetworkBothFormsSaySoAndCanBeSentAgain() throws Exception {
		RegisterActivity reg = form("310101199505055678", "13700137000");
		type(reg, R.id.et_verifyCode, "1234");
		// With the backend stopped, both forms must toast error_code_904 and enable their button
		// again so the request can be resent.
		backend.stop();
		click(reg, R.id.btn_to_avatar);
		waitFor(() -> text(R.string.error_code_904).equals(toast()) && reg.findViewById(R.id.btn_to_avatar).isEnabled());
		// Clears earlier toasts, so the next check sees only the quick form's toast.
		ShadowToast.reset();
		QuickRegisterActivity quick = start(QuickRegisterActivity.class);
		type(quick, R.id.et_phone_num, "18600186000");
		click(quick, R.id.btn_quick_register_send);
		waitFor(() -> quick.findViewById(R.id.btn_quick_register_send).isEnabled());
		type(quick, R.id.et_quick_register_verifyCode, "1234");
		type(quick, R.id.et_quick_register_password, "pass99");
		type(quick, R.id.et_quick_register_password_repeat, "pass99");
		((CheckBox) quick.findViewById(R.id.cb_quick_register_had_read)).setChecked(true);
		click(quick, R.id.btn_quick_register_submit);
		waitFor(() -> text(R.string.error_code_904).equals(toast()) && quick.findViewById(R.id.btn_quick_register_submit).isEnabled());
		assertFalse(reg.isFinishing() || quick.isFinishing());
	}

	@Test
	public void quickRegisterClosesOnlyItselfAndTheNewUserLogsIn() throws Exception {
		MainActivity home = start(MainActivity.class);
		// item_deal while logged out leads to login, and from there to quick registration.
		click(home, R.id.item_deal);
		LoginActivity login = next(home, LoginActivity.class);
		click(login, R.id.tv_quick_register);
		QuickRegisterActivity quick = next(login, QuickRegisterActivity.class);
		type(quick, R.id.et_phone_num, "18600186000");
		// With only a phone number entered, the missing code is reported first.
		click(quick, R.id.btn_quick_register_submit);
		assertEquals(text(R.string.wrong_code), toast());
		code(quick, R.id.btn_quick_register_send, "18600186000");
		type(quick, R.id.et_quick_register_verifyCode, backend.verifyCode("18600186000"));
		type(quick, R.id.et_quick_register_password, "pass99");
		type(quick, R.id.et_quick_register_password_repeat, "pass99");
		click(quick, R.id.btn_quick_register_submit);
		// The agreement box is checked only after code and passwords are valid.
		assertEquals(text(R.string.not_read), toast());
		((CheckBox) quick.findViewById(R.id.cb_quick_register_had_read)).setChecked(true);
		click(quick, R.id.btn_quick_register_submit);
		// Success returns to login but finishes only the quick form: the login screen below it
		// stays open.
		next(quick, LoginActivity.class);
		assertTrue(quick.isFinishing());
		assertFalse(login.isFinishing());
		// A quick-registered user logs in with card type 2 and is stored as a tourist.
		loggedIn(2, "18600186000", "pass99", R.string.type_tourist);
	}
}
