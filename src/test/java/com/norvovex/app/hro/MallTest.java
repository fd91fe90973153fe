/*
 * Drives the welfare mall, from the home tile through merchants, product lists, product details
 * and paying for an order, all against the test backend. Results are checked both on screen and in
 * the backend's JSON: the user's balance, orders, account log and merchant visit counts. The
 * private helpers chain in order: mall() logs in and opens the mall, shop() taps a merchant,
 * product() taps a product, confirm() picks attributes and buys, and pay() submits and keys in the
 * password. Each helper waits for its screen to load before returning, so the next step can read
 * views straight away.
 */
package com.norvovex.app.hro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvovex.app.hro.customcontroller.PullLoadMoreLayout;
import com.norvovex.app.hro.entities.ProductListItem;
import com.norvovex.app.hro.welfaremail.home.WelfareMailHomeActivity;
import com.norvovex.app.hro.welfaremail.web.HtmlActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.Backend;

/** The welfare mall: merchants, external shops, the product list, product details and paying an order. */
public class MallTest extends HroTestBase {

	/**
	 * This is the backend's live record for user U1001. Tests change it before logging in and read
	 * the balance, orders and log back from it afterwards.
	 */
	private JSONObject user;

	@Before
	public void payPassword() throws Exception {
		// Gives every test's user the pay password that pay() types when it means the right one.
		user = backend.user("U1001").put("payPassword", "123456");
	}

	/** Logs in and opens 福利商城 from the home tile. */
	private WelfareMailHomeActivity mall() throws Exception {
		MainActivity home = login(0, "310101199001011234", "123456");
		click(home, R.id.benifit_shop);
		WelfareMailHomeActivity mall = next(home, WelfareMailHomeActivity.class);
		// The merchant list has no adapter until its data arrives, so callers must not read it
		// before this wait.
		waitFor(() -> list(mall, R.id.list_1shop).getAdapter() != null);
		return mall;
	}

	private ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Taps the row (or grid cell) whose TextView textId shows text. */
	private void tap(AdapterView<?> list, int textId, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			// Converts the adapter position into a child index. For example, with first visible
			// position 3, item 5 is child 2.
			int shown = i - list.getFirstVisiblePosition();
			// Rows on screen are taken from the list's children. Off-screen rows are built from
			// the adapter so their text can still be matched.
			View row = shown >= 0 && shown < list.getChildCount() ? list.getChildAt(shown) : list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
				// The position is passed as both the position and the row id.
				list.performItemClick(row, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Failing here names the missing text, instead of a later wait timing out with no clue.
		throw new AssertionError("no row " + text);
	}

	private ProductListActivity shop(String name) throws Exception {
		WelfareMailHomeActivity mall = mall();
		tap(list(mall, R.id.list_1shop), R.id.tv_name, name);
		ProductListActivity pl = next(mall, ProductListActivity.class);
		// Waits until at least one product row has loaded.
		waitFor(() -> list(pl, R.id.p_ablelv_pdt_list).getCount() > 0);
		return pl;
	}

	private ProductDetailsActivity product(String shop, String name) throws Exception {
		ProductListActivity pl = shop(shop);
		tap(list(pl, R.id.p_ablelv_pdt_list), R.id.tv_pdt_title, name);
		ProductDetailsActivity pd = next(pl, ProductDetailsActivity.class);
		// Waits until this product's details are actually on screen.
		waitFor(() -> shown(pd, R.id.tv_product_name).equals(name));
		return pd;
	}

	/** Opens the product, picks its colour and taste (if any) and buys it. */
	private ConfirmOrderActivity confirm(String shop, String name, String... choice) throws Exception {
		ProductDetailsActivity pd = product(shop, name);
		// choice[0] is the colour and choice[1] the taste; passing one choice alone would fail on
		// choice[1].
		if (choice.length > 0) {
			tap((GridView) pd.findViewById(R.id.product_color_girdview), R.id.tv_product_color, choice[0]);
			tap((GridView) pd.findViewById(R.id.product_taste_girdview), R.id.tv_product_taste, choice[1]);
		}
		click(pd, R.id.btn_product_buy);
		ConfirmOrderActivity co = next(pd, ConfirmOrderActivity.class);
		// The buyer's name fills in once the order screen has loaded its data.
		waitFor(() -> !shown(co, R.id.Buyer_name).isEmpty());
		return co;
	}

	/** Presses submit and types the pay password on the keypad. */
	private void pay(ConfirmOrderActivity co, String password) throws Exception {
		// Makes the remark field the activity's current focus before submit opens the keypad.
		shadowOf(co).setCurrentFocus(co.findViewById(R.id.massage));
		click(co, R.id.shop_submit_button);
		KeyboardView keys = (KeyboardView) co.findViewById(R.id.keyboard_view);
		assertEquals(View.VISIBLE, keys.getVisibility());
		// KeyboardView's getOnKeyboardActionListener is not public, so reflection reaches the
		// keypad's listener to send it key presses.
		Method m = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		m.setAccessible(true);
		// Each digit goes in as its character code; for example, '1' is sent as 49.
		for (char c : password.toCharArray()) {
			((KeyboardView.OnKeyboardActionListener) m.invoke(keys)).onKey(c, null);
		}
	}

	private String name(ListView list, int i) {
		// Reads the name from the adapter item, so it works for rows that are not on screen.
		return ((ProductListItem) list.getAdapter().getItem(i)).getGoodsName();
	}

	@Test
	public void mallShowsNameBalanceAndTheMerchantsOfItsEntry() throws Exception {
		WelfareMailHomeActivity mall = mall();
		assertEquals("张伟", shown(mall, R.id.tv_wel_tourist_phone_num));
		// The backend balance of 1280.5 is shown with a thousands separator and two decimals.
		assertEquals("1,280.50", shown(mall, R.id.tv_user_balance));
		ListView shops = list(mall, R.id.list_1shop);
		assertEquals(4, shops.getAdapter().getCount()); // 停业商户 is invalid
		View row = shops.getAdapter().getView(0, null, shops);
		assertEquals("福利优选", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("数码家电 生活好物\n福利卡会员专享价", ((TextView) row.findViewById(R.id.tv_description)).getText().toString());

		// The city tile opens the same mall screen with a different set of merchants.
		MainActivity home = start(MainActivity.class);
		click(home, R.id.city_search);
		WelfareMailHomeActivity city = next(home, WelfareMailHomeActivity.class);
		waitFor(() -> list(city, R.id.list_1shop).getAdapter() != null);
		assertEquals(2, list(city, R.id.list_1shop).getAdapter().getCount());
	}

	@Test
	public void externalMerchantsOpenTheirPagesAndTheMarketItsSignInPage() throws Exception {
		WelfareMailHomeActivity mall = mall();
		tap(list(mall, R.id.list_1shop), R.id.tv_name, "悦行旅游");
		// This merchant's page is started at once, so its intent can be read with no wait.
		Intent web = nextIntent(mall);
		assertEquals(HtmlActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.shop.example:8888/merchants/travel.html", web.getStringExtra("URI"));
		// Index 3 of the backend's merchants array is this merchant, and the backend counts its
		// visits.
		JSONObject travel = backend.data.getJSONArray("merchants").getJSONObject(3);
		waitFor(() -> travel.optInt("visits") == 1);

		tap(list(mall, R.id.list_1shop), R.id.tv_name, "网上超市");
		// This intent comes only after a request. Peeking leaves it queued, so nextIntent on the
		// next line can still take it.
		waitFor(() -> shadowOf(mall).peekNextStartedActivity() != null);
		// The sign-in URL ends in query parameters, so only its prefix is compared.
		assertTrue(nextIntent(mall).getStringExtra("URI").startsWith("http://m.shop.example:8888/merchants/market-login.html?"));
		JSONObject market = backend.data.getJSONArray("merchants").getJSONObject(2);
		waitFor(() -> market.optInt("visits") == 1);
	}

	@Test
	public void withoutACardTheMarketSaysSoAndAFailedAccountCallShowsItsCode() throws Exception {
		// Unlinks the card before login, so the balance reads 0.00 and the market refuses to open.
		user.put("related", false);
		WelfareMailHomeActivity mall = mall();
		assertEquals("0.00", shown(mall, R.id.tv_user_balance));
		tap(list(mall, R.id.list_1shop), R.id.tv_name, "网上超市");
		assertEquals(text(R.string.nocard), toast());
		// Runs 500 ms of delayed posts to show that no page opens late.
		pass(500);
		assertNull(nextIntent(mall));

		// The backend rejects this token, so the account call must fail and toast code 401.
		mall.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().putString("accessToken", "expired").commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelfareMailHomeActivity.class).putExtra("position", 1);
		start(WelfareMailHomeActivity.class, intent);
		waitFor(() -> text(R.string.error_code_401).equals(toast()));
	}

	@Test
	public void productListSortsByPriceAndLoadMoreAppendsTheSortedNextPage() throws Exception {
		ProductListActivity pl = shop("福利优选");
		ListView goods = list(pl, R.id.p_ablelv_pdt_list);
		// The first page holds ten goods; the load-more step later brings the count to twelve.
		assertEquals(10, goods.getCount());
		assertEquals("智能手机", name(goods, 0));
		click(pl, R.id.tv_order_by);
		// The first tap re-sorts by price. The wait checks both the top price and the second name,
		// so a half-finished reload cannot pass.
		waitFor(() -> "2,999.00".equals(((ProductListItem) goods.getAdapter().getItem(0)).getNewPrice())
				&& "平板电脑".equals(name(goods, 1)));
		// The second tap on the same header reverses the order.
		click(pl, R.id.tv_order_by);
		waitFor(() -> "保温杯".equals(name(goods, 0)));

		// After loading more, the first ten keep their places and the two new goods follow them in
		// the same order, at positions 10 and 11.
		pullUp(pl);
		waitFor(() -> goods.getCount() == 12);
		assertEquals("保温杯", name(goods, 0));
		assertEquals("平板电脑", name(goods, 10));
		assertEquals("智能手机", name(goods, 11));
	}

	@Test
	public void detailsShowImagesPriceAndAttributesAndBuyNeedsEveryChoice() throws Exception {
		ProductDetailsActivity pd = product("福利食品馆", "坚果礼盒");
		// The price is shown with two decimals.
		assertEquals("168.00", shown(pd, R.id.tv_product_price));
		assertEquals("每日坚果 30袋装", shown(pd, R.id.tv_product_name_detail));
		// The image pager holds one page per product image.
		assertEquals(2, ((android.support.v4.view.ViewPager) pd.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals("颜色", shown(pd, R.id.product_color));
		assertEquals("口味", shown(pd, R.id.product_taste));
		GridView taste = (GridView) pd.findViewById(R.id.product_taste_girdview);
		assertEquals(3, taste.getAdapter().getCount());
		// Buying before any choice names the first unchosen attribute, the colour, in the toast.
		click(pd, R.id.btn_product_buy);
		assertEquals(text(R.string.product_choose) + "颜色", toast());
		tap((GridView) pd.findViewById(R.id.product_color_girdview), R.id.tv_product_color, "金色礼盒");
		tap(taste, R.id.tv_product_taste, "椒盐");
		tap(taste, R.id.tv_product_taste, "椒盐"); // a second tap takes the choice back
		click(pd, R.id.btn_product_buy);
		assertEquals(text(R.string.product_choose) + "口味", toast());
		// Runs delayed posts so that a late start of the order screen would still be caught.
		pass(300);
		assertNull(nextIntent(pd));

		tap(taste, R.id.tv_product_taste, "奶香");
		click(pd, R.id.btn_product_buy);
		ConfirmOrderActivity co = next(pd, ConfirmOrderActivity.class);
		assertEquals("金色礼盒", shown(co, R.id.package_color));
		assertEquals("奶香", shown(co, R.id.teste_type));
	}

	@Test
	public void payingWithTheRightPasswordCreatesTheOrderAndLowersTheBalance() throws Exception {
		// The choices are given as the colour, then the taste.
		ConfirmOrderActivity co = confirm("福利食品馆", "茶叶礼盒", "绿色", "浓香");
		assertEquals("张伟", shown(co, R.id.Buyer_name));
		assertEquals("1,088.00", shown(co, R.id.product_price));
		click(co, R.id.add_product_button);
		// Quantity 2 doubles the 1,088.00 price to ¥2,176.00, and the reduce button brings it back
		// to one.
		assertEquals("¥2,176.00", shown(co, R.id.count_products));
		click(co, R.id.reduce_product_button);
		assertEquals("¥1,088.00", shown(co, R.id.count_products));
		type(co, R.id.massage, "工作日送货");
		pay(co, "123456");
		// The success dialog is recognised by its custom text view, which appears once the order
		// call returns.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_in_dialog) != null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.make_order_success), ((TextView) done.findViewById(R.id.tv_in_dialog)).getText().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the dialog is confirmed, the submit button turns into continue-shopping.
		assertEquals(text(R.string.goon_shoping), shown(co, R.id.shop_submit_button));

		// 1280.50 minus the 1,088.00 order leaves 192.50 in the backend.
		assertEquals(192.5, user.getDouble("balance"), 0.001);
		JSONObject order = user.getJSONArray("orders").getJSONObject(0);
		assertEquals("福利食品馆", order.getString("merchantName"));
		assertEquals("待发货", order.getString("orderStatus"));
		assertEquals(1088.0, order.getDouble("amount"), 0.001);
		assertEquals("上海市浦东新区 世纪大道100号", order.getString("address"));
		assertEquals("茶叶礼盒", order.getJSONArray("goodsList").getJSONObject(0).getString("goodsName"));
		assertEquals("工作日送货", order.getString("remark"));
		JSONObject log = user.getJSONArray("accountLog").getJSONObject(0);
		assertEquals("2", log.getString("type"));
		assertEquals("192.50", log.getString("balance"));
	}

	@Test
	public void aWrongPasswordOrTooSmallABalanceOrdersNothing() throws Exception {
		ConfirmOrderActivity co = confirm("福利优选", "空气净化器");
		// The order count is taken first, so no new order can slip in unnoticed.
		int orders = user.getJSONArray("orders").length();
		pay(co, "111111");
		// A wrong password must give its own toast.
		waitFor(() -> text(R.string.errer_code_4702).equals(toast()));
		pay(co, "123456");
		// The right password then fails on the balance, which is too small for this product.
		waitFor(() -> text(R.string.error_code_535405).equals(toast()));
		assertEquals(1280.5, user.getDouble("balance"), 0.001);
		assertEquals(orders, user.getJSONArray("orders").length());
		JSONArray log = user.optJSONArray("accountLog");
		// The log may be missing or empty; if it holds entries, the newest must not mention this
		// product.
		assertTrue(log == null || log.length() == 0 || !log.getJSONObject(0).getString("memo").contains("空气净化器"));
	}

	/** The screen pauses and resumes (screen off and on) while its account request is still pending; then the request fails. */
	@Test
	public void aPauseWhileTheAccountLoadsOrAFailedAccountCallLeavesNoProgressDialogUp() throws Exception {
		CountDownLatch held = new CountDownLatch(1);
		backend.route("/pay/getPaymentAccount", call -> {
			// The handler blocks on the latch for up to 5 s, so the account request is still
			// pending through the pause and resume.
			held.await(5, TimeUnit.SECONDS);
			return Backend.ok(new JSONObject().put("accountId", "A1").put("related", true).put("balance", 1280.5));
		});
		login(0, "310101199001011234", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelfareMailHomeActivity.class).putExtra("position", 1);
		ActivityController<WelfareMailHomeActivity> c = Robolectric.buildActivity(WelfareMailHomeActivity.class, intent).setup();
		c.pause().resume();
		// Releasing the latch lets the held response reach the resumed screen.
		held.countDown();
		waitFor(() -> "1,280.50".equals(shown(c.get(), R.id.tv_user_balance)) && list(c.get(), R.id.list_1shop).getAdapter() != null);
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// With the backend down, the next pause and resume end in a failed account call, and its
		// progress dialog must still close.
		backend.stop();
		c.pause().resume();
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	/** Pulls the product list up at its end, as a user asks for the next page. */
	private void pullUp(ProductListActivity pl) {
		ListView goods = list(pl, R.id.p_ablelv_pdt_list);
		// Selecting the last row puts the list at its end, where a pull asks for the next page.
		goods.setSelection(goods.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		PullLoadMoreLayout pull = (PullLoadMoreLayout) pl.findViewById(R.id.pull_refresh_view);
		long t = SystemClock.uptimeMillis();
		// The down, move and up events drag from y=400 to y=0 within 100 ms, which is a 400 px
		// pull upward.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 0, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 0, 0));
	}

	@Test
	public void productListSortsBySalesAndAFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
		ProductListActivity pl = shop("福利优选");
		ListView goods = list(pl, R.id.p_ablelv_pdt_list);
		click(pl, R.id.tv_order_by_sales);
		waitFor(() -> "咖啡机".equals(name(goods, 0)) && "行李箱".equals(name(goods, 1)));
		click(pl, R.id.tv_order_by_sales);
		// The second tap on the sales header reverses the order.
		waitFor(() -> "蓝牙耳机".equals(name(goods, 0)) && "保温杯".equals(name(goods, 1)));

		// With the backend stopped, the load-more request fails and the status line shows the load
		// failure.
		backend.stop();
		pullUp(pl);
		waitFor(() -> text(R.string.load_fail).equals(shown(pl, R.id.loadstate_tv)));
		// Lets 1,100 ms of delayed posts run on the looper before the backend comes back.
		pass(1100);
		backend.start();
		pullUp(pl);
		// The count goes from 10 to 12, no more, so the retry fetched the same page that failed,
		// appended in sales order.
		waitFor(() -> goods.getCount() == 12);
		assertEquals("行李箱", name(goods, 10));
		assertEquals("咖啡机", name(goods, 11));
	}

	@Test
	public void aChoiceStaysWhenTheGridsLayOutAgainAndASingleAttributeReachesTheOrder() throws Exception {
		ProductDetailsActivity pd = product("福利食品馆", "坚果礼盒");
		GridView color = (GridView) pd.findViewById(R.id.product_color_girdview);
		GridView taste = (GridView) pd.findViewById(R.id.product_taste_girdview);
		tap(color, R.id.tv_product_color, "金色礼盒");
		tap(taste, R.id.tv_product_taste, "奶香");
		// Redrawing the grids rebuilds their cells, and both chosen values must still reach the
		// order screen.
		color.invalidateViews();
		taste.invalidateViews();
		pass(100);
		click(pd, R.id.btn_product_buy);
		ConfirmOrderActivity co = next(pd, ConfirmOrderActivity.class);
		assertEquals("金色礼盒", shown(co, R.id.package_color));
		assertEquals("奶香", shown(co, R.id.teste_type));

		backend.data.getJSONArray("goods").getJSONObject(13).getJSONArray("attributes").remove(1); // 月饼礼盒: 颜色 only
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
				.putExtra("goodsNo", "F2002").putExtra("shopName", "福利食品馆");
		// Opens the details straight from the goods number, so the colour grid is the only choice
		// left.
		ProductDetailsActivity one = start(ProductDetailsActivity.class, intent);
		waitFor(() -> shown(one, R.id.tv_product_name).equals("月饼礼盒"));
		tap((GridView) one.findViewById(R.id.product_color_girdview), R.id.tv_product_color, "蓝色");
		click(one, R.id.btn_product_buy);
		ConfirmOrderActivity single = next(one, ConfirmOrderActivity.class);
		// With one attribute, its name shows in the order screen's first attribute label.
		assertEquals("颜色", shown(single, R.id.tv_goodsAttributesName1));
		assertEquals("蓝色", shown(single, R.id.package_color));
	}
}
