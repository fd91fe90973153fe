package com.norvovex.app.hro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The service catalogue (home tile "item_deal") and the work list of its action bar. */
public class ServicesTest extends HroTestBase {

	/** The last catalogue opened (to resume it when the user comes back to it). */
	static ActivityController<ServicesActivity> shown;

	/** Logs in as U1001 and opens the catalogue from the home tile, its companies loaded. */
	static ServicesActivity catalogue(HroTestBase t) throws Exception {
		MainActivity home = t.login(0, "310101199001011234", "123456");
		t.click(home, R.id.item_deal);
		Intent[] opened = new Intent[1];
		t.waitFor(() -> (opened[0] = t.nextIntent(home)) != null);
		assertEquals(ServicesActivity.class.getName(), opened[0].getComponent().getClassName());
		shown = Robolectric.buildActivity(ServicesActivity.class, opened[0]).setup();
		ServicesActivity services = shown.get();
		ListView list = (ListView) services.findViewById(R.id.elv_services);
		t.waitFor(() -> list.getAdapter().getCount() > 0);
		t.pass(200);
		return services;
	}

	/** The view with this id whose text is the given one, anywhere under root, or null. */
	static View find(View root, int id, String text) {
		if (root.getId() == id && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), id, text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The catalogue row of the service item shown under this name. */
	static View item(Activity services, String name) {
		View name1 = find(services.getWindow().getDecorView(), R.id.txtName1, name);
		assertTrue("no item " + name, name1 != null);
		return (View) name1.getParent().getParent();
	}

	/** On a Chinese device the c* names show. */
	@Test
	@Config(qualifiers = "zh")
	public void catalogueListsTheCompaniesItemsAndOpensTheProgressOfOneInProgress() throws Exception {
		ServicesActivity services = catalogue(this);
		View root = services.getWindow().getDecorView();
		assertEquals(3, ((ListView) services.findViewById(R.id.elv_services)).getAdapter().getCount());
		assertTrue(find(root, R.id.txtName, "北京启明贸易有限公司") != null);
		View cert = item(services, "在职证明开具");
		assertEquals("证明开具", ((TextView) cert.findViewById(R.id.txtName2)).getText().toString());
		assertNull(cert.findViewById(R.id.iv_ing).getBackground());
		View fund = item(services, "公积金提取");
		assertEquals(R.drawable.ing, shadowOf(fund.findViewById(R.id.iv_ing).getBackground()).getCreatedFromResId());
		// A company without items shows one row saying so, which opens nothing.
		((ListView) services.findViewById(R.id.elv_services)).scrollListBy(600);
		pass(200);
		item(services, text(R.string.noservicedata)).performClick();
		assertNull(nextIntent(services));
		fund.performClick();
		WorkProgressActivity progress = next(services, WorkProgressActivity.class);
		assertEquals("P104", progress.getIntent().getSerializableExtra("todoItemId"));
	}

	/** On an English device the e* names show, and a company without items still shows its placeholder row. */
	@Test
	public void theEmptyCompanysRowShowsOnAnEnglishDevice() throws Exception {
		ServicesActivity services = catalogue(this);
		item(services, "Employment Certificate");
		((ListView) services.findViewById(R.id.elv_services)).scrollListBy(600);
		pass(200);
		item(services, text(R.string.noservicedata));
	}

	@Test
	public void workListShowsEachApplicationWithItsState() throws Exception {
		ServicesActivity services = catalogue(this);
		click(services, R.id.tv_right_2);
		ActivityController<WorkListActivity> opened = Robolectric.buildActivity(WorkListActivity.class, nextIntent(services)).setup();
		WorkListActivity works = opened.get();
		ListView list = (ListView) works.findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter().getCount() == 4);
		pass(200);
		String[][] rows = { { "Housing Fund Withdrawal", "（办理中）" }, { "Residence Permit", "（已退回）" }, { "Social Security Card Reissue", "（已完成）" }, { "Income Certificate", "（已撤回）" } };
		int[] icons = { R.drawable.progress_ing, R.drawable.progress_rejected, R.drawable.progress_completed, R.drawable.progress_canceled };
		for (int i = 0; i < rows.length; i++) {
			View row = list.getChildAt(i);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.iv_status_image)).getDrawable()).getCreatedFromResId());
		}
		assertEquals(View.GONE, works.findViewById(R.id.tv_nolist).getVisibility());
		// Back on the list while its reload fails: the list is told its rows are gone at once.
		backend.stop();
		opened.pause().resume();
		assertEquals(0, list.getCount());
	}
}
