// Stand-in for the app's own backend: selling (catalogue, listings, postage settings, stock shelf, my sales).
// Tables owned here (all values strings):
// goods: goods_id, user_id (seller), goods_name, goods_img (first image URL, "" if none), imgs (array of image URLs
//   "http://test.booksite.example/uploads/goods/<hex>.jpg"), shop_price, market_price (list price; "" for photo goods),
//   goods_number (stock), goods_type ("1" free trade / "2" 分红), is_pic_trade ("0" ISBN / "1" photo),
//   is_on_sale ("1" on sale / "0" stock shelf), add_time (seconds), address_id (area_id of the book location),
//   seller_note, goods_desc; ISBN goods also book_id, isbn, code, author, publisher, publish_date, banci, pages, format.
// postage (one row per seller): user_id, is_allow_self ("1"/"0"), short_delivery, long_delivery,
//   is_assume_postage ("0" none / "1" free from an amount / "2" free from a quantity), assume_value_1 (amount),
//   assume_value_2 (quantity), save_info (readable summary).
// books (seed.json, read only; a plain cover is drawn for each at start): book_id, isbn, code, book_name, author, publisher, price, img_url, publish_date, banci, pages, format.
package tsgserver;

import static tsgserver.Db.*;

import com.google.gson.*;
import java.util.*;
import java.util.stream.*;

public class Sell {
	static final String IMG = "http://test.booksite.example/";
	static final int PAGE = 10;

	static void register(TsgServer s) {
		for (JsonObject b : s.db.table("books"))
			try {
				java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(120, 180, java.awt.image.BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics g = im.getGraphics();
				g.setColor(new java.awt.Color(s(b, "isbn").hashCode() & 0x7f7f7f));
				g.fillRect(0, 0, 120, 180);
				java.io.File f = new java.io.File(s.dir, s(b, "img_url").substring(IMG.length()));
				f.getParentFile().mkdirs();
				javax.imageio.ImageIO.write(im, "png", f);
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		s.on("pic_trade", q -> {
			JsonObject u = q.user();
			return obj("address", places(q.db(), s(u, "user_id")), "postage", postage(q.db(), s(u, "user_id")));
		});
		s.on("get_books", q -> {
			q.user();
			String code = q.need("isbn").replace("-", "");
			List<JsonObject> l = q.db().where("books", b -> code.equals(s(b, "isbn")) || code.equals(s(b, "code")));
			return obj("bookinfo", page(l, q.p("page")).stream().map(b -> pick(b, "book_id", "book_name", "img_url", "publisher", "price", "author"))
					.collect(Collectors.toList()), "img_server", List.of(IMG));
		});
		s.on("get_book_info", q -> {
			q.user();
			JsonObject b = q.db().find("books", "book_id", q.id("book_id"));
			return obj("bookinfo", b == null ? List.of() : List.of(b));
		});
		s.on("isbn_issue", q -> {
			JsonObject u = q.user(), b = q.db().find("books", "book_id", q.id("book_id"));
			if (b == null)
				throw new Fail("书籍不存在");
			JsonObject g = obj("user_id", s(u, "user_id"), "goods_name", q.need("book_name"), "is_pic_trade", "0", "market_price", s(b, "price"),
					"goods_img", s(b, "img_url"), "imgs", new JsonArray());
			for (String k : new String[] { "book_id", "isbn", "code", "author", "publisher" })
				g.addProperty(k, s(b, k));
			for (String k : new String[] { "publish_date", "banci", "pages", "format", "seller_note", "goods_desc" })
				g.addProperty(k, nz(q.p(k)));
			trade(q, g, q.need("now_price"), q.need("goods_num"), q.need("goods_type"), q.need("address_id"), 3);
			q.db().insert("goods", "goods_id", g);
			return "发布成功";
		});
		s.on("pic_issue", q -> {
			JsonObject u = q.user(), g = obj("user_id", s(u, "user_id"), "goods_name", "", "is_pic_trade", "1", "market_price", "",
					"goods_img", "", "imgs", new JsonArray(), "seller_note", nz(q.p("seller_note")), "goods_desc", nz(q.p("goods_desc")));
			trade(q, g, q.need("price"), "1", "1", q.need("address_id"), 10);
			if (g.getAsJsonArray("imgs").size() == 0)
				throw new Fail("请添加图片");
			q.db().insert("goods", "goods_id", g);
			return "发布成功";
		});
		s.on("get_postage_info", q -> obj("address", postage(q.db(), s(q.user(), "user_id"))));
		s.on("postage_setting", q -> {
			JsonObject u = q.user();
			String key = "1".equals(q.need("is_free")) ? q.need("key") : "0", v = q.need("value");
			if (!key.matches("[012]"))
				throw new Fail("请选择包邮方式");
			money(q.need("short"));
			money(q.need("long"));
			if (!key.equals("0") && !(key.equals("1") ? money(v) > 0 : v.matches("[1-9]\\d*")))
				throw new Fail(key.equals("1") ? "包邮金额不正确" : "包邮数量不正确");
			JsonObject p = q.db().find("postage", "user_id", s(u, "user_id"));
			if (p == null)
				q.db().table("postage").add(p = obj("user_id", s(u, "user_id")));
			p.addProperty("is_allow_self", "1".equals(q.p("allow_self")) ? "1" : "0");
			p.addProperty("short_delivery", q.p("short"));
			p.addProperty("long_delivery", q.p("long"));
			p.addProperty("is_assume_postage", key);
			p.addProperty("assume_value_1", key.equals("1") ? v : "0");
			p.addProperty("assume_value_2", key.equals("2") ? v : "0");
			p.addProperty("save_info", key.equals("1") ? "满" + v + "元包邮" : key.equals("2") ? "满" + v + "件包邮" : "不包邮");
			return "设置成功";
		});
		s.on("stock_goods", q -> {
			String uid = s(q.user(), "user_id"), pic = "1".equals(q.p("type")) ? "1" : "0";
			return rows(page(q.db().where("goods", g -> uid.equals(s(g, "user_id")) && "0".equals(s(g, "is_on_sale")) && pic.equals(s(g, "is_pic_trade"))), q.p("page")));
		});
		s.on("reshelf_goods", q -> {
			JsonObject u = q.user();
			List<JsonObject> l = new ArrayList<>();
			for (String id : q.need("goods_id").split(","))
				l.add(own(q, u, Db.norm(id.trim())));
			l.forEach(g -> g.addProperty("is_on_sale", "1"));
			return "上架成功";
		});
		s.on("off_sale_goods", q -> {
			own(q, q.user(), q.id("goods_id")).addProperty("is_on_sale", "0");
			return "下架成功";
		});
		s.on("del_goods", q -> {
			JsonObject g = own(q, q.user(), q.id("goods_id"));
			q.db().delete("goods", r -> r == g);
			return "删除成功";
		});
		s.on("get_goods_detail", q -> {
			JsonObject u = q.user(), g = own(q, u, q.id("goods_id"));
			List<JsonObject> a = new ArrayList<>(List.of(obj("area_id", s(g, "address_id"), "area_name", s(g, "area_name"))));
			for (JsonObject p : places(q.db(), s(u, "user_id")))
				if (!s(p, "area_id").equals(s(g, "address_id")))
					a.add(p);
			JsonObject i = pick(g, "market_price", "goods_name", "publish_date", "banci", "pages", "format", "goods_type", "shop_price",
					"goods_number", "seller_note", "goods_desc");
			i.add("goods_img", g.get("imgs"));
			return obj("address", a, "postage", postage(q.db(), s(u, "user_id")), "goods_info", List.of(i));
		});
		s.on("upd_isbngoods", q -> {
			JsonObject g = own(q, q.user(), q.id("goods_id"));
			if (!"0".equals(s(g, "is_pic_trade")))
				throw new Fail("商品不存在");
			String name = q.need("goods_name");
			trade(q, g, q.need("shop_price"), q.need("goods_number"), q.need("goods_type"), q.need("goods_location"), 3);
			g.addProperty("goods_name", name);
			for (String k : new String[] { "publish_date", "banci", "pages", "format", "seller_note", "goods_desc" })
				g.addProperty(k, nz(q.p(k)));
			return "修改成功";
		});
		s.on("upd_picgoods", q -> {
			JsonObject g = own(q, q.user(), q.id("goods_id"));
			if (!"1".equals(s(g, "is_pic_trade")))
				throw new Fail("商品不存在");
			trade(q, g, q.need("shop_price"), "1", "1", q.need("goods_location"), 0);
			g.addProperty("seller_note", nz(q.p("seller_note")));
			g.addProperty("goods_desc", nz(q.p("goods_desc")));
			String img = q.store("img", "goods");
			if (img != null) {
				g.add("imgs", arr(List.of(IMG + img)));
				g.addProperty("goods_img", IMG + img);
			}
			return "修改成功";
		});
		s.on("my_sell", q -> {
			String uid = s(q.user(), "user_id");
			return obj("selling_books", rows(page(q.db().where("goods", g -> uid.equals(s(g, "user_id")) && "1".equals(s(g, "is_on_sale"))), q.p("curr_page"))));
		});
	}

	/** Checks and sets price, stock, type and location of a listing; appends the uploaded img1..imgN. */
	static void trade(Req q, JsonObject g, String price, String num, String type, String area, int n) throws Exception {
		double p = money(price);
		if (!num.matches("[1-9]\\d*"))
			throw new Fail("数量不正确");
		if (!type.matches("[12]"))
			throw new Fail("请选择类型");
		if (type.equals("2") && p * 10 > money(s(g, "market_price")) * 3 + 1e-9)
			throw new Fail("分红交易为0-3折");
		JsonObject place = places(q.db(), s(g, "user_id")).stream().filter(a -> area.equals(s(a, "area_id"))).findFirst()
				.orElse(area.equals(s(g, "address_id")) ? g : null);
		if (place == null)
			throw new Fail("请设置地址");
		JsonArray imgs = g.getAsJsonArray("imgs");
		for (int i = 1; i <= n; i++) {
			String f = q.store("img" + i, "goods");
			if (f != null)
				imgs.add(IMG + f);
		}
		if (imgs.size() > 0)
			g.add("goods_img", imgs.get(0));
		g.addProperty("shop_price", price);
		g.addProperty("goods_number", num);
		g.addProperty("goods_type", type);
		g.addProperty("address_id", area);
		g.addProperty("area_name", s(place, "area_name"));
		if (!g.has("goods_id")) {
			g.addProperty("is_on_sale", "1");
			g.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
		}
	}

	static double money(String v) throws Fail {
		try {
			double d = Double.parseDouble(v);
			if (d >= 0 && !Double.isInfinite(d))
				return d;
		} catch (NumberFormatException e) {
		}
		throw new Fail("价格不正确");
	}

	static String nz(String v) {
		return v == null ? "" : v;
	}

	static JsonObject own(Req q, JsonObject u, String id) throws Fail {
		JsonObject g = q.db().find("goods", "goods_id", id);
		if (g == null || !s(u, "user_id").equals(s(g, "user_id")))
			throw new Fail("商品不存在");
		return g;
	}

	/** The user's book locations as {area_id, area_name}, the default first. */
	static List<JsonObject> places(Db db, String uid) {
		return db.where("local_address", a -> uid.equals(s(a, "user_id"))).stream().sorted(Comparator.comparing(a -> !"17".equals(s(a, "area_type"))))
				.map(a -> pick(a, "area_id", "area_name")).collect(Collectors.toList());
	}

	/** The seller's postage settings as a list of one row, or empty. */
	static List<JsonObject> postage(Db db, String uid) {
		JsonObject p = db.find("postage", "user_id", uid);
		return p == null ? List.of() : List.of(p);
	}

	/** Goods rows as the lists read them. */
	static List<JsonObject> rows(List<JsonObject> l) {
		return l.stream().map(g -> pick(g, "goods_id", "goods_name", "goods_img", "shop_price", "goods_type", "is_pic_trade")).collect(Collectors.toList());
	}

	/** Page (from 1) of PAGE rows, newest first. */
	static <T> List<T> page(List<T> l, String page) {
		int p = Math.max(1, page == null || !page.matches("\\d+") ? 1 : Integer.parseInt(page));
		List<T> r = new ArrayList<>(l);
		Collections.reverse(r);
		return r.subList(Math.min(r.size(), (p - 1) * PAGE), Math.min(r.size(), p * PAGE));
	}
}
