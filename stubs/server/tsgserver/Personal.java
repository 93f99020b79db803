// Stand-in for the app's own backend: personal centre, profile, avatar, area tree, addresses, follows, user pages.
// Tables owned here (all values strings):
// follows: user_id (follower), concern_id (followed), add_time (seconds).
// local_address (book locations): address_id, user_id, area_id, area_name, area_type ("17" default / "0").
// deliver_address: address_id, user_id, true_name, tel, zipcode, area_id, area_name, address, area_type ("3" default / "0").
// users (Accounts' rows) gain: true_name, gender ("1" 男 / "0" 女 / "2" 保密), telephone, qq, is_stu ("1"/"2"),
//   area_id, area_name, area_desc (email shown when present); avatar holds the full image URL.
// areas (seed.json, read only): area_id (each level adds 2 digits to its parent's), area_name; levels 4 and 5 (8 and
//   10 digits: school, school zone) only for status "1" (student).
package tsgserver;

import static tsgserver.Db.*;

import com.google.gson.JsonObject;
import java.util.*;
import java.util.stream.Collectors;

/**
 * Registers the personal-centre actions: order counts, profile read and update, avatar upload,
 * area lookup, two address books, follows, and a user's selling and bought books. addresses()
 * generates the get, add, del and default actions for local_address and deliver_address. A user's
 * first row gets the default area_type, and when the default row is deleted the flag moves to the
 * first remaining row. place() and areaName() turn an area_id into joined names by looking up each
 * two-digit prefix. When the id is not in the tree, they fall back to the app's own area_name.
 * Rows are changed in place in the Db.
 */
public class Personal {
	static final String IMG = "http://test.booksite.example/";
	static final int PAGE = 10;

	static void register(TsgServer s) {
		s.on("get_order_num", q -> {
			String me = s(q.user(), "user_id");
			return obj("sellingNum", busy(q.db(), "seller_id", me), "buyingNum", busy(q.db(), "buyer_id", me));
		});
		s.on("get_user_info", q -> {
			JsonObject u = q.user();
			return obj("user_info", List.of(obj("user_img", or(u, "avatar", ""), "user_name", s(u, "username"), "email", or(u, "email", ""),
					"true_name", or(u, "true_name", ""), "gender", or(u, "gender", "2"), "telephone", or(u, "telephone", ""), "qq", or(u, "qq", ""),
					"is_stu", or(u, "is_stu", "1"), "area_id", or(u, "area_id", ""), "area_name", or(u, "area_name", ""), "area_desc", or(u, "area_desc", ""))));
		});
		s.on("set_user_info", q -> {
			JsonObject u = q.user();
			String area = q.id("area_id"), name = area == null ? null : place(q);
			for (String k : new String[] { "true_name", "gender", "telephone", "qq", "is_stu", "area_desc" })
				if (q.p(k) != null)
					u.addProperty(k, q.p(k));
			if (area != null) {
				u.addProperty("area_id", area);
				u.addProperty("area_name", name);
			}
			return "保存成功";
		});
		s.on("avatar_setting", q -> {
			JsonObject u = q.user();
			String img = q.store("img", "avatar");
			if (img == null)
				throw new Fail("请选择头像图片");
			u.addProperty("avatar", IMG + img);
			return "头像已更新";
		});
		s.on("get_area", q -> {
			String p = q.id("area_id"), parent = "0".equals(p) ? "" : p;
			int max = "2".equals(q.p("status")) ? 6 : 10;
			List<JsonObject> l = q.db().where("areas", a -> s(a, "area_id").length() == parent.length() + 2 && s(a, "area_id").length() <= max
					&& s(a, "area_id").startsWith(parent));
			if (p == null || l.isEmpty())
				throw new Fail("Error");
			return obj("address", l);
		});
		addresses(s, "local", "17", "address_id", "area_type", "area_id", "area_name");
		addresses(s, "deliver", "3", "address_id", "area_type", "area_id", "area_name", "address", "true_name", "zipcode", "tel");
		s.on("get_personhome", q -> {
			String me = s(q.user(), "user_id");
			JsonObject u = q.db().find("users", "user_id", q.id("concern_id"));
			if (u == null)
				throw new Fail("用户不存在");
			String id = s(u, "user_id");
			return obj("user_info", List.of(obj("user_name", s(u, "username"), "user_img", or(u, "avatar", ""),
					"concern_num", q.db().where("follows", f -> id.equals(s(f, "user_id"))).size(),
					"concerned_num", q.db().where("follows", f -> id.equals(s(f, "concern_id"))).size(), "flag", follow(q.db(), me, id) == null ? 0 : 1)));
		});
		s.on("add_concern", q -> {
			String me = s(q.user(), "user_id"), id = q.id("concern_id");
			if (q.db().find("users", "user_id", id) == null)
				throw new Fail("用户不存在");
			if (me.equals(id))
				throw new Fail("不能关注自己");
			if (follow(q.db(), me, id) != null)
				throw new Fail("已经关注过了");
			q.db().table("follows").add(obj("user_id", me, "concern_id", id, "add_time", String.valueOf(System.currentTimeMillis() / 1000)));
			return "关注成功";
		});
		s.on("cancel_concern", q -> {
			JsonObject f = follow(q.db(), s(q.user(), "user_id"), q.id("concern_id"));
			if (f == null)
				throw new Fail("还没有关注该用户");
			q.db().table("follows").remove(f);
			return "已取消关注";
		});
		s.on("get_selling_books", q -> {
			q.user();
			String id = q.id("concern_id");
			List<JsonObject> l = q.db().where("goods", g -> s(g, "user_id").equals(id) && "1".equals(s(g, "is_on_sale")));
			l.sort(Comparator.comparingLong((JsonObject g) -> -Long.parseLong(s(g, "add_time"))));
			return obj("selling_books", page(l, q.p("curr_page")).stream()
					.map(g -> pick(g, "goods_id", "goods_name", "goods_img", "shop_price", "is_pic_trade", "add_time")).collect(Collectors.toList()));
		});
		s.on("get_reading_books", q -> {
			q.user();
			String id = q.id("concern_id");
			Map<String, JsonObject> l = new LinkedHashMap<>();
			List<JsonObject> orders = q.db().where("orders", o -> id.equals(s(o, "buyer_id")) && Double.parseDouble(s(o, "order_status")) > 0);
			orders.sort(Comparator.comparingLong((JsonObject o) -> -Long.parseLong(s(o, "add_time"))));
			for (JsonObject o : orders)
				for (JsonObject g : q.db().where("order_goods", g -> s(g, "order_sn").equals(s(o, "order_sn"))))
					l.putIfAbsent(s(g, "goods_id"), obj("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "goods_img", s(g, "goods_img"),
							"shop_price", s(g, "shop_price"), "is_pic_trade", Integer.parseInt(s(g, "is_pic_trade"))));
			return obj("reading_books", page(new ArrayList<>(l.values()), q.p("curr_page")));
		});
	}

	/** get_, add_, del_ and default_<kind>_address over the table <kind>_address; the default row has area_type def. */
	static void addresses(TsgServer s, String kind, String def, String... keys) {
		String t = kind + "_address";
		s.on("get_" + t, q -> {
			String me = s(q.user(), "user_id");
			return obj("address", q.db().where(t, a -> me.equals(s(a, "user_id"))).stream()
					.map(a -> pick(a, keys)).collect(Collectors.toList()));
		});
		s.on("add_" + t, q -> {
			String me = s(q.user(), "user_id"), id = q.id("address_id");
			JsonObject a = id == null || id.isEmpty() ? null : mine(q, t, me);
			String name = place(q);
			String[] more = kind.equals("deliver") ? new String[] { q.need("true_name"), q.need("tel"), q.need("area_code"), q.need("address") } : null;
			if (a == null)
				a = q.db().insert(t, "address_id", obj("user_id", me, "area_type", q.db().where(t, r -> me.equals(s(r, "user_id"))).isEmpty() ? def : "0"));
			a.addProperty("area_id", q.id("area_id"));
			a.addProperty("area_name", name);
			for (int i = 0; more != null && i < 4; i++)
				a.addProperty(new String[] { "true_name", "tel", "zipcode", "address" }[i], more[i]);
			return id == null || id.isEmpty() ? "添加成功" : "修改成功";
		});
		s.on("del_" + t, q -> {
			String me = s(q.user(), "user_id");
			JsonObject a = mine(q, t, me);
			q.db().table(t).remove(a);
			List<JsonObject> rest = q.db().where(t, r -> me.equals(s(r, "user_id")));
			if (def.equals(s(a, "area_type")) && !rest.isEmpty())
				rest.get(0).addProperty("area_type", def);
			return "删除成功";
		});
		s.on("default_" + t, q -> {
			String me = s(q.user(), "user_id");
			JsonObject a = mine(q, t, me);
			for (JsonObject r : q.db().where(t, r -> me.equals(s(r, "user_id"))))
				r.addProperty("area_type", r == a ? def : "0");
			return "已设为默认地址";
		});
	}

	static JsonObject mine(Req q, String t, String me) throws Fail {
		JsonObject a = q.db().find(t, "address_id", q.id("address_id"));
		if (a == null || !me.equals(s(a, "user_id")))
			throw new Fail("地址不存在");
		return a;
	}

	/** The name of the chosen area_id (the app's area_name for an id outside the tree), or Fail when none is chosen. */
	static String place(Req q) throws Fail {
		String id = q.id("area_id"), name = areaName(q.db(), id);
		if (id == null || id.isEmpty() || id.equals("-1") || name == null && q.p("area_name") == null)
			throw new Fail("请选择您的所在地区");
		return name != null ? name : q.p("area_name");
	}

	/** The names of the area and its parents joined as the app joins them (a school zone after a space), or null for no such area. */
	static String areaName(Db db, String id) {
		if (id == null || id.isEmpty() || id.length() % 2 != 0 || db.find("areas", "area_id", id) == null)
			return null;
		StringBuilder b = new StringBuilder();
		for (int i = 2; i <= id.length(); i += 2)
			b.append(i == 10 ? " " : "").append(s(db.find("areas", "area_id", id.substring(0, i)), "area_name"));
		return b.toString();
	}

	static JsonObject follow(Db db, String me, String id) {
		return db.where("follows", f -> me.equals(s(f, "user_id")) && s(f, "concern_id").equals(id)).stream().findFirst().orElse(null);
	}

	static int busy(Db db, String who, String me) {
		return db.where("orders", o -> me.equals(s(o, who)) && Double.parseDouble(s(o, "order_status")) >= 0
				&& Double.parseDouble(s(o, "order_status")) < 3).size();
	}

	static String or(JsonObject u, String k, String d) {
		String v = s(u, k);
		return v == null ? d : v;
	}

	static <T> List<T> page(List<T> l, String p) {
		int n = p == null || !p.matches("\\d+") || p.equals("0") ? 1 : Integer.parseInt(p);
		return l.stream().skip((long) (n - 1) * PAGE).limit(PAGE).collect(Collectors.toList());
	}
}
