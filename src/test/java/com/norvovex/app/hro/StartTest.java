package com.norvovex.app.hro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norvovex.app.utils.GetAppInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: the splash's version check, then the guide on the first run and the home screen afterwards. */
public class StartTest extends HroTestBase {

	@Test
	public void upToDateGoesToGuideAfterTwoSecondsAndToHomeAfterwards() throws Exception {
		LoadingADActivity splash = checked();
		pass(1500);
		assertNull(nextIntent(splash));
		pass(1000);
		next(splash, LoadingPagerActivity.class);
		// The home screen, once seen, skips the guide from then on.
		start(MainActivity.class);
		LoadingADActivity again = checked();
		pass(2500);
		next(again, MainActivity.class);
	}

	@Test
	public void optionalUpdateDialogCancelGoesOn() throws Exception {
		backend.data.getJSONObject("version").put("latestVersion", "2");
		LoadingADActivity splash = start(LoadingADActivity.class);
		AlertDialog dialog = updateDialog();
		assertEquals(text(R.string.version_msg_find_version), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		pass(2500);
		next(splash, LoadingPagerActivity.class);
	}

	@Test
	public void forcedUpdateDialogCancelClosesTheApp() throws Exception {
		backend.data.getJSONObject("version").put("latestVersion", "3").put("lowestVersion", "2");
		LoadingADActivity splash = start(LoadingADActivity.class);
		AlertDialog dialog = updateDialog();
		assertEquals(text(R.string.version_msg_lower_version), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		pass(2500);
		assertNull(nextIntent(splash));
	}

	@Test
	public void withNoVersionReplyTheStartGoesOn() throws Exception {
		backend.stop();
		LoadingADActivity splash = checked();
		pass(2500);
		next(splash, LoadingPagerActivity.class);
		// The update check that can't reach its server finds no update.
		assertFalse(GetAppInfo.checkUpdate(splash));
	}

	/** Starts the splash and waits for the version reply (its progress dialog closes); the two seconds count from then. */
	private LoadingADActivity checked() throws Exception {
		LoadingADActivity splash = start(LoadingADActivity.class);
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return splash;
	}

	private AlertDialog updateDialog() throws Exception {
		// The request's progress dialog is an AlertDialog too; wait for the update dialog after it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
