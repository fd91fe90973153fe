/*
 * Robolectric tests for the record query screen. It has three tabs (salary, social security and
 * housing fund), and each lists rows in salary_list for a yyyyMM month range. open() logs in,
 * opens the screen and waits for the first tab's default query. idle() treats an enabled submit
 * button as "no query running", and query(), pick() and tap() build on it to change the range or
 * open a row's DetailsActivity. The expected row counts, statuses and amounts come from the
 * backend stub's data for U1001.
 */
package com.norvovex.app.hro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import stub.Backend;

/** Salary, social security and housing fund records, as the customer U1001 (张伟) sees them. */
public class SalaryTest extends HroTestBase {

	/**
	 * The yyyyMM of the month `ago` months before now. Negative values give future months, and
	 * Calendar.add carries across year boundaries.
	 */
	static String month(int ago) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -ago);
		return new SimpleDateFormat("yyyyMM").format(c.getTime());
	}

	/** Logs in as U1001 and opens the salary tile; waits for the first tab's default query. */
	SalaryActivity open() throws Exception {
		MainActivity home = login(0, "310101199001011234", "123456");
		click(home, R.id.salary_search);
		SalaryActivity s = next(home, SalaryActivity.class);
		// The default query is done once the list has an adapter and the submit button is enabled
		// again.
		waitFor(() -> list(s).getAdapter() != null && idle(s));
		return s;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.salary_list);
	}

	/**
	 * A query counts as finished when the submit button is enabled again.
	 */
	static boolean idle(Activity a) {
		return a.findViewById(R.id.yyyymm_submit).isEnabled();
	}

	static int rows(Activity a) {
		return list(a).getAdapter().getCount();
	}

	static View row(Activity a, int i) {
		// Builds a fresh row view from the adapter with no view to reuse, so it reads exactly what
		// the adapter binds for index i.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	static String cell(Activity a, int i, int id) {
		return ((TextView) row(a, i).findViewById(id)).getText().toString();
	}

	/** Clicks a preset (or submit) and waits for its reply. */
	void query(Activity a, int id) throws Exception {
		click(a, id);
		waitFor(() -> idle(a));
	}

	/** Picks a month in the start or end field's date picker. */
	void pick(Activity a, int field, int ago) {
		click(a, field);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -ago);
		// Calendar's zero-based month is what DatePickerDialog expects. The day is fixed at 1, and
		// the positive button commits the choice.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The sum of a detail block's item values. */
	static String blockSum(View block) {
		// Each child of search_data is a row whose second child holds an amount. BigDecimal keeps
		// two-decimal sums exact ("1200.00" + "300.50" gives "1500.50"), and toPlainString avoids
		// exponent notation.
		LinearLayout items = (LinearLayout) block.findViewById(R.id.search_data);
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < items.getChildCount(); i++) {
			sum = sum.add(new BigDecimal(((TextView) ((LinearLayout) items.getChildAt(i)).getChildAt(1)).getText().toString()));
		}
		return sum.toPlainString();
	}

	DetailsActivity tap(Activity a, int i) throws Exception {
		// Clicks row i with both its position and its id set to i.
		list(a).performItemClick(row(a, i), i, i);
		DetailsActivity d = next(a, DetailsActivity.class);
		// The details screen has loaded once its list has an adapter.
		waitFor(() -> ((ListView) d.findViewById(R.id.lv_details)).getAdapter() != null);
		return d;
	}

	@Test
	public void theThreeTabsEachQueryTheLastThreeMonths() throws Exception {
		SalaryActivity s = open();
		// The default range runs from two months back through the current month.
		assertEquals(month(2), shown(s, R.id.yyyymm_start));
		assertEquals(month(0), shown(s, R.id.yyyymm_end));
		assertEquals(4, rows(s)); // two companies in the month before last
		assertEquals(month(0), cell(s, 0, R.id.salary_month));
		click(s, R.id.tab_pm_shebao);
		// The submit button's label changes with the tab, so the wait checks both the label and
		// the row count of that tab's reply.
		waitFor(() -> "社保查询".equals(shown(s, R.id.yyyymm_submit)) && rows(s) == 3);
		click(s, R.id.tab_pm_gongjijin);
		waitFor(() -> "公积金查询".equals(shown(s, R.id.yyyymm_submit)) && rows(s) == 3);
	}

	@Test
	public void salaryPresetsAndPickedMonthsQueryTheirRange() throws Exception {
		SalaryActivity s = open();
		query(s, R.id.recent_one_month);
		assertEquals(1, rows(s));
		assertEquals("华东信息技术有限公司", cell(s, 0, R.id.salary_companyName));
		query(s, R.id.recent_six_month);
		assertEquals(8, rows(s));
		query(s, R.id.recent_one_year);
		assertEquals(14, rows(s));
		// Start 13 months ago and end 12 ago. The rows come back newest first, as the order of the
		// two month cells shows.
		pick(s, R.id.yyyymm_start, 13);
		pick(s, R.id.yyyymm_end, 12);
		query(s, R.id.yyyymm_submit);
		assertEquals(2, rows(s));
		assertEquals(month(12), cell(s, 0, R.id.salary_month));
		assertEquals(month(13), cell(s, 1, R.id.salary_month));
	}

	@Test
	public void aStartAfterTheEndOrAfterThisMonthShowsItsToastAndSendsNothing() throws Exception {
		SalaryActivity s = open();
		// A start later than the end is refused with a toast before any request.
		pick(s, R.id.yyyymm_start, 1);
		pick(s, R.id.yyyymm_end, 3);
		click(s, R.id.yyyymm_submit);
		assertEquals("对不起，开始时间不能晚于结束时间", toast());
		// Both months are in the future with the start before the end, so only the "start later
		// than now" check fails.
		pick(s, R.id.yyyymm_start, -1);
		pick(s, R.id.yyyymm_end, -2);
		click(s, R.id.yyyymm_submit);
		assertEquals("对不起，开始时间不能比系统时间晚", toast());
		// Gives any stray request time to land. The unchanged four rows show that nothing was
		// sent.
		pass(300);
		assertEquals(4, rows(s)); // the default query's rows stay
		// The refused pick still stays in the start field.
		assertEquals(month(-1), shown(s, R.id.yyyymm_start));
	}

	@Test
	public void aSalaryRowOpensItsMonthWithOneBlockPerCompany() throws Exception {
		SalaryActivity s = open();
		// Row 2 is a month(2) row, the month with two companies.
		String total = cell(s, 2, R.id.salary_salary);
		DetailsActivity d = tap(s, 2);
		ListView blocks = (ListView) d.findViewById(R.id.lv_details);
		assertEquals(2, blocks.getAdapter().getCount());
		View first = blocks.getAdapter().getView(0, null, blocks);
		assertEquals("华东信息技术有限公司", ((TextView) first.findViewById(R.id.company_name)).getText().toString());
		assertEquals(month(2), ((TextView) first.findViewById(R.id.search_month)).getText().toString());
		assertEquals(total, blockSum(first));
		// Salary details hide the bottom note. Social security details show it, as checked further
		// down.
		assertEquals(View.GONE, d.findViewById(R.id.tv_bottom_show).getVisibility());
	}

	@Test
	public void socialSecurityShowsPayStatusAndItsParts() throws Exception {
		SalaryActivity s = open();
		click(s, R.id.tab_pm_shebao);
		waitFor(() -> "社保查询".equals(shown(s, R.id.yyyymm_submit)) && rows(s) == 3);
		// Pay status is shown through the status_N string resources.
		assertEquals(text(R.string.status_0), cell(s, 0, R.id.shebao_status));
		assertEquals(text(R.string.status_1), cell(s, 1, R.id.shebao_status));
		query(s, R.id.recent_one_year);
		assertEquals(12, rows(s));
		assertEquals(text(R.string.status_2), cell(s, 7, R.id.shebao_status));
		String total = cell(s, 1, R.id.shebao_amount);
		DetailsActivity d = tap(s, 1);
		ListView blocks = (ListView) d.findViewById(R.id.lv_details);
		View block = blocks.getAdapter().getView(0, null, blocks);
		// A social security block lists eight parts, and their sum equals the list row's amount.
		assertEquals(8, ((LinearLayout) block.findViewById(R.id.search_data)).getChildCount());
		assertEquals(total, blockSum(block));
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_bottom_show).getVisibility());
	}

	@Test
	public void housingFundShowsTheSupplementaryColumnOnlyWhenARowHasOne() throws Exception {
		SalaryActivity s = open();
		click(s, R.id.tab_pm_gongjijin);
		waitFor(() -> "公积金查询".equals(shown(s, R.id.yyyymm_submit)) && rows(s) == 3);
		LinearLayout title = (LinearLayout) s.findViewById(R.id.lv_title);
		// Four title columns until some row in the range has a supplementary amount. The six-month
		// range has one, which adds a fifth column and shows that cell on every row, including row
		// 0.
		assertEquals(4, title.getChildCount());
		assertEquals(View.GONE, row(s, 0).findViewById(R.id.gongjijin_company).getVisibility());
		query(s, R.id.recent_six_month);
		assertEquals(5, title.getChildCount());
		// Row 3's total of 1440.00 includes its 320.00 supplementary amount.
		assertEquals("320.00", cell(s, 3, R.id.gongjijin_company));
		assertEquals("1440.00", cell(s, 3, R.id.gongjijin_total));
		assertEquals(View.VISIBLE, row(s, 0).findViewById(R.id.gongjijin_company).getVisibility());
	}

	@Test
	public void aStaleTokenOrNoReplyShowsItsMessage() throws Exception {
		SalaryActivity s = open();
		// Overwrites the stored token, so every later request is answered with 401.
		s.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().putString("accessToken", "stale").commit();
		list(s).performItemClick(row(s, 0), 0, 0);
		next(s, DetailsActivity.class);
		waitFor(() -> text(R.string.error_code_401).equals(toast()));
		for (int tab : new int[] { R.id.tab_pm_shebao, R.id.tab_pm_gongjijin }) {
			ShadowToast.reset();
			click(s, tab);
			// Waits for both the finished query and a toast before comparing the message.
			waitFor(() -> idle(s) && toast() != null);
			assertEquals(text(R.string.error_code_401), toast());
		}
		// With the backend stopped, the list query ends with error_code_900.
		backend.stop();
		ShadowToast.reset();
		query(s, R.id.recent_one_month);
		assertEquals(text(R.string.error_code_900), toast());
	}

	@Test
	public void aHousingFundMonthWithAnEmptySupplementaryAmountIsShown() throws Exception {
		SalaryActivity s = open();
		// Replaces the housing fund reply with one record whose additionalAmount is an empty
		// string. The row must still appear, showing its total.
		backend.route("/housingFund/getAll", call -> Backend.ok(new JSONArray().put(new JSONObject().put("month", month(0))
				.put("baseAmount", "1120.00").put("additionalAmount", "").put("total", "1120.00").put("payStatus", "1"))));
		click(s, R.id.tab_pm_gongjijin);
		waitFor(() -> "公积金查询".equals(shown(s, R.id.yyyymm_submit)) && rows(s) == 1);
		assertEquals("1120.00", cell(s, 0, R.id.gongjijin_total));
	}

	@Test
	public void leavingDuringAQueryIsQuiet() throws Exception {
		MainActivity home = login(0, "310101199001011234", "123456");
		click(home, R.id.salary_search);
		// Builds the activity from the intent home started, so the test holds its controller and
		// can drive the lifecycle itself.
		ActivityController<SalaryActivity> c = Robolectric.buildActivity(SalaryActivity.class, nextIntent(home)).setup();
		waitFor(() -> list(c.get()).getAdapter() != null && idle(c.get()));
		// The social security reply waits 500 ms and then fails with 401, so it arrives after the
		// screen is destroyed.
		backend.route("/socialSecurity/getList", call -> {
			Thread.sleep(500);
			throw new Backend.Fail(401);
		});
		click(c.get(), R.id.tab_pm_shebao);
		c.pause().stop().destroy();
		// The loading dialog is dismissed. pass(200) then lets the late failure be handled, and
		// the test fails only if that handling throws.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		pass(200);
	}
}
