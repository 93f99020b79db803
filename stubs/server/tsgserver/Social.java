// Stand-in for the app's own backend: reading circle (follow feed, nearby sellers, user search, follows and fans) and articles.
// Tables owned here: locations: user_id, x (latitude), y (longitude): each user's last fix (not 0/0) reported through sel_location.
// article_classes (seed.json, read only): class_id, class_name.
// articles (seed.json, read only): key_id, class_id, newkey_title, newkey_edit (optional), newkey_origin, time (unix seconds), content (HTML).
// Reads users (gender "1" 男 / "0" 女, avatar: image URL), goods (Sell.java) and follows (Personal.java).
package tsgserver;

import static tsgserver.Db.*;

import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

public class Social {
	static final int PAGE = 10;

	static void register(TsgServer s) {
		s.on("get_myconcern", q -> {
			String me = s(q.user(), "user_id");
			Set<String> followed = q.db().where("follows", f -> me.equals(norm(s(f, "user_id")))).stream()
					.map(f -> norm(s(f, "concern_id"))).collect(Collectors.toSet());
			List<JsonObject> goods = q.db().where("goods", g -> followed.contains(s(g, "user_id")) && "1".equals(s(g, "is_on_sale")));
			goods.sort(Comparator.comparingLong((JsonObject g) -> num(s(g, "add_time"))).thenComparingLong(g -> num(s(g, "goods_id"))).reversed());
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject g : page(goods, q.p("curr_page"))) {
				JsonObject u = q.db().find("users", "user_id", s(g, "user_id"));
				rows.add(obj("is_pic_trade", s(g, "is_pic_trade"), "goods_id", s(g, "goods_id"), "user_id", s(g, "user_id"),
						"headimg", img(u), "img_url", s(g, "goods_img"), "user_name", s(u, "username"), "title", s(g, "goods_name"),
						"pubdate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(num(s(g, "add_time")) * 1000))));
			}
			return obj("myconcern", rows);
		});
		s.on("sel_location", q -> {
			String me = s(q.user(), "user_id");
			double x = Double.parseDouble(q.need("x")), y = Double.parseDouble(q.need("y"));
			JsonObject at = q.db().find("locations", "user_id", me);
			if (x != 0 || y != 0) {
				if (at == null)
					q.db().table("locations").add(at = obj("user_id", me));
				at.addProperty("x", x);
				at.addProperty("y", y);
			}
			double ax = at == null ? 0 : at.get("x").getAsDouble(), ay = at == null ? 0 : at.get("y").getAsDouble();
			String gender = "1".equals(q.p("gender")) ? "1" : "2".equals(q.p("gender")) ? "0" : null;
			List<JsonObject> near = new ArrayList<>();
			for (JsonObject l : q.db().table("locations")) {
				JsonObject u = q.db().find("users", "user_id", s(l, "user_id"));
				int share = q.db().where("goods", g -> s(l, "user_id").equals(s(g, "user_id")) && "1".equals(s(g, "is_on_sale"))).size();
				if (!me.equals(s(u, "user_id")) && share > 0 && (gender == null || gender.equals(s(u, "gender"))))
					near.add(obj("user_id", s(u, "user_id"), "user_name", s(u, "username"), "user_img", img(u),
							"distance", meters(ax, ay, l.get("x").getAsDouble(), l.get("y").getAsDouble()), "share_num", String.valueOf(share)));
			}
			near.sort(Comparator.comparingLong(r -> Long.parseLong(s(r, "distance"))));
			return obj("user", page(near, q.p("curr_page")));
		});
		s.on("find_friends", q -> {
			String me = s(q.user(), "user_id"), c = q.need("condition").toLowerCase();
			return obj("users_info", users(q.db().where("users", u -> !me.equals(s(u, "user_id")) && s(u, "username").toLowerCase().contains(c))));
		});
		s.on("sel_attention", q -> {
			q.user();
			String uid = q.id("uid"), to = "1".equals(q.p("type")) ? "user_id" : "concern_id", by = to.equals("user_id") ? "concern_id" : "user_id";
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject f : q.db().where("follows", f -> uid != null && uid.equals(norm(s(f, by)))))
				l.add(q.db().find("users", "user_id", norm(s(f, to))));
			return users(page(l, q.p("page")));
		});
		s.on("article_classify", q -> {
			q.user();
			return q.db().table("article_classes").stream().map(c -> pick(c, "class_id", "class_name")).collect(Collectors.toList());
		});
		s.on("article_lists", q -> {
			q.user();
			String c = q.need("class_id");
			return page(articles(q.db()).stream().filter(a -> c.equals("0") || c.equals(s(a, "class_id")))
					.map(a -> pick(a, "key_id", "newkey_title")).collect(Collectors.toList()), q.p("page"));
		});
		s.on("article_detail", q -> {
			q.user();
			if (q.p("id") == null || q.p("id").isEmpty())
				throw new Fail("没有更多文章了");
			List<JsonObject> all = articles(q.db());
			JsonObject a = q.db().find("articles", "key_id", q.id("id"));
			if (a == null)
				throw new Fail("文章不存在");
			int i = all.indexOf(a);
			JsonObject prev = i > 0 ? all.get(i - 1) : new JsonObject(), next = i < all.size() - 1 ? all.get(i + 1) : new JsonObject();
			JsonObject r = pick(a, "newkey_title", "newkey_origin", "time", "content");
			r.add("newkey_edit", a.get("newkey_edit"));
			r.add("prev_id", pick(prev, "key_id").get("key_id"));
			r.add("prev_title", pick(prev, "newkey_title").get("newkey_title"));
			r.add("next_id", pick(next, "key_id").get("key_id"));
			r.add("next_title", pick(next, "newkey_title").get("newkey_title"));
			return List.of(r);
		});
	}

	/** Articles newest first, the order of the lists and of previous / next. */
	static List<JsonObject> articles(Db db) {
		List<JsonObject> l = new ArrayList<>(db.table("articles"));
		l.sort(Comparator.comparingLong((JsonObject a) -> num(s(a, "time"))).reversed());
		return l;
	}

	static List<JsonObject> users(List<JsonObject> l) {
		return l.stream().map(u -> obj("user_id", s(u, "user_id"), "user_name", s(u, "username"), "user_img", img(u))).collect(Collectors.toList());
	}

	static String img(JsonObject u) {
		return s(u, "avatar") == null ? "" : s(u, "avatar");
	}

	/** Page p (1..n; "0" and absent are the first page) of PAGE rows. */
	static <T> List<T> page(List<T> l, String p) {
		int from = (Math.max(1, (int) num(p)) - 1) * PAGE;
		return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + PAGE));
	}

	static long num(String v) {
		return v == null || !norm(v).matches("\\d+") ? 0 : Long.parseLong(norm(v));
	}

	static String meters(double x1, double y1, double x2, double y2) {
		double a = Math.pow(Math.sin(Math.toRadians(x2 - x1) / 2), 2)
				+ Math.cos(Math.toRadians(x1)) * Math.cos(Math.toRadians(x2)) * Math.pow(Math.sin(Math.toRadians(y2 - y1) / 2), 2);
		return String.valueOf(Math.round(12742000 * Math.asin(Math.sqrt(a))));
	}
}
