package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Backend replacement: the welfare mall (mall.json): merchant lists, merchant visits, the "yhd" OAuth
 * URL, goods lists and details, and createOrder, which pays from the account's balance ("payPassword",
 * "balance", owned by Records) and keeps the order ("orders") and an expense row ("accountLog").
 */
class Mall {

	static final String SHOP = "m.shop.example";

	static void register(final Backend b) {
		final int[] nextOrder = { 1 };
		// type 1 福利商城, 5 市政生活服务, 8 更多惊喜
		b.route("/appUser/getMerchantList/", call -> {
			JSONArray result = new JSONArray();
			for (JSONObject m : list(b, "merchants")) {
				if (("," + m.getString("lists") + ",").contains("," + call.rest + ",")) {
					result.put(new JSONObject().put("merchantId", m.getString("merchantId")).put("merchantName", m.getString("merchantName"))
							.put("merchantMemo", m.getString("merchantMemo")).put("merchantLink", m.getString("merchantLink"))
							.put("merchantIcon", Backend.url(SHOP, "app/merchant-icon/" + m.getString("merchantIcon")))
							.put("isKaiyiMerchant", m.getBoolean("isKaiyiMerchant")).put("isInvalid", m.getBoolean("isInvalid")));
				}
			}
			return Backend.ok(result);
		});
		b.route("/appUser/visitMerchant", call -> {
			JSONObject m = merchant(b, call.str("merchantShortName"));
			m.put("visits", m.optInt("visits") + 1);
			return Backend.ok();
		});
		b.route("/appUser/getYHDOAuthUrl", call -> {
			call.user();
			return Backend.ok().put("oauthUrl", Backend.url(SHOP, "merchants/market-login.html") + "?accountId=" + call.str("accountId")
					+ "&callbackUrl=" + java.net.URLEncoder.encode(call.str("callbackUrl"), "UTF-8"));
		});
		b.route("goods/list", call -> {
			final String shop = call.str("shopName");
			List<JSONObject> goods = new ArrayList<JSONObject>();
			for (JSONObject g : list(b, "goods")) {
				if (shop.equals(g.getString("shop"))) {
					goods.add(g);
				}
			}
			if ("price".equals(call.str("sortBy")) || "sales".equals(call.str("sortBy"))) {
				final int sign = "desc".equals(call.str("sortType")) ? -1 : 1;
				final String key = "price".equals(call.str("sortBy")) ? "goodsPrice" : "sales";
				Collections.sort(goods, (x, y) -> sign * Double.compare(x.optDouble(key), y.optDouble(key)));
			}
			JSONArray rows = new JSONArray();
			for (JSONObject g : goods) {
				rows.put(new JSONObject().put("goodsNo", g.getString("goodsNo")).put("goodsName", g.getString("goodsName"))
						.put("goodsPrice", g.get("goodsPrice")).put("marketPrice", g.get("marketPrice")).put("isNew", g.getString("isNew"))
						.put("isHot", g.getString("isHot")).put("goodsImg", image(g, 0)));
			}
			String name = goods.isEmpty() ? "" : merchant(b, shop).getString("merchantName");
			return Backend.page(rows, call.body.optInt("pageNum", 1)).put("shopName", name);
		});
		b.route("goods/detail/", call -> {
			JSONObject g = goods(b, call.rest);
			JSONArray images = new JSONArray();
			for (int i = 0; i < g.getJSONArray("images").length(); i++) {
				images.put(image(g, i));
			}
			String remark = g.getString("remarkUrl");
			return Backend.ok(new JSONObject().put("goodsNo", g.getString("goodsNo")).put("goodsName", g.getString("goodsName"))
					.put("goodsRemark", g.getString("goodsRemark")).put("goodsPrice", g.get("goodsPrice")).put("marketPrice", g.get("marketPrice"))
					.put("remarkUrl", remark.isEmpty() ? "" : Backend.url(SHOP, remark)).put("goodsImages", images)
					.put("goodsAttributes", g.getJSONArray("attributes"))).put("shopConcact", merchant(b, g.getString("shop")).getString("tel"));
		});
		// 4811 商品已下架, 404 地址不存在, 5352 支付账户未开通, 4701 支付密码未设置, 4702 支付密码错误, 535405 余额不足
		b.route("/order/createOrder", call -> {
			JSONObject u = call.user(), g = goods(b, call.str("goodsNo")), m = merchant(b, g.getString("shop")), address = null;
			JSONArray addresses = u.optJSONArray("addresses");
			for (int i = 0; addresses != null && i < addresses.length(); i++) {
				if (addresses.getJSONObject(i).getString("userAddressId").equals(call.str("userAddressId"))) {
					address = addresses.getJSONObject(i);
				}
			}
			if (address == null) {
				throw new Backend.Fail(404);
			}
			if (!u.optBoolean("related")) {
				throw new Backend.Fail(5352);
			}
			if (u.optString("payPassword").isEmpty()) {
				throw new Backend.Fail(4701);
			}
			if (!u.optString("payPassword").equals(call.str("payPassword"))) {
				throw new Backend.Fail(4702);
			}
			int count = Integer.parseInt(call.str("goodsNum"));
			BigDecimal price = new BigDecimal(g.getString("goodsPrice")).setScale(2, RoundingMode.HALF_UP);
			BigDecimal amount = price.multiply(new BigDecimal(count));
			BigDecimal balance = new BigDecimal(String.valueOf(u.optDouble("balance", 0))).subtract(amount).setScale(2, RoundingMode.HALF_UP);
			if (balance.signum() < 0) {
				throw new Backend.Fail(535405);
			}
			u.put("balance", balance.doubleValue());
			String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String code = "KY" + now + String.format("%02d", nextOrder[0]++ % 100);
			JSONObject order = new JSONObject().put("orderCode", code).put("merchantName", m.getString("merchantName"))
					.put("merchantIcon", m.getString("merchantIcon")).put("orderStatus", "待发货").put("amount", amount.doubleValue())
					.put("orderTime", now).put("shopName", m.getString("merchantName"))
					.put("address", address.getString("region") + " " + address.getString("detailedAddress"))
					.put("contacts", address.getString("consignee")).put("tel", address.getString("contactNumber")).put("packageCount", "1")
					.put("payType", "福利卡支付").put("sentType", "快递配送").put("productAmount", amount.doubleValue())
					.put("goodsList", new JSONArray().put(new JSONObject().put("goodsImage", image(g, 0)).put("goodsName", g.getString("goodsName"))
							.put("goodsCount", String.valueOf(count)).put("goodsPrice", price.doubleValue())))
					.put("goodsAttributes", call.body.optJSONArray("goodsAttributes")).put("remark", call.str("remark")).put("expressNo", "");
			first(u, "orders", order);
			first(u, "accountLog", new JSONObject().put("transDate", now).put("amount", amount.toPlainString()).put("balance", balance.toPlainString())
					.put("type", "2").put("memo", "购买 " + g.getString("goodsName")));
			return Backend.ok().put("orderId", code);
		});
	}

	static List<JSONObject> list(Backend b, String key) throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>();
		JSONArray rows = b.data.getJSONArray(key);
		for (int i = 0; i < rows.length(); i++) {
			all.add(rows.getJSONObject(i));
		}
		return all;
	}

	static JSONObject merchant(Backend b, String id) throws Exception {
		for (JSONObject m : list(b, "merchants")) {
			if (m.getString("merchantId").equals(id)) {
				return m;
			}
		}
		throw new Backend.Fail(404);
	}

	static JSONObject goods(Backend b, String goodsNo) throws Exception {
		for (JSONObject g : list(b, "goods")) {
			if (g.getString("goodsNo").equals(goodsNo)) {
				return g;
			}
		}
		throw new Backend.Fail(4811);
	}

	static String image(JSONObject g, int i) throws Exception {
		return Backend.url(SHOP, "images/goods/" + g.getJSONArray("images").getString(i) + ".png");
	}

	/** Puts row first in the account's array under key (newest first). */
	static void first(JSONObject u, String key, JSONObject row) throws Exception {
		JSONArray old = u.optJSONArray(key), rows = new JSONArray().put(row);
		for (int i = 0; old != null && i < old.length(); i++) {
			rows.put(old.get(i));
		}
		u.put(key, rows);
	}
}
