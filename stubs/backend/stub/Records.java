package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Backend replacement: salary, social security and housing fund records (records.json, months given as
 * "ago" = months before now), and the payment account: balance, recharges, gift cards, pay password (pay.json).
 */
class Records {

	static void register(final Backend b) throws Exception {
		// Each record gets its yyyyMM month from "ago", relative to the current month.
		for (String kind : new String[] { "salaryRecords", "socialSecurityRecords", "housingFundRecords" }) {
			JSONObject byUser = b.data.getJSONObject(kind);
			for (Iterator<String> it = byUser.keys(); it.hasNext();) {
				JSONArray rows = byUser.getJSONArray(it.next());
				for (int i = 0; i < rows.length(); i++) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.MONTH, -rows.getJSONObject(i).getInt("ago"));
					rows.getJSONObject(i).put("month", new SimpleDateFormat("yyyyMM").format(c.getTime()));
				}
			}
		}
		// Payment accounts go onto the seeded accounts; accounts without one are unrelated, no password, balance 0.
		// A frozen (or reported lost) account answers 4601 to /pay/getPaymentAccount.
		JSONObject accounts = b.data.getJSONObject("payAccounts");
		for (JSONObject u : b.users) {
			JSONObject a = accounts.optJSONObject(u.getString("id"));
			if (a != null) {
				u.put("accountId", a.getString("accountId")).put("related", a.getBoolean("related")).put("payPassword", a.getString("payPassword"))
						.put("balance", a.getDouble("balance")).put("frozen", a.optBoolean("frozen")).put("recharges", new JSONArray(a.getJSONArray("recharges").toString()));
			}
		}

		b.route("/salary/getList", call -> {
			JSONArray result = new JSONArray();
			for (JSONObject r : rows(b, call, "salaryRecords")) {
				result.put(new JSONObject().put("month", r.getString("month")).put("companyName", r.getString("companyName"))
						.put("companyAlias", r.getString("companyAlias")).put("total", sum(r.getJSONArray("items"))));
			}
			return Backend.ok(result);
		});
		b.route("/salary/getDetails", call -> details(b, call, "salaryRecords"));
		b.route("/socialSecurity/getList", call -> {
			JSONArray result = new JSONArray();
			for (JSONObject r : rows(b, call, "socialSecurityRecords")) {
				result.put(new JSONObject().put("month", r.getString("month")).put("total", sum(r.getJSONArray("items")))
						.put("payStatus", r.getString("payStatus")));
			}
			return Backend.ok(result);
		});
		b.route("/socialSecurity/getDetails", call -> details(b, call, "socialSecurityRecords"));
		b.route("/housingFund/getAll", call -> {
			JSONArray result = new JSONArray();
			for (JSONObject r : rows(b, call, "housingFundRecords")) {
				BigDecimal total = new BigDecimal(r.getString("baseAmount")).add(new BigDecimal(r.getString("additionalAmount")));
				result.put(new JSONObject().put("month", r.getString("month")).put("baseAmount", r.getString("baseAmount"))
						.put("additionalAmount", r.getString("additionalAmount")).put("total", total.toPlainString())
						.put("payStatus", r.getString("payStatus")));
			}
			return Backend.ok(result);
		});

		b.route("/pay/getPaymentAccount", call -> {
			JSONObject u = call.user();
			if (u.optBoolean("frozen")) {
				throw new Backend.Fail(4601);
			}
			return Backend.ok(new JSONObject().put("accountId", u.optString("accountId")).put("related", u.optBoolean("related")).put("passwordSet", passwordSet(u))
					.put("balance", u.optDouble("balance", 0)));
		});
		b.route("/pay/getPaymentAccountStatus", call -> {
			JSONObject u = call.user();
			return Backend.ok().put("related", u.optBoolean("related")).put("passwordSet", passwordSet(u));
		});
		b.route("/pay/getRechargeList", call -> {
			JSONArray all = call.user().optJSONArray("recharges");
			return Backend.page(all == null ? new JSONArray() : all, Integer.parseInt(call.str("pageNum")));
		});
		// 礼品卡兑换：卡值记入余额、充值记录和收支明细；每张卡只能用一次
		b.route("/pay/giftExchange", call -> {
			JSONObject u = call.user();
			JSONArray cards = b.data.getJSONArray("giftCards");
			JSONObject card = null;
			for (int i = 0; i < cards.length(); i++) {
				if (cards.getJSONObject(i).getString("cardNo").equals(call.str("giftCardNo"))) {
					card = cards.getJSONObject(i);
				}
			}
			if (card == null) {
				throw new Backend.Fail(4801);
			}
			if (card.has("usedBy")) {
				throw new Backend.Fail(4802);
			}
			if (!u.optBoolean("related")) {
				throw new Backend.Fail(5352);
			}
			card.put("usedBy", u.getString("id"));
			BigDecimal balance = new BigDecimal(String.valueOf(u.optDouble("balance", 0))).add(new BigDecimal(card.getString("value")));
			u.put("balance", balance.doubleValue());
			String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			if (!u.has("recharges")) {
				u.put("recharges", new JSONArray());
			}
			prepend(u.getJSONArray("recharges"), new JSONObject().put("amount", card.getString("value")).put("time", now));
			if (!u.has("accountLog")) {
				u.put("accountLog", new JSONArray());
			}
			prepend(u.getJSONArray("accountLog"), new JSONObject().put("transDate", now).put("amount", card.getString("value"))
					.put("balance", balance.setScale(2, RoundingMode.HALF_UP).toPlainString()).put("type", "1").put("memo", "礼品卡充值"));
			return Backend.ok();
		});
		b.route("/pay/initPassword", call -> {
			call.user().put("payPassword", call.str("payPassword"));
			return Backend.ok();
		});
		b.route("/pay/modifyPassword", call -> {
			JSONObject u = call.user();
			if (!call.str("oldPassword").equals(u.optString("payPassword"))) {
				return Backend.fail(4702).put("errMsg", "原支付密码错误");
			}
			u.put("payPassword", call.str("payPassword"));
			return Backend.ok();
		});
		b.route("/pay/forgotPassword", call -> {
			JSONObject u = call.user();
			b.checkCode(u.optString("mobile"), call.str("verifyCode"));
			u.put("payPassword", call.str("payPassword"));
			return Backend.ok();
		});
	}

	static boolean passwordSet(JSONObject u) {
		return !u.optString("payPassword").isEmpty();
	}

	/** The logged-in user's records of one kind whose month lies in [monthFrom, monthTo], newest first. */
	static List<JSONObject> rows(Backend b, Backend.Call call, String kind) throws Exception {
		JSONArray all = b.data.getJSONObject(kind).optJSONArray(call.user().getString("id"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; all != null && i < all.length(); i++) {
			String month = all.getJSONObject(i).getString("month");
			if (month.compareTo(call.str("monthFrom")) >= 0 && month.compareTo(call.str("monthTo")) <= 0) {
				found.add(all.getJSONObject(i));
			}
		}
		return found;
	}

	/** One block per company of the month: its items. */
	static JSONObject details(Backend b, Backend.Call call, String kind) throws Exception {
		JSONArray all = b.data.getJSONObject(kind).optJSONArray(call.user().getString("id"));
		JSONArray result = new JSONArray();
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			if (r.getString("month").equals(call.str("month"))) {
				result.put(new JSONObject().put("companyLogo", r.optString("companyLogo")).put("companyName", r.getString("companyName"))
						.put("month", r.getString("month")).put("items", r.getJSONArray("items")));
			}
		}
		if (result.length() == 0) {
			throw new Backend.Fail(404);
		}
		return Backend.ok(result);
	}

	static String sum(JSONArray items) throws Exception {
		BigDecimal total = BigDecimal.ZERO;
		for (int i = 0; i < items.length(); i++) {
			total = total.add(new BigDecimal(items.getJSONObject(i).getString("value")));
		}
		return total.toPlainString();
	}

	/** Puts the row first (newest first). */
	static void prepend(JSONArray a, Object row) throws Exception {
		for (int i = a.length(); i > 0; i--) {
			a.put(i, a.get(i - 1));
		}
		a.put(0, row);
	}
}
