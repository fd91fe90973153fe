/*
 * Drives the account screen under Robolectric against the fake backend from HroTestBase. Each test
 * logs in as a seeded user, opens the screen from the home tab, and checks the balance, the paged
 * recharge history, gift-card redemption and the two bottom buttons. The open helper returns only
 * after the first page of rows has arrived, so tests can read rows at once. The list helpers read
 * rows through the adapter, not from laid-out children. The gift-card tests also check the stored
 * balance and account log in the backend.
 */
package com.norvovex.app.hro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvovex.app.hro.welfaremail.home.WelfareMailHomeActivity;
import com.norvovex.app.hro.welfaremail.paypass.SetPayPassActivity;
import com.norvovex.app.hro.welfaremail.shoppinglist.ShoppingListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** My account: balance, recharge history, gift cards and its two buttons; a frozen account. */
public class MyAccountTest extends HroTestBase {

	/** Opens My account from the home tab, keeping its controller (to leave and return). */
	ActivityController<MyAccountActivity> open(MainActivity home) throws Exception {
		// The tab click only records the outgoing intent and starts nothing, so the activity is
		// built from that intent below.
		click(home, R.id.tab_salary);
		// A one-element array lets the lambda store the intent it finds, because captured locals
		// must be effectively final.
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = nextIntent(home)) != null);
		// setup() runs create, start and resume. Keeping the controller lets a test drive the
		// lifecycle later.
		ActivityController<MyAccountActivity> c = Robolectric.buildActivity(MyAccountActivity.class, i[0]).setup();
		// Waits for the first page reply. Without this, row counts would be read before any data
		// arrived.
		waitFor(() -> rows(c.get()) > 0);
		return c;
	}

	static ListView list(MyAccountActivity a) {
		return (ListView) a.findViewById(R.id.lv_add_success);
	}

	static int rows(MyAccountActivity a) {
		// The list carries a load-more footer, so its adapter is a HeaderViewListAdapter. The
		// wrapped adapter counts history rows only, so a page of ten reads 10, not 11.
		return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter().getCount();
	}

	static String amount(MyAccountActivity a, int i) {
		// Goes through the outer adapter with a null convertView, so index i is the position as
		// listed and a fresh row is built each call.
		return ((TextView) list(a).getAdapter().getView(i, null, list(a)).findViewById(R.id.tv_money_number)).getText().toString();
	}

	static TextView loadMore(MyAccountActivity a) {
		ListView l = list(a);
		// The outer adapter's last position is the footer, so getCount() - 1 reaches the load-more
		// view.
		return (TextView) l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).findViewById(R.id.tv_myacc_load_more);
	}

	@Test
	public void showsNameBalanceAndTheRechargesTenAPage() throws Exception {
		MyAccountActivity a = open(login(0, "310101199001011234", "123456")).get();
		assertEquals("张伟", shown(a, R.id.tv_tourist_phone_num));
		assertEquals("1,280.50", shown(a, R.id.tv_user_account));
		// The first page holds ten rows and the footer stays visible because more remain.
		assertEquals(10, rows(a));
		assertEquals(View.VISIBLE, loadMore(a).getVisibility());
		loadMore(a).performClick();
		// One more page brings the total to 12, and with nothing left the footer is hidden.
		waitFor(() -> rows(a) == 12);
		assertEquals(View.GONE, loadMore(a).getVisibility());
	}

	@Test
	public void returningToTheScreenStartsAgainFromPageOne() throws Exception {
		ActivityController<MyAccountActivity> c = open(login(0, "310101199001011234", "123456"));
		MyAccountActivity a = c.get();
		loadMore(a).performClick();
		waitFor(() -> rows(a) == 12);
		// Leaving and returning runs onRestart and onResume, which must reload the history from
		// page one.
		c.pause().stop().restart().start().resume();
		// Waits for both signs that the reload finished: the count has left 12 and the footer
		// shows again.
		waitFor(() -> rows(a) != 12 && loadMore(a).getVisibility() == View.VISIBLE);
		// Gives any late reply time to land, so a second page appended afterwards would show up in
		// the assert.
		pass(300);
		assertEquals(10, rows(a));
		loadMore(a).performClick();
		waitFor(() -> loadMore(a).getVisibility() == View.GONE);
		// After the reload, one more page still gives exactly 12, so no rows were doubled.
		assertEquals(12, rows(a));
	}

	@Test
	public void aGiftCardAddsItsValueToTheBalanceAndTheHistory() throws Exception {
		MyAccountActivity a = open(login(1, "E12345678", "654321")).get();
		type(a, R.id.et_add_card_num, "GC20250002");
		click(a, R.id.tv_add_card_num_submit);
		// Waits for the dialog with the custom tv_in_dialog view; other dialogs lack it and would
		// make the lookup return null.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_in_dialog) != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.exchange_success), ((TextView) d.findViewById(R.id.tv_in_dialog)).getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Closing the dialog reloads the list. The balance goes from 356.00 (checked in the next
		// test) plus 500.00 from the card to 856.00, shown over 4 rows.
		waitFor(() -> rows(a) == 4 && "856.00".equals(shown(a, R.id.tv_user_account)));
		// The newest entry is listed first, so row 0 is the card's 500.00.
		assertEquals("500.00", amount(a, 0));
		// Entry 0 of the backend log is the one the redemption just wrote.
		JSONObject log = backend.user("U1002").getJSONArray("accountLog").getJSONObject(0);
		assertEquals("1", log.getString("type"));
		assertEquals("856.00", log.getString("balance"));
	}

	@Test
	public void aGiftCardEmptiesTheShownHistoryUntilItsDialogIsClosed() throws Exception {
		MyAccountActivity a = open(login(1, "E12345678", "654321")).get();
		type(a, R.id.et_add_card_num, "GC20250002");
		click(a, R.id.tv_add_card_num_submit);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_in_dialog) != null);
		// Gives the screen time to settle while the dialog is still open.
		pass(100);
		// Only the footer remains, because the history is emptied on success and refilled only
		// after the dialog closes.
		assertEquals(1, list(a).getChildCount()); // the footer alone, no stale rows
	}

	@Test
	public void aUsedUnknownOrEmptyCardShowsItsToast() throws Exception {
		// Marks the first card as used by another user, so redeeming it is refused with 4802.
		backend.data.getJSONArray("giftCards").getJSONObject(0).put("usedBy", "U1001");
		MyAccountActivity a = open(login(1, "E12345678", "654321")).get();
		type(a, R.id.et_add_card_num, "GC20250001");
		click(a, R.id.tv_add_card_num_submit);
		waitFor(() -> text(R.string.errer_code_4802).equals(toast()));
		type(a, R.id.et_add_card_num, "GC99999999");
		click(a, R.id.tv_add_card_num_submit);
		waitFor(() -> text(R.string.errer_code_4801).equals(toast()));
		// The field is submitted again without typing, and the empty-number toast is expected
		// straight from the click, with no wait for a reply.
		click(a, R.id.tv_add_card_num_submit);
		assertEquals(text(R.string.please_input_card_num), toast());
		// None of the three attempts credited anything, so the stored balance is unchanged.
		assertEquals(356.0, backend.user("U1002").getDouble("balance"), 0);
	}

	@Test
	public void theMallButtonAsksForAPayPasswordFirstAndTheListButtonOpensTheList() throws Exception {
		MyAccountActivity a = open(login(0, "310101199001011234", "123456")).get();
		click(a, R.id.tv_wel_left);
		Intent set = nextIntent(a);
		assertEquals(SetPayPassActivity.class.getName(), set.getComponent().getClassName());
		// For a user without a pay password, the mall button opens the set screen with verifyCode
		// false.
		assertEquals(false, set.getExtras().get("verifyCode"));
		click(a, R.id.tv_rec_right);
		assertEquals(ShoppingListActivity.class.getName(), nextIntent(a).getComponent().getClassName());
	}

	@Test
	public void anUnrelatedTouristGetsNoticesInsteadOfTheMallAndTheList() throws Exception {
		// Makes the tourist unrelated and without a pay password, which changes what both buttons
		// do.
		backend.user("U2001").put("related", false).put("payPassword", "");
		MyAccountActivity a = open(login(2, "15000150000", "123456")).get();
		// The mobile is shown masked: 15000150000 has its middle four digits starred.
		assertEquals("150****0000", shown(a, R.id.tv_tourist_phone_num));
		assertEquals("0.00", shown(a, R.id.tv_user_account));
		click(a, R.id.tv_wel_left);
		assertEquals(text(R.string.tourist_tip_message), shadowMessage());
		click(a, R.id.tv_rec_right);
		assertEquals(text(R.string.wei_tonglian_ka_hao), shadowMessage());
		// Neither button started an activity; each only showed its dialog.
		assertTrue(nextIntent(a) == null);
	}

	/** U1003's payment account is frozen (4601): My account and the mall, opened from it and from the home tile, show the notice. */
	@Test
	public void aFrozenAccountShowsItsNoticeInMyAccountAndTheMall() throws Exception {
		MainActivity home = login(0, "310101199203034567", "123456");
		MyAccountActivity a = open(home).get();
		assertEquals("王芳", shown(a, R.id.tv_tourist_phone_num));
		// For a frozen account, the balance field shows the 4601 notice text instead of an amount.
		assertEquals(text(R.string.error_code_4601), shown(a, R.id.tv_user_account));
		assertEquals(2, rows(a));
		click(a, R.id.tv_wel_left);
		WelfareMailHomeActivity fromAccount = next(a, WelfareMailHomeActivity.class);
		frozenMall(fromAccount);
		// Leaves the mall through the action bar's left view before trying the home tile.
		fromAccount.getActionBar().getCustomView().findViewById(R.id.tv_left).performClick();
		click(home, R.id.benifit_shop);
		WelfareMailHomeActivity fromTile = next(home, WelfareMailHomeActivity.class);
		// The home tile passes the code to the mall as the warningCode extra.
		assertEquals(4601, fromTile.getIntent().getIntExtra("warningCode", 0));
		frozenMall(fromTile);
	}

	void frozenMall(WelfareMailHomeActivity mall) throws Exception {
		ListView shops = (ListView) mall.findViewById(R.id.list_1shop);
		// Waits for the shop list to fill, so the balance is read after the mall's own load.
		waitFor(() -> shops.getAdapter().getCount() > 0);
		assertEquals(text(R.string.error_code_4601), shown(mall, R.id.tv_user_balance));
	}

	static String shadowMessage() {
		// Reads the message of the latest alert dialog through Robolectric's shadow, because
		// AlertDialog exposes no getter for it.
		return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
