package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Backend replacement: delivery addresses (exactly one default while any exist), the merchant
 * order list, order detail, express numbers and the account log. State lives on the account under
 * "addresses", "orders" and "accountLog"; seeds come from orders.json "orderData" by user id.
 */
class Orders {

	/** The fields of an order that /order/getOrderList answers. */
	static final String[] LIST_FIELDS = { "orderCode", "merchantName", "merchantIcon", "orderStatus", "amount", "orderTime", "url" };

	static void register(final Backend b) throws Exception {
		final int[] nextId = { 100 };
		JSONObject seeds = b.data.getJSONObject("orderData");
		for (Iterator<String> it = seeds.keys(); it.hasNext();) {
			String id = it.next();
			JSONObject user = b.user(id), seed = seeds.getJSONObject(id);
			for (Iterator<String> keys = seed.keys(); keys.hasNext();) {
				String key = keys.next();
				JSONArray rows = seed.getJSONArray(key), own = list(user, key);
				for (int i = 0; i < rows.length(); i++) {
					own.put(rows.get(i));
				}
			}
		}

		b.route("/appUser/getAddressList", call -> Backend.ok(list(call.user(), "addresses")));
		b.route("/appUser/getDefaultAddress", call -> {
			JSONArray all = list(call.user(), "addresses");
			for (int i = 0; i < all.length(); i++) {
				JSONObject a = all.getJSONObject(i);
				if ("1".equals(a.getString("isDefault"))) {
					JSONObject reply = Backend.ok().put("hasData", true);
					for (String k : new String[] { "userAddressId", "consignee", "region", "detailedAddress", "contactNumber" }) {
						reply.put(k, a.getString(k));
					}
					return reply;
				}
			}
			return Backend.ok().put("hasData", false);
		});
		b.route("/appUser/addAddress", call -> {
			JSONObject a = new JSONObject().put("userAddressId", "A" + nextId[0]++);
			JSONArray all = list(call.user(), "addresses");
			all.put(fill(a, call));
			keepOneDefault(all, a);
			return Backend.ok();
		});
		b.route("/appUser/modifyAddress", call -> {
			JSONArray all = list(call.user(), "addresses");
			JSONObject a = all.getJSONObject(address(all, call.str("userAddressId")));
			keepOneDefault(all, fill(a, call));
			return Backend.ok();
		});
		b.route("/appUser/deleteAddress", call -> {
			JSONArray all = list(call.user(), "addresses");
			all.remove(address(all, call.str("userAddressId")));
			keepOneDefault(all, null);
			return Backend.ok();
		});

		b.route("/order/getAccountLog", call -> Backend.page(list(call.user(), "accountLog"), call.body.optInt("pageNum", 1)));
		b.route("/order/getOrderList", call -> {
			JSONArray all = list(call.user(), "orders"), rows = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject o = all.getJSONObject(i), row = new JSONObject();
				for (String k : LIST_FIELDS) {
					row.putOpt(k, o.opt(k));
				}
				rows.put(row);
			}
			return Backend.page(rows, call.body.optInt("pageNum", 1));
		});
		b.route("/order/orderDetail", call -> {
			JSONObject o = order(list(call.user(), "orders"), call.str("orderId"));
			JSONObject r = new JSONObject().put("orderId", o.getString("orderCode")).put("orderDate", o.getString("orderTime"));
			for (String k : new String[] { "orderStatus", "shopName", "address", "contacts", "tel", "packageCount", "payType", "sentType", "productAmount", "goodsList" }) {
				r.put(k, o.get(k));
			}
			return Backend.ok(r);
		});
		// 无 accessToken：在所有账户的订单里找
		b.route("/order/getExpressData/", call -> {
			synchronized (b.users) {
				for (JSONObject u : b.users) {
					JSONArray all = list(u, "orders");
					for (int i = 0; i < all.length(); i++) {
						if (call.rest.equals(all.getJSONObject(i).getString("orderCode"))) {
							return Backend.ok().put("expressNo", all.getJSONObject(i).optString("expressNo", ""));
						}
					}
				}
			}
			throw new Backend.Fail(4813);
		});
	}

	/** The account's array under key, made empty when the account has none yet. */
	static JSONArray list(JSONObject user, String key) throws Exception {
		if (!user.has(key)) {
			user.put(key, new JSONArray());
		}
		return user.getJSONArray(key);
	}

	static JSONObject fill(JSONObject a, Backend.Call call) throws Exception {
		for (String k : new String[] { "consignee", "contactNumber", "region", "detailedAddress" }) {
			a.put(k, call.str(k));
		}
		return a.put("isDefault", "1".equals(call.str("isDefault")) ? "1" : "0");
	}

	/** Makes a the only default when it asks to be; otherwise keeps or picks the first as default. */
	static void keepOneDefault(JSONArray all, JSONObject a) throws Exception {
		int first = -1;
		for (int i = 0; i < all.length(); i++) {
			JSONObject x = all.getJSONObject(i);
			if (a != null && "1".equals(a.getString("isDefault")) && x != a) {
				x.put("isDefault", "0");
			}
			if (first < 0 && "1".equals(x.getString("isDefault"))) {
				first = i;
			}
		}
		if (first < 0 && all.length() > 0) {
			all.getJSONObject(0).put("isDefault", "1");
		}
	}

	static int address(JSONArray all, String id) throws Exception {
		for (int i = 0; i < all.length(); i++) {
			if (id.equals(all.getJSONObject(i).getString("userAddressId"))) {
				return i;
			}
		}
		throw new Backend.Fail(404);
	}

	static JSONObject order(JSONArray all, String code) throws Exception {
		for (int i = 0; i < all.length(); i++) {
			if (code.equals(all.getJSONObject(i).getString("orderCode"))) {
				return all.getJSONObject(i);
			}
		}
		throw new Backend.Fail(4813);
	}
}
