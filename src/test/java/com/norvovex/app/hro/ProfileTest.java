/*
 * Robolectric tests for the profile tab and the screens it leads to. They drive activities through
 * the HroTestBase helpers: start or login to open a screen, click to tap a view, next to take the
 * activity it started, toast and shown to read output, and waitFor to poll until backend work has
 * finished. Assertions check the views, the intents started, the "loginInfo" preferences and the
 * records the backend stub holds for each user. The background-logout test fakes time passing by
 * rewriting "backgroundTime" in "unClearInfo" between screen off and screen on broadcasts.
 */
package com.norvovex.app.hro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;


import com.norvovex.app.hro.welfaremail.paypass.ResetPayPassActivity;
import com.norvovex.app.hro.welfaremail.paypass.SetPayPassActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;

import stub.Backend;

/** The profile tab (display, avatar, log out, exit), system settings with its pages, and the background logout. */
public class ProfileTest extends HroTestBase {

	/**
	 * Logs in with the given card type, number and password, then taps the user tab of the home
	 * screen. next() returns the SettingsActivity that tab started, so each caller gets the
	 * profile screen of a logged-in account.
	 */
	private SettingsActivity profile(int cardType, String cardNo, String password) throws Exception {
		MainActivity home = login(cardType, cardNo, password);
		click(home, R.id.tab_user);
		return next(home, SettingsActivity.class);
	}

	/**
	 * Sends a back key-down straight to the activity's onKeyDown. The loops use it to leave each
	 * screen they open before tapping the next row.
	 */
	private void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void loggedOutProfileOffersLoginAndEveryRowOpensLogin() throws Exception {
		// Started with no login, so the screen shows the login tip and hides the avatar.
		SettingsActivity settings = start(SettingsActivity.class);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_log_tip).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.civ_head).getVisibility());
		// While logged out, each row, including ll_login itself, must start LoginActivity. The
		// rows are checked one at a time, leaving each login screen before the next tap.
		for (int row : new int[] { R.id.ll_mail, R.id.ll_mobile, R.id.ll_password, R.id.ll_sign, R.id.ll_profession, R.id.ll_pay_password, R.id.ll_login }) {
			click(settings, row);
			back(next(settings, LoginActivity.class));
		}
		// The user row is the exception: it starts no screen and only asks for a login by toast.
		click(settings, R.id.ll_user);
		assertEquals(text(R.string.please_login), toast());
	}

	@Test
	public void customerProfileShowsAvatarNameSignatureAndProfessionAndOpensEachRow() throws Exception {
		// Seeds U1001 with an avatar URL before login, so the header has a picture to download in
		// place of the default drawable.
		backend.user("U1001").put("avatar", Backend.url("m.service.example", "images/welcome1.png"));
		SettingsActivity settings = profile(0, "310101199001011234", "123456");
		assertEquals(View.VISIBLE, settings.findViewById(R.id.civ_head).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.ll_login).getVisibility());
		assertEquals("Zhang Wei", shown(settings, R.id.tv_cName));
		assertEquals("Finance", shown(settings, R.id.tv_pro));
		assertEquals("认真工作，快乐生活", shown(settings, R.id.tv_sign));
		ImageView head = (ImageView) settings.findViewById(R.id.civ_head);
		// Waits until the avatar is no longer built from the default_avatar resource and has a
		// positive width, which means the downloaded picture has replaced the placeholder.
		waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar && head.getDrawable().getIntrinsicWidth() > 0);
		// screens and rows are parallel arrays: index i pairs a row with the activity that row
		// must start.
		Class<?>[] screens = { SettingsMailActivity.class, SettingsMobileActivity.class, SettingsPasswordActivity.class, SettingsSignActivity.class,
				SettingsProfessionActivity.class };
		int[] rows = { R.id.ll_mail, R.id.ll_mobile, R.id.ll_password, R.id.ll_sign, R.id.ll_profession };
		for (int i = 0; i < rows.length; i++) {
			click(settings, rows[i]);
			// asSubclass narrows the Class<?> to Class<? extends Activity>, which next() needs.
			back(next(settings, screens[i].asSubclass(Activity.class)));
		}
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void touristProfileShowsTheMaskedMobileInChinese() throws Exception {
		// Gives U2001 industry id "5", so under the zh-rCN qualifier the profession row shows that
		// industry's Chinese label.
		backend.user("U2001").put("industryId", "5");
		SettingsActivity settings = profile(2, "15000150000", "123456");
		// Tourists show their mobile number with the middle four digits masked: "15000150000"
		// becomes "150****0000".
		assertEquals("150****0000", shown(settings, R.id.tv_cName));
		assertEquals("医疗卫生", shown(settings, R.id.tv_pro));
	}

	@Test
	public void pickedAndCroppedPhotoIsUploadedAndBecomesTheAvatar() throws Exception {
		// Card type 1 with this number logs in as U1002, as the backend check at the end of the
		// test confirms.
		SettingsActivity settings = profile(1, "E12345678", "654321");
		click(settings, R.id.civ_head);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's negative button chooses the gallery, which the ACTION_PICK assert below
		// confirms.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the posted click work on the main looper before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Writes a real 40x40 PNG, so the pick result points at a file that can be decoded and
		// cropped.
		File photo = new File(settings.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Returning the picked file makes the screen start a crop on that same file URI, as the
		// next asserts check.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		Bitmap cropped = BitmapFactory.decodeFile(photo.getPath());
		// The crop result carries its bitmap in the "data" extra, which is what starts the upload.
		shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The upload is asynchronous, so the test waits until the avatar URL has been stored in
		// loginInfo.
		waitFor(() -> !settings.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("avatar", "").isEmpty());
		String url = settings.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("avatar", "");
		assertEquals(url, backend.user("U1002").getString("avatar"));
		// The part of the URL from "uploads/" onward is the key under which the backend keeps
		// uploaded bytes. A non-empty entry shows the file arrived.
		assertTrue(backend.files.get(url.substring(url.indexOf("uploads/"))).length > 0);
	}

	@Test
	public void cancelledCameraStartsNoCrop() throws Exception {
		SettingsActivity settings = profile(1, "E12345678", "654321");
		click(settings, R.id.civ_head);
		// The positive button chooses the camera.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
		shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		IntentForResult after = shadowOf(settings).getNextStartedActivityForResult();
		// After a cancelled camera result, either nothing more is started or what is started is
		// not a crop.
		assertTrue(after == null || !"com.android.camera.action.CROP".equals(after.intent.getAction()));
	}

	/** Taps the pay-password row and waits for the screen it starts. */
	private Intent payPasswordRow(SettingsActivity settings) throws Exception {
		click(settings, R.id.ll_pay_password);
		// A one-element array, because a lambda cannot assign a local variable. waitFor keeps
		// polling nextIntent, since the row may start its screen only after a backend reply.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextIntent(settings)) != null);
		return started[0];
	}

	@Test
	public void payPasswordRowRoutesByTheAccountState() throws Exception {
		// U1001's row opens SetPayPassActivity with its "verifyCode" extra set to false.
		Intent set = payPasswordRow(profile(0, "310101199001011234", "123456"));
		assertEquals(SetPayPassActivity.class.getName(), set.getComponent().getClassName());
		assertEquals(false, set.getExtras().get("verifyCode"));
		// Empties the stored login before signing in as a different account, so the tourist login
		// starts from no session.
		clearLogin();
		SettingsActivity tourist = profile(2, "15000150000", "123456");
		assertEquals(ResetPayPassActivity.class.getName(), payPasswordRow(tourist).getComponent().getClassName());
		// Once U2001 is marked as not related, the same row shows the tourist tip dialog in place
		// of a screen.
		backend.user("U2001").put("related", false);
		click(tourist, R.id.ll_pay_password);
		waitFor(() -> text(R.string.tourist_tip_message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	private void clearLogin() {
		// commit() writes synchronously, so the cleared login is seen at once by the next login.
		RuntimeEnvironment.getApplication().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().clear().commit();
	}

	@Test
	public void logoutAfterConfirmClearsTheLoginAndExitClosesTheScreens() throws Exception {
		SettingsActivity settings = profile(0, "310101199001011234", "123456");
		// While logged in, the user row asks to confirm logging out.
		click(settings, R.id.ll_user);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.sure_exit_account), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming empties loginInfo entirely, starts LoginActivity and finishes the settings
		// screen.
		assertTrue(settings.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getAll().isEmpty());
		next(settings, LoginActivity.class);
		assertTrue(settings.isFinishing());
		// A fresh home screen and settings screen: the exit row must finish both of them, not only
		// its own screen.
		MainActivity home = start(MainActivity.class);
		SettingsActivity again = start(SettingsActivity.class);
		click(again, R.id.ll_exit);
		assertTrue(again.isFinishing() && home.isFinishing());
	}

	@Test
	public void systemSettingsReplaysTheGuideOpensItsPagesAndSwitchesTabs() throws Exception {
		MainActivity home = start(MainActivity.class);
		// The system settings tab works without a login.
		click(home, R.id.tab_settings);
		SettingsSystemActivity system = next(home, SettingsSystemActivity.class);
		click(system, R.id.ll_welcome);
		LoadingPagerActivity guide = next(system, LoadingPagerActivity.class);
		// The guide is told which screen replayed it through the "from" extra.
		assertEquals("SettingsSystemActivity", guide.getIntent().getStringExtra("from"));
		back(guide);
		// Parallel arrays again: the page name at index i is the file the row at index i must
		// load.
		String[] pages = { "help", "about_kaiyi", "contact_us" };
		int[] rows = { R.id.ll_help, R.id.ll_about_kaiyi, R.id.ll_contact_us };
		for (int i = 0; i < rows.length; i++) {
			click(system, rows[i]);
			FullScreenWebViewActivity web = next(system, FullScreenWebViewActivity.class);
			String url = shadowOf((WebView) web.findViewById(R.id.single_page)).getLastLoadedUrl();
			// The URL is the portal host and port, the "app/en/" path and the page name, so "help"
			// gives ".../app/en/help.html".
			assertEquals("http://m.hr-portal.example:8888/app/en/" + pages[i] + ".html", url);
			// Actually fetches the page and checks it has an h2 heading. The "\\A" delimiter makes
			// next() read the whole stream as one token.
			try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
				assertTrue(page.useDelimiter("\\A").next().contains("<h2>"));
			}
			back(web);
		}
		// The tab bar on the system screen leads back to the profile.
		click(system, R.id.tab_user);
		next(system, SettingsActivity.class);
	}

	@Test
	public void fiveMinutesWithTheScreenOffLogsOut() throws Exception {
		MainActivity home = login(0, "310101199001011234", "123456");
		// "unClearInfo" holds the backgroundTime that a screen-on is measured against.
		SharedPreferences un = home.getSharedPreferences("unClearInfo", Context.MODE_PRIVATE);
		screen(Intent.ACTION_SCREEN_OFF);
		// Backdates the screen-off by four minutes. That is under five, so the following screen-on
		// keeps the access token.
		un.edit().putLong("backgroundTime", System.currentTimeMillis() - 4 * 60000).commit();
		screen(Intent.ACTION_SCREEN_ON);
		assertTrue(home.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).contains("accessToken"));
		screen(Intent.ACTION_SCREEN_OFF);
		// Six minutes is past the limit, so this screen-on clears loginInfo and opens
		// LoginActivity.
		un.edit().putLong("backgroundTime", System.currentTimeMillis() - 6 * 60000).commit();
		screen(Intent.ACTION_SCREEN_ON);
		assertTrue(home.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getAll().isEmpty());
		next(home, LoginActivity.class);
	}

	/**
	 * Broadcasts to the application, then idles the main looper so the receivers run before the
	 * caller asserts.
	 */
	private void screen(String action) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
