/*
 * Covers the pay password's life cycle against the fake backend. It is first set from the account
 * screen's mall button, then changed from Settings using the old one. It can be recovered on the
 * customer screen (card, e-mail and SMS code) or the tourist screen (typed mobile). Finally it is
 * used to pay for an order. Helpers such as setScreen, resetScreen, forgetScreen and visitorScreen
 * walk the screens by capturing each started activity with next, and payPassword reads the stored
 * value back from the backend. visitorScreen also stores the change screen in the reset field for
 * the stale-session test. The last test types digits through the order screen's custom keyboard
 * using reflection.
 */
package com.norvovex.app.hro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvovex.app.hro.welfaremail.home.WelfareMailHomeActivity;
import com.norvovex.app.hro.welfaremail.paypass.ForgetPayPassActivity;
import com.norvovex.app.hro.welfaremail.paypass.ForgetPayPassVisiterActivity;
import com.norvovex.app.hro.welfaremail.paypass.ResetPayPassActivity;
import com.norvovex.app.hro.welfaremail.paypass.SetPayPassActivity;

import org.junit.Test;

import java.lang.reflect.Method;

/** Setting, changing and recovering the pay password. */
public class PayPasswordTest extends HroTestBase {

	/** U1001 (related, no pay password): My account → the mall button → SetPayPass. */
	SetPayPassActivity setScreen() throws Exception {
		MainActivity home = login(0, "310101199001011234", "123456");
		click(home, R.id.tab_salary);
		MyAccountActivity account = next(home, MyAccountActivity.class);
		// Waits until the account data has loaded before tapping the mall button. Before that the
		// button's choice of target would rest on no data.
		waitFor(() -> "1,280.50".equals(shown(account, R.id.tv_user_account)));
		click(account, R.id.tv_wel_left);
		return next(account, SetPayPassActivity.class);
	}

	/** Settings → 支付密码 → the change screen (an account with a pay password). */
	ResetPayPassActivity resetScreen(MainActivity home) throws Exception {
		click(home, R.id.tab_user);
		SettingsActivity settings = next(home, SettingsActivity.class);
		click(settings, R.id.ll_pay_password);
		return next(settings, ResetPayPassActivity.class);
	}

	void passwords(Activity a, int first, int second, String p1, String p2) {
		type(a, first, p1);
		type(a, second, p2);
	}

	String payPassword(String id) throws Exception {
		return backend.user(id).getString("payPassword");
	}

	void opensMall(Activity a) throws Exception {
		// Success shows either as the toast or as the screen finishing; the mall intent is checked
		// in both cases.
		waitFor(() -> text(R.string.resetpasswordsuccess).equals(toast()) || a.isFinishing());
		assertEquals(WelfareMailHomeActivity.class.getName(), nextIntent(a).getComponent().getClassName());
	}

	@Test
	public void theFirstPayPasswordIsSetAndTheMallOpens() throws Exception {
		SetPayPassActivity set = setScreen();
		passwords(set, R.id.et_password, R.id.et_password_second, "246810", "246810");
		click(set, R.id.btn_submit);
		opensMall(set);
		assertEquals("246810", payPassword("U1001"));
		// Besides the backend value, the app records in the loginInfo preferences that a pay
		// password is set.
		assertTrue(set.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getBoolean("isSetPayPassword", false));
	}

	@Test
	public void theSetScreensChecksShowTheirToastsAndSendNothing() throws Exception {
		SetPayPassActivity set = setScreen();
		// An empty form fails the first local check. These toasts are read without waiting because
		// no request is made.
		click(set, R.id.btn_submit);
		assertEquals(text(R.string.wrong_password), toast());
		passwords(set, R.id.et_password, R.id.et_password_second, "246810", "");
		click(set, R.id.btn_submit);
		assertEquals(text(R.string.wrong_passwordRepeat), toast());
		passwords(set, R.id.et_password, R.id.et_password_second, "246810", "246811");
		click(set, R.id.btn_submit);
		assertEquals(text(R.string.toast_login_password_not_same), toast());
		passwords(set, R.id.et_password, R.id.et_password_second, "24681", "24681");
		click(set, R.id.btn_submit);
		// Five digits fail the length check even though both entries match.
		assertEquals(text(R.string.pay_pass_length), toast());
		// Gives any stray request time to land before confirming the stored pay password is still
		// empty.
		pass(300);
		assertEquals("", payPassword("U1001"));
	}

	@Test
	public void thePayPasswordIsChangedWithTheOldOne() throws Exception {
		ResetPayPassActivity reset = resetScreen(login(1, "E12345678", "654321"));
		type(reset, R.id.et_old_pass, "112233");
		passwords(reset, R.id.et_password, R.id.et_password_second, "778899", "778899");
		click(reset, R.id.btn_submit);
		waitFor(() -> reset.isFinishing());
		assertEquals(WelfareMailHomeActivity.class.getName(), nextIntent(reset).getComponent().getClassName());
		assertEquals("778899", payPassword("U1002"));
	}

	@Test
	public void aWrongOldPayPasswordShowsTheServersMessage() throws Exception {
		ResetPayPassActivity reset = resetScreen(login(1, "E12345678", "654321"));
		type(reset, R.id.et_old_pass, "000000");
		passwords(reset, R.id.et_password, R.id.et_password_second, "778899", "778899");
		click(reset, R.id.btn_submit);
		// The toast carries the backend's own message text, not a resource string, so it is
		// compared with that literal.
		waitFor(() -> "原支付密码错误".equals(toast()));
		assertEquals("112233", payPassword("U1002"));
	}

	/** U1002: the code goes to the stored mobile; card type, card number and e-mail are checked. */
	ForgetPayPassActivity forgetScreen() throws Exception {
		ResetPayPassActivity reset = resetScreen(login(1, "E12345678", "654321"));
		click(reset, R.id.tv_forget_password);
		ForgetPayPassActivity f = next(reset, ForgetPayPassActivity.class);
		click(f, R.id.btn_send_fp);
		waitFor(() -> text(R.string.submitSuccess).equals(toast()));
		((Spinner) f.findViewById(R.id.sp_card_type_fp)).setSelection(1);
		// Runs the main looper so the spinner's selection listener fires before the fields are
		// typed.
		shadowOf(Looper.getMainLooper()).idle();
		type(f, R.id.et_card_num_fp, "E12345678");
		passwords(f, R.id.et_password_fp, R.id.et_password_second_fp, "135246", "135246");
		type(f, R.id.et_mail_fp, "lina@example.com");
		// The code goes to the mobile stored for this user, so it is read for that number even
		// though no mobile is typed.
		type(f, R.id.et_verify_num_fp, backend.verifyCode("13900139000"));
		return f;
	}

	@Test
	public void aCustomerResetsAForgottenPayPasswordWithTheCodeSentToTheirMobile() throws Exception {
		ForgetPayPassActivity f = forgetScreen();
		click(f, R.id.btn_submit_fp);
		opensMall(f);
		assertEquals("135246", payPassword("U1002"));
	}

	@Test
	public void theForgotScreenChecksProfileAndCode() throws Exception {
		ForgetPayPassActivity f = forgetScreen();
		type(f, R.id.et_mail_fp, "li@example.com");
		click(f, R.id.btn_submit_fp);
		// A wrong e-mail is caught locally, so the toast is there right after the click.
		assertEquals(text(R.string.toast_mail_not_right), toast());
		((Spinner) f.findViewById(R.id.sp_card_type_fp)).setSelection(0);
		// Runs the main looper so the spinner's selection listener fires before the next submit.
		shadowOf(Looper.getMainLooper()).idle();
		click(f, R.id.btn_submit_fp);
		assertEquals(text(R.string.wrong_card_type), toast());
		((Spinner) f.findViewById(R.id.sp_card_type_fp)).setSelection(1);
		type(f, R.id.et_mail_fp, "lina@example.com");
		// The "x" prefix makes the code certainly wrong, so the backend refuses it with 4201 and
		// the pay password stays unchanged.
		type(f, R.id.et_verify_num_fp, "x" + backend.verifyCode("13900139000"));
		click(f, R.id.btn_submit_fp);
		waitFor(() -> text(R.string.error_code_4201).equals(toast()));
		assertEquals("112233", payPassword("U1002"));
	}

	/**
	 * Set by visitorScreen, so the stale-session test can check that the change screen under the
	 * visitor screen stays open.
	 */
	ResetPayPassActivity reset;

	/** U2001 (tourist, related, with a pay password): Settings → change → forgot → the visitor screen. */
	ForgetPayPassVisiterActivity visitorScreen() throws Exception {
		reset = resetScreen(login(2, "15000150000", "123456"));
		click(reset, R.id.tv_forget_password);
		return next(reset, ForgetPayPassVisiterActivity.class);
	}

	@Test
	public void aTouristResetsAForgottenPayPasswordWithTheTypedMobile() throws Exception {
		ForgetPayPassVisiterActivity v = visitorScreen();
		type(v, R.id.et_tel_number_pay_pass, "15000150000");
		click(v, R.id.btn_forget_password_send_pay_pass);
		waitFor(() -> text(R.string.submitSuccess).equals(toast()));
		type(v, R.id.et_forget_pass_verifyCode_pay_pass, backend.verifyCode("15000150000"));
		passwords(v, R.id.et_forget_password_password_pay_pass, R.id.et_forget_password_password_repeat_pay_pass, "975310", "975310");
		click(v, R.id.btn_forget_password_submit_pay_pass);
		waitFor(() -> text(R.string.resetpasswordsuccess).equals(toast()));
		assertEquals("975310", payPassword("U2001"));
		assertTrue(v.isFinishing());
	}

	@Test
	public void aVisitorWhoseSessionEndedGoesToLoginAndOnlyTheVisitorScreenCloses() throws Exception {
		ForgetPayPassVisiterActivity v = visitorScreen();
		// Replaces the stored access token, so the next request is rejected with 403.
		v.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().putString("accessToken", "stale").commit();
		type(v, R.id.et_tel_number_pay_pass, "15000150000");
		click(v, R.id.btn_forget_password_send_pay_pass);
		waitFor(() -> text(R.string.error_code_403).equals(toast()));
		// On 403, the visitor screen starts login and finishes itself.
		assertEquals(LoginActivity.class.getName(), nextIntent(v).getComponent().getClassName());
		assertTrue(v.isFinishing());
		assertTrue(!reset.isFinishing());
	}

	/** Taps the list row whose TextView textId shows text. */
	static void tap(ListView list, int textId, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row afresh with a null convertView, so rows not laid out yet can be
			// searched too.
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
				// Passes the position as the id as well.
				list.performItemClick(row, i, i);
				// Runs the main looper so the click handler's activity start is recorded before
				// next() looks for it.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails the test if no row shows the text.
		throw new AssertionError("no row " + text);
	}

	@Test
	public void theChangedPayPasswordIsTheOneAnOrderAcceptsAfterwards() throws Exception {
		// Gives U1001 a known pay password first, so it can be changed through the old-password
		// screen.
		backend.user("U1001").put("payPassword", "112233");
		MainActivity home = login(0, "310101199001011234", "123456");
		ResetPayPassActivity reset = resetScreen(home);
		type(reset, R.id.et_old_pass, "112233");
		passwords(reset, R.id.et_password, R.id.et_password_second, "778899", "778899");
		click(reset, R.id.btn_submit);
		waitFor(() -> reset.isFinishing());
		click(home, R.id.benifit_shop);
		WelfareMailHomeActivity mall = next(home, WelfareMailHomeActivity.class);
		// The shop list's adapter is set only after the reply, so tap() waits for it.
		waitFor(() -> ((ListView) mall.findViewById(R.id.list_1shop)).getAdapter() != null);
		tap((ListView) mall.findViewById(R.id.list_1shop), R.id.tv_name, "福利优选");
		ProductListActivity shop = next(mall, ProductListActivity.class);
		waitFor(() -> ((ListView) shop.findViewById(R.id.p_ablelv_pdt_list)).getCount() > 0);
		tap((ListView) shop.findViewById(R.id.p_ablelv_pdt_list), R.id.tv_pdt_title, "蓝牙耳机");
		ProductDetailsActivity product = next(shop, ProductDetailsActivity.class);
		waitFor(() -> shown(product, R.id.tv_product_name).equals("蓝牙耳机"));
		click(product, R.id.btn_product_buy);
		ConfirmOrderActivity order = next(product, ConfirmOrderActivity.class);
		waitFor(() -> !shown(order, R.id.Buyer_name).isEmpty());
		// getOnKeyboardActionListener is not public in KeyboardView, so reflection is used to
		// reach the listener the order screen installed and feed it keys as its keyboard would.
		Method keys = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		keys.setAccessible(true);
		// Gives the order screen a current focus on that view before the keyboard is used.
		shadowOf(order).setCurrentFocus(order.findViewById(R.id.massage));
		// First the old password is entered and must be refused with 4702; then the new one places
		// the order.
		for (String password : new String[] { "112233", "778899" }) {
			click(order, R.id.shop_submit_button);
			// Each digit is passed as its character code, e.g. '7' as 55.
			for (char c : password.toCharArray()) {
				((KeyboardView.OnKeyboardActionListener) keys.invoke(order.findViewById(R.id.keyboard_view))).onKey(c, null);
			}
			if (password.equals("112233")) {
				waitFor(() -> text(R.string.errer_code_4702).equals(toast()));
			}
		}
		// Polls until the backend has stored the order with the product.
		waitFor(() -> backend.user("U1001").optJSONArray("orders").getJSONObject(0).getJSONArray("goodsList").getJSONObject(0)
				.getString("goodsName").equals("蓝牙耳机"));
		// The balance drops from 1,280.50 to 1081.5, so 199.0 was charged for the order.
		assertEquals(1081.5, backend.user("U1001").getDouble("balance"), 0.001);
	}
}
