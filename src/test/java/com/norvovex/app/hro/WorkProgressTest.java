/*
 * Tests the progress screen of one application, reached either from the work list (catalogue, then
 * the action bar's tv_right_2, then a row) or directly from an in-progress item of the catalogue.
 * Rows are read only after the timeline adapter holds the expected number of steps. Some tests
 * change the backend replacement's application data before opening the screen, and others read
 * that data after a withdrawal to see what the request changed. The catalogue and its
 * ActivityController in ServicesTest.shown stay open, so the withdrawal test can resume the
 * catalogue and see its items reloaded.
 */
package com.norvovex.app.hro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The progress of one application: its timeline, the parcel, the reason of a return, withdrawing. */
public class WorkProgressTest extends HroTestBase {

	/**
	 * Kept so that a test can go back to the catalogue after the progress screen closes.
	 */
	private ServicesActivity services;

	/** Opens the work list from the catalogue and from it the progress of row i, its steps loaded. */
	private WorkProgressActivity progress(int i, int steps) throws Exception {
		// The catalogue helper logs in and stores the catalogue's controller in
		// ServicesTest.shown.
		services = ServicesTest.catalogue(this);
		click(services, R.id.tv_right_2);
		WorkListActivity works = next(services, WorkListActivity.class);
		ListView list = (ListView) works.findViewById(R.id.lv_content);
		// The work list has four applications; the pass lets their rows lay out before
		// getChildAt(i) is read.
		waitFor(() -> list.getAdapter().getCount() == 4);
		pass(200);
		list.performItemClick(list.getChildAt(i), i, i);
		return loaded(next(works, WorkProgressActivity.class), steps);
	}

	private WorkProgressActivity loaded(WorkProgressActivity progress, int steps) throws Exception {
		ListView list = (ListView) progress.findViewById(R.id.lv_content);
		// The exact count waits for the timeline of this application, not merely for any rows.
		waitFor(() -> list.getAdapter().getCount() == steps);
		pass(200);
		return progress;
	}

	private static String row(WorkProgressActivity progress, int i, int id) {
		// Uses the child index as the row position, which holds only while the list has not been
		// scrolled.
		View row = ((ListView) progress.findViewById(R.id.lv_content)).getChildAt(i);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void timelineShowsTheStepsNewestFirstAndTracksTheParcel() throws Exception {
		// Row 2 has 4 steps, listed newest first: row 0 is the final step and row 3 the first
		// submission.
		WorkProgressActivity progress = progress(2, 4);
		assertEquals("HRO办事人员", row(progress, 0, R.id.tv_from));
		assertEquals("办理成功", row(progress, 0, R.id.tv_operation));
		assertEquals("员工", row(progress, 0, R.id.tv_to));
		assertEquals("提交给", row(progress, 3, R.id.tv_operation));
		assertEquals(text(R.string.express) + "SF1234567890", shown(progress, R.id.tv_express));
		click(progress, R.id.tv_express);
		Intent courier = nextIntent(progress);
		assertEquals(Intent.ACTION_VIEW, courier.getAction());
		assertEquals("http://m.kuaidi100.com/result.jsp?nu=SF1234567890", courier.getDataString());
	}

	@Test
	public void returnedStepOpensItsReason() throws Exception {
		WorkProgressActivity progress = progress(1, 2);
		assertEquals(View.GONE, progress.findViewById(R.id.ll_right).getVisibility());
		assertEquals("退回到", row(progress, 0, R.id.tv_operation));
		ListView list = (ListView) progress.findViewById(R.id.lv_content);
		// Only the returned step, row 0, carries the arrow to its reason; row 1 does not.
		assertFalse(list.getChildAt(1).findViewById(R.id.iv_right).getVisibility() == View.VISIBLE);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ReasonDetailActivity reason = next(progress, ReasonDetailActivity.class);
		assertEquals("未上传身份证照片，请补充后重新申请", shown(reason, R.id.tvReasonDetail));
	}

	@Test
	public void rowsScrolledIntoTheReturnedRowsViewShowNoReason() throws Exception {
		// Each copy is a new JSONObject built from the text of step 1, so the 12 added steps are
		// separate entries; 2 + 12 gives 14 rows.
		JSONArray steps = backend.user("U1001").getJSONArray("applications").getJSONObject(1).getJSONArray("steps");
		for (int i = 0; i < 12; i++) {
			steps.put(new JSONObject(steps.getJSONObject(1).toString()));
		}
		WorkProgressActivity progress = progress(1, 14);
		ListView list = (ListView) progress.findViewById(R.id.lv_content);
		for (int i = 0; i < 5; i++) {
			list.scrollListBy(600);
			pass(100);
		}
		// Five scrolls of 600 pixels reach the end: the last visible position is 13, one less than
		// the 14 rows.
		assertEquals(13, list.getLastVisiblePosition());
		// The views on screen now include the one recycled from the returned row. None may keep
		// its arrow or reason label, and clicking them must open nothing.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			assertEquals(View.GONE, row.findViewById(R.id.iv_right).getVisibility());
			assertEquals(View.GONE, row.findViewById(R.id.tv_reasonlbl).getVisibility());
			list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
		}
		assertNull(nextIntent(progress));
	}

	private void withdraw(WorkProgressActivity progress) {
		click(progress, R.id.tv_right_2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The idle runs the withdrawal request that the confirm button starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withdrawnApplicationShowsAsSuchAndItsItemCanBeAppliedForAgain() throws Exception {
		services = ServicesTest.catalogue(this);
		ServicesTest.item(services, "Housing Fund Withdrawal").performClick();
		WorkProgressActivity progress = loaded(next(services, WorkProgressActivity.class), 2);
		withdraw(progress);
		waitFor(() -> progress.isFinishing());
		// The backend's own data is checked: the first step of application 0 now holds operation
		// 3.
		assertEquals(3, backend.user("U1001").getJSONArray("applications").getJSONObject(0).getJSONArray("steps").getJSONObject(0).getInt("operation"));
		click(services, R.id.tv_right_2);
		WorkListActivity works = next(services, WorkListActivity.class);
		ListView list = (ListView) works.findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter().getCount() == 4);
		pass(200);
		assertEquals("（已撤回）", ((TextView) list.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
		works.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Pausing and resuming the catalogue makes it reload its items. Once tv_itemid is empty,
		// the item no longer points to an application, so a click opens the form instead of the
		// progress.
		ServicesTest.shown.pause().resume();
		waitFor(() -> "".equals(((TextView) ServicesTest.item(services, "Housing Fund Withdrawal").findViewById(R.id.tv_itemid)).getText().toString()));
		ServicesTest.item(services, "Housing Fund Withdrawal").performClick();
		next(services, ServiceFormActivity.class);
	}

	@Test
	public void completedApplicationCannotBeWithdrawn() throws Exception {
		WorkProgressActivity progress = progress(2, 4);
		withdraw(progress);
		// The backend refuses to withdraw a completed application: the screen shows error 4501 as
		// a toast and stays open, and status 1 is left unchanged.
		waitFor(() -> text(R.string.error_code_4501).equals(toast()));
		assertFalse(progress.isFinishing());
		assertEquals(1, backend.user("U1001").getJSONArray("applications").getJSONObject(2).getInt("status"));
	}
}
