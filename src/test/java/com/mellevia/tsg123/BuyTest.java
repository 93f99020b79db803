/*
 * BuyTest runs the browse, detail, buy and cart screens against the backend replacement. Helpers
 * insert sellers, listings and addresses straight into server.db or post actions for a user (act
 * adds user_id and token). The tests start activities, wait for replies with until and landed, and
 * check the shown texts, toasts, started intents and the server's cart rows. Some tests swap a
 * server action with server.on and put the previous one back in finally, so later tests see the
 * normal behaviour.
 */
package com.mellevia.tsg123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellevia.tsg123.cart.MyCart;
import com.mellevia.tsg123.cart.Order;
import com.mellevia.tsg123.trade.BuyGoodsIsbn;
import com.mellevia.tsg123.xmpp.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tsgserver.Db;
import tsgserver.TsgServer;

public class BuyTest extends AppTestBase {
	/**
	 * The counter keeps uniq names distinct even when two calls fall in the same millisecond.
	 */
	static int seq;

	static String uniq(String p) {
		// The name is the prefix, then the milliseconds modulo 10^8 in base 36, then seq. For
		// example, with 36 left after the modulo and seq at 1, uniq("s") is "s101".
		return p + Long.toString(System.currentTimeMillis() % 100000000L, 36) + (++seq);
	}

	static String id(JsonObject u) {
		return u.get("user_id").getAsString();
	}

	static JsonObject row(String table, String key, String value) {
		return server.db.find(table, key, value);
	}

	/** A seller whose postage rules are set as the postage screen sets them (key "0" none, "1" from an amount, "2" from a number). */
	static JsonObject seller(String self, String shortFee, String key, String value) throws Exception {
		String n = uniq("s");
		JsonObject u = account(n, "pw" + n);
		// is_free is "0" only when key is "0". For example, seller("1", "5", "1", "50") gives the
		// detail screen a free-postage line from 50 and the fees "自取、短途5元、长途10元".
		call("postage_setting", "user_id", id(u), "token", u.get("token").getAsString(), "allow_self", self, "short", shortFee, "long", "10",
				"is_free", key.equals("0") ? "0" : "1", "key", key, "value", value);
		return u;
	}

	/** A listing on sale, as Sell.java documents the goods table. */
	static String goods(JsonObject seller, String name, String pic, String price, String num, String type) {
		// Inserts lock on the server object, so they do not interleave with other work on
		// server.db done under the same lock.
		synchronized (server) {
			// The row is inserted with goods_id as its key, and the generated goods_id is
			// returned.
			return Db.s(server.db.insert("goods", "goods_id", Db.obj("user_id", id(seller), "goods_name", name, "goods_img", "", "imgs",
					new JsonArray(), "shop_price", price, "market_price", "40.00", "goods_number", num, "goods_type", type, "is_pic_trade", pic,
					"is_on_sale", "1", "add_time", String.valueOf(System.currentTimeMillis() / 1000), "address_id", "0101", "area_name",
					"北京市海淀区", "seller_note", "九成新", "author", "王蒙")), "goods_id");
		}
	}

	/** A delivery address of the user, as Personal.java documents it ("3": the default). */
	static String address(JsonObject u, String area, String type) {
		synchronized (server) {
			return Db.s(server.db.insert("deliver_address", "address_id", Db.obj("user_id", id(u), "true_name", "张三", "tel", "13800000000",
					"zipcode", "100080", "area_id", "0101", "area_name", area, "address", "中关村大街1号", "area_type", type)), "address_id");
		}
	}

	static JsonObject act(JsonObject u, String action, String... kv) throws Exception {
		// user_id and token take the first four slots, so callers only pass the action's own
		// pairs.
		String[] a = new String[kv.length + 4];
		System.arraycopy(new String[] { "user_id", id(u), "token", u.get("token").getAsString() }, 0, a, 0, 4);
		System.arraycopy(kv, 0, a, 4, kv.length);
		return call(action, a);
	}

	static String err(JsonObject r) {
		// The test fails unless the status is "Error". The returned Result string is the message
		// the caller compares.
		assertEquals(r.toString(), "Error", r.get("ResultStatus").getAsString());
		return r.get("Result").getAsString();
	}

	/** A direct-buy order of one listing, submitted as the order screen does; its order_sn. */
	static String order(JsonObject buyer, String goods, String num, String names, String way) throws Exception {
		JsonObject g = row("goods", "goods_id", goods);
		// The order data is built by hand as one seller group holding one listing, with an empty
		// cart_id because this is a direct buy.
		String data = "[{\"way\":\"" + way + "\",\"buyer_message\":\"\",\"seller_id\":\"" + Db.s(g, "user_id") + "\",\"goods\":[{\"goods_id\":\"" + goods
				+ "\",\"goods_number\":\"" + num + "\",\"goods_name\":\"" + names + "\",\"cart_id\":\"\"}]}]";
		// Every call adds a new default ("3") address for the buyer and uses it.
		JsonObject r = act(buyer, "submit_order", "data", data, "from", "direct_buy", "address_id", address(buyer, "北京市", "3"));
		// Only one seller group is submitted, so the first order_sn is the order.
		return r.getAsJsonObject("Result").getAsJsonArray("order_sn").get(0).getAsString();
	}

	static Intent started() {
		return until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	static void assertStarted(Class<?> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	/** The shown view whose text is t. */
	static View text(View v, String t) {
		// The search is depth-first and returns the first TextView with exactly this text.
		// Visibility is not checked, and null is returned when nothing matches.
		if (v instanceof TextView && t.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = text(((ViewGroup) v).getChildAt(i), t);
			if (r != null)
				return r;
		}
		return null;
	}

	static void click(Activity a, String t) {
		// When no view has the text, text() returns null and this throws NullPointerException.
		text(a.getWindow().getDecorView(), t).performClick();
	}

	static int rows(ListView lv) {
		// The count comes from the wrapped adapter, so header and footer views are not counted.
		// The list's adapter must be a HeaderViewListAdapter.
		return lv.getAdapter() == null ? 0 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	static String name(ListView lv, int i) {
		// Position i + 1 skips the header at position 0, so i is the index of a data row.
		return ((TextView) lv.getAdapter().getView(i + 1, null, lv).findViewById(R.id.textView_bookname)).getText().toString();
	}

	static Activity detail(Class<?> c, String goods, String loaded) {
		Activity d = start(new Intent(RuntimeEnvironment.getApplication(), c).putExtra("goods_id", goods));
		// The activity is returned only once the loaded text appears, which means get_goods_info
		// has answered.
		until(() -> texts(d).contains(loaded));
		return d;
	}

	/** At the default screen height the list is 244 px and the row waited for below sits at its lower edge, sometimes undrawn. */
	@Test
	@Config(qualifiers = "h800dp")
	public void nearbyTabSearchesPagesAndOpensDetails() throws Exception {
		// The listing "旧书" does not contain t, so the search results must leave it out.
		JsonObject s = seller("1", "5", "0", "0");
		goods(s, "旧书", "0", "9.00", "1", "1");
		String t = uniq("近");
		List<String> ids = new ArrayList<>();
		// Eleven matching listings, one more than the first page of 10, are named t+0 to t+10.
		for (int i = 0; i < 11; i++)
			ids.add(goods(s, t + i, "0", "12.50", "3", "2"));
		String pic = goods(s, t + "图", "1", "5.00", "1", "1");
		// The XMPP login is needed because MainActivity expects a chat login.
		signIn(uniq("b"), true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_lin_examined).performClick();
		Activity near = tab(main, "NearBookActivity");
		ListView lv = near.findViewById(R.id.listview);
		until(() -> rows(lv) > 0);
		near.findViewById(R.id.searchBtn).performClick();
		assertEquals("搜索内容不能为空", toast());
		type(near, R.id.searchEt, t);
		near.findViewById(R.id.searchBtn).performClick();
		// The first page shows the newest listing, t+10, first.
		until(() -> rows(lv) == 10 && name(lv, 0).equals(t + 10));
		assertTrue(texts(near).contains("上架时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		SellRulesTest.more(lv, "nearby_goods", 11);
		until(() -> texts(near).contains(t + 9));
		// After the next page loads, all 11 listings are in the list from newest to oldest.
		for (int i = 0; i < 11; i++)
			assertEquals(t + (10 - i), name(lv, i));
		// Row view 1 is the first data row, t+10, so its id is the last one inserted.
		lv.getAdapter().getView(1, null, lv).performClick();
		Intent i = started();
		assertStarted(BookbearbyDetailActivity.class, i);
		assertEquals(ids.get(10), i.getStringExtra("goods_id"));

		// Switching to picture books shows only listings with is_pic_trade "1", and these open
		// BookDActivity instead of BookbearbyDetailActivity.
		click(near, "图片书籍");
		until(() -> rows(lv) > 0 && name(lv, 0).equals(t + "图"));
		lv.getAdapter().getView(1, null, lv).performClick();
		i = started();
		assertStarted(BookDActivity.class, i);
		assertEquals(pic, i.getStringExtra("goods_id"));
	}

	@Test
	public void detailShowsBookSellerAndPostageAndOpensContactsAndBuy() throws Exception {
		JsonObject s = seller("1", "5", "1", "50");
		String g = goods(s, "红楼梦", "0", "12.50", "3", "1"), mobile = Db.s(row("users", "user_id", id(s)), "mobile");
		signIn(uniq("b"), false);
		Activity d = detail(BookbearbyDetailActivity.class, g, "馆长特价：￥12.50");
		assertTrue(texts(d).containsAll(List.of("红楼梦", "作者:王蒙", "书籍地址：北京市海淀区", "卖家留言：九成新", "卖家包邮：满50元包邮",
				"运费：自取、短途5元、长途10元", s.get("username").getAsString())));
		d.findViewById(R.id.imageView_bookpic).performClick();
		assertStarted(BookPicShowActivity.class, started());
		d.findViewById(R.id.ll_phone).performClick();
		// Calling the seller goes through a confirm dialog before the CALL intent starts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent i = started();
		assertEquals("android.intent.action.CALL tel:" + mobile, i.getAction() + " " + i.getData());
		d.findViewById(R.id.ll_sms).performClick();
		i = started();
		assertEquals(Intent.ACTION_SENDTO + " smsto:" + mobile, i.getAction() + " " + i.getData());
		d.findViewById(R.id.ll_pSMS).performClick();
		i = started();
		assertStarted(ChatActivity.class, i);
		assertEquals(s.get("username").getAsString(), i.getStringExtra("FRIENDID"));
		d.findViewById(R.id.ImageView_saleman).performClick();
		i = started();
		assertStarted(UserActivity.class, i);
		assertEquals(id(s), i.getStringExtra("concern_id"));
		d.findViewById(R.id.button_rent_book).performClick();
		i = started();
		assertStarted(BuyGoodsIsbn.class, i);
		// goodsNum carries the stock, 3, not a chosen quantity.
		assertEquals("direct_buy 3 12.50 1 " + g, i.getStringExtra("from") + " " + i.getStringExtra("goodsNum") + " " + i.getStringExtra("goodsPrice")
				+ " " + i.getStringExtra("goodsType") + " " + i.getStringExtra("goodsId"));
	}

	/** Until get_goods_info has answered (here it fails), contact rows and buy buttons open nothing. */
	@Test
	public void detailTapsBeforeTheGoodsInfoOpenNothing() throws Exception {
		signIn(uniq("b"), false);
		// server.on returns the action it replaces, so finally can put it back. Here every
		// get_goods_info request fails.
		TsgServer.Action real = server.on("get_goods_info", q -> {
			throw new Exception();
		});
		try {
			for (Class<?> c : new Class<?>[] { BookbearbyDetailActivity.class, BookDActivity.class }) {
				Activity d = start(new Intent(RuntimeEnvironment.getApplication(), c).putExtra("goods_id", "1"));
				// landed() waits until the failed request has finished and its reply has been
				// handled, so the taps below happen after it.
				landed();
				for (int v : new int[] { R.id.ll_phone, R.id.ll_sms, R.id.ll_pSMS, R.id.button_shopcar, R.id.button_rent_book })
					d.findViewById(v).performClick();
				assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			}
		} finally {
			server.on("get_goods_info", real);
		}
	}

	@Test
	public void buyIsbnKeepsQuantityInStockAndAddsToCartOrBuysDirectly() throws Exception {
		JsonObject s = seller("0", "5", "0", "0");
		String g = goods(s, "围城", "0", "12.50", "2", "2");
		JsonObject b = signIn(uniq("b"), false);
		Activity d = detail(BookbearbyDetailActivity.class, g, "馆长特价：￥12.50");
		d.findViewById(R.id.button_shopcar).performClick();
		Activity buy = next();
		assertTrue(texts(buy).containsAll(List.of("价格：￥12.50", "库存：2件", "分红交易", "￥13.75")));
		// Three taps on add stop at the stock of 2, so the total is 2 × 12.50 = 27.50.
		for (int n = 0; n < 3; n++)
			buy.findViewById(R.id.buy_goods_isbn_btn_add).performClick();
		assertTrue(texts(buy).containsAll(List.of("2", "￥27.50")));
		for (int n = 0; n < 3; n++)
			buy.findViewById(R.id.buy_goods_isbn_btn_reduce).performClick();
		click(buy, "确定");
		assertEquals("数量不能为0", toast());
		// Three reduces bring the quantity to 0, which is refused, and one add brings it back to
		// 1.
		buy.findViewById(R.id.buy_goods_isbn_btn_add).performClick();
		click(buy, "确定");
		until(() -> "已加入购物车".equals(toast()) && buy.isFinishing());
		JsonObject c = server.db.where("cart", r -> id(b).equals(Db.s(r, "user_id"))).get(0);
		assertEquals("1", Db.s(c, "goods_number"));
		// With 1 already in the cart and a stock of 2, the server refuses a request to add 2 more.
		assertEquals("库存不足", err(act(b, "add_cart", "goods_id", g, "goods_name", "围城", "goods_number", "2")));

		d.findViewById(R.id.button_rent_book).performClick();
		Activity direct = next();
		click(direct, "确定");
		Intent i = started();
		assertStarted(Order.class, i);
		// A direct buy passes the goods id as cart_id together with the chosen quantity.
		assertEquals("direct_buy " + g + " 1", i.getStringExtra("from") + " " + i.getStringExtra("cart_id") + " " + i.getStringExtra("goods_number"));
	}

	@Test
	public void buyPicNamesRefusesTakenAndRepeatedNamesAndAddsToCart() throws Exception {
		JsonObject s = seller("0", "5", "0", "0");
		String g = goods(s, "", "1", "5.00", "1", "2");
		// Another buyer's order takes the name "甲", so this buyer sees it listed and cannot add
		// it.
		order(account(uniq("o"), "pwo"), g, "1", "甲", "1");
		JsonObject b = signIn(uniq("b"), false);
		Activity d = detail(BookDActivity.class, g, "每本5.00元");
		d.findViewById(R.id.button_shopcar).performClick();
		Activity pic = next();
		until(() -> texts(pic).contains("甲"));
		click(pic, "添加");
		assertEquals("请填写书名！", toast());
		// "甲" is refused as already taken and the second "乙" as a repeat. "丙" adds without a
		// toast, so the latest toast is still the repeat message.
		for (String n : new String[] { "甲", "乙", "乙", "丙" }) {
			type(pic, R.id.buy_goods_pic_et, n);
			click(pic, "添加");
		}
		assertTrue(toast().startsWith("您已添加该书"));
		type(pic, R.id.buy_goods_pic_et, "甲");
		click(pic, "添加");
		assertEquals("此书已租！", toast());
		until(() -> texts(pic).containsAll(List.of("乙", "丙", "￥11.00")));
		click(pic, "确定");
		until(() -> "已加入购物车".equals(toast()));
		JsonObject c = server.db.where("cart", r -> id(b).equals(Db.s(r, "user_id"))).get(0);
		// The chosen names reach the cart joined with "||", and the count equals the number of
		// names.
		assertEquals("乙||丙 2", Db.s(c, "goods_name") + " " + Db.s(c, "goods_number"));
		assertEquals("此书已租！", err(act(b, "add_cart", "goods_id", g, "goods_name", "甲", "goods_number", "1")));
	}

	@Test
	public void cartGroupsBySellerTicksEditsDeletesAndChecksOut() throws Exception {
		JsonObject s1 = seller("0", "5", "0", "0"), s2 = seller("0", "5", "0", "0");
		String g1 = goods(s1, "甲书", "0", "10.00", "5", "1"), g2 = goods(s2, "乙书", "0", "20.00", "5", "2"), g3 = goods(s2, "丙书", "0", "8.00", "5", "1");
		JsonObject b = signIn(uniq("b"), false);
		for (String g : new String[] { g1, g2, g3 })
			act(b, "add_cart", "goods_id", g, "goods_name", "书", "goods_number", "1");
		// g3 is taken off sale after it is in the cart, so the cart shows it under the
		// invalid-items section.
		row("goods", "goods_id", g3).addProperty("is_on_sale", "0");
		Activity c = start(new Intent(RuntimeEnvironment.getApplication(), MyCart.class).putExtra("tabtype", 0));
		View root = c.getWindow().getDecorView();
		// Rows carry tags "item" + group + child, and "item10" appears once the second seller's
		// group is drawn.
		until(() -> root.findViewWithTag("item10"));
		landed();
		assertTrue(texts(c).containsAll(List.of(s1.get("username").getAsString(), s2.get("username").getAsString(), "甲书", "乙书", "押金：￥2.00",
				"￥22.00", "失效的宝贝", "丙书")));
		click(c, "结算");
		assertEquals("请选择要结算的书籍", toast());
		((View) root.findViewWithTag("item00").getParent()).performLongClick();
		// Menu item 1 opens the quantity dialog. One tap on jia makes the quantity 2, so the price
		// is 2 × 10.00.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog num = ShadowAlertDialog.getLatestAlertDialog();
		num.findViewById(R.id.jia).performClick();
		assertEquals("￥20.00", ((TextView) num.findViewById(R.id.price)).getText().toString());
		num.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> texts(c).contains("数量：2"));
		assertEquals("2", Db.s(server.db.where("cart", r -> g1.equals(Db.s(r, "goods_id"))).get(0), "goods_number"));
		((View) root.findViewWithTag("item00").getParent()).performLongClick();
		// Menu item 2 deletes the row, both from the list and from the server's cart.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		until(() -> !texts(c).contains("甲书"));
		assertTrue(server.db.where("cart", r -> g1.equals(Db.s(r, "goods_id"))).isEmpty());
		((android.widget.CheckBox) root.findViewWithTag("item00")).setChecked(true);
		// Once g1 is gone, item00 is the first item of the remaining seller, and ticking it gives
		// the total checked here.
		assertEquals("￥22.00", ((TextView) root.findViewById(R.id.footview_tv_price)).getText().toString());
		click(c, "结算");
		Intent i = started();
		assertStarted(Order.class, i);
		// Only ticked items go to checkout, so cart_id is the cart id of g2 alone.
		assertEquals("cart " + Db.s(server.db.where("cart", r -> g2.equals(Db.s(r, "goods_id"))).get(0), "cart_id"),
				i.getStringExtra("from") + " " + i.getStringExtra("cart_id"));
		assertTrue(c.isFinishing());
	}

	/** An item that get_cart marks as ticked counts in the total and goes to checkout. */
	@Test
	public void cartTakesAnItemThatArrivesTicked() throws Exception {
		JsonObject s = seller("0", "5", "0", "0");
		String g1 = goods(s, "甲书", "0", "10.00", "5", "1"), g2 = goods(s, "乙书", "0", "20.00", "5", "1");
		JsonObject b = signIn(uniq("b"), false);
		for (String g : new String[] { g1, g2 })
			act(b, "add_cart", "goods_id", g, "goods_name", "书", "goods_number", "1");
		TsgServer.Action[] real = { null };
		// The array lets the wrapper call the action it replaced. The wrapper changes only the
		// reply, marking the first cart item of the first group as ticked.
		real[0] = server.on("get_cart", q -> {
			JsonObject r = (JsonObject) real[0].run(q);
			r.getAsJsonArray("good").get(0).getAsJsonObject().getAsJsonArray("carts").get(0).getAsJsonObject().addProperty("ischeck", "1");
			return r;
		});
		try {
			Activity c = start(new Intent(RuntimeEnvironment.getApplication(), MyCart.class).putExtra("tabtype", 0));
			until(() -> c.getWindow().getDecorView().findViewWithTag("item01"));
			landed();
			// Only the item that arrived ticked counts, so the total is g1's 10.00 and not 30.00.
			assertEquals("￥10.00", ((TextView) c.findViewById(R.id.footview_tv_price)).getText().toString());
			click(c, "结算");
			assertEquals(Db.s(server.db.where("cart", r -> g1.equals(Db.s(r, "goods_id"))).get(0), "cart_id"), started().getStringExtra("cart_id"));
		} finally {
			server.on("get_cart", real[0]);
		}
	}
}
