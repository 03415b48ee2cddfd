/*
 * Stand-in for the carpool app's back end: the 19 POST /app/<module>/<name>.do endpoints the app calls on
 * https://m.ridehub.example and https://m.rideshare.example. It serves TLS on 127.0.0.1 with a key that the JDK's
 * keytool makes for both names, and is reached through the JVM's HTTPS proxy setting: a small CONNECT tunnel in front
 * of it, which the JVM's default HTTPS socket factory (set to trust that key) talks through. One in-memory store (per
 * instance, starting empty) serves both hosts.
 * Replies are {code, message, data} JSON with the bean field names the app reads: code 0 success, 1 system error,
 * 2 business error. Validation codes are written to System.out instead of being sent by SMS.
 */
package com.dortalin.stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Requests pass through tunnel to handle, which merges query and body into an F and dispatches on
 * the last two path segments. A Biz becomes code 2, any other runtime error code 1, and an unknown
 * path a 404. handle is synchronized, so the stored maps are touched by one request at a time.
 * User, route and order ids and the order and policy numbers all draw on the one counter, seq.
 */
public class StubServer {
	static final String[] STATUS = {"待确认", "已确认", "已完成", "已取消"};

	static class Biz extends RuntimeException {
		Biz(String m) { super(m); }
	}

	static class F extends HashMap<String, String> {
		String s(String k) { String v = get(k); return v == null || v.equals("null") ? "" : v; }
		int n(String k, int def) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return def; } }
	}

	static class User { String id, phone, pass, nick, weixin, qq, insurd = "0"; }
	static class Route { String id, owner, city, endCity, startPoint, endPoint, startAdress, endAdress, date, time, mark; int dateType, role; boolean deleted; }
	static class Order { String id, no, lineId, orderer, date, fee, payType, mark; int state; }
	static class Policy { String no, name, sex, birthday, city; LocalDate from, to; }

	static SSLContext tls;
	final HttpsServer http;
	final ServerSocket proxy;
	final Gson gson = new Gson();
	final Random random = new SecureRandom();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Route> routes = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, Policy> policies = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Set<String> verified = new HashSet<>();
	long seq;
	int verCode;
	String verName = "", verUrl = "";
	boolean verForce;

	private StubServer() throws IOException {
		http = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(tls));
		http.createContext("/", this::handle);
		http.start();
		proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::tunnel, "StubServer-proxy");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * The key is made on the first start and kept in the static tls for later instances. start
	 * then points the whole JVM's default HTTPS socket factory and HTTPS proxy at this instance,
	 * so any HTTPS connection the process opens afterwards goes through it rather than to the real
	 * hosts.
	 */
	public static StubServer start() throws Exception {
		if (tls == null) tls = makeKey();
		StubServer s = new StubServer();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(s.proxy.getLocalPort()));
		System.clearProperty("http.nonProxyHosts");
		return s;
	}

	/**
	 * The default socket factory is left in place. The proxy properties are cleared only if they
	 * still name this instance's port, so stopping an older instance does not undo a newer one's
	 * start.
	 */
	public void stop() {
		try { proxy.close(); } catch (IOException ignored) { }
		http.stop(0);
		if (String.valueOf(proxy.getLocalPort()).equals(System.getProperty("https.proxyPort"))) {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	/** A self-signed key for both host names, made once by the JDK's keytool; it is both the server's key and what the client trusts. */
	static SSLContext makeKey() throws Exception {
		File file = File.createTempFile("stubserver", ".p12");
		file.delete();
		char[] pass = "stubserver".toCharArray();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stub",
				"-keyalg", "EC", "-dname", "CN=StubServer", "-ext", "SAN=dns:m.rideshare.example,dns:m.ridehub.example",
				"-validity", "30", "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(pass))
				.inheritIO().start();
		if (p.waitFor() != 0) throw new IOException("keytool failed");
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) { store.load(in, pass); }
		file.delete();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, pass);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		return c;
	}

	/** The proxy's side: each CONNECT is answered with 200, then its bytes go both ways to the TLS server. */
	void tunnel() {
		while (!proxy.isClosed()) {
			Socket client = null;
			try {
				client = proxy.accept();
				InputStream in = client.getInputStream();
				// Reads and discards the CONNECT head up to its blank line, which shows up as four
				// CR or LF bytes in a row. The target host named in the head is ignored, since
				// every tunnel goes to the one local TLS server.
				for (int n = 0, c; n < 4 && (c = in.read()) != -1; ) n = c == '\r' || c == '\n' ? n + 1 : 0; // the request's head
				Socket server = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
				pipe(client, server);
				pipe(server, client);
			} catch (IOException e) {
				// stopped: the client is told at once, not left to its read time-out
				try { if (client != null) client.close(); } catch (IOException ignored) { }
			}
		}
	}

	static void pipe(Socket from, Socket to) {
		Thread t = new Thread(() -> {
			try (from; to) { from.getInputStream().transferTo(to.getOutputStream()); } catch (IOException ignored) { }
		}, "StubServer-pipe");
		t.setDaemon(true);
		t.start();
	}

	public synchronized String lastCode(String phone) { return codes.get(phone); }

	public synchronized void setLatestVersion(int versionCode, String versionName, String url, boolean force) {
		verCode = versionCode; verName = versionName; verUrl = url; verForce = force;
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		Object res;
		try {
			F f = new F();
			String q = ex.getRequestURI().getRawQuery(), body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			for (String kv : ((q == null ? "" : q) + "&" + body).split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
			String p = ex.getRequestURI().getPath();
			// Keeps the last two path segments, so a request to /app/route/myRoute.do dispatches
			// as route/myRoute.do whatever host or prefix it came with.
			res = dispatch(p.substring(p.lastIndexOf('/', p.lastIndexOf('/') - 1) + 1), f);
			if (res == null) { status = 404; res = m("code", 1, "message", "接口不存在"); }
		} catch (Biz e) {
			res = m("code", 2, "message", e.getMessage());
		} catch (RuntimeException e) {
			res = m("code", 1, "message", "系统异常");
			e.printStackTrace();
		}
		byte[] b = gson.toJson(res).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(b); }
	}

	Object dispatch(String p, F f) {
		return switch (p) {
			case "user/sendvalidationcode.do" -> sendCode(f);
			case "user/checkvalidationcode.do" -> checkCode(f);
			case "user/register.do" -> register(f);
			case "user/login.do" -> login(f);
			case "user/reSetPass.do" -> resetPass(f);
			case "user/saveMyInfo.do" -> saveInfo(f);
			case "user/findNearFriends.do" -> nearFriends(f);
			case "route/publishRoute.do" -> saveRoute(f, null);
			case "route/updateRoute.do" -> saveRoute(f, route(f.s("lineId")));
			case "route/deleteRoute.do" -> deleteRoute(f);
			case "route/searchRoute.do" -> searchRoute(f);
			case "route/latestRoute.do" -> ok(m("routeVo", page(live(r -> sameCity(f.s("city"), r.city)), f, r -> routeJson(r, false))));
			case "route/myRoute.do" -> ok(m("myRouteVo", map(live(r -> r.owner.equals(f.s("userId"))), r -> routeJson(r, false))));
			case "route/myRouteDetail.do" -> ok(m("routeVo", routeJson(route(f.s("lineId")), true)));
			case "order/createOrder.do" -> createOrder(f);
			case "order/myOrder.do" -> myOrder(f);
			case "order/updateMyOrder.do" -> updateOrder(f);
			case "policy/createPolicy.do" -> policy(f);
			case "system/checkUpdate.do" -> ok(m("versionVo", m("latestVersionNo", String.valueOf(verCode), "versionName", verName,
					"updateForceFlag", verForce ? "1" : "0", "downloadUrl", verUrl)));
			default -> null;
		};
	}

	// ---- accounts
	Object sendCode(F f) {
		String phone = f.s("phoneNum");
		if (phone.isEmpty()) throw new Biz("请输入手机号");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("[StubServer] validation code for " + phone + ": " + code);
		return ok(null);
	}

	void code(String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(phone))) throw new Biz("验证码错误");
	}

	Object checkCode(F f) {
		String phone = f.s("phoneNum");
		code(phone, f.s("valiCode"));
		if (byPhone(phone) != null) throw new Biz("该手机号已注册");
		verified.add(phone);
		return ok(null);
	}

	Object register(F f) {
		String phone = f.s("phoneNum");
		if (byPhone(phone) != null) throw new Biz("该手机号已注册");
		if (!verified.remove(phone)) throw new Biz("请先验证手机号");
		User u = new User();
		u.id = String.valueOf(++seq);
		u.phone = phone;
		u.pass = f.s("pass");
		u.nick = f.s("userNickName");
		u.weixin = f.s("weiXinNum");
		u.qq = f.s("qqNum");
		users.put(u.id, u);
		return ok(null);
	}

	Object login(F f) {
		User u = byPhone(f.s("phoneNum"));
		if (u == null || !u.pass.equals(f.s("pass"))) throw new Biz("手机号或密码错误");
		return ok(userJson(u));
	}

	Object resetPass(F f) {
		User u = byPhone(f.s("phoneNum"));
		if (u == null) throw new Biz("该手机号未注册");
		code(u.phone, f.s("valiCode"));
		u.pass = f.s("pass");
		return ok(null);
	}

	Object saveInfo(F f) {
		User u = user(f.s("userId"));
		String phone = f.s("phoneNum");
		if (!phone.isEmpty() && !phone.equals(u.phone)) {
			if (byPhone(phone) != null) throw new Biz("该手机号已注册");
			code(phone, f.s("validationCode"));
			u.phone = phone;
		}
		u.nick = f.s("userNickName");
		u.weixin = f.s("weiXinNum");
		u.qq = f.s("qqNum");
		return ok(userJson(u));
	}

	Object nearFriends(F f) {
		double[] here = pt(f.s("pointX") + "," + f.s("pointY"));
		if (here == null) throw new Biz("无法获取您的位置");
		List<Object[]> near = new ArrayList<>();
		for (User u : users.values()) {
			List<Route> rs = live(r -> r.owner.equals(u.id));
			double[] at = rs.isEmpty() ? null : pt(rs.get(0).startPoint);
			if (at != null && !u.id.equals(f.s("userId"))) near.add(new Object[]{u, rs, at, km(here, at)});
		}
		near.sort(Comparator.comparingDouble(o -> (Double) o[3]));
		return ok(m("nearUsers", page(near, f, o -> {
			User u = (User) o[0];
			@SuppressWarnings("unchecked") List<Route> rs = (List<Route>) o[1];
			double[] at = (double[]) o[2];
			double d = (Double) o[3];
			return m("userID", u.id, "userNickName", u.nick, "userType", rs.get(0).role, "phoneNum", u.phone, "portraitSrc", "",
					"distance", d < 1 ? Math.round(d * 1000) + "m" : String.format("%.1fkm", d),
					"pointX", String.valueOf(at[0]), "pointY", String.valueOf(at[1]),
					"routeVo", routeJson(rs.get(0), false), "appRouteVos", map(rs, r -> routeJson(r, false)));
		})));
	}

	// ---- routes
	Object saveRoute(F f, Route r) {
		User u = user(f.s("userId"));
		if (r == null) {
			r = new Route();
			r.id = String.valueOf(++seq);
			r.owner = u.id;
			routes.put(r.id, r);
		} else if (!r.owner.equals(u.id)) throw new Biz("无权修改该路线");
		r.city = f.s("city");
		r.endCity = f.s("endCity");
		r.startPoint = f.s("startPoint");
		r.endPoint = f.s("endPoint");
		r.startAdress = f.s("startAdress");
		r.endAdress = f.s("endAdress");
		r.dateType = f.n("dateType", 1);
		r.date = f.s("date");
		r.time = f.s("time");
		r.mark = f.s("mark");
		r.role = f.n("userType", 1) == 2 ? 2 : 1;
		return ok(routeJson(r, true));
	}

	Object deleteRoute(F f) {
		Route r = route(f.s("lineId"));
		r.deleted = true;
		for (Order o : orders.values()) if (o.lineId.equals(r.id) && o.state < 2) o.state = 3;
		return ok(null);
	}

	Object searchRoute(F f) {
		int dt = f.n("dateType", 0), slot = f.n("time", 0), role = f.n("userType", 0);
		String date = f.s("date");
		List<Route> l = live(r -> sameCity(f.s("city"), r.city) && sameCity(f.s("endCity"), r.endCity)
				&& (role == 0 || r.role == role) && (slot == 0 || (hour(r.time) < 12) == (slot == 1)) && dateOk(dt, date, r));
		nearest(l, f.s("startPoint"), f.s("endPoint"));
		return ok(m("routeVo", page(l, f, r -> routeJson(r, false)), "pageNum", f.n("pageNum", 1)));
	}

	// search dateType: 0 all, 1 workdays, 2 weekends, 3 on date; route dateType: 1 workdays, 2 weekends, 3 one-off, 4 every day
	static boolean dateOk(int dt, String date, Route r) {
		if (dt == 0 || r.dateType == 4) return true;
		if (dt != 3) return r.dateType == dt;
		if (r.dateType == 3) return date.equals(r.date);
		try {
			// For a date search, a repeating route matches when the date falls on its kind of day.
			// ISO day 6 or 7 counts as weekend (type 2), any other day as workday (type 1), and a
			// date that does not parse matches nothing.
			return r.dateType == (LocalDate.parse(date).getDayOfWeek().getValue() >= 6 ? 2 : 1);
		} catch (DateTimeException e) {
			return false;
		}
	}

	static int hour(String time) {
		try { return Integer.parseInt(time.split(":")[0].trim()); } catch (NumberFormatException e) { return 0; }
	}

	Map<String, Object> routeJson(Route r, boolean withRecommend) {
		User u = users.get(r.owner);
		Map<String, Object> j = m("lineID", r.id, "lineId", r.id, "city", r.city, "endCity", r.endCity,
				"startPoint", r.startPoint, "endPoint", r.endPoint, "startAdress", r.startAdress, "endAdress", r.endAdress,
				"dateType", String.valueOf(r.dateType), "date", r.date, "time", r.time, "mark", r.mark,
				"userVo", m("userID", u.id, "userNickName", u.nick, "phoneNum", u.phone, "portraitSrc", "", "userType", r.role));
		if (withRecommend) {
			List<Route> l = live(o -> !o.owner.equals(r.owner) && o.role != r.role
					&& norm(o.city).equals(norm(r.city)) && norm(o.endCity).equals(norm(r.endCity)));
			nearest(l, r.startPoint, r.endPoint);
			j.put("recommendRoutes", map(l.subList(0, Math.min(10, l.size())), o -> routeJson(o, false)));
		}
		return j;
	}

	// ---- orders
	Object createOrder(F f) {
		Route r = route(f.s("lineId"));
		User u = user(f.s("userId"));
		if (r.owner.equals(u.id)) throw new Biz("您不能与自己拼车");
		Order o = new Order();
		o.id = String.valueOf(++seq);
		o.no = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", seq);
		o.lineId = r.id;
		o.orderer = u.id;
		o.date = f.s("date").isEmpty() ? r.date : f.s("date");
		o.fee = f.s("fee");
		o.payType = f.s("payType");
		o.mark = f.s("mark");
		orders.put(o.id, o);
		return ok(m("orderVo", orderJson(o, u.id)));
	}

	Object myOrder(F f) {
		String uid = f.s("userId");
		List<Order> l = new ArrayList<>();
		for (Order o : orders.values()) if (o.orderer.equals(uid) || routes.get(o.lineId).owner.equals(uid)) l.add(0, o);
		return ok(m("myOrders", page(l, f, o -> orderJson(o, uid))));
	}

	Object updateOrder(F f) {
		Order o = orders.get(f.s("orderId"));
		if (o == null) throw new Biz("订单不存在");
		String uid = f.s("userId");
		boolean owner = routes.get(o.lineId).owner.equals(uid);
		if (!owner && !o.orderer.equals(uid)) throw new Biz("无权操作该订单");
		int op = f.n("operationType", 0);
		if (op == 1 && o.state < 2) o.state = 3;
		else if (op == 2 && owner && o.state == 0) o.state = 1;
		else if (op == 3 && o.state == 1) o.state = 2;
		else throw new Biz("订单当前状态为" + STATUS[o.state] + ",不能执行该操作");
		if (!f.s("payType").isEmpty()) o.payType = f.s("payType");
		return ok(null);
	}

	// the counterpart's name, phone and role, and the buttons, as seen by viewer (orderer or route publisher)
	Map<String, Object> orderJson(Order o, String viewer) {
		Route r = routes.get(o.lineId);
		boolean orderer = o.orderer.equals(viewer);
		User c = users.get(orderer ? r.owner : o.orderer);
		int role = orderer ? r.role : 3 - r.role;
		String show = o.state == 0 ? (orderer ? "1" : "4") : o.state == 1 ? "3" : "0";
		return m("orderId", o.id, "orderNo", o.no, "userType", role == 1 ? "乘客" : "车主", "userNickName", c.nick, "mPhone", c.phone,
				"startCity", r.city, "startAdress", r.startAdress, "endCity", r.endCity, "endAdress", r.endAdress,
				"date", o.date, "time", r.time, "statusName", STATUS[o.state], "mark", o.mark,
				"fee", o.fee.isEmpty() ? "面议" : o.fee, "showType", show, "payType", o.payType);
	}

	// ---- policy: sex -1 or no name queries the user's policy, otherwise creates one unless one is in force
	Object policy(F f) {
		User u = user(f.s("userId"));
		Policy p = policies.get(u.id);
		LocalDate today = LocalDate.now();
		if (f.n("sex", -1) == -1 || f.s("insuredName").isEmpty()) {
			if (p == null) throw new Biz("您还没有保单");
		} else if (p == null || today.isAfter(p.to)) {
			p = new Policy();
			p.no = "BD" + today.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", ++seq);
			p.name = f.s("insuredName");
			p.sex = f.n("sex", 1) == 2 ? "女" : "男";
			p.birthday = f.s("birthday");
			p.city = f.s("city");
			p.from = today;
			p.to = today.plusYears(1).minusDays(1);
			policies.put(u.id, p);
			u.insurd = "1";
		}
		return ok(m("policyVo", m("policyNo", p.no, "insuredName", p.name, "sex", p.sex, "birthday", p.birthday, "city", p.city,
				"validDate", p.from + "至" + p.to, "status", today.isAfter(p.to) ? "0" : "1")));
	}

	// ---- helpers
	User byPhone(String phone) {
		for (User u : users.values()) if (u.phone.equals(phone)) return u;
		return null;
	}

	User user(String id) {
		User u = users.get(id);
		if (u == null) throw new Biz("用户不存在");
		return u;
	}

	Route route(String id) {
		Route r = routes.get(id);
		if (r == null || r.deleted) throw new Biz("路线不存在");
		return r;
	}

	Map<String, Object> userJson(User u) {
		return m("userID", u.id, "userNickName", u.nick, "phoneNum", u.phone, "weiXinNum", u.weixin, "qqNum", u.qq,
				"insurdStatus", u.insurd, "portraitSrc", "");
	}

	// live routes, newest first
	List<Route> live(Predicate<Route> p) {
		List<Route> l = new ArrayList<>();
		for (Route r : routes.values()) if (!r.deleted && p.test(r)) l.add(0, r);
		return l;
	}

	static String norm(String city) { return city.endsWith("市") ? city.substring(0, city.length() - 1) : city; }

	static boolean sameCity(String wanted, String city) { return wanted.isEmpty() || norm(wanted).equals(norm(city)); }

	// stable sort by distance of start to start plus end to end, where the points are given
	static void nearest(List<Route> l, String start, String end) {
		l.sort(Comparator.comparingDouble(r -> gap(start, r.startPoint) + gap(end, r.endPoint)));
	}

	static double gap(String wanted, String point) {
		double[] a = pt(wanted), b = pt(point);
		return a == null ? 0 : b == null ? 1e6 : km(a, b);
	}

	static double[] pt(String lngLat) {
		try {
			String[] s = lngLat.split(",");
			return s.length == 2 ? new double[]{Double.parseDouble(s[0].trim()), Double.parseDouble(s[1].trim())} : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static double km(double[] a, double[] b) {
		double la1 = Math.toRadians(a[1]), la2 = Math.toRadians(b[1]);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	static <T> List<Object> page(List<T> l, F f, Function<T, Object> fn) {
		// Pages hold ten items, and a pageNum of 1 or less gives the first page; for example,
		// pageNum 3 gives items 20 to 29, or an empty list when fewer than 21 exist.
		int from = Math.max(f.n("pageNum", 1) - 1, 0) * 10;
		return from >= l.size() ? new ArrayList<>() : map(l.subList(from, Math.min(from + 10, l.size())), fn);
	}

	static <T> List<Object> map(List<T> l, Function<T, Object> fn) {
		List<Object> out = new ArrayList<>();
		for (T t : l) out.add(fn.apply(t));
		return out;
	}

	static Map<String, Object> ok(Object data) { return m("code", 0, "message", "成功", "data", data); }

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> j = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
		return j;
	}
}
