/*
 * Exercises the settings change screens for the login user U1001. Each test logs in, opens
 * Settings from the user tab, taps a row and captures the screen it starts. It then submits and
 * waits for the toast each step produces. Results are checked in the backend's stored user, or
 * through relogin. relogin clears the loginInfo preferences and logs in again, so those
 * preferences are refilled from the backend. The settings field keeps the Settings activity opened
 * by open, so relogin can reach its preferences.
 */
package com.norvovex.app.hro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The profile's change screens: e-mail, mobile, login password, signature and profession. */
public class ProfileEditTest extends HroTestBase {

	/**
	 * Set by open and used by relogin, so tests that never call open must not call relogin.
	 */
	private SettingsActivity settings;

	private <T extends Activity> T open(int row, Class<T> screen) throws Exception {
		MainActivity home = login(0, "310101199001011234", "123456");
		click(home, R.id.tab_user);
		settings = next(home, SettingsActivity.class);
		click(settings, row);
		return next(settings, screen);
	}

	/** Logs out (as the profile's log out does) and in again. */
	private void relogin() throws Exception {
		// Clearing loginInfo is the logout. The login after it refills the preferences with the
		// values the backend now holds.
		settings.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().clear().commit();
		login(0, "310101199001011234", "123456");
	}

	private void right(Activity a) {
		a.getActionBar().getCustomView().findViewById(R.id.tv_right_2).performClick();
	}

	private void submitUntil(Activity a, int toast) throws Exception {
		click(a, R.id.btn_submit);
		// Waits because some checks are answered by a request, not locally.
		waitFor(() -> text(toast).equals(toast()));
	}

	@Test
	public void emailIsChangedAfterTheOldOneMatches() throws Exception {
		SettingsMailActivity mail = open(R.id.ll_mail, SettingsMailActivity.class);
		// Empty fields give the new-address toast first.
		submitUntil(mail, R.string.new_email_null);
		type(mail, R.id.et_email_old, "other@example.com");
		// The new address is typed with a space, and the check after relogin expects it stored
		// without one.
		type(mail, R.id.et_email_new, "zw @example.com");
		// A wrong old address is refused with 4303.
		submitUntil(mail, R.string.error_code_4303);
		type(mail, R.id.et_email_old, "zhangwei@example.com");
		submitUntil(mail, R.string.error_code_200);
		assertTrue(mail.isFinishing());
		relogin();
		assertEquals("zw@example.com", mail.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("email", ""));
	}

	@Test
	public void mobileIsChangedWithAFourDigitCodeSentToTheNewNumber() throws Exception {
		SettingsMobileActivity mobile = open(R.id.ll_mobile, SettingsMobileActivity.class);
		// A ten-digit old mobile fails the local check.
		type(mobile, R.id.et_mobile_old, "1380013800");
		submitUntil(mobile, R.string.cm_wrong_old_mobile);
		type(mobile, R.id.et_mobile_old, "13800138000");
		type(mobile, R.id.et_mobile_new, "13900139000");
		click(mobile, R.id.tv_code);
		// The backend refuses this new number with 4304, so no code is sent.
		waitFor(() -> text(R.string.error_code_4304).equals(toast()));
		type(mobile, R.id.et_mobile_new, "13600136000");
		click(mobile, R.id.tv_code);
		// Waits for the code to be issued and for the code button to be re-enabled after its
		// request.
		waitFor(() -> backend.verifyCode("13600136000") != null && mobile.findViewById(R.id.tv_code).isEnabled());
		// A code with a letter fails the local check before any request.
		type(mobile, R.id.et_code, "12a4");
		submitUntil(mobile, R.string.cm_wrong_code);
		type(mobile, R.id.et_code, backend.verifyCode("13600136000"));
		submitUntil(mobile, R.string.error_code_200);
		assertTrue(mobile.isFinishing());
		assertEquals("13600136000", backend.user("U1001").getString("mobile"));
	}

	@Test
	public void passwordChangeChecksTheOldOneAndTheNewOneLogsIn() throws Exception {
		SettingsPasswordActivity pw = open(R.id.ll_password, SettingsPasswordActivity.class);
		// Five characters are too few.
		type(pw, R.id.new_password, "12345");
		submitUntil(pw, R.string.toast_login_password_not_enought);
		type(pw, R.id.new_password, "abcdef");
		type(pw, R.id.repeat_password, "abcdeg");
		submitUntil(pw, R.string.toast_login_password_not_same);
		type(pw, R.id.repeat_password, "abcdef");
		type(pw, R.id.old_password, "111111");
		// A wrong old password is refused with 4301.
		submitUntil(pw, R.string.error_code_4301);
		type(pw, R.id.old_password, "123456");
		submitUntil(pw, R.string.error_code_200);
		assertTrue(pw.isFinishing());
		LoginActivity login = start(LoginActivity.class);
		LoginTest.submit(login, 0, "310101199001011234", "abcdef");
		// Login finishes only on success, so this proves the new password is accepted.
		waitFor(login::isFinishing);
	}

	@Test
	public void signatureIsSavedAndShownOnTheProfile() throws Exception {
		SettingsSignActivity sign = open(R.id.ll_sign, SettingsSignActivity.class);
		assertEquals("认真工作，快乐生活", shown(sign, R.id.et_sign));
		type(sign, R.id.et_sign, "今天也要加油");
		right(sign);
		waitFor(sign::isFinishing);
		assertEquals("今天也要加油", backend.user("U1001").getString("personalMessage"));
		// A freshly started Settings screen shows the new signature.
		assertEquals("今天也要加油", shown(start(SettingsActivity.class), R.id.tv_sign));
	}

	@Test
	public void professionListChecksTheUsersOneAndSavesTheChoice() throws Exception {
		SettingsProfessionActivity prof = open(R.id.ll_profession, SettingsProfessionActivity.class);
		ListView list = (ListView) prof.findViewById(R.id.settings_profession);
		// Waits until the adapter exists and all seven rows are laid out, since getChildAt reads
		// laid-out rows only.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 7);
		CheckBox finance = (CheckBox) list.getChildAt(1).findViewById(R.id.ckb_profession);
		// Row 1 is checked because it matches the user's current profession.
		assertTrue(finance.isChecked());
		assertEquals("Finance", ((TextView) list.getChildAt(1).findViewById(R.id.tv_profession)).getText().toString());
		list.performItemClick(list.getChildAt(3), 3, 3);
		right(prof);
		waitFor(prof::isFinishing);
		// Picking position 3 saved industryId "4".
		assertEquals("4", backend.user("U1001").getString("industryId"));
		assertEquals("Education", shown(start(SettingsActivity.class), R.id.tv_pro));
		relogin();
		// After relogin, the preferences hold the chosen profession's Chinese name.
		assertEquals("教育", prof.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("userIndustryChs", ""));
	}
}
