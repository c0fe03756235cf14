/*
 * Stand-in for the app's web backend (the real one can't be had). It keeps accounts, sessions,
 * orders, evaluations and uploads in memory (uploaded bytes in a temp folder) and computes every
 * answer from what it holds. Plain JDK: run it as `java stubs/backend/BackendStub.java [port]`
 * (default 8088), or call BackendStub.start(port) from a test. All calls are POST; parameters come
 * from the query string merged with a form body (x-www-form-urlencoded or multipart/form-data).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {
	static final String[] GOODS = { "", "写合同（协议）", "审核合同", "签发律师函", "写诉状", "打官司", "企业法律服务" };
	static final int[] PRICES = { 0, 799, 499, 899, 799 };
	static final List<String> PATHS = List.of("/user/registerAjax", "/user/loginAjax", "/user/qqLoginApp", "/user/editPswAjaxApp",
			"/order/createOrderApp", "/myOrder/getMyOrderListApp", "/myOrder/refusalClientOrderApp", "/goods/saveEvaluationApp",
			"/upload/uploadFileApp");
	static final List<Acct> accounts = new ArrayList<>();
	/** Read by the tests, which check what the app sent. */
	public static final List<Order> orders = new ArrayList<>();
	/** Read by the tests: the path and query string of each call. */
	public static final List<String> calls = new CopyOnWriteArrayList<>();
	static final Map<String, Integer> sessions = new HashMap<>();
	static final List<String[]> uploads = new ArrayList<>();
	static Path uploadDir;

	static class Acct { int id, usertype; String username, password, nickname, photourl; }

	public static class Order {
		public int userId, goodsId, price, stateId = 1;
		public String orderno, content, linkman, linkphone, urgent, createtime, files, opinion, stateName = "待处理";
		public String[] evaluation; // goodsId, pjnr, pjtype, userid
	}

	/** A piece of JSON already written; anything else a route returns is a plain-text body. */
	record J(String s) {}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", BackendStub::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stub");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("BackendStub listening on http://" + s.getAddress().getHostString() + ":" + s.getAddress().getPort());
	}

	static void handle(HttpExchange ex) throws IOException {
		int status = 200;
		Object answer;
		try {
			String path = ex.getRequestURI().getPath();
			if (!PATHS.contains(path)) throw new NoSuchElementException();
			calls.add(path + "?" + ex.getRequestURI().getRawQuery());
			if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) throw new UnsupportedOperationException();
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			String[] file = null; // original name, bytes as ISO-8859-1
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) file = multipart(ct, body, p);
			else if (body.length > 0) form(new String(body, StandardCharsets.ISO_8859_1), p);
			synchronized (BackendStub.class) {
				answer = route(path, p, file);
			}
		} catch (NoSuchElementException e) {
			status = 404;
			answer = "not found";
		} catch (UnsupportedOperationException e) {
			status = 405;
			answer = "POST only";
		} catch (Exception e) {
			status = 400;
			answer = "bad request: " + e;
		}
		byte[] out = (answer instanceof J j ? j.s() : answer.toString()).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (answer instanceof J ? "application/json" : "text/plain") + ";charset=UTF-8");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Answers a known path from the stored state. Called under the class lock. */
	static Object route(String path, Map<String, String> p, String[] file) throws IOException {
		switch (path) {
		case "/user/registerAjax": {
			String un = p.getOrDefault("username", "");
			if (findAcct(un) != null) return obj("result", "exist");
			newAcct(un, p.get("password"), un.contains("@") ? un.substring(0, un.indexOf('@')) : un, num(p.get("usertype"), 1));
			return obj("result", "success");
		}
		case "/user/loginAjax": {
			Acct a = findAcct(p.getOrDefault("username", ""));
			if (a == null) return obj("result", "notexist");
			if (a.password == null || !a.password.equals(p.get("password"))) return obj("result", "pswwrong");
			Order last = null;
			for (Order o : orders) if (o.userId == a.id) last = o;
			return obj("result", "success", "jsessionid", session(a),
					"acnt", obj("id", a.id, "username", a.username, "nickname", a.nickname, "usertype", a.usertype),
					"uinfo", obj("linkname", last == null ? "" : last.linkman, "telephone", last == null ? "" : last.linkphone));
		}
		case "/user/qqLoginApp": {
			String openid = p.getOrDefault("openid", "");
			if (openid.isEmpty()) return obj("result", "qqfail");
			String nick = p.getOrDefault("nickname", "");
			Acct a = findAcct("#tengxun@qq#" + openid);
			if (a == null) a = newAcct("#tengxun@qq#" + openid, null, nick, 1);
			else if (!nick.isEmpty()) a.nickname = nick;
			if (p.containsKey("photourl")) a.photourl = p.get("photourl");
			return obj("result", "qqsuccess", "jsessionid", session(a), "userid", a.id);
		}
		case "/user/editPswAjaxApp": {
			Acct a = acct(p.get("userid"));
			if (a == null) return obj("result", "nologin");
			if (a.password == null || !a.password.equals(p.get("oldpsw"))) return obj("result", "pswwrong");
			a.password = p.getOrDefault("newpsw", "");
			return obj("result", "success");
		}
		case "/order/createOrderApp": {
			Acct a = acct(p.get("user_id"));
			if (a == null) return obj("result", "fail");
			Order o = new Order();
			o.userId = a.id;
			o.goodsId = num(p.get("goods_id"), 0);
			o.urgent = "1".equals(p.get("urgent")) ? "1" : "0";
			o.price = o.goodsId > 0 && o.goodsId < PRICES.length ? PRICES[o.goodsId] : 0;
			if (o.price != 0 && o.urgent.equals("1")) o.price += 100;
			o.orderno = p.getOrDefault("orderNo", "");
			o.content = p.getOrDefault("content", "");
			o.linkman = p.getOrDefault("linkman", "");
			o.linkphone = p.getOrDefault("linkphone", "");
			o.files = p.getOrDefault("reqfilelist", "");
			o.createtime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
			orders.add(o);
			return obj("result", "success", "order", obj("orderno", o.orderno, "linkman", o.linkman, "linkphone", o.linkphone));
		}
		case "/myOrder/getMyOrderListApp": {
			Acct a = acct(p.get("userid"));
			int rows = Math.max(1, num(p.get("rows"), 10)), page = Math.max(1, num(p.get("page"), 1));
			List<Order> mine = new ArrayList<>();
			for (int i = orders.size() - 1; i >= 0; i--) if (a != null && orders.get(i).userId == a.id) mine.add(orders.get(i));
			StringBuilder list = new StringBuilder("[");
			for (long i = (long) (page - 1) * rows; i < mine.size() && i < (long) page * rows; i++) {
				Order o = mine.get((int) i);
				if (list.length() > 1) list.append(',');
				list.append(obj("orderno", o.orderno, "content", o.content, "createtime", o.createtime,
						"orderprice", String.valueOf(o.price), "linkman", o.linkman, "linkphone", o.linkphone, "urgent", o.urgent,
						"orderState", obj("id", o.stateId, "statename", o.stateName),
						"goods", obj("id", o.goodsId, "goodsname", o.goodsId > 0 && o.goodsId < GOODS.length ? GOODS[o.goodsId] : "")).s());
			}
			return obj("pager", obj("page", page, "totalCount", (mine.size() + rows - 1) / rows), "pageList", new J(list + "]"));
		}
		case "/myOrder/refusalClientOrderApp": {
			Acct a = acct(p.get("userid"));
			Order o = order(p.get("orderno"), a == null ? -1 : a.id);
			if (o == null) return "false";
			o.opinion = p.getOrDefault("opinion", "");
			o.stateId = 3;
			o.stateName = "修改中";
			return "true";
		}
		case "/goods/saveEvaluationApp": {
			Order o = order(p.get("orderno"), 0);
			if (o == null) return "0";
			if (o.evaluation != null) return "2";
			o.evaluation = new String[] { p.get("goodsId"), p.get("pjnr"), p.get("pjtype"), p.get("userid") };
			return "1";
		}
		case "/upload/uploadFileApp": {
			String module = p.getOrDefault("module", ""), orderno = p.getOrDefault("orderno", "");
			if (module.isEmpty()) return obj("result", "false", "message", "module不能为空");
			if (file == null) return obj("result", "false", "message", "没有文件");
			if (uploadDir == null) uploadDir = Files.createTempDirectory("backend-stub-uploads");
			Matcher m = Pattern.compile("\\.[A-Za-z0-9]{1,10}$").matcher(file[0]);
			String stored = (uploads.size() + 1) + (m.find() ? m.group() : "");
			Path dir = uploadDir.resolve(orderno.isEmpty() ? "_" : orderno.replaceAll("[^A-Za-z0-9_-]", "_"));
			Files.createDirectories(dir);
			Files.write(dir.resolve(stored), file[1].getBytes(StandardCharsets.ISO_8859_1));
			uploads.add(new String[] { orderno, p.get("username"), module, p.get("uploadtype"), file[0], dir.resolve(stored).toString() });
			return obj("result", "true", "message", "", "fileurl", "/upload/" + orderno + "/" + stored, "filename", file[0]);
		}
		default:
			throw new NoSuchElementException();
		}
	}

	static Acct newAcct(String username, String password, String nickname, int usertype) {
		Acct a = new Acct();
		a.id = accounts.size() + 1;
		a.username = username;
		a.password = password;
		a.nickname = nickname;
		a.usertype = usertype;
		accounts.add(a);
		return a;
	}

	static Acct findAcct(String username) {
		for (Acct a : accounts) if (a.username.equals(username)) return a;
		return null;
	}

	static Acct acct(String id) {
		int i = num(id, 0);
		return i >= 1 && i <= accounts.size() ? accounts.get(i - 1) : null;
	}

	/** The newest order with that number; when userId is not 0, the newest of that user's. */
	static Order order(String orderno, int userId) {
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (o.orderno.equals(orderno) && (userId == 0 || o.userId == userId)) return o;
		}
		return null;
	}

	static String session(Acct a) {
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(id, a.id);
		return id;
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	static void form(String s, Map<String, String> p) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			if (!k.isEmpty()) p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Puts the text parts into p; returns the uploadify file part as {name, bytes in ISO-8859-1}, or null. */
	static String[] multipart(String ct, byte[] body, Map<String, String> p) {
		Matcher bm = Pattern.compile("(?i)boundary=(\"([^\"]+)\"|[^;\\s]+)").matcher(ct);
		if (!bm.find()) throw new IllegalArgumentException("no boundary");
		String boundary = bm.group(2) != null ? bm.group(2) : bm.group(1);
		String all = new String(body, StandardCharsets.ISO_8859_1), delim = "\r\n--" + boundary;
		String[] file = null;
		int pos = all.startsWith("--" + boundary) ? 0 : all.indexOf(delim);
		if (pos > 0) pos += 2;
		Pattern attr = Pattern.compile("(?i);\\s*(name|filename)=(\"([^\"]*)\"|[^;\\s]*)");
		while (pos >= 0 && pos + boundary.length() + 2 <= all.length()) {
			int start = pos + boundary.length() + 2;
			if (all.startsWith("--", start)) break;
			int next = all.indexOf(delim, start), headEnd = all.indexOf("\r\n\r\n", start);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(all.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			String name = null, filename = null, content = all.substring(headEnd + 4, next);
			for (Matcher m = attr.matcher(head); m.find();) {
				String v = m.group(3) != null ? m.group(3) : m.group(2);
				if (m.group(1).equalsIgnoreCase("name")) name = v; else filename = v;
			}
			if (filename != null && "uploadify".equals(name)) {
				if (!filename.isEmpty() || !content.isEmpty()) file = new String[] { filename.replaceAll(".*[/\\\\]", ""), content };
			} else if (name != null && filename == null) {
				p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
		return file;
	}

	static J obj(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0) b.append(',');
			Object v = kv[i + 1];
			b.append(q((String) kv[i])).append(':').append(v instanceof J j ? j.s() : v instanceof Number ? v.toString() : q(Objects.toString(v, "")));
		}
		return new J(b.append('}').toString());
	}

	static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			case '\b': b.append("\\b"); break;
			case '\f': b.append("\\f"); break;
			default:
				if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
		}
		return b.append('"').toString();
	}
}
