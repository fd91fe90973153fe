package com.norvovex.app.hro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvovex.app.activity.ActivityManager;
import com.norvovex.app.common.BaseActivityForBackground;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import stub.Backend;

/** Starts the backend replacement for each test and drives the app's screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class HroTestBase {

	protected Backend backend;

	/** A content provider of the host's (contacts, gallery) that tests answer queries from; it changes nothing. */
	public abstract static class HostProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void startBackend() throws Exception {
		backend = new Backend().start();
		Application app = RuntimeEnvironment.getApplication();
		// The host grants the manifest's permissions at install.
		shadowOf(app).grantPermissions(permission.READ_PHONE_STATE, permission.WRITE_EXTERNAL_STORAGE,
				permission.READ_CONTACTS, permission.CAMERA, permission.INTERNET);
		((List<?>) field(ActivityManager.class, "activityStack").get(null)).clear();
		field(BaseActivityForBackground.class, "isActive").set(null, true);
	}

	@After
	public void stopBackend() throws Exception {
		// Requests still under a progress dialog end here, not in the next test's looper.
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end
				&& ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		backend.stop();
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Lets requests and the main looper run until the condition holds (10 s at most). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Boolean ok;
			try {
				ok = condition.call();
			} catch (RuntimeException e) {
				ok = false;
			}
			if (Boolean.TRUE.equals(ok)) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Lets time pass on the main looper (delayed posts run) while requests go on. */
	protected void pass(long millis) throws Exception {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(5);
		}
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The intent of the next screen this one started, or null. */
	protected Intent nextIntent(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits until the activity starts another screen and starts that one, as the host does. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertTrue("started " + found[0].getComponent(), found[0].getComponent().getClassName().equals(expected.getName()));
		return start(expected, found[0]);
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + id, v != null);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen (card type position 0 ID card, 1 passport, 2 mobile). */
	protected MainActivity login(int cardType, String cardNo, String password) throws Exception {
		LoginActivity login = start(LoginActivity.class);
		((Spinner) login.findViewById(R.id.sp_card_type)).setSelection(cardType);
		shadowOf(Looper.getMainLooper()).idle();
		type(login, R.id.et_card_no, cardNo);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_submit);
		waitFor(() -> !login.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("accessToken", "").isEmpty());
		return start(MainActivity.class);
	}
}
