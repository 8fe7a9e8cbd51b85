// Stand-in for the app's server, used by the start and the tests: HTTP on the JDK's server, the
// envelope, sessions and the picture paths. start() serves on a free loopback port and points the
// app at it (system property tapon.server, read by app.net.ApiRequest.host).
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Json.Obj;

public final class StandInServer {
	/** The setting app.net.ApiRequest.host reads; its default there is the code's own host. */
	public static final String ADDRESS_PROPERTY = "tapon.server";

	public interface Api {
		Object run(Call c) throws Exception;
	}

	/** An error the app handles: the message is shown, the code picks the screen's reaction. */
	public static class Fail extends RuntimeException {
		final int code;
		final Object data;

		Fail(int code, String message) {
			this(code, message, null);
		}

		Fail(int code, String message, Object data) {
			super(message);
			this.code = code;
			this.data = data;
		}
	}

	/** Wire codes of the ServerErrorCode cases the screens handle (zero-based case, see the app's EnumTables). */
	static final int SESSION_EXPIRED = 1048578, RULES_CHANGED = 1048837, NOT_ACTIVATED = 1048582, INVALID_POSTAL_CODE = 1048583,
			NOT_ENOUGH = 1048598, RECIPIENT_UNKNOWN = 1048665, CODE_UNKNOWN = 1048610, REFERRAL_UNKNOWN = 1048646,
			LOGIN_TAKEN = 1048648, NO_ACCOUNT = 1048664, WRONG_CODE = 1048694, WRONG_CREDENTIALS = 1048729, EMAIL_TAKEN = 1048833,
			TELEPHONE_TAKEN = 1048834, WRONG_PIN = 1048850, WRONG_EMPLOYEE_PIN = 1048851, INVALID_PESEL = 16777539,
			ALREADY_RECEIVED = 16777577, RECEIPT_USED = 1049136, CODE_USED = 1049207, CODE_TAKEN = 1049208,
			CODE_EXPIRED = 1049209, BUDGET_EXISTS = 1049351, NOT_IN_BUDGET = 1049352, NOT_CONNECTED_WITH_FACEBOOK = 1048609;

	static final Map<String, Api> routes = new HashMap<>();
	static Store store;
	static HttpServer http;
	static ExecutorService workers;
	static Broadcast socket;
	static String baseUrl;

	/** Starts the stand-in (once) and returns its base URL, http://127.0.0.1:port. */
	public static synchronized String start() throws IOException, InterruptedException {
		if (http != null) {
			return baseUrl;
		}
		if (routes.isEmpty()) {
			AccountApi.register();
			StorageApi.register();
			ListsApi.register();
			ShopsApi.register();
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		store = new Store(baseUrl);
		socket = new Broadcast();
		socket.start();
		socket.started.await();
		workers = Executors.newFixedThreadPool(4);
		server.setExecutor(workers);
		server.createContext("/", StandInServer::serve);
		server.start();
		http = server;
		System.setProperty(ADDRESS_PROPERTY, baseUrl);
		return baseUrl;
	}

	public static synchronized void stop() {
		if (http == null) {
			return;
		}
		http.stop(0);
		workers.shutdownNow();
		try {
			socket.stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		http = null;
		store = null;
		System.clearProperty(ADDRESS_PROPERTY);
	}

	/** The last code or key the server "sent" by SMS or e-mail to that address. */
	public static String sentCode(String address) {
		synchronized (store) {
			return store.outbox.get(address);
		}
	}

	/** Sends an EVENT (showWindow, showPopup, contentUpdated) to the open sockets of the user with that login. */
	public static void sendEvent(String login, String name, Object data) {
		synchronized (store) {
			socket.send(List.of(store.userByLogin(login).l("id")), name, data);
		}
	}

	/** Publishes a newer app version (Application/Mobile/Android/getCurrentVersion then offers the update). */
	public static void publishVersion(String versionName) {
		synchronized (store) {
			store.latestVersion = versionName;
		}
	}

	static void on(Api api, String... paths) {
		for (String p : paths) {
			routes.put(p, api);
		}
	}

	// ---- HTTP ----

	static void serve(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getRawPath();
			String[] p = path.split("/");
			if (path.startsWith("/JSON/")) {
				api(x, path.substring(6));
			} else if (path.startsWith("/File/show/") && p.length > 3) {
				Obj f;
				synchronized (store) {
					f = store.find("files", Long.parseLong(p[3]));
				}
				picture(x, f);
			} else if (path.startsWith("/Newsletter/Page/show/") && p.length > 4) {
				Obj f;
				synchronized (store) {
					Obj page = store.find("pages", Long.parseLong(p[4]));
					f = page == null ? null : store.find("files", page.l("_file"));
				}
				picture(x, f);
			} else if (path.startsWith("/Content/about/") && p.length > 3) {
				Obj c;
				synchronized (store) {
					c = store.find("companies", Long.parseLong(p[3]));
				}
				send(x, c == null ? 404 : 200, "text/html; charset=utf-8", (c == null ? "<p>Not found</p>" : "<h1>" + c.s("name") + "</h1><p>" + c.s("description") + "</p><p>" + c.s("address") + "</p>").getBytes(StandardCharsets.UTF_8));
			} else {
				send(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(x, 404, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void picture(HttpExchange x, Obj file) throws IOException {
		if (file == null) {
			send(x, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
		} else {
			send(x, 200, file.s("_type"), (byte[]) file.get("_bytes"));
		}
	}

	static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		Headers h = x.getResponseHeaders();
		h.add("Content-Type", type);
		exactHeader(h, "X-Powered-By", "TapOn");
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			x.getResponseBody().write(body);
		}
		x.close();
	}

	/**
	 * The JDK's Headers writes every name as "X-powered-by", while the app compares the name
	 * case-sensitively; the entry is therefore put into the header map under its exact name.
	 */
	@SuppressWarnings("unchecked")
	static void exactHeader(Headers h, String name, String value) {
		try {
			Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
			Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
			theUnsafe.setAccessible(true);
			Object unsafe = theUnsafe.get(null);
			long offset = (Long) unsafeClass.getMethod("objectFieldOffset", Field.class).invoke(unsafe, Headers.class.getDeclaredField("map"));
			Map<String, List<String>> map = (Map<String, List<String>>) unsafeClass.getMethod("getObject", Object.class, long.class).invoke(unsafe, h, offset);
			map.put(name, new ArrayList<>(List.of(value)));
		} catch (ReflectiveOperationException | RuntimeException e) {
			h.add(name, value);
		}
	}

	static void api(HttpExchange x, String path) throws IOException {
		Object result;
		boolean ok = true;
		try {
			Call c = read(x, path);
			Api api = routes.get(path);
			if (api == null) {
				throw new Fail(1, "Unknown method " + path + ".");
			}
			synchronized (store) {
				String sessionId = c.s("sessionId");
				if (sessionId != null) {
					c.session = store.sessions.get(sessionId);
					if (c.session == null && !path.startsWith("Authorization/") && !path.startsWith("Registration/")) {
						throw new Fail(SESSION_EXPIRED, "Your session has expired. Please log in again.");
					}
				}
				if (c.session != null && c.session.l("_rule") < store.currentRule() && !path.startsWith("Rule")
						&& !path.equals("Account/acceptRule") && !path.startsWith("Common/")) {
					throw new Fail(RULES_CHANGED, "The rules have changed.");
				}
				result = api.run(c);
			}
		} catch (Fail f) {
			ok = false;
			Obj exception = Json.obj("message", f.getMessage(), "code", f.code, "file", "");
			if (f.data != null) {
				exception.put("data", f.data);
			}
			result = Json.obj("exception", exception);
		} catch (Exception e) {
			ok = false;
			result = Json.obj("exception", Json.obj("message", e.getMessage() != null ? e.getMessage() : e.toString(), "code", 1, "file", ""));
		}
		send(x, 200, "application/json; charset=utf-8", Json.write(Json.obj("result", ok, "data", result)).getBytes(StandardCharsets.UTF_8));
	}

	// ---- requests ----

	static Call read(HttpExchange x, String path) throws IOException {
		byte[] body = readAll(x.getRequestBody());
		Call c = new Call(path);
		String type = x.getRequestHeaders().getFirst("Content-Type");
		if (x.getRequestURI().getRawQuery() != null) {
			form(x.getRequestURI().getRawQuery(), c);
		}
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			String all = new String(body, StandardCharsets.ISO_8859_1);
			Pattern name = Pattern.compile("name=\"?([^\";\r\n]*)\"?");
			Pattern fileName = Pattern.compile("filename=\"([^\"]*)\"");
			for (String part : all.split(Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split);
				String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				Matcher n = name.matcher(head);
				Matcher f = fileName.matcher(head);
				if (f.find()) {
					c.fileName = f.group(1);
					c.file = content.getBytes(StandardCharsets.ISO_8859_1);
				} else if (n.find()) {
					c.put(n.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		} else {
			form(new String(body, StandardCharsets.UTF_8), c);
		}
		return c;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static void form(String text, Call c) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			c.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** One request: its form fields (bracket keys also as a tree), the uploaded file and the session's user. */
	public static final class Call {
		public final String path;
		final Map<String, String> params = new LinkedHashMap<>();
		final Obj tree = new Obj();
		String fileName;
		byte[] file;
		Obj session;

		Call(String path) {
			this.path = path;
		}

		/** Keys sent as "ids[0]=" (the key itself ending in "=") count as "ids[0]". */
		void put(String key, String value) {
			while (key.endsWith("=")) {
				key = key.substring(0, key.length() - 1);
			}
			params.put(key, value);
			int bracket = key.indexOf('[');
			if (bracket <= 0) {
				tree.put(key, value);
				return;
			}
			List<String> parts = new ArrayList<>();
			parts.add(key.substring(0, bracket));
			Matcher m = Pattern.compile("\\[([^\\]]*)\\]").matcher(key.substring(bracket));
			while (m.find()) {
				parts.add(m.group(1));
			}
			Obj node = tree;
			for (int i = 0; i < parts.size() - 1; i++) {
				Object next = node.get(parts.get(i));
				if (!(next instanceof Obj)) {
					next = new Obj();
					node.put(parts.get(i), next);
				}
				node = (Obj) next;
			}
			node.put(parts.get(parts.size() - 1), value);
		}

		/** The field's text; absent, empty and the text "null" all count as not sent. */
		public String s(String key) {
			String v = params.get(key);
			return v == null || v.isEmpty() || "null".equals(v) ? null : v;
		}

		public String req(String key) {
			String v = s(key);
			if (v == null) {
				throw new Fail(1, "The field " + key + " is required.");
			}
			return v;
		}

		public long l(String key) {
			String v = s(key);
			return v == null ? 0 : (long) Double.parseDouble(v);
		}

		public double d(String key) {
			String v = s(key);
			return v == null ? 0 : Double.parseDouble(v.replace(',', '.'));
		}

		public boolean b(String key) {
			return "true".equals(s(key));
		}

		public long id() {
			return Long.parseLong(req("id"));
		}

		/** The location sent with the request, or null. */
		public Double lat() {
			return s("latitude") == null || s("longitude") == null || Double.isNaN(d("latitude")) ? null : d("latitude");
		}

		public double lon() {
			return d("longitude");
		}

		public Obj user() {
			if (session == null) {
				throw new Fail(SESSION_EXPIRED, "Your session has expired. Please log in again.");
			}
			return session;
		}

		/** The values of key[0], key[1] ... in index order; "key=[]" gives none. */
		public List<String> list(String key) {
			List<String> out = new ArrayList<>();
			for (Object v : sorted(tree.get(key))) {
				if (v instanceof String && !((String) v).isEmpty()) {
					out.add((String) v);
				}
			}
			return out;
		}

		public List<Long> ids(String key) {
			List<Long> out = new ArrayList<>();
			for (String v : list(key)) {
				out.add(Long.parseLong(v));
			}
			return out;
		}

		/** The nested objects under key[i][...], in index order. */
		public List<Obj> objs(String key) {
			List<Obj> out = new ArrayList<>();
			for (Object v : sorted(tree.get(key))) {
				if (v instanceof Obj) {
					out.add((Obj) v);
				}
			}
			return out;
		}

		public Obj o(String key) {
			Object v = tree.get(key);
			return v instanceof Obj ? (Obj) v : new Obj();
		}

		static Collection<Object> sorted(Object node) {
			if (!(node instanceof Obj)) {
				return List.of();
			}
			List<Map.Entry<String, Object>> entries = new ArrayList<>(((Obj) node).entrySet());
			entries.sort((a, b) -> {
				boolean na = a.getKey().matches("\\d+"), nb = b.getKey().matches("\\d+");
				return na && nb ? Long.compare(Long.parseLong(a.getKey()), Long.parseLong(b.getKey())) : na ? -1 : nb ? 1 : a.getKey().compareTo(b.getKey());
			});
			List<Object> out = new ArrayList<>();
			for (Map.Entry<String, Object> e : entries) {
				out.add(e.getValue());
			}
			return out;
		}

		/** One page of the list: limit and currentPage from 1; without a limit the first page holds all and later pages none. */
		public <T> List<T> page(List<T> all) {
			int limit = (int) l("limit");
			if (limit <= 0) {
				return l("currentPage") > 1 ? new ArrayList<>() : all;
			}
			int from = (int) Math.max(0, (Math.max(1, l("currentPage")) - 1) * limit);
			return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
		}
	}

	private StandInServer() {
	}
}
