// Stand-in for the app's own backend: HTTP actions on 127.0.0.1:80 and XMPP on 5222, state in memory.
package tsgserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;

public class TsgServer {
	public interface Action {
		/** A JsonElement is the Result; a String is a message Result (write actions). */
		Object run(Req q) throws Exception;
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final SecureRandom RND = new SecureRandom();
	static volatile TsgServer current;
	public final Db db = new Db();
	final Map<String, Action> actions = new HashMap<>();
	final Map<String, String> sms = new HashMap<>();
	final File dir;
	HttpServer http;
	ExecutorService pool;
	Xmpp xmpp;

	TsgServer() throws IOException {
		dir = Files.createTempDirectory("tsgserver").toFile();
		new File(dir, "uploads").mkdirs();
		JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
		for (String t : seed.keySet())
			for (JsonElement e : seed.getAsJsonArray(t))
				db.table(t).add(e.getAsJsonObject());
		Accounts.register(this);
		Sell.register(this);
		Chat.register(this);
		Social.register(this);
		Buy.register(this);
		Personal.register(this);
	}

	public static TsgServer start() throws IOException {
		TsgServer s = new TsgServer();
		s.pool = Executors.newCachedThreadPool();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(s.pool);
		s.http.start();
		s.xmpp = new Xmpp(s, 5222);
		return current = s;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		xmpp.close();
		if (current == this)
			current = null;
	}

	public static TsgServer current() {
		return current;
	}

	public static void main(String[] a) throws Exception {
		start();
		System.out.println("tsgserver: HTTP on 127.0.0.1:80, XMPP on 127.0.0.1:5222");
		Thread.currentThread().join();
	}

	/** Sets the handler of an action; returns the one it replaces. */
	public Action on(String action, Action a) {
		return actions.put(action, a);
	}

	/** The last code that the SMS stand-in sent to mobile. */
	public synchronized String smsCode(String mobile) {
		return sms.get(mobile);
	}

	/**
	 * Nothing is sent to the phone here: the code is only kept in memory for smsCode to read back,
	 * and the text is printed to standard output.
	 */
	synchronized void sendSms(String mobile, String text, String code) {
		sms.put(mobile, code);
		System.out.println("[SMS " + mobile + "] " + text);
	}

	/** Adds amount to the user's wallet balance. */
	public synchronized void credit(String username, double amount) {
		JsonObject u = Accounts.byName(db, username);
		u.addProperty("balance", String.format(Locale.ROOT, "%.2f", Double.parseDouble(Db.s(u, "balance")) + amount));
	}

	public static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RND.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static final Map<String, String[]> ABOUT = Map.of(
			"copyright", new String[] { "版权信息", "本软件及其内容的版权归开发者所有，未经许可不得复制或传播。" },
			"license", new String[] { "软件许可协议", "使用本软件即表示您同意：只发布您有权出售的书籍，如实描述书况，遵守交易规则。" },
			"direction", new String[] { "使用说明", "扫描图书条码或拍照即可发布二手书；在附近的书中挑选喜欢的书，加入购物车下单；在书友圈关注书友、私信交流。" },
			"help", new String[] { "帮助", "忘记密码请联系客服；交易中遇到问题可在设置中提交意见反馈，我们会尽快处理。" });

	void handle(HttpExchange x) throws IOException {
		try (x) {
			String path = x.getRequestURI().getPath();
			if (path.startsWith("/uploads/")) {
				File f = new File(dir, path.substring(1));
				if (path.contains("..") || !f.isFile()) {
					reply(x, 404, "text/plain", "not found");
					return;
				}
				String type = URLConnection.guessContentTypeFromName(f.getName());
				reply(x, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
				return;
			}
			if (!path.equals("/api/index")) {
				reply(x, 404, "text/plain", "not found");
				return;
			}
			Req q = new Req(this);
			form(q, x.getRequestURI().getRawQuery());
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			byte[] body = x.getRequestBody().readAllBytes();
			if (ct != null && ct.startsWith("multipart/form-data"))
				multipart(q, body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			else
				form(q, new String(body, StandardCharsets.UTF_8));
			if ("aboutus".equals(q.p("action")) && ABOUT.containsKey(q.p("type"))) {
				String[] t = ABOUT.get(q.p("type"));
				reply(x, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + t[0]
						+ "</title></head><body><h3>" + t[0] + "</h3><p>" + t[1] + "</p></body></html>");
				return;
			}
			JsonObject r = new JsonObject();
			try {
				Action a = actions.get(q.p("action"));
				if (a == null)
					throw new Fail("未知操作");
				Object res;
				synchronized (this) {
					res = a.run(q);
				}
				r.addProperty("ResultStatus", "Success");
				r.add("Result", Db.json(res));
			} catch (Fail e) {
				r.addProperty("ResultStatus", "Error");
				r.addProperty("Result", e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				r.addProperty("ResultStatus", "Error");
				r.addProperty("Result", "服务器错误");
			}
			reply(x, 200, "application/json; charset=utf-8", GSON.toJson(r));
		}
	}

	static void reply(HttpExchange x, int code, String type, Object body) throws IOException {
		byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length);
		x.getResponseBody().write(b);
	}

	static void form(Req q, String s) {
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.f.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
	}

	void multipart(Req q, byte[] b, String boundary) throws IOException {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(b, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2, end = indexOf(b, sep, start);
			if (end < 0 || b[at + sep.length] == '-')
				break;
			int hEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(b, start, hEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, hEnd + 4, end - 2);
			String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			boolean file = head.contains("filename=\"");
			if (file && data.length > 0) {
				String fn = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1").replaceAll(".*[/\\\\]", "")
						.replaceAll("[^\\w.-]", "_");
				File f = new File(dir, "parts/" + hex(8) + "/" + (fn.isEmpty() ? "file" : fn));
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), data);
				q.files.put(name, f);
			} else if (!file)
				q.f.put(name, new String(data, StandardCharsets.UTF_8));
			at = end;
		}
	}

	static int indexOf(byte[] b, byte[] p, int from) {
		outer: for (int i = from; i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++)
				if (b[i + j] != p[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
