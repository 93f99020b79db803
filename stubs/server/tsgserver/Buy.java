// Stand-in for the app's own backend: buying (nearby listings, goods detail, cart, checkout, pay, orders of buyer and seller).
// Tables owned here (all values strings):
// cart: cart_id, user_id (buyer), goods_id, goods_number, goods_name (photo goods: the chosen names joined by "||").
// orders: order_sn, buyer_id, seller_id, order_status ("0" unpaid, "1" paid, "2" shipped, "3" done, "-1" buyer / "-2" seller
//   cancelled), way ("0" self pickup / "1" short / "2" long), is_self ("1"/"0"), password (pickup password, self pickup only),
//   postage, buyer_message, receive_address, consignee, mobile, add_time (seconds), real_outlay (buyer pays, postage
//   included), real_income (seller gets), express_code, express_name, express_number, reason_id.
// order_goods (order lines): order_id, order_sn, goods_id, goods_name, goods_img, shop_price, goods_number, goods_type,
//   is_pic_trade, discount (seller's price change of a free-trade line, signed, e.g. "-2.00").
// couriers (seed.json, read only): express_code, express_name.
package tsgserver;

import static tsgserver.Db.*;

import com.google.gson.*;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Registers the buying actions on the server; handlers check the caller through q.user() (directly
 * or via cart(), order() and list()) and read or change rows of the in-memory Db in place. line()
 * is the shared gate for any purchase: the goods must be on sale, must not be the buyer's own, and
 * must have enough stock, or for photo goods must have unrented and unrepeated names. It serves
 * add_cart, update_num_incart, confirm_goods_info and submit_order. submit_order writes one unpaid
 * order per seller, copies its lines into order_goods, lowers stock of non-photo goods and sets
 * the amounts through sum(). do_paying, send_goods and confirm_goods then move orders to "1", "2"
 * and "3", and confirm_goods credits the seller.
 */
public class Buy {
	static final int PAGE = 10;
	static final String DELIVER = "deliver_address";

	static void register(TsgServer s) {
		s.on("nearby_goods", q -> {
			q.user();
			String kw = q.p("keyword") == null ? "" : q.p("keyword").trim().toLowerCase(), pic = "1".equals(q.p("type")) ? "1" : "0";
			List<JsonObject> l = q.db().where("goods", g -> "1".equals(s(g, "is_on_sale")) && pic.equals(s(g, "is_pic_trade"))
					&& s(g, "goods_name").toLowerCase().contains(kw));
			Collections.reverse(l);
			l.sort(Comparator.comparingDouble((JsonObject g) -> -d(g, "add_time")));
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject g : page(l, q.id("curr_page"))) {
				JsonObject r = pick(g, "goods_id", "goods_img", "goods_name", "shop_price", "add_time", "goods_type");
				r.addProperty("seller_name", s(user(q.db(), s(g, "user_id")), "username"));
				r.addProperty("is_assume_postage", "0".equals(s(postage(q.db(), s(g, "user_id")), "is_assume_postage")) ? "0" : "1");
				out.add(r);
			}
			return obj("list", out);
		});
		s.on("get_goods_info", q -> {
			q.user();
			JsonObject g = q.db().find("goods", "goods_id", q.id("goods_id")), u;
			if (g == null)
				throw new Fail("该书不存在");
			JsonObject b = pick(g, "goods_name", "shop_price", "goods_number", "goods_type", "author", "isbn", "publish_date",
					"publisher", "banci", "pages", "market_price", "format");
			b.add("goods_img", g.has("imgs") ? g.get("imgs") : new JsonArray());
			b.addProperty("goods_status", s(g, "is_on_sale"));
			b.addProperty("goods_location", or(s(g, "area_name"), ""));
			b.addProperty("seller_remark", or(s(g, "seller_note"), ""));
			u = user(q.db(), s(g, "user_id"));
			return obj("book_info", List.of(b), "postage", List.of(postage(q.db(), s(g, "user_id"))), "seller_info",
					List.of(obj("user_id", s(u, "user_id"), "user_name", s(u, "username"), "user_img", or(s(u, "avatar"), ""),
							"user_score", or(s(u, "score"), "0"), "user_jd", or(s(u, "jd"), "0"), "mobille", or(s(u, "mobile"), ""),
							"complaint_count", "0")));
		});
		s.on("pic_rented", q -> {
			q.user();
			List<JsonObject> l = new ArrayList<>();
			for (String n : rented(q.db(), q.id("goods_id")))
				l.add(obj("goods_name", n));
			return obj("pic_rented", l);
		});
		s.on("add_cart", q -> {
			JsonObject u = q.user(), g = q.db().find("goods", "goods_id", q.id("goods_id"));
			JsonObject c = q.db().where("cart", r -> s(r, "user_id").equals(s(u, "user_id")) && s(r, "goods_id").equals(q.id("goods_id")))
					.stream().findFirst().orElse(null);
			String names = pic(g) ? (c == null ? "" : s(c, "goods_name") + "||") + q.need("goods_name") : null;
			int num = Integer.parseInt(norm(q.need("goods_number"))) + (c == null || pic(g) ? 0 : n(c, "goods_number"));
			JsonObject l = line(q.db(), g, num, names, "", s(u, "user_id"));
			if (c == null)
				c = q.db().insert("cart", "cart_id", obj("user_id", s(u, "user_id"), "goods_id", s(g, "goods_id")));
			for (String k : new String[] { "goods_number", "goods_name", "shop_price", "goods_type", "goods_img", "is_pic_trade" })
				c.add(k, l.get(k));
			return "已加入购物车";
		});
		s.on("get_cart", q -> {
			JsonObject u = q.user();
			Map<String, List<JsonObject>> good = new LinkedHashMap<>();
			List<JsonObject> bad = new ArrayList<>();
			for (JsonObject c : q.db().where("cart", r -> s(r, "user_id").equals(s(u, "user_id")))) {
				JsonObject g = q.db().find("goods", "goods_id", s(c, "goods_id")), r;
				boolean ok = g != null && "1".equals(s(g, "is_on_sale")) && (pic(g) || n(g, "goods_number") > 0);
				r = pick(g == null ? c : g, "goods_img", "shop_price", "goods_type", "is_pic_trade");
				for (String k : new String[] { "cart_id", "goods_id", "goods_name", "goods_number" })
					r.add(k, c.get(k));
				r.addProperty("ischeck", "0");
				r.addProperty("stock", g == null || pic(g) ? s(c, "goods_number") : s(g, "goods_number"));
				if (ok)
					good.computeIfAbsent(s(user(q.db(), s(g, "user_id")), "username"), k -> new ArrayList<>()).add(r);
				else
					bad.add(r);
			}
			List<JsonObject> gl = new ArrayList<>();
			good.forEach((k, v) -> gl.add(obj("seller_name", k, "carts", v)));
			return obj("good", gl, "bad", bad);
		});
		s.on("update_num_incart", q -> {
			JsonObject c = cart(q, q.id("cart_id"));
			int num = Integer.parseInt(norm(q.need("goods_number")));
			JsonObject g = q.db().find("goods", "goods_id", s(c, "goods_id"));
			if (pic(g))
				throw new Fail("图片书籍请按书名购买");
			line(q.db(), g, num, null, "", s(c, "user_id"));
			c.addProperty("goods_number", String.valueOf(num));
			return "修改成功";
		});
		s.on("del_from_cart", q -> {
			JsonObject c = cart(q, q.id("cart_id"));
			q.db().delete("cart", r -> r == c);
			return "删除成功";
		});
		s.on("confirm_goods_info", q -> {
			JsonObject u = q.user();
			List<JsonObject> lines = new ArrayList<>();
			if ("direct_buy".equals(q.p("from")))
				lines.add(line(q.db(), q.db().find("goods", "goods_id", q.id("goods_id")), Integer.parseInt(norm(q.need("goods_number"))),
						q.p("goods_name"), "", s(u, "user_id")));
			else
				for (String id : q.need("cart_id").split(",")) {
					JsonObject c = cart(q, norm(id)), g = q.db().find("goods", "goods_id", s(c, "goods_id"));
					lines.add(line(q.db(), g, n(c, "goods_number"), pic(g) ? s(c, "goods_name") : null,
							s(c, "cart_id"), s(u, "user_id")));
				}
			Map<String, List<JsonObject>> by = new LinkedHashMap<>();
			for (JsonObject l : lines)
				by.computeIfAbsent(s(l, "seller_id"), k -> new ArrayList<>()).add(l);
			List<JsonObject> info = new ArrayList<>();
			by.forEach((sid, l) -> {
				List<JsonObject> books = new ArrayList<>();
				for (JsonObject x : l)
					books.add(pick(x, "goods_id", "goods_name", "shop_price", "goods_number", "goods_type", "goods_img", "cart_id"));
				JsonObject p = postage(q.db(), sid);
				info.add(obj("seller_id", sid, "seller_name", s(user(q.db(), sid), "username"), "is_free", free(p, l) ? "1" : "0",
						"pay", "0", "shop_number", "1", "postage", List.of(p), "books", books));
			});
			List<JsonObject> addr = new ArrayList<>();
			for (JsonObject a : addresses(q.db(), s(u, "user_id")))
				addr.add(pick(a, "address_id", "area_name", "address", "true_name", "zipcode", "tel"));
			return obj("receive_address", addr, "books_info", info);
		});
		s.on("submit_order", q -> {
			JsonObject u = q.user(), a = addresses(q.db(), s(u, "user_id")).stream()
					.filter(r -> s(r, "address_id").equals(q.id("address_id"))).findFirst().orElseThrow(() -> new Fail("请添加收货地址"));
			List<JsonObject> made = new ArrayList<>();
			for (JsonElement e : JsonParser.parseString(q.need("data")).getAsJsonArray()) {
				JsonObject d = e.getAsJsonObject(), p = postage(q.db(), s(d, "seller_id"));
				String way = or(s(d, "way"), "");
				if (!way.matches("[012]"))
					throw new Fail("请选择运送方式");
				if (way.equals("0") && !"1".equals(s(p, "is_allow_self")))
					throw new Fail("卖家不支持自取");
				List<JsonObject> l = new ArrayList<>();
				for (JsonElement x : d.getAsJsonArray("goods")) {
					JsonObject gd = x.getAsJsonObject(), g = q.db().find("goods", "goods_id", norm(s(gd, "goods_id")));
					JsonObject ln = line(q.db(), g, Integer.parseInt(norm(s(gd, "goods_number"))),
							pic(g) ? s(gd, "goods_name") : null, or(s(gd, "cart_id"), ""), s(u, "user_id"));
					if (!s(ln, "seller_id").equals(s(d, "seller_id")))
						throw new Fail("订单信息有误");
					l.add(ln);
				}
				String post = way.equals("0") || free(p, l) ? "0" : s(p, way.equals("1") ? "short_delivery" : "long_delivery");
				made.add(obj("buyer_id", s(u, "user_id"), "seller_id", s(d, "seller_id"), "order_status", "0", "way", way, "is_self",
						way.equals("0") ? "1" : "0", "password", way.equals("0") ? String.format("%06d", TsgServer.RND.nextInt(1000000)) : "",
						"postage", money(Double.parseDouble(post)), "buyer_message", or(s(d, "buyer_message"), ""), "receive_address",
						s(a, "area_name") + " " + s(a, "address"), "consignee", s(a, "true_name"), "mobile", s(a, "tel"), "add_time",
						String.valueOf(System.currentTimeMillis() / 1000), "lines", l));
			}
			double total = 0;
			List<String> sns = new ArrayList<>();
			for (JsonObject o : made) {
				JsonArray l = o.remove("lines").getAsJsonArray();
				q.db().insert("orders", "id", o).addProperty("order_sn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", n(o, "id")));
				for (JsonElement x : l) {
					JsonObject ln = x.getAsJsonObject(), g = q.db().find("goods", "goods_id", s(ln, "goods_id"));
					if ("0".equals(s(g, "is_pic_trade")))
						g.addProperty("goods_number", String.valueOf(n(g, "goods_number") - n(ln, "goods_number")));
					String cid = s(ln, "cart_id");
					q.db().delete("cart", c -> s(c, "cart_id").equals(cid) && s(c, "user_id").equals(s(u, "user_id")));
					JsonObject og = pick(ln, "goods_id", "goods_name", "goods_img", "shop_price", "goods_number", "goods_type", "is_pic_trade");
					og.addProperty("order_sn", s(o, "order_sn"));
					og.addProperty("discount", "0.00");
					q.db().insert("order_goods", "order_id", og);
				}
				total += sum(q.db(), o);
				sns.add(s(o, "order_sn"));
			}
			return obj("available", money(d(u, "balance")), "total", money(total), "order_sn", sns);
		});
		s.on("get_pay", q -> {
			JsonObject u = q.user(), o = order(q, u, "0");
			if (!s(o, "buyer_id").equals(s(u, "user_id")))
				throw new Fail("只有买家可以付款");
			return obj("available", money(d(u, "balance")), "total", s(o, "real_outlay"));
		});
		s.on("do_paying", q -> {
			JsonObject u = q.user();
			if (!s(u, "password").equals(q.p("password")))
				throw new Fail("支付密码错误");
			List<JsonObject> os = new ArrayList<>();
			double total = 0;
			for (JsonElement e : JsonParser.parseString(q.need("order_sn")).getAsJsonArray()) {
				JsonObject o = q.db().find("orders", "order_sn", e.getAsString());
				if (o == null || !s(o, "buyer_id").equals(s(u, "user_id")) || !"0".equals(s(o, "order_status")))
					throw new Fail("订单不存在或已付款");
				os.add(o);
				total += d(o, "real_outlay");
			}
			if (d(u, "balance") + 1e-9 < total)
				throw new Fail("账户余额不足，请先充值");
			u.addProperty("balance", money(d(u, "balance") - total));
			for (JsonObject o : os)
				o.addProperty("order_status", "1");
			return "付款成功";
		});
		s.on("get_bought", q -> list(q, "buyer_id", "seller_id", "bought", "seller_name", "buyer_real_outlay", "real_outlay"));
		s.on("get_sold", q -> list(q, "seller_id", "buyer_id", "sold", "user_name", "seller_real_income", "real_income"));
		s.on("order_detail", q -> {
			JsonObject u = q.user(), o = order(q, u, null);
			boolean buyer = s(o, "buyer_id").equals(s(u, "user_id"));
			JsonObject b = pick(o, "real_outlay", "real_income", "order_sn", "order_status", "postage", "is_self");
			b.addProperty("real_count", s(o, "real_outlay"));
			b.addProperty("seller_level_percent", "0");
			b.addProperty("buyer_or_seller", buyer ? "1" : "2");
			b.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(s(o, "add_time")) * 1000)));
			b.addProperty("user_name", s(user(q.db(), s(o, buyer ? "seller_id" : "buyer_id")), "username"));
			b.addProperty("password", buyer ? s(o, "password") : "");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject x : lines(q.db(), o)) {
				JsonObject r = pick(x, "order_id", "goods_img", "goods_name", "shop_price", "goods_number", "goods_type", "is_pic_trade", "discount");
				r.addProperty("xiugai_price", s(x, "discount"));
				l.add(r);
			}
			return obj("baseinfo", b, "detail_info", l, "delivery_address", pick(o, "receive_address", "consignee", "mobile"));
		});
		s.on("cancel_order", q -> {
			JsonObject u = q.user(), o = order(q, u, "0");
			String r = norm(q.need("reason_id"));
			if (!r.matches("[1-5]"))
				throw new Fail("请选择取消理由");
			o.addProperty("order_status", s(o, "buyer_id").equals(s(u, "user_id")) ? "-1" : "-2");
			o.addProperty("reason_id", r);
			for (JsonObject x : lines(q.db(), o)) {
				JsonObject g = q.db().find("goods", "goods_id", s(x, "goods_id"));
				if (g != null && "0".equals(s(x, "is_pic_trade")))
					g.addProperty("goods_number", String.valueOf(n(g, "goods_number") + n(x, "goods_number")));
			}
			return "订单已取消";
		});
		s.on("confirm_goods", q -> {
			JsonObject u = q.user(), o = order(q, u, null);
			if (s(o, "buyer_id").equals(s(u, "user_id"))) {
				if (!"2".equals(s(o, "order_status")))
					throw new Fail("卖家发货后才能确认收货");
				if (!s(u, "password").equals(q.p("password")))
					throw new Fail("支付密码错误");
			} else {
				if (!"1".equals(s(o, "is_self")) || !"1".equals(s(o, "order_status")))
					throw new Fail("当前订单不能确认交易");
				if (!s(o, "password").equals(q.p("password")))
					throw new Fail("交易密码错误");
			}
			o.addProperty("order_status", "3");
			JsonObject seller = user(q.db(), s(o, "seller_id"));
			seller.addProperty("balance", money(d(seller, "balance") + d(o, "real_income")));
			return "交易成功";
		});
		s.on("send_goods_info", q -> {
			seller(q, order(q, q.user(), "1"));
			JsonObject m = new JsonObject();
			for (JsonObject c : q.db().table("couriers"))
				m.addProperty(s(c, "express_code"), s(c, "express_name"));
			return obj("delivery", m);
		});
		s.on("send_goods", q -> {
			JsonObject o = seller(q, order(q, q.user(), "1"));
			o.addProperty("express_number", q.need("express_number"));
			o.addProperty("express_code", q.need("express_code"));
			o.addProperty("express_name", or(q.p("express_name"), ""));
			o.addProperty("order_status", "2");
			return "发货成功";
		});
		s.on("upd_orders", q -> {
			JsonObject o = order(q, q.user(), "0");
			if (!s(o, "seller_id").equals(s(q.user(), "user_id")))
				throw new Fail("只有卖家可以修改订单");
			String[] ids = q.need("order_id").split(","), ds = q.need("discount").split(",");
			double post = Double.parseDouble(q.need("postage"));
			if (ids.length != ds.length || post < 0 || "1".equals(s(o, "is_self")) && post > 0)
				throw new Fail("邮费设置不正确");
			Map<JsonObject, String> set = new HashMap<>();
			for (int i = 0; i < ids.length; i++) {
				String id = norm(ids[i]);
				JsonObject x = lines(q.db(), o).stream().filter(r -> s(r, "order_id").equals(id)).findFirst().orElseThrow(() -> new Fail("订单信息有误"));
				double v = "1".equals(s(x, "goods_type")) && "0".equals(s(x, "is_pic_trade")) ? Double.parseDouble(ds[i]) : 0;
				if (n(x, "goods_number") * d(x, "shop_price") + v < 0)
					throw new Fail("价格设置不正确！");
				set.put(x, money(v));
			}
			set.forEach((x, v) -> x.addProperty("discount", v));
			o.addProperty("postage", money(post));
			sum(q.db(), o);
			return "修改成功";
		});
	}

	static boolean pic(JsonObject g) {
		return g != null && "1".equals(s(g, "is_pic_trade"));
	}

	static JsonObject user(Db db, String id) {
		return db.find("users", "user_id", id);
	}

	static String or(String v, String dflt) {
		return v == null ? dflt : v;
	}

	static double d(JsonObject r, String k) {
		String v = s(r, k);
		return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	static int n(JsonObject r, String k) {
		return (int) d(r, k);
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v + 1e-9);
	}

	static <T> List<T> page(List<T> l, String p) {
		int from = (Math.max(1, p == null ? 1 : Integer.parseInt(p)) - 1) * PAGE;
		return l.subList(Math.min(from, l.size()), Math.min(from + PAGE, l.size()));
	}

	/** The seller's postage row, or one that offers no self pickup and free delivery when the seller has set none. */
	static JsonObject postage(Db db, String seller) {
		JsonObject p = db.find("postage", "user_id", seller);
		return p != null ? p : obj("user_id", seller, "is_allow_self", "0", "short_delivery", "0", "long_delivery", "0", "is_assume_postage", "0",
				"assume_value_1", "0", "assume_value_2", "0", "save_info", "不包邮");
	}

	/** Whether the seller's free-shipping rule holds for these lines (by amount or by number of books). */
	static boolean free(JsonObject p, List<JsonObject> l) {
		double amount = 0, count = 0;
		for (JsonObject x : l) {
			amount += n(x, "goods_number") * d(x, "shop_price");
			count += n(x, "goods_number");
		}
		return "1".equals(s(p, "is_assume_postage")) && amount >= d(p, "assume_value_1") || "2".equals(s(p, "is_assume_postage")) && count >= d(p, "assume_value_2");
	}

	/** Names of a photo listing taken by orders that are not cancelled. */
	static Set<String> rented(Db db, String goods) {
		Set<String> out = new LinkedHashSet<>();
		for (JsonObject x : db.where("order_goods", r -> s(r, "goods_id").equals(goods))) {
			JsonObject o = db.find("orders", "order_sn", s(x, "order_sn"));
			if (o != null && n(o, "order_status") >= 0)
				out.addAll(Arrays.asList(s(x, "goods_name").split("\\|\\|")));
		}
		return out;
	}

	/** One line to buy: goods fields with the number (photo goods: the number of names), or Fail. */
	static JsonObject line(Db db, JsonObject g, int num, String names, String cartId, String buyer) throws Fail {
		if (g == null || !"1".equals(s(g, "is_on_sale")))
			throw new Fail("该书已下架");
		if (s(g, "user_id").equals(buyer))
			throw new Fail("不能购买自己的书籍");
		if (pic(g)) {
			if (names == null || names.trim().isEmpty())
				throw new Fail("请填写书名！");
			List<String> l = Arrays.asList(names.split("\\|\\|"));
			if (l.stream().anyMatch(rented(db, s(g, "goods_id"))::contains) || new HashSet<>(l).size() < l.size())
				throw new Fail("此书已租！");
			num = l.size();
		} else if (num < 1)
			throw new Fail("数量不能为0");
		else if (num > n(g, "goods_number"))
			throw new Fail("库存不足");
		JsonObject r = pick(g, "goods_id", "goods_name", "shop_price", "goods_type", "goods_img", "is_pic_trade");
		if (names != null)
			r.addProperty("goods_name", names);
		r.addProperty("goods_number", String.valueOf(num));
		r.addProperty("cart_id", cartId);
		r.addProperty("seller_id", s(g, "user_id"));
		return r;
	}

	static JsonObject cart(Req q, String id) throws Fail {
		JsonObject u = q.user(), c = q.db().find("cart", "cart_id", id);
		if (c == null || !s(c, "user_id").equals(s(u, "user_id")))
			throw new Fail("购物车中没有该书");
		return c;
	}

	static List<JsonObject> addresses(Db db, String user) {
		List<JsonObject> l = db.where(DELIVER, a -> s(a, "user_id").equals(user));
		l.sort(Comparator.comparing(a -> !"3".equals(s(a, "area_type"))));
		return l;
	}

	/** The order of order_sn that u buys or sells, in the given state (null: any), or Fail. */
	static JsonObject order(Req q, JsonObject u, String state) throws Fail {
		JsonObject o = q.db().find("orders", "order_sn", q.need("order_sn"));
		if (o == null || !s(o, "buyer_id").equals(s(u, "user_id")) && !s(o, "seller_id").equals(s(u, "user_id")))
			throw new Fail("订单不存在");
		if (state != null && !state.equals(s(o, "order_status")))
			throw new Fail("订单状态已改变，不能进行此操作");
		return o;
	}

	static JsonObject seller(Req q, JsonObject o) throws Fail {
		if (!s(o, "seller_id").equals(s(q.user(), "user_id")) || "1".equals(s(o, "is_self")))
			throw new Fail("该订单不需要发货");
		return o;
	}

	static List<JsonObject> lines(Db db, JsonObject o) {
		return db.where("order_goods", r -> s(r, "order_sn").equals(s(o, "order_sn")));
	}

	/** Sets the order's amounts from its lines and postage (buyer: deposit of 10% on types other than 1; seller: 95%); the buyer's. */
	static double sum(Db db, JsonObject o) {
		double buyer = d(o, "postage"), seller = buyer;
		for (JsonObject x : lines(db, o)) {
			double base = n(x, "goods_number") * d(x, "shop_price");
			boolean free = "1".equals(s(x, "goods_type"));
			buyer += free ? base + d(x, "discount") : base * 1.1;
			seller += 0.95 * (base + (free ? d(x, "discount") : 0));
		}
		o.addProperty("real_outlay", money(buyer));
		o.addProperty("real_income", money(seller));
		return Double.parseDouble(money(buyer));
	}

	/** get_bought / get_sold: the user's orders on that side, type "1" in progress (0..2), "2" done (3), newest first, paged. */
	static Object list(Req q, String me, String other, String key, String nameKey, String amountKey, String amount) throws Fail {
		JsonObject u = q.user();
		boolean done = "2".equals(q.id("type"));
		List<JsonObject> l = q.db().where("orders", o -> s(o, me).equals(s(u, "user_id")) && (done ? n(o, "order_status") == 3
				: n(o, "order_status") >= 0 && n(o, "order_status") < 3));
		Collections.reverse(l);
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : page(l, q.id("curr_page"))) {
			List<JsonObject> x = lines(q.db(), o);
			out.add(obj("order_sn", s(o, "order_sn"), "goods_img", x.isEmpty() ? "" : s(x.get(0), "goods_img"), nameKey,
					s(user(q.db(), s(o, other)), "username"), amountKey, s(o, amount), "order_status", s(o, "order_status")));
		}
		return obj(key, out);
	}
}
