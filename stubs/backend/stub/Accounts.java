/*
 * Registers the account calls on the Backend's route table. Each handler reads string fields of
 * the JSON body, changes account objects kept in b.users, and answers with Backend.ok or throws
 * Backend.Fail with a code. Login finds a customer by card number and card type, or a tourist by
 * mobile, and checks the stored password. Registration and password changes check the verify code
 * that sendVerifyCode issued. Login and registration hand out a token from b.login, which later
 * calls turn back into the account: call.user fails with 401 on an unknown token, while account
 * maps that failure to 403. A new account's id counts up from the list size.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend replacement: login (customers by card, tourists by mobile), registration, verify codes,
 * password recovery and the profile changes (e-mail, mobile, password, signature, industry).
 * Failure codes: 4101 wrong password, 4102 no such account, 4201 wrong verify code, 4203/4204 mobile
 * or card already registered, 4301-4305 old value wrong / new value taken, 403 a call that needs an
 * account came without a valid token.
 */
class Accounts {

	static final String[] PROFILE = { "mobile", "email", "avatar", "birthday", "cName", "eName", "gender" };

	static void register(final Backend b) {
		b.route("/appUser/userLogin", call -> {
			JSONObject u = customer(b, call);
			checkPassword(u, call.str("password"));
			JSONObject result = profile(u, new JSONObject()).put("accessToken", b.login(u));
			return industryAndSign(b, u, Backend.ok(result));
		});
		b.route("/appUser/quickLogin", call -> {
			JSONObject u = tourist(b, call.str("mobile"));
			checkPassword(u, call.str("password"));
			return industryAndSign(b, u, Backend.ok().put("accessToken", b.login(u)).put("mobile", u.getString("mobile"))
					.put("email", u.optString("email")).put("avatar", u.optString("avatar")));
		});
		// type register: a mobile not in use; resetPassword: an account's mobile; changeMobile and
		// forgetPayPassword: a logged-in account (changeMobile: a new mobile not in use).
		b.route("/appUser/sendVerifyCode", call -> {
			String type = call.str("type"), mobile = call.str("mobile");
			if (type.equals("changeMobile") || type.equals("forgetPayPassword")) {
				account(call);
			}
			if ((type.equals("register") || type.equals("changeMobile")) && b.find("mobile", mobile) != null) {
				throw new Backend.Fail(type.equals("register") ? 4203 : 4304);
			}
			if (type.equals("resetPassword") && b.find("mobile", mobile) == null) {
				throw new Backend.Fail(4102);
			}
			b.issueCode(mobile);
			return Backend.ok();
		});
		b.route("/appUser/getUserMobile", call -> Backend.ok().put("mobile", account(call).getString("mobile")));
		b.route("/appUser/userRegister", call -> {
			if (find(b, "customer", "cardNo", call.str("cardNo"), call.str("cardType")) != null) {
				throw new Backend.Fail(4204);
			}
			JSONObject u = create(b, call, "customer").put("cardType", call.str("cardType")).put("cardNo", call.str("cardNo"))
					.put("email", call.str("email"));
			for (String k : new String[] { "birthday", "cName", "eName", "gender" }) {
				u.put(k, "");
			}
			return profile(u, Backend.ok()).put("cardNo", u.getString("cardNo")).put("accessToken", b.login(u));
		});
		b.route("/appUser/quickRegister", call -> {
			JSONObject u = create(b, call, "tourist").put("email", "");
			return Backend.ok().put("accessToken", b.login(u)).put("mobile", u.getString("mobile"));
		});
		b.route("/appUser/forgetPasswordForVisitor", call -> {
			JSONObject u = tourist(b, call.str("mobile"));
			b.checkCode(call.str("mobile"), call.str("verifyCode"));
			u.put("password", call.str("password"));
			return Backend.ok();
		});
		b.route("/appUser/forgetPassword", call -> {
			JSONObject u = customer(b, call);
			if (!u.optString("mobile").equals(call.str("mobile"))) {
				throw new Backend.Fail(4302);
			}
			b.checkCode(call.str("mobile"), call.str("verifyCode"));
			u.put("password", call.str("password"));
			return profile(u, Backend.ok()).put("cardNo", u.getString("cardNo")).put("accessToken", b.login(u));
		});
		b.route("/appUser/modifyEmail", call -> {
			JSONObject u = call.user();
			if (!u.optString("email").equals(call.str("oldEmail"))) {
				throw new Backend.Fail(4303);
			}
			JSONObject other = b.find("email", call.str("newEmail"));
			if (other != null && other != u) {
				throw new Backend.Fail(4305);
			}
			u.put("email", call.str("newEmail"));
			return Backend.ok();
		});
		b.route("/appUser/modifyMobile", call -> {
			JSONObject u = call.user();
			if (!u.optString("mobile").equals(call.str("oldMobile"))) {
				throw new Backend.Fail(4302);
			}
			if (b.find("mobile", call.str("newMobile")) != null) {
				throw new Backend.Fail(4304);
			}
			b.checkCode(call.str("newMobile"), call.str("verifyCode"));
			u.put("mobile", call.str("newMobile"));
			return Backend.ok();
		});
		b.route("/appUser/modifyPassword", call -> {
			JSONObject u = call.user();
			if (!u.optString("password").equals(call.str("oldPassword"))) {
				throw new Backend.Fail(4301);
			}
			u.put("password", call.str("newPassword"));
			return Backend.ok();
		});
		b.route("/appUser/modifyPersonalMessage", call -> {
			call.user().put("personalMessage", call.str("personalMessage"));
			return Backend.ok();
		});
		b.route("/appUser/getIndustries", call -> {
			String mine = call.user().optString("industryId");
			JSONArray all = b.data.getJSONArray("industries"), result = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject row = new JSONObject(all.getJSONObject(i).toString());
				result.put(row.put("isChecked", String.valueOf(row.getString("id").equals(mine))));
			}
			return Backend.ok(result);
		});
		b.route("/appUser/modifyIndustry", call -> {
			JSONObject u = call.user();
			String id = call.str("industryId");
			if (!id.isEmpty() && industry(b, id) == null) {
				throw new Backend.Fail(404);
			}
			u.put("industryId", id);
			return Backend.ok();
		});
	}

	/** The account of the request's token; a call without one is answered 403 (the app then opens Login). */
	static JSONObject account(Backend.Call call) throws Backend.Fail {
		try {
			return call.user();
		} catch (Backend.Fail f) {
			throw new Backend.Fail(403);
		}
	}

	static JSONObject customer(Backend b, Backend.Call call) throws Backend.Fail {
		JSONObject u = find(b, "customer", "cardNo", call.str("cardNo"), call.str("cardType"));
		if (u == null) {
			throw new Backend.Fail(4102);
		}
		return u;
	}

	static JSONObject tourist(Backend b, String mobile) throws Backend.Fail {
		JSONObject u = find(b, "tourist", "mobile", mobile, null);
		if (u == null) {
			throw new Backend.Fail(4102);
		}
		return u;
	}

	static JSONObject find(Backend b, String type, String field, String value, String cardType) {
		synchronized (b.users) {
			for (JSONObject u : b.users) {
				if (type.equals(u.optString("type")) && value.equals(u.optString(field))
						&& (cardType == null || cardType.equals(u.optString("cardType")))) {
					return u;
				}
			}
		}
		return null;
	}

	static void checkPassword(JSONObject u, String password) throws Backend.Fail {
		if (!u.optString("password").equals(password)) {
			throw new Backend.Fail(4101);
		}
	}

	/** A new account of this type for a registration request (mobile free, code right). */
	static JSONObject create(Backend b, Backend.Call call, String type) throws Exception {
		String mobile = call.str("mobile");
		if (b.find("mobile", mobile) != null) {
			throw new Backend.Fail(4203);
		}
		b.checkCode(mobile, call.str("verifyCode"));
		JSONObject u = new JSONObject().put("id", "U" + (3000 + b.users.size())).put("type", type).put("mobile", mobile)
				.put("password", call.str("password")).put("industryId", "").put("personalMessage", "").put("avatar", "");
		b.users.add(u);
		return u;
	}

	static JSONObject profile(JSONObject u, JSONObject into) throws Exception {
		for (String k : PROFILE) {
			into.put(k, u.optString(k));
		}
		return into;
	}

	static JSONObject industry(Backend b, String id) throws Exception {
		JSONArray all = b.data.getJSONArray("industries");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** The industry names in three languages and the signature, at the top level of the reply. */
	static JSONObject industryAndSign(Backend b, JSONObject u, JSONObject reply) throws Exception {
		JSONObject ind = industry(b, u.optString("industryId"));
		reply.put("userIndustryChs", ind == null ? "" : ind.getString("industryNameChs"))
				.put("userIndustryEn", ind == null ? "" : ind.getString("industryNameEn"))
				.put("userIndustryCht", ind == null ? "" : ind.getString("industryNameCht"));
		return reply.put("personalMessage", u.optString("personalMessage"));
	}
}
