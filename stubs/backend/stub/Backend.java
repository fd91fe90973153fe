package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Backend replacement: a stand-in for the app's own server, which can't be had here. It listens on
 * 127.0.0.1:8888 (stubs/hosts maps the app's host names there), answers the JSON POSTs that SendData
 * sends to {@code .../hro/v1/<path>}, and serves files (images, pages, uploads) by GET.
 * Fixed catalogues and records come from the data files in stubs/data/*.json; everything else
 * (accounts, tokens, verify codes, orders, ...) is its own state, changed by the requests.
 * Each area's calls are registered by its own class (Start, Accounts, Records, Services, Mall, Orders).
 */
public class Backend {

	public static final int PORT = 8888;
	public static final String BASE = "http://m.service.example:" + PORT + "/";

	/** A call that answers a reply object; throw Fail to answer a failure code. */
	public interface Route {
		JSONObject handle(Call call) throws Exception;
	}

	/** Answers {@code status 0} with this statusCode (a code that the app's ErrorsMap maps). */
	public static class Fail extends Exception {
		public final int code;

		public Fail(int code) {
			super("statusCode " + code);
			this.code = code;
		}
	}

	/** One request: its path after hro/v1/, the part after a route prefix, and the body. */
	public class Call {
		public String path;
		public String rest;
		public JSONObject body = new JSONObject();
		public byte[] raw;
		public String contentType;
		public String host = "";

		public String str(String key) {
			return body.optString(key, "");
		}

		/** The user of the request's accessToken; an unknown or missing token fails with 401. */
		public JSONObject user() throws Fail {
			return userOf(body.optString("accessToken", null));
		}
	}

	public final File dir;
	public final JSONObject data = new JSONObject();
	/** All accounts (customers from the data file, tourists added by quick registration). */
	public final List<JSONObject> users = Collections.synchronizedList(new ArrayList<JSONObject>());
	final Map<String, JSONObject> tokens = Collections.synchronizedMap(new HashMap<String, JSONObject>());
	final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
	/** Uploaded files by their URL path. */
	public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
	final Map<String, Route> routes = new LinkedHashMap<String, Route>();
	final Random random = new Random();
	HttpServer http;

	public Backend() throws Exception {
		this(new File(System.getProperty("user.dir"), "stubs/data"));
	}

	public Backend(File dir) throws Exception {
		this.dir = dir;
		File[] list = dir.listFiles();
		for (File f : list) {
			if (f.getName().endsWith(".json")) {
				JSONObject part = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				for (Iterator<String> it = part.keys(); it.hasNext();) {
					String key = it.next();
					data.put(key, part.get(key));
				}
			}
		}
		JSONArray seeded = data.getJSONArray("users");
		for (int i = 0; i < seeded.length(); i++) {
			users.add(seeded.getJSONObject(i));
		}
		route("/appUser/upload/", this::upload);
		Start.register(this);
		Accounts.register(this);
		Records.register(this);
		Services.register(this);
		Mall.register(this);
		Orders.register(this);
	}

	/** Registers a call; a path ending in "/" matches every path below it (Call.rest is the rest). */
	public void route(String path, Route route) {
		routes.put(path.startsWith("/") ? path.substring(1) : path, route);
	}

	public Backend start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		http.createContext("/", this::serve);
		http.start();
		return this;
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	/** The last verify code issued for this mobile (the SMS that can't be sent). */
	public String verifyCode(String mobile) {
		return codes.get(mobile);
	}

	/** Issues a new 4-digit verify code for the mobile and prints it. */
	public String issueCode(String mobile) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(mobile, code);
		System.out.println("[backend] verify code for " + mobile + ": " + code);
		return code;
	}

	/** Checks (and uses up) the verify code sent for the mobile; a wrong one fails with 4201. */
	public void checkCode(String mobile, String code) throws Fail {
		if (code == null || code.isEmpty() || !code.equals(codes.get(mobile))) {
			throw new Fail(4201);
		}
		codes.remove(mobile);
	}

	public String login(JSONObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		return token;
	}

	public JSONObject userOf(String token) throws Fail {
		JSONObject user = token == null ? null : tokens.get(token);
		if (user == null) {
			throw new Fail(401);
		}
		return user;
	}

	/** The account whose id is given. */
	public JSONObject user(String id) {
		return find("id", id);
	}

	/** The first account whose field has this value. */
	public JSONObject find(String field, String value) {
		synchronized (users) {
			for (JSONObject u : users) {
				if (value != null && value.equals(u.optString(field, null))) {
					return u;
				}
			}
		}
		return null;
	}

	public static JSONObject ok() throws Exception {
		return new JSONObject().put("status", 1).put("statusCode", 200);
	}

	public static JSONObject ok(Object result) throws Exception {
		return ok().put("result", result);
	}

	public static JSONObject fail(int code) throws Exception {
		return new JSONObject().put("status", 0).put("statusCode", code);
	}

	/** The rows of page pageNum (from 1), ten a page, with isEnd. */
	public static JSONObject page(JSONArray all, int pageNum) throws Exception {
		int size = 10, from = (Math.max(pageNum, 1) - 1) * size;
		JSONArray rows = new JSONArray();
		for (int i = from; i < all.length() && i < from + size; i++) {
			rows.put(all.get(i));
		}
		return ok(rows).put("isEnd", from + size >= all.length());
	}

	/**
	 * Keeps the file part of a multipart upload and answers its URL. An upload to the avatar host
	 * becomes the user's avatar.
	 */
	JSONObject upload(Call call) throws Exception {
		JSONObject user = userOf(call.rest);
		String boundary = "--" + call.contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String text = new String(call.raw, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("filename=");
		if (part < 0) {
			throw new Fail(500);
		}
		int from = text.indexOf("\r\n\r\n", part) + 4;
		int to = text.indexOf("\r\n" + boundary, from);
		String path = "uploads/" + UUID.randomUUID().toString().replace("-", "") + ".png";
		files.put(path, text.substring(from, to).getBytes(StandardCharsets.ISO_8859_1));
		String host = call.host.startsWith("m.upload-service.example") ? "m.upload-service.example" : "m.service.example";
		String url = url(host, path);
		if (host.equals("m.upload-service.example")) {
			user.put("avatar", url);
		}
		return new JSONObject().put("result", new JSONObject().put("avatar", url));
	}

	/** The absolute URL of a file this server serves. */
	public static String url(String host, String path) {
		return "http://" + host + ":" + PORT + "/" + path;
	}

	void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			byte[] raw = read(ex.getRequestBody());
			if ("GET".equals(ex.getRequestMethod())) {
				get(ex, path.substring(1));
				return;
			}
			int at = path.indexOf("/hro/v1/");
			String p = at < 0 ? path.substring(1) : path.substring(at + "/hro/v1/".length());
			Call call = new Call();
			call.path = p;
			call.raw = raw;
			call.contentType = ex.getRequestHeaders().getFirst("Content-Type");
			call.host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			Route route = routes.get(p);
			call.rest = "";
			if (route == null) {
				for (Map.Entry<String, Route> e : routes.entrySet()) {
					if (e.getKey().endsWith("/") && p.startsWith(e.getKey())) {
						route = e.getValue();
						call.rest = p.substring(e.getKey().length());
					}
				}
			}
			JSONObject reply;
			if (route == null) {
				reply = fail(404);
			} else {
				if (call.contentType == null || !call.contentType.startsWith("multipart/")) {
					String text = new String(raw, StandardCharsets.UTF_8).trim();
					if (text.startsWith("{")) {
						call.body = new JSONObject(text);
					}
				}
				try {
					reply = route.handle(call);
				} catch (Fail f) {
					reply = fail(f.code);
				}
			}
			String sent = new String(raw, StandardCharsets.UTF_8);
			System.out.println("[backend] " + p + " " + sent.substring(0, Math.min(sent.length(), 200)) + " -> " + reply);
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	void get(HttpExchange ex, String path) throws Exception {
		byte[] body = files.get(path);
		File f = new File(dir, "www/" + path);
		if (body == null && f.isFile()) {
			body = Files.readAllBytes(f.toPath());
		}
		if (body == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
		send(ex, 200, type, body);
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Runs the backend replacement alone: java -cp ... stub.Backend */
	public static void main(String[] args) throws Exception {
		new Backend().start();
		System.out.println("[backend] listening on 127.0.0.1:" + PORT);
	}
}
