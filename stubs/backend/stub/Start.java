package stub;

import org.json.JSONArray;
import org.json.JSONObject;

/** Backend replacement: the calls of the app's start (version check, guide pages, home banners). */
class Start {

	static void register(final Backend b) {
		// updateFlg: 0 up to date, 1 an optional update, 2 the version is below the lowest supported one.
		b.route("/appUser/getVersionInfo", call -> {
			JSONObject v = b.data.getJSONObject("version");
			int sent = call.body.optInt("version", 0);
			String flag = sent >= v.getInt("latestVersion") ? "0" : sent >= v.getInt("lowestVersion") ? "1" : "2";
			return Backend.ok().put("latestVersion", v.getString("latestVersion")).put("changeLog", v.getString("changeLog"))
					.put("downloadLink", v.getString("downloadLink")).put("updateFlg", flag);
		});
		b.route("/appUser/getWelcomePages", call -> {
			JSONArray urls = new JSONArray();
			JSONArray pages = b.data.getJSONArray("welcomePages");
			for (int i = 0; i < pages.length(); i++) {
				urls.put(Backend.url("m.service.example", pages.getString(i)));
			}
			return Backend.ok(urls);
		});
		b.route("/appUser/getHomeBanner", call -> {
			JSONArray banners = b.data.getJSONArray("homeBanners");
			JSONArray result = new JSONArray();
			for (int i = 0; i < banners.length(); i++) {
				JSONObject banner = banners.getJSONObject(i);
				result.put(new JSONObject().put("imageUrl", Backend.url("m.service.example", banner.getString("image")))
						.put("accessIndex", banner.getString("accessIndex")));
			}
			return Backend.ok(result);
		});
	}
}
