/*
 * Drives the shopping list of My account against the backend replacement through the base class's
 * login, click, wait and intent helpers. shoppingList opens the screen and stores the activity and
 * its ListView in two fields that every other helper reads, so each test must call it first. The
 * SegmentView switches between the account log (child 0) and merchant orders (child 1). Drag
 * gestures on the pull layout stand in for the user: a drag up at the bottom of the list loads the
 * next page, and a drag down at the top reloads the first page.
 */
package com.norvovex.app.hro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvovex.app.hro.welfaremail.shoppinglist.ShoppingDetailActivity;
import com.norvovex.app.hro.welfaremail.web.HtmlActivity;
import com.norvovex.app.hro.welfaremail.shoppinglist.ShoppingListActivity;
import com.norvovex.app.utils.SegmentView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account log and merchant orders (My account → shopping list), paging, express and order detail. */
public class ShoppingListTest extends HroTestBase {

	/**
	 * Set only by shoppingList; row, rows, orders and pull all read list or lv, so calling them
	 * earlier throws a NullPointerException.
	 */
	private ShoppingListActivity list;
	private ListView lv;

	/** Logs in, opens My account and its shopping-list button, and waits for count rows. */
	private void shoppingList(int count) throws Exception {
		MainActivity home = login(0, "310101199001011234", "123456");
		click(home, R.id.tab_salary);
		MyAccountActivity account = next(home, MyAccountActivity.class);
		// Waiting for the balance text shows that the account data has arrived before the list is
		// opened; the same figure comes back as the balance of the newest log row.
		waitFor(() -> "1,280.50".equals(shown(account, R.id.tv_user_account)));
		click(account, R.id.tv_rec_right);
		list = next(account, ShoppingListActivity.class);
		lv = (ListView) list.findViewById(R.id.content_view);
		rows(count);
	}

	private void rows(int count) throws Exception {
		// Both conditions are needed: the adapter can hold count items before the ListView has
		// laid out any child, and row() reads children.
		waitFor(() -> lv.getAdapter().getCount() == count && lv.getChildCount() > 0);
	}

	private void orders(int count) throws Exception {
		((SegmentView) list.findViewById(R.id.sv_select)).getChildAt(1).performClick();
		rows(count);
	}

	/** The row view of a position, scrolled into view. */
	private View row(int position) {
		lv.setSelection(position);
		// Idling the main looper runs the layout that setSelection posts; without it the children
		// still show the old scroll position.
		shadowOf(Looper.getMainLooper()).idle();
		// The ListView holds child views only for the rows on screen, so the position is made
		// relative to the first visible one: position 12 with row 5 first on screen gives child 7.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A finger drag on the pull layout from y to y. */
	private void pull(float from, float to) throws Exception {
		View prl = list.findViewById(R.id.refresh_view);
		// All three events share the down time t, so the layout reads them as one gesture; x stays
		// at 100, and y moves from `from` to `to`.
		long t = SystemClock.uptimeMillis();
		prl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		prl.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, to, 0));
		prl.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, to, 0));
		// The idle lets the pull layout run its posted work after the release, such as starting
		// the load.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pullUp() throws Exception {
		// The pull-up only loads more when the list is scrolled to its bottom, so the last row is
		// brought into view first.
		row(lv.getCount() - 1);
		pull(400, 50);
	}

	private Intent started(Activity from) throws Exception {
		// A one-slot array holds the intent because the lambda cannot assign a local variable.
		final Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = nextIntent(from)) != null);
		return found[0];
	}

	private int drawable(Drawable d) {
		// Tests compare drawables by the resource id they were inflated from, such as
		// R.drawable.order_start.
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void accountLogShowsSignedRowsAndPullsTheNextPageUntilTheEndAndRefreshes() throws Exception {
		// The first page has 10 log rows and the next page adds 3 (13). A second pull-up after the
		// end adds nothing, and a pull-down from the top goes back to the first page alone.
		shoppingList(10);
		View income = row(0);
		assertEquals("2024/06/28", text(income, R.id.tv_order_time));
		assertEquals("+200.00", text(income, R.id.tv_pay));
		assertEquals(list.getResources().getColor(R.color.red), ((TextView) income.findViewById(R.id.tv_pay)).getCurrentTextColor());
		assertEquals("礼品卡兑换", text(income, R.id.tv_type));
		assertEquals("1,280.50", text(income, R.id.tv_balance));
		TextView expense = (TextView) row(1).findViewById(R.id.tv_pay);
		assertEquals("-59.00", expense.getText().toString());
		// Incoming amounts are signed with "+" and shown in red; outgoing ones are signed with "-"
		// and shown in dark green.
		assertEquals(list.getResources().getColor(R.color.darkgreen), expense.getCurrentTextColor());
		pullUp();
		rows(13);
		// The wait lets the pull layout finish its delayed return to rest, so that the next
		// gesture starts from its idle state.
		pass(1200);
		pullUp();
		pass(1200);
		assertEquals(13, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.refresh_view).getVisibility());
		row(0);
		// A drag downwards from the top is a refresh; the adapter drops the second page and holds
		// the 10 first-page rows again.
		pull(50, 400);
		rows(10);
	}

	@Test
	public void merchantOrdersShowTheirStateAndOpenTheUrlOrTheCourierPage() throws Exception {
		shoppingList(10);
		orders(10);
		View first = row(0);
		assertEquals("开逸福利商城", text(first, R.id.tv_shop_name));
		assertEquals(text(R.string.order_start), text(first, R.id.tv_status));
		assertEquals("59.00", text(first, R.id.tv_order_ammount));
		assertEquals("2024/06/28 09:30:00", text(first, R.id.tv_order_time));
		assertEquals("KY20241200", text(first, R.id.tv_order_id));
		View onTheWay = row(1);
		assertEquals(text(R.string.order_ontheway), text(onTheWay, R.id.tv_status));
		// The express button opens a browser view intent with the order's parcel number as the nu
		// parameter of the courier page.
		onTheWay.findViewById(R.id.tv_express).performClick();
		Intent courier = started(list);
		assertEquals(Intent.ACTION_VIEW, courier.getAction());
		assertEquals("http://m.kuaidi100.com/result.jsp?nu=YT8800001001", courier.getDataString());
		View withUrl = row(4);
		// This order has no express button; tapping its row opens HtmlActivity with the order's
		// page address in the "URI" extra.
		assertEquals(View.GONE, withUrl.findViewById(R.id.tv_express).getVisibility());
		lv.performItemClick(withUrl, 4, 4);
		Intent page = started(list);
		assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://m.shop.example:8888/app/merchant-icon/order_yhd.png", page.getStringExtra("URI"));
		pullUp();
		// The orders segment pages too: 10 rows plus 2 from its second page.
		rows(12);
	}

	@Test
	public void expressOfAnOrderWithoutParcelNumberSaysSo() throws Exception {
		shoppingList(10);
		orders(10);
		row(5).findViewById(R.id.tv_express).performClick();
		// An order without a parcel number gives a toast and starts no activity.
		waitFor(() -> text(R.string.noexpress).equals(toast()));
		assertEquals(null, nextIntent(list));
		backend.stop();
		row(5).findViewById(R.id.tv_express).performClick();
		// With the backend stopped, the click still sends a request; the test only needs its
		// progress dialog to close again.
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void orderDetailShowsTheOrderAndItsCourierPage() throws Exception {
		shoppingList(10);
		orders(10);
		lv.performItemClick(row(1), 1, 1);
		ShoppingDetailActivity detail = next(list, ShoppingDetailActivity.class);
		waitFor(() -> "KY20241199".equals(shown(detail, R.id.tvOrderNo)));
		TextView state = (TextView) detail.findViewById(R.id.tv_order_status);
		assertEquals(text(R.string.order_ontheway), state.getText().toString());
		// Index 2 of getCompoundDrawables is the right-hand drawable (the order is left, top,
		// right, bottom).
		assertEquals(R.drawable.order_ontheway, drawable(state.getCompoundDrawables()[2]));
		assertEquals("一号店", shown(detail, R.id.tvShopName));
		assertEquals("2024/06/26 10:30:00", shown(detail, R.id.tvOrderDatetime));
		assertEquals("上海市浦东新区 世纪大道100号", shown(detail, R.id.tvOrderAddress));
		assertEquals("张伟", shown(detail, R.id.tvOrderConsignee));
		assertEquals("13800138000", shown(detail, R.id.tvOrderTel));
		assertEquals("¥398.00", shown(detail, R.id.tvOrderTotal));
		// The goods rows are added as children of ll_list; child 0 is the first goods line.
		View goods = ((android.view.ViewGroup) detail.findViewById(R.id.ll_list)).getChildAt(0);
		assertEquals("蓝牙耳机", text(goods, R.id.tv_goodes_name));
		assertEquals("×2", text(goods, R.id.tv_goodes_num));
		assertEquals("¥199.00", text(goods, R.id.tv_goods_price));
		click(detail, R.id.tv_right_2);
		assertEquals("http://m.kuaidi100.com/result.jsp?nu=YT8800001001", started(detail).getDataString());
	}

	@Test
	public void aNewOrderShowsTheStartIconAndNoCourierAndACompletedOneItsOwn() throws Exception {
		shoppingList(10);
		orders(10);
		lv.performItemClick(row(0), 0, 0);
		ShoppingDetailActivity detail = next(list, ShoppingDetailActivity.class);
		TextView state = (TextView) detail.findViewById(R.id.tv_order_status);
		// The detail loads asynchronously, and the status icon is set only once the reply arrives.
		waitFor(() -> state.getCompoundDrawables()[2] != null);
		assertEquals(R.drawable.order_start, drawable(state.getCompoundDrawables()[2]));
		click(detail, R.id.tv_right_2);
		waitFor(() -> text(R.string.noexpress).equals(toast()));
		// The back key closes the detail, so the list's rows can be clicked again.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		lv.performItemClick(row(2), 2, 2);
		ShoppingDetailActivity done = next(list, ShoppingDetailActivity.class);
		TextView doneState = (TextView) done.findViewById(R.id.tv_order_status);
		waitFor(() -> doneState.getCompoundDrawables()[2] != null);
		assertEquals(text(R.string.order_completed), doneState.getText().toString());
		assertEquals(R.drawable.order_completed, drawable(doneState.getCompoundDrawables()[2]));
	}

	@Test
	public void aFailedRefreshKeepsTheRowsAndTheNextPageStillComes() throws Exception {
		shoppingList(10);
		backend.stop();
		row(0);
		pull(50, 400);
		TextView state = (TextView) list.findViewById(R.id.state_tv);
		// A failed refresh still ends with the state text showing refresh_succeed, and the 10 rows
		// loaded earlier stay in the adapter.
		waitFor(() -> text(R.string.refresh_succeed).equals(state.getText().toString()));
		lv.requestLayout();
		pass(1200);
		assertEquals(10, lv.getAdapter().getCount());
		backend.start();
		// Once the backend runs again, paging works from the kept rows: 10 plus 3.
		pullUp();
		rows(13);
	}

	@Test
	public void aSegmentWithoutRecordsKeepsTheSwitchToGoBack() throws Exception {
		// Emptying U1001's orders before login makes the orders segment show tv_nodata. The test
		// checks that the switch stays visible so the log segment can still be reached.
		backend.user("U1001").put("orders", new JSONArray());
		shoppingList(10);
		((SegmentView) list.findViewById(R.id.sv_select)).getChildAt(1).performClick();
		waitFor(() -> list.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, list.findViewById(R.id.sv_select).getVisibility());
		((SegmentView) list.findViewById(R.id.sv_select)).getChildAt(0).performClick();
		rows(10);
		assertEquals(View.GONE, list.findViewById(R.id.tv_nodata).getVisibility());
	}
}
