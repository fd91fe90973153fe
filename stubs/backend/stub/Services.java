package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Backend replacement: service items of the user's customer companies, their form templates, and the
 * user's applications ("applications" on the account, newest first) with their steps (newest first).
 * Status of an application: 0 in progress, -1 returned, 1 completed, 4 withdrawn.
 * Step roles: 0 employee, 1 company HR, 2 HRO account manager, 3 HRO clerk;
 * operations: 0 returned to, 1 submitted to, 2 done, 3 withdrawn.
 */
class Services {

	static void register(final Backend b) throws Exception {
		JSONObject seeded = b.data.getJSONObject("serviceApplications");
		for (JSONObject u : b.users) {
			u.put("applications", seeded.has(u.getString("id")) ? seeded.getJSONArray(u.getString("id")) : new JSONArray());
		}

		b.route("/appUser/getAvailableItemList", call -> {
			JSONObject user = call.user();
			JSONArray customers = b.data.getJSONArray("serviceCustomers"), result = new JSONArray();
			for (int i = 0; i < customers.length(); i++) {
				JSONObject c = customers.getJSONObject(i);
				if (!c.getJSONArray("employees").toString().contains("\"" + user.optString("id") + "\"")) {
					continue;
				}
				JSONObject row = new JSONObject().put("customerName", c.getString("customerName")).put("customerNo", c.getString("customerNo"));
				if (c.has("items")) {
					JSONArray items = new JSONArray();
					for (int j = 0; j < c.getJSONArray("items").length(); j++) {
						JSONObject item = new JSONObject(c.getJSONArray("items").getJSONObject(j).toString()).put("customerNo", c.getString("customerNo"));
						JSONObject open = open(apps(user), c.getString("customerNo"), item.getString("itemId"));
						items.put(open == null ? item : item.put("processingItemId", open.getString("id")));
					}
					row.put("items", items);
				}
				result.put(row);
			}
			return Backend.ok(result);
		});

		// An item already in progress answers 4401 (the form says it is being handled).
		b.route("/items/getTemplateOfItem", call -> {
			JSONObject user = call.user();
			JSONObject templates = b.data.getJSONObject("serviceTemplates");
			if (item(b, call.str("customerNo"), call.str("itemId")) == null || !templates.has(call.str("itemId"))) {
				throw new Backend.Fail(404);
			}
			if (open(apps(user), call.str("customerNo"), call.str("itemId")) != null) {
				throw new Backend.Fail(4401);
			}
			return Backend.ok(templates.getJSONObject(call.str("itemId")));
		});

		b.route("/appUser/apply", call -> {
			JSONObject user = call.user();
			JSONArray apps = apps(user);
			if (item(b, call.str("customerNo"), call.str("itemId")) == null) {
				throw new Backend.Fail(404);
			}
			if (open(apps, call.str("customerNo"), call.str("itemId")) != null) {
				throw new Backend.Fail(0);
			}
			JSONObject express = call.body.optJSONObject("express");
			JSONObject app = new JSONObject().put("id", "P" + (101 + apps.length())).put("customerNo", call.str("customerNo"))
					.put("itemId", call.str("itemId")).put("status", 0).put("applyTime", now())
					.put("contents", call.body.optJSONObject("contents")).put("attachment", call.body.optJSONObject("attachment"))
					.put("expressNo", express == null ? "" : express.optString("expressNo"))
					.put("expressData", express == null ? "" : express.optString("expressData"))
					.put("steps", new JSONArray().put(step(0, 1, 1)));
			front(apps, app);
			return Backend.ok().put("processingItemId", app.getString("id"));
		});

		b.route("/appUser/queryProgressList", call -> {
			JSONArray apps = apps(call.user()), result = new JSONArray();
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				JSONObject item = item(b, app.getString("customerNo"), app.getString("itemId"));
				result.put(new JSONObject().put("id", app.getString("id")).put("cName", item.getString("cItemName"))
						.put("eName", item.getString("eItemName")).put("tName", item.getString("tItemName"))
						.put("applyTime", app.getString("applyTime")).put("status", app.getInt("status")));
			}
			return Backend.ok(result);
		});

		b.route("/appUser/queryProgressDetails", call -> {
			JSONObject app = app(call.user(), call.str("todoItemId"));
			return Backend.ok(app.getJSONArray("steps")).put("expressNo", app.getString("expressNo"));
		});

		// Only an application in progress can be withdrawn.
		b.route("/appUser/cancel", call -> {
			JSONObject app = app(call.user(), call.str("todoItemId"));
			if (app.getInt("status") != 0) {
				throw new Backend.Fail(4501);
			}
			front(app.getJSONArray("steps"), step(0, 3, 1));
			app.put("status", 4);
			return Backend.ok();
		});
	}

	/** Puts x before the rows (newest first). */
	static void front(JSONArray rows, JSONObject x) throws Exception {
		for (int i = rows.length(); i > 0; i--) {
			rows.put(i, rows.get(i - 1));
		}
		rows.put(0, x);
	}

	static JSONObject step(int from, int operation, int to) throws Exception {
		return new JSONObject().put("time", now()).put("roleFrom", from).put("operation", operation).put("roleTo", to).put("comments", "");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static JSONArray apps(JSONObject user) throws Exception {
		if (!user.has("applications")) {
			user.put("applications", new JSONArray());
		}
		return user.getJSONArray("applications");
	}

	/** The user's application with this id, or 404. */
	static JSONObject app(JSONObject user, String id) throws Exception {
		JSONArray apps = apps(user);
		for (int i = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).getString("id").equals(id)) {
				return apps.getJSONObject(i);
			}
		}
		throw new Backend.Fail(404);
	}

	/** The open (in progress) application for the item, or null. */
	static JSONObject open(JSONArray apps, String customerNo, String itemId) throws Exception {
		for (int i = 0; i < apps.length(); i++) {
			JSONObject a = apps.getJSONObject(i);
			if (a.getInt("status") == 0 && a.getString("customerNo").equals(customerNo) && a.getString("itemId").equals(itemId)) {
				return a;
			}
		}
		return null;
	}

	/** The service item of the customer, or null. */
	static JSONObject item(Backend b, String customerNo, String itemId) throws Exception {
		JSONArray customers = b.data.getJSONArray("serviceCustomers");
		for (int i = 0; i < customers.length(); i++) {
			JSONObject c = customers.getJSONObject(i);
			JSONArray items = c.optJSONArray("items");
			for (int j = 0; items != null && c.getString("customerNo").equals(customerNo) && j < items.length(); j++) {
				if (items.getJSONObject(j).getString("itemId").equals(itemId)) {
					return items.getJSONObject(j);
				}
			}
		}
		return null;
	}
}
