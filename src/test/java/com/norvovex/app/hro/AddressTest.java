/*
 * Robolectric tests that drive the order, address list and address form screens against a stub
 * backend, following each screen's hand-off: the order screen opens the list, the list opens the
 * new or edit form, and finishing a screen returns to the one below, whose return to the front is
 * simulated. Assertions read on-screen text, the tick image on each list row, toasts and the
 * backend's stored address array. The user starts with two addresses, the first of them the
 * default, except where a test clears them.
 */
package com.norvovex.app.hro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.Backend;

/** Choosing, adding (with the contact picker), editing and deleting delivery addresses from the order screen. */
public class AddressTest extends HroTestBase {

	/** The host's contacts: contact 7 赵敏 with two numbers. */
	public static class Contacts extends HostProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Phone lookups are told apart by path; number rows exist only for contact id 7, with
			// the landline before the mobile, so asserting that the mobile is shown checks which
			// row the form chooses.
			if (uri.getPath().startsWith("/data/phones")) {
				MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				if ("7".equals(args[0])) {
					phones.addRow(new Object[] { "021-55550000" });
					phones.addRow(new Object[] { "13611136111" });
				}
				return phones;
			}
			// Any other query is answered as the contact lookup, echoing the id from the URI's
			// last segment with a display name.
			MatrixCursor contact = new MatrixCursor(new String[] { "_id", "display_name" });
			contact.addRow(new Object[] { uri.getLastPathSegment(), "赵敏" });
			return contact;
		}
	}

	/**
	 * Controller and activity of the order screen, kept so tests can bring it back after screens
	 * above it finish.
	 */
	private ActivityController<ConfirmOrderActivity> order;
	private ConfirmOrderActivity o;

	/** Logs in and opens the confirm-order screen with the extras the product screen gives it. */
	private void confirmOrder() throws Exception {
		login(0, "310101199001011234", "123456");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("goodsNo", "G1001")
				.putExtra("goodsName", "保温杯").putExtra("goodsPrice", "59.00").putExtra("shopName", "开逸福利商城");
		order = Robolectric.buildActivity(ConfirmOrderActivity.class, i).setup();
		o = order.get();
	}

	/**
	 * Waits until the given activity has started an intent, checks that it targets the expected
	 * class, and builds that activity from the same intent so its extras arrive as in the app.
	 */
	private <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) throws Exception {
		final Intent[] found = new Intent[1];
		// A one-element array lets the lambda keep the intent it polled.
		waitFor(() -> (found[0] = nextIntent(from)) != null);
		assertEquals(type.getName(), found[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, found[0]).setup();
	}

	/** The host brings the screen below back to the front. */
	private void resume(ActivityController<?> c) {
		// Pausing then resuming mimics returning to the screen, and idling the main looper runs
		// work posted by that resume.
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the address list from the order screen's address area and returns its controller.
	 */
	private ActivityController<AddressListActivity> addressList() throws Exception {
		click(o, R.id.personal_infor);
		return open(o, AddressListActivity.class);
	}

	private ListView rows(Activity list, int count) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.lv_shipping_address);
		// Waits on both adapter count and child count, since rows are laid out only after the data
		// arrives and reading children earlier would find none.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count && lv.getChildCount() == count);
		return lv;
	}

	private boolean ticked(ListView lv, int row) {
		ImageView tick = (ImageView) lv.getChildAt(row).findViewById(R.id.iv_address_choosed);
		// A row counts as ticked only when its image was created from the tick drawable; a missing
		// drawable counts as not ticked.
		return tick.getDrawable() != null && shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.tick;
	}

	private String row(ListView lv, int row, int id) {
		return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
	}

	/**
	 * Taps the edit icon on a row and returns the form that opens.
	 */
	private Activity edit(Activity list, ListView lv, int row) throws Exception {
		lv.getChildAt(row).findViewById(R.id.iv_address_edit).performClick();
		return open(list, ProductAddressEdit.class).get();
	}

	private void submit(Activity form, int toast) throws Exception {
		click(form, R.id.btn_submit);
		// The success toast and the form finishing together mark a completed save.
		waitFor(() -> text(toast).equals(toast()) && form.isFinishing());
	}

	private void back(Activity a) {
		// Calls onKeyDown directly, so the activity's own back-key handling runs.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The order shows the default address first; choosing the second row finishes the list, and
	 * the order then shows that row's name, address and phone.
	 */
	@Test
	public void orderShowsTheDefaultAndThenThePickedAddress() throws Exception {
		confirmOrder();
		waitFor(() -> "张伟".equals(shown(o, R.id.Buyer_name)));
		assertEquals("上海市浦东新区 世纪大道100号", shown(o, R.id.Buyer_address));
		AddressListActivity list = addressList().get();
		ListView lv = rows(list, 2);
		assertTrue(ticked(lv, 0));
		assertFalse(ticked(lv, 1));
		// The list joins region and detail without a space, while the order screen puts one
		// between them.
		assertEquals("上海市徐汇区漕溪北路8号", row(lv, 1, R.id.tv_address_detail_address));
		// Position and id 1 select the second row.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertTrue(list.isFinishing());
		resume(order);
		assertEquals("王芳", shown(o, R.id.Buyer_name));
		assertEquals("上海市徐汇区 漕溪北路8号", shown(o, R.id.Buyer_address));
		assertEquals("13700137000", shown(o, R.id.Buyer_tel));
	}

	/**
	 * A contact picked through ACTION_PICK fills name and phone; the new address, saved with its
	 * default toggle on, becomes the ticked row and the order screen follows it.
	 */
	@Test
	public void addTakesNameAndPhoneFromAContactAndBecomesTheDefaultWhenToggled() throws Exception {
		confirmOrder();
		ActivityController<AddressListActivity> list = addressList();
		rows(list.get(), 2);
		click(list.get(), R.id.btn_new_address);
		ProductAddressNew add = open(list.get(), ProductAddressNew.class).get();
		// Registered before the click so the form's queries after the pick reach this provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		click(add, R.id.Contacts);
		Intent pick = nextIntent(add);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns RESULT_OK with the URI of contact 7 to the form as the picker's answer.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("赵敏", shown(add, R.id.product_Receiver));
		assertEquals("13611136111", shown(add, R.id.product_phone));
		type(add, R.id.product_address, "上海市静安区");
		// Typed with an inner space; the order screen assertion below expects the detail without
		// it.
		type(add, R.id.product_address_details, "南京西路 1号");
		click(add, R.id.tbtn_default);
		submit(add, R.string.add_success);
		resume(list);
		ListView lv = rows(list.get(), 3);
		// Three rows now, the new last one ticked and the old default no longer.
		assertTrue(ticked(lv, 2));
		assertFalse(ticked(lv, 0));
		// Leaving the list with the back key, not by choosing a row, still leaves the order
		// showing the new default.
		back(list.get());
		resume(order);
		waitFor(() -> "赵敏".equals(shown(o, R.id.Buyer_name)));
		assertEquals("上海市静安区 南京西路1号", shown(o, R.id.Buyer_address));
	}

	/**
	 * Editing the second address and turning on its default moves the tick to it; deleting the
	 * first through the form's confirm dialog leaves one row, and the order screen then shows the
	 * edited address.
	 */
	@Test
	public void editAndDeleteShowInTheListAndTheOrderFollowsTheDefault() throws Exception {
		confirmOrder();
		ActivityController<AddressListActivity> list = addressList();
		Activity edit = edit(list.get(), rows(list.get(), 2), 1);
		assertEquals("王芳", shown(edit, R.id.product_Receiver));
		// The default toggle is enabled on an address that is not the default.
		assertTrue(edit.findViewById(R.id.tbtn_default).isEnabled());
		type(edit, R.id.product_address_details, "漕溪北路9号");
		click(edit, R.id.tbtn_default);
		submit(edit, R.string.modify_success);
		resume(list);
		ListView lv = rows(list.get(), 2);
		// Polls until the edited row is ticked after the reload.
		waitFor(() -> ticked(lv, 1));
		assertEquals("上海市徐汇区漕溪北路9号", row(lv, 1, R.id.tv_address_detail_address));
		assertFalse(ticked(lv, 0));
		Activity first = edit(list.get(), lv, 0);
		// This action asks for confirmation in an AlertDialog before deleting.
		click(first, R.id.tv_right_2);
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click handling and the delete request run before the wait for
		// the toast.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> text(R.string.delete_success).equals(toast()) && first.isFinishing());
		resume(list);
		assertEquals("王芳", row(rows(list.get(), 1), 0, R.id.tv_address_name));
		back(list.get());
		resume(order);
		waitFor(() -> "上海市徐汇区 漕溪北路9号".equals(shown(o, R.id.Buyer_address)));
	}

	@Test
	public void deletingTheDefaultPassesItToAnotherAndALockedDefaultStaysOn() throws Exception {
		confirmOrder();
		ActivityController<AddressListActivity> list = addressList();
		Activity edit = edit(list.get(), rows(list.get(), 2), 0);
		assertFalse(edit.findViewById(R.id.tbtn_default).isEnabled());
		click(edit, R.id.tv_right_2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(edit::isFinishing);
		resume(list);
		assertTrue(ticked(rows(list.get(), 1), 0));
		// Reads the backend's own record rather than the screen to check the remaining address's
		// flag.
		JSONArray left = backend.user("U1001").getJSONArray("addresses");
		assertEquals("1", left.getJSONObject(0).getString("isDefault"));
	}

	@Test
	public void aPickedAddressShowsWhenTheUserHadNoneAndTheFirstAddedIsTheDefault() throws Exception {
		// Cleared before login, so the order screen loads no address.
		backend.user("U1001").put("addresses", new JSONArray());
		confirmOrder();
		waitFor(() -> o.findViewById(R.id.tv_create_addr).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, o.findViewById(R.id.ll_addr_Info_left).getVisibility());
		ActivityController<AddressListActivity> list = addressList();
		waitFor(() -> list.get().findViewById(R.id.iv_has_no_addr).getVisibility() == View.VISIBLE);
		click(list.get(), R.id.btn_new_address);
		ProductAddressNew add = open(list.get(), ProductAddressNew.class).get();
		type(add, R.id.product_Receiver, "李雷");
		type(add, R.id.product_phone, "13512345678");
		type(add, R.id.product_address, "北京市海淀区");
		click(add, R.id.btn_submit);
		// The format toast shows at once and the form stays open.
		assertEquals(text(R.string.format_detailedAddress), toast());
		assertFalse(add.isFinishing());
		type(add, R.id.product_address_details, "中关村大街1号");
		submit(add, R.string.add_success);
		resume(list);
		ListView lv = rows(list.get(), 1);
		assertTrue(ticked(lv, 0));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		resume(order);
		assertEquals(View.VISIBLE, o.findViewById(R.id.ll_addr_Info_left).getVisibility());
		assertEquals(View.GONE, o.findViewById(R.id.tv_create_addr).getVisibility());
		assertEquals("李雷", shown(o, R.id.Buyer_name));
	}

	/** Back on the list, whose reload fails: the rows still shown still choose the address. */
	@Test
	public void aShownRowStillChoosesWhenTheReloadFails() throws Exception {
		confirmOrder();
		ActivityController<AddressListActivity> list = addressList();
		ListView lv = rows(list.get(), 2);
		// From here the list endpoint answers with HTTP 500, so the reload on resume fails.
		backend.route("/appUser/getAddressList", call -> Backend.fail(500));
		resume(list);
		// Gives the failed reload time to complete before the tap.
		pass(500);
		// The row is still there from the first load, and choosing it still finishes the list.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertTrue(list.get().isFinishing());
		resume(order);
		assertEquals("王芳", shown(o, R.id.Buyer_name));
	}
}
