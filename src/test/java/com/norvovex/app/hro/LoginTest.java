/*
 * Drives the login screen against the test backend. Tests set the card-type spinner, type the
 * number and password, and press submit. They then wait for the screen to finish or for a toast,
 * and read what landed in the loginInfo preferences. Other tests stop the backend to get the
 * network error, or age the saved background time to force a new login. One test opens the login
 * screen a second time to find the card type and number already filled in.
 */
package com.norvovex.app.hro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvovex.app.common.BaseActivityForBackground;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login of customers (ID card / passport) and tourists (mobile), its failures, and the remembered card. */
public class LoginTest extends HroTestBase {

	/**
	 * These are the preferences the login result is read from: accessToken, LOGINTYPE and the
	 * profile fields.
	 */
	static SharedPreferences info(android.app.Activity a) {
		return a.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
	}

	/**
	 * Clicks without idling the looper, so each caller must wait for the outcome it expects.
	 */
	static void submit(LoginActivity login, int cardType, String cardNo, String password) {
		fill(login, cardType, cardNo, password);
		login.findViewById(R.id.btn_submit).performClick();
	}

	static void fill(LoginActivity login, int cardType, String cardNo, String password) {
		((Spinner) login.findViewById(R.id.sp_card_type)).setSelection(cardType);
		// Idling after setSelection lets the spinner's selection listener run before the number
		// and password are typed.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) login.findViewById(R.id.et_card_no)).setText(cardNo);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
	}

	/** The action bar's white title and buttons stand on a bar of another colour. */
	@Test
	public void actionBarTextsReadOnTheBar() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		View bar = login.getActionBar().getCustomView();
		// Reads the background of the theme's action bar style; the cast on the next line needs it
		// to be a plain colour drawable.
		TypedArray style = login.getTheme().obtainStyledAttributes(null, new int[] { android.R.attr.background }, android.R.attr.actionBarStyle, 0);
		int background = ((ColorDrawable) style.getDrawable(0)).getColor();
		for (int id : new int[] { R.id.tv_title, R.id.tv_right_2 }) {
			// A text colour equal to the bar colour would make that text invisible on it.
			assertNotEquals(background, ((TextView) bar.findViewById(id)).getCurrentTextColor());
		}
		assertEquals(text(R.string.forget_password), ((TextView) bar.findViewById(R.id.tv_right_2)).getText().toString());
	}

	@Test
	public void customerLogsInFromHomeAndComesBackWithProfile() throws Exception {
		MainActivity home = start(MainActivity.class);
		click(home, R.id.salary_search);
		LoginActivity login = next(home, LoginActivity.class);
		submit(login, 0, "310101199001011234", "123456");
		// The login screen finishing is taken as the sign that the request has come back
		// successfully.
		waitFor(login::isFinishing);
		SharedPreferences p = info(login);
		assertEquals(text(R.string.type_customers), p.getString("LOGINTYPE", ""));
		assertEquals("张伟", p.getString("cName", ""));
		assertEquals("金融", p.getString("userIndustryChs", ""));
		// The password itself must not be kept with the login info.
		assertFalse(p.contains("password"));
		assertEquals(text(R.string.error_code_200), toast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void touristLogsInWithMobileAndHomeTilesShowTheTouristDialog() throws Exception {
		MainActivity home = login(2, "15000150000", "123456");
		assertEquals(text(R.string.type_tourist), info(home).getString("LOGINTYPE", ""));
		click(home, R.id.salary_search);
		assertEquals(text(R.string.tourist_tip_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A tourist gets the dialog instead of a new screen, so nothing is queued to start.
		assertEquals(null, nextIntent(home));
	}

	@Test
	public void wrongPasswordOrUnknownCardStaysOnLoginWithItsToast() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		submit(login, 1, "E12345678", "123456");
		waitFor(() -> text(R.string.error_code_4101).equals(toast()));
		submit(login, 0, "E12345678", "654321");
		// The different code here means the next wait cannot pass on the first 4101 toast; it has
		// to see a new one.
		waitFor(() -> text(R.string.error_code_4102).equals(toast()));
		submit(login, 2, "15000150000", "000000");
		waitFor(() -> text(R.string.error_code_4101).equals(toast()));
		assertFalse(login.isFinishing());
		// None of the three failures may leave a token behind.
		assertFalse(info(login).contains("accessToken"));
	}

	@Test
	public void withNoNetworkLoginSaysSoAndCanBeTriedAgain() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// The backend is stopped after the screen is up, so each submit fails at the network.
		backend.stop();
		for (int cardType : new int[] { 0, 2 }) {
			// Clearing the toast keeps the second round's wait from passing on the first round's
			// toast.
			ShadowToast.reset();
			submit(login, cardType, cardType == 0 ? "310101199001011234" : "15000150000", "123456");
			// The submit button being enabled again shows that another try can be made.
			waitFor(() -> text(R.string.error_code_900).equals(toast()) && login.findViewById(R.id.btn_submit).isEnabled());
		}
		assertFalse(login.isFinishing());
	}

	/** Back from five minutes away: the login opens over the home screen, the signed-in screens are closed. */
	@Test
	public void afterFiveMinutesAwayTheSignedInScreensClose() throws Exception {
		MainActivity home = login(0, "310101199001011234", "123456");
		click(home, R.id.tab_salary);
		ActivityController<MyAccountActivity> account = Robolectric.buildActivity(MyAccountActivity.class, nextIntent(home)).setup();
		account.pause().stop();
		// A backgroundTime of 0 puts the moment the app left far more than five minutes in the
		// past.
		home.getSharedPreferences("unClearInfo", Context.MODE_PRIVATE).edit().putLong("backgroundTime", 0).commit();
		// Clearing the static flag makes the app look as if it had been in the background.
		field(BaseActivityForBackground.class, "isActive").set(null, false);
		// Coming back through restart, start and resume runs the check that closes the account
		// screen and queues the login screen.
		account.restart().start().resume();
		assertTrue(account.get().isFinishing());
		assertFalse(home.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextIntent(account.get()).getComponent().getClassName());
		assertFalse(info(home).contains("accessToken"));
	}

	@Test
	public void theCardTypeAndNumberAreFilledInOnTheNextVisit() throws Exception {
		// A successful passport login stores the card type and number for the next visit.
		login(1, "E12345678", "654321");
		LoginActivity again = start(LoginActivity.class);
		assertEquals(1, ((Spinner) again.findViewById(R.id.sp_card_type)).getSelectedItemPosition());
		assertEquals("E12345678", shown(again, R.id.et_card_no));
	}
}
