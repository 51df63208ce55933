/*
 * Stand-in for the SDK's platform server (sign-in, user centre, game list, billing), which cannot
 * be had. Tests map every host name the code names to 127.0.0.1 (src/test/resources/hosts) and
 * start this server in-process on port 80 of the address those names resolve to; `main` runs it
 * alone. Requests are routed by path
 * (and `method=`), whatever the host. Accounts, codes, orders and bound phones live in memory.
 * A code the user must type is made per request and read by tests with lastCode(phone). Orders
 * stay unpaid unless a test calls markPaid(orderId) or acceptCard(...) before paying by card.
 */
package platformstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformServer implements HttpHandler {
	private static final String KEY = "platformstub.server";
	private static final int PAGE = 10;
	private static PlatformServer sInstance;

	public static class Account {
		public String name, password, phone, token, mac;
		public final Map<String, String> info = new HashMap<String, String>();
	}

	public static class Order {
		public String id, passportName, gameId, channel, money, payload;
		public boolean paid;
	}

	private final SecureRandom mRandom = new SecureRandom();
	private final Map<String, Account> mAccounts = new HashMap<String, Account>();
	private final Map<String, String> mCodes = new HashMap<String, String>();
	private final Map<String, Order> mOrders = new LinkedHashMap<String, Order>();
	private final Map<String, String[]> mCards = new HashMap<String, String[]>();
	private final Map<String, Integer> mRatios = new HashMap<String, Integer>();
	private final Map<String, Integer> mPages = new HashMap<String, Integer>();
	private final List<String[]> mGames = new ArrayList<String[]>();
	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
	private int mSeq;
	private String mRecordsReply;

	public PlatformServer() {
		addGame("game1", "方块冒险", "1.2.0", "Example Games", "收集方块，穿越迷宫。", "2015-03-01", 0x3366cc, 6 * 1024);
		addGame("game2", "Sky Garden", "2.0.1", "Example Studio", "Grow a garden in the clouds.", "2015-06-12", 0x33aa55, 9 * 1024);
	}

	/** Starts the server once per JVM on port 80 and returns the instance that answers. */
	public static synchronized PlatformServer start() {
		if (sInstance != null) {
			return sInstance;
		}
		PlatformServer instance = new PlatformServer();
		// Robolectric may load this class again in another class loader: the JDK server is shared.
		HttpServer server = (HttpServer) System.getProperties().get(KEY);
		try {
			if (server == null) {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("sdkapi.example"), 80), 0);
				server.setExecutor(Executors.newCachedThreadPool());
				server.createContext("/", instance);
				server.start();
				System.getProperties().put(KEY, server);
			} else {
				server.removeContext("/");
				server.createContext("/", instance);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on port 80", e);
		}
		sInstance = instance;
		return instance;
	}

	public static synchronized void stop() {
		HttpServer server = (HttpServer) System.getProperties().remove(KEY);
		if (server != null) {
			server.stop(0);
		}
		sInstance = null;
	}

	public static void main(String[] args) {
		start();
		System.out.println("platform stand-in listening on port 80");
	}

	// ---- test hooks ----

	public synchronized String lastCode(String phone) {
		return mCodes.get(phone);
	}

	public synchronized Account account(String name) {
		return mAccounts.get(name.toLowerCase());
	}

	public synchronized Account addAccount(String name, String password) {
		Account a = new Account();
		a.name = name.toLowerCase();
		a.password = password;
		mAccounts.put(a.name, a);
		return a;
	}

	public synchronized Order lastOrder() {
		Order last = null;
		for (Order o : mOrders.values()) {
			last = o;
		}
		return last;
	}

	public synchronized boolean markPaid(String orderId) {
		Order o = mOrders.get(orderId);
		if (o != null) {
			o.paid = true;
		}
		return o != null;
	}

	/** A card the test declares good: charges with it (and this password) are paid. */
	public synchronized void acceptCard(String cardNo, String cardPwd, int money) {
		mCards.put(cardNo, new String[] { cardPwd, String.valueOf(money) });
	}

	public synchronized void setRatio(String channelId, int rate) {
		mRatios.put(channelId, rate);
	}

	/** What queryChargingResult.do answers instead of the orders (a faulty server), or null. */
	public synchronized void setRecordsReply(String reply) {
		mRecordsReply = reply;
	}

	/** The bytes served at http://sdk.example/download/<name>.apk. */
	public synchronized byte[] file(String name) {
		return mFiles.get(name + ".apk");
	}

	public synchronized void reset() {
		mAccounts.clear();
		mCodes.clear();
		mOrders.clear();
		mCards.clear();
		mRatios.clear();
		mPages.clear();
		mRecordsReply = null;
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/download/") || path.startsWith("/pic/")) {
				byte[] data;
				synchronized (this) {
					data = mFiles.get(name);
				}
				if (data == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					download(ex, data, name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive");
				}
				return;
			}
			Map<String, String> q = params(ex);
			String reply;
			synchronized (this) {
				reply = answer(ex, name, q);
			}
			if (reply != null) {
				// ConnectThread and BoutiqueAdapter parse the body as it is; every other caller
				// URL-decodes it first.
				boolean raw = name.equals("getGameInfo") || name.equals("getValiCode")
						|| name.equals("mobileregister") || name.equals("senduserinfor");
				String body = raw ? reply : URLEncoder.encode(reply, "UTF-8");
				send(ex, 200, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private String answer(HttpExchange ex, String name, Map<String, String> q) throws Exception {
		String method = q.get("method");
		String user = q.containsKey("passportName") ? q.get("passportName").toLowerCase() : "";
		Account a = mAccounts.get(user);
		String phone = q.get("phoneNum");
		if (name.equals("userLogin")) {
			if (!legalName(user)) return code(-1202);
			if (a == null) return code(-1406);
			if (!a.password.equals(q.get("password"))) return code(-1402);
			a.token = hex(16);
			return new JSONObject().put("resultCode", 1).put("token", a.token).toString();
		} else if (name.equals("userRegister")) {
			if (!legalName(user) || !legalPassword(q.get("password"))) return code(-100);
			if (a != null) return code(-1407);
			a = addAccount(user, q.get("password"));
			a.mac = q.get("userMAC");
			return new JSONObject().put("resultCode", 1).put("passportName", a.name).toString();
		} else if (name.equals("randomUser")) {
			String n;
			do {
				n = "player" + (100000 + mRandom.nextInt(900000));
			} while (mAccounts.containsKey(n));
			String pw = hex(4);
			return new JSONObject().put("resultCode", 1).put("passportName", n)
					.put("passportPwd", Base64.getEncoder().encodeToString(pw.getBytes(StandardCharsets.UTF_8))).toString();
		} else if (name.equals("getInfoByMac")) {
			StringBuilder sb = new StringBuilder();
			for (Account each : mAccounts.values()) {
				if (each.mac != null && each.mac.equals(q.get("mac"))) {
					sb.append(sb.length() > 0 ? "," : "").append(each.name);
				}
			}
			return new JSONObject().put("result_code", sb.length() > 0 ? "1" : "0").put("passport", sb.toString()).toString();
		} else if (name.equals("isBindPhoneNum")) {
			if (a == null) return code(-1406);
			return code(a.phone != null ? -1304 : 0);
		} else if (name.equals("bindUserSendMessage") || name.equals("bindPhoneForUser")) {
			if (a == null) return code(-1406);
			if (!a.password.equals(q.get("password"))) return code(-1402);
			if (a.phone != null) return code(-1304);
			if (!legalPhone(phone)) return code(-1302);
			if (name.equals("bindUserSendMessage")) return sendCode(phone);
			if (!useCode(phone, q.get("valiCode"))) return code(-1303);
			a.phone = phone;
			return code(1);
		} else if (name.equals("directModifyUserPWD")) {
			if (a == null) return code(-1406);
			if (!a.password.equals(q.get("originalPW"))) return code(-1402);
			if (!legalPassword(q.get("newPW"))) return code(-100);
			a.password = q.get("newPW");
			return code(104);
		} else if (name.equals("sendMsgForModifyUserPwd")) {
			// The caller sends a fixed phoneNum: the code goes to the phone bound to the account.
			if (a == null) return code(-1406);
			if (a.phone == null) return code(0);
			return sendCode(a.phone);
		} else if (name.equals("findpasswordgetvalicode")) {
			if (a == null) return code(-1406);
			if (a.phone == null) return code(-1307);
			return code(q.get("valiCode") != null && q.get("valiCode").equals(mCodes.get(a.phone)) ? 1 : -1303);
		} else if (name.equals("phoneModifyUserPWD")) {
			if (a == null) return code(-1406);
			if (a.phone == null) return code(-1307);
			if (!legalPassword(q.get("newPW"))) return code(-100);
			if (!useCode(a.phone, q.get("phoneValiCode"))) return code(-1308);
			a.password = q.get("newPW");
			return code(104);
		} else if (name.equals("getValiCode")) {
			if (!legalPhone(phone)) return code(-1302);
			if (mAccounts.containsKey(phone)) return code(-1407);
			return sendCode(phone);
		} else if (name.equals("mobileregister")) {
			if (!legalPhone(phone)) return code(-1302);
			if (mAccounts.containsKey(phone)) return code(-1407);
			if (!legalPassword(q.get("password"))) return code(-100);
			if (!useCode(phone, q.get("valiCode"))) return code(-1303);
			a = addAccount(phone, q.get("password"));
			a.phone = phone;
			a.mac = q.get("userMAC");
			return code(1);
		} else if (name.equals("senduserinfor")) {
			if (a == null) return code(-1406);
			a.info.putAll(q);
			return code(1);
		} else if (name.equals("getGameInfo")) {
			JSONArray list = new JSONArray();
			for (String[] g : mGames) {
				list.put(new JSONObject().put("gameName", URLEncoder.encode(g[1], "UTF-8"))
						.put("downUrl", URLEncoder.encode("http://sdk.example/download/" + g[0] + ".apk", "UTF-8"))
						.put("currentVersion", g[2]).put("gameCompany", URLEncoder.encode(g[3], "UTF-8"))
						.put("gameSize", String.format("%.2f", mFiles.get(g[0] + ".apk").length / 1048576.0))
						.put("gameDesc", g[4]).put("releaseDate", g[5])
						.put("gamePic", URLEncoder.encode("/pic/" + g[0] + ".png", "UTF-8")));
			}
			return new JSONObject().put("result", list).toString();
		} else if (name.equals("configSDKCharging.do") && "gameRatio".equals(method)) {
			Integer rate = mRatios.get(q.get("channelId"));
			return result("1:" + (rate != null ? rate : 10));
		} else if (name.equals("mobileCardSDKCharging.do") && "checkChargeState".equals(method)) {
			Order o = mOrders.get(q.get("orderId"));
			if (o == null) return result("-1:订单不存在");
			return result(o.paid ? "1:" + o.id : "0:订单未支付");
		} else if (name.equals("mobileCardSDKCharging.do")
				&& ("mobileCardCharging".equals(method) || "lkCardCharging".equals(method))) {
			String[] card = mCards.get(q.get("cardNo"));
			boolean good = card != null && card[0].equals(q.get("cardPwd"));
			if (method.equals("mobileCardCharging")) {
				if (!positive(q.get("chargeMoney"))) return result("-100:充值金额错误");
				Order o = order(q, q.get("chargeChannel"), q.get("chargeMoney"));
				o.paid = good;
				return result("1:" + o.id);
			}
			if (!good) return result("0:卡号或密码无效");
			Order o = order(q, "2", card[1]);
			o.paid = true;
			return result("1:" + o.id);
		} else if (name.equals("ylSDKCharging.do") || name.equals("moNineSDKCharging.do")
				|| name.equals("alipaySDKCharging.do") || name.equals("shortMessageSDKCharging.do")
				|| (name.equals("wxSDKCharging.do") && "charging".equals(method))) {
			if (!positive(q.get("chargeMoney"))) return result("-100:充值金额错误");
			String money = String.valueOf(Integer.parseInt(q.get("chargeMoney").trim()));
			if (name.startsWith("yl")) {
				Order o = order(q, "28", money);
				o.payload = String.valueOf(System.currentTimeMillis()) + (100000 + mSeq);
				return result("1:" + o.id + ":" + o.payload);
			} else if (name.startsWith("moNine")) {
				Order o = order(q, "26", money);
				o.payload = hex(8);
				return result("1&" + o.id + "&http://pay.example/mo9/pay.do?invoice=" + o.id + "&pay@pay.example"
						+ "&http://pay.example/moNineSDKCharging.do?method=notify&" + o.payload);
			} else if (name.startsWith("wx")) {
				Order o = order(q, "33", money);
				return result("1:" + o.id + "@http://pay.example/wxSDKCharging.do?method=notify@" + money);
			} else if (name.startsWith("alipay")) {
				return result("1:" + order(q, "14", money).id);
			}
			Order o = order(q, "32", money);
			o.payload = "LK" + o.id + "#" + money;
			return result("1:10690000:" + o.payload);
		} else if (name.equals("wxSDKCharging.do") && "createSign".equals(method)) {
			return result("1:" + md5(q.get("paydata") + "&" + q.get("gameId")));
		} else if (name.equals("queryChargingResult.do")) {
			if (user.length() == 0) return "0:passportName";
			if (mRecordsReply != null) return mRecordsReply;
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			String sid = cookie != null && cookie.contains("JSESSIONID=")
					? cookie.substring(cookie.indexOf("JSESSIONID=") + 11).split(";")[0] : hex(8);
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
			List<Order> mine = new ArrayList<Order>();
			for (Order o : mOrders.values()) {
				if (o.passportName.equals(user) && (q.get("gameId") == null || q.get("gameId").equals(o.gameId))) {
					mine.add(0, o);
				}
			}
			int from = "next".equals(q.get("pageIndex")) && mPages.containsKey(sid) ? mPages.get(sid) : 0;
			int to = Math.min(from + PAGE, mine.size());
			JSONArray list = new JSONArray();
			for (Order o : mine.subList(Math.min(from, to), to)) {
				list.put(new JSONObject().put("deal_state", o.paid ? "1" : "0").put("charge_detail_id", o.id)
						.put("charge_money", o.money));
			}
			mPages.put(sid, to);
			return new JSONObject().put("result", list).toString();
		}
		return null;
	}

	private Order order(Map<String, String> q, String channel, String money) {
		Order o = new Order();
		o.id = String.valueOf(System.currentTimeMillis() / 1000) + (1000 + ++mSeq);
		o.passportName = q.containsKey("passportName") ? q.get("passportName").toLowerCase() : "";
		o.gameId = q.get("gameId");
		o.channel = channel;
		o.money = money;
		mOrders.put(o.id, o);
		return o;
	}

	private String sendCode(String phone) {
		mCodes.put(phone, String.valueOf(100000 + mRandom.nextInt(900000)));
		return code(1);
	}

	private boolean useCode(String phone, String code) {
		if (code == null || !code.equals(mCodes.get(phone))) {
			return false;
		}
		mCodes.remove(phone);
		return true;
	}

	private static String code(int code) {
		return "{\"resultCode\":" + code + "}";
	}

	private static String result(String result) throws Exception {
		return new JSONObject().put("result", result).toString();
	}

	private static boolean legalName(String s) {
		return s != null && s.matches("[a-z0-9_]{4,20}");
	}

	private static boolean legalPassword(String s) {
		return s != null && s.matches("[\\x21-\\x7e]{6,20}");
	}

	private static boolean legalPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	private static boolean positive(String s) {
		return s != null && s.trim().matches("0*[1-9]\\d{0,6}");
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		mRandom.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String query = ex.getRequestURI().getRawQuery();
		for (String part : ((query != null ? query : "") + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	/** Serves data whole (200) or the byte range a Range header asks for (206). */
	private static void download(HttpExchange ex, byte[] data, String type) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, type, data);
			return;
		}
		String[] r = range.substring(6).split("-", -1);
		int from = Integer.parseInt(r[0].trim());
		int to = Math.min(data.length - 1, Integer.parseInt(r[1].trim()));
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	// ---- the game list, its pictures and downloads ----

	private void addGame(String id, String name, String version, String company, String desc, String date, int rgb, int size) {
		mGames.add(new String[] { id, name, version, company, desc, date });
		byte[] apk = new byte[size];
		for (int i = 0; i < size; i++) {
			apk[i] = (byte) (i * 31 + rgb);
		}
		mFiles.put(id + ".apk", apk);
		mFiles.put(id + ".png", png(rgb));
	}

	/** A 16x16 PNG of one colour. */
	private static byte[] png(int rgb) {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		for (int y = 0; y < 16; y++) {
			pixels.write(0);
			for (int x = 0; x < 16; x++) {
				pixels.write(rgb >> 16);
				pixels.write(rgb >> 8);
				pixels.write(rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(pixels.toByteArray());
		deflater.finish();
		byte[] buf = new byte[2048];
		byte[] idat = Arrays.copyOf(buf, deflater.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
