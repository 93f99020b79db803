// Stand-in for the app's own backend: accounts (register, SMS code check, login) and feedback.
// Tables: users (user_id, username, password, mobile, token, chat, avatar, spread, balance, code, checked),
// advise (advise_id, user_id, tid, content, contact).
package tsgserver;

import static tsgserver.Db.*;

import com.google.gson.JsonObject;

public class Accounts {
	static final String SPREAD = "我在这里买卖二手书，好书不再闲置，快来一起淘书吧！";

	static void register(TsgServer s) {
		s.on("register", q -> {
			String name = q.need("username"), mobile = q.need("mobile");
			if (byName(q.db(), name) != null)
				throw new Fail("用户名已存在");
			JsonObject u = q.db().insert("users", "user_id", obj("username", name, "password", q.need("password"),
					"mobile", mobile, "token", TsgServer.hex(16), "chat", TsgServer.hex(8), "avatar", "", "spread", SPREAD,
					"balance", "0", "checked", "0", "code", String.format("%06d", TsgServer.RND.nextInt(1000000))));
			s.sendSms(mobile, "您的验证码是" + s(u, "code") + "，请勿告诉他人。", s(u, "code"));
			return user(u);
		});
		s.on("chk_mobile_code", q -> {
			JsonObject u = q.user();
			if (!s(u, "code").equals(q.p("code")))
				throw new Fail("验证码错误");
			u.addProperty("checked", "1");
			return obj("chat", s(u, "chat"));
		});
		s.on("login", q -> {
			JsonObject u = byName(q.db(), q.need("username"));
			if (u == null || !s(u, "password").equals(q.p("password")))
				throw new Fail("用户名或密码错误");
			u.addProperty("token", TsgServer.hex(16));
			return user(u);
		});
		s.on("advise", q -> {
			q.db().insert("advise", "advise_id", obj("user_id", s(q.user(), "user_id"), "tid", q.need("tid"),
					"content", q.need("content"), "contact", q.p("contact") == null ? "" : q.p("contact")));
			return "感谢您的反馈，我们会尽快处理";
		});
	}

	/** The user row whose username equals name, case ignored (as in the XMPP account name). */
	static JsonObject byName(Db db, String name) {
		return db.where("users", u -> s(u, "username").equalsIgnoreCase(name)).stream().findFirst().orElse(null);
	}

	static JsonObject user(JsonObject u) {
		return obj("user", arr(java.util.List.of(pick(u, "user_id", "username", "token", "avatar", "spread", "chat"))));
	}
}
