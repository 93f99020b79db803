/*
 * Tests buying end to end: checkout from the cart, order detail for buyer and seller, seller edits
 * and shipping, the server's order rules, and loading more orders. list finds the order list
 * anywhere in a view tree, openRow taps one row and builds the screen it starts through
 * controller, dialog clicks a button and waits for the password or tracking dialog it opens, and
 * pay fills that dialog and confirms. Results are read back from server.db with Db.s. The statuses
 * the tests check are "0" unpaid, "1" paid, "2" shipped, "3" done, "-1" cancelled by the buyer and
 * "-2" cancelled by the seller.
 */
package com.mellevia.tsg123;

import static com.mellevia.tsg123.BuyTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellevia.tsg123.about.AboutInfo;
import com.mellevia.tsg123.cart.MyCart;
import com.mellevia.tsg123.cart.Order;
import com.mellevia.tsg123.dindan.seller.DinDanInfoSeller;
import com.mellevia.tsg123.dindan.seller.ModifyOrder;
import com.mellevia.tsg123.sell.MySell;
import com.mellevia.tsg123.ui.AListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import tsgserver.Db;
import tsgserver.TsgServer;

public class OrderTest extends AppTestBase {

	/**
	 * Depth-first search that returns the first AListView in the tree, or null if there is none.
	 */
	static AListView list(View v) {
		if (v instanceof AListView)
			return (AListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			AListView r = list(((ViewGroup) v).getChildAt(i));
			if (r != null)
				return r;
		}
		return null;
	}

	/** Taps row i of the order list shown by a, as the user does, and brings up the order screen it opens. */
	static ActivityController<?> openRow(Activity a, int rows, int i) {
		// Waits until the list exists and holds exactly rows orders, so the tap does not land on a
		// half-loaded list.
		ListView lv = until(() -> list(a.getWindow().getDecorView()) != null && rows(list(a.getWindow().getDecorView())) == rows
				? list(a.getWindow().getDecorView()) : null);
		// The list has one leading item, so order i sits at adapter position i + 1.
		lv.performItemClick(lv.getAdapter().getView(i + 1, null, lv), i + 1, i + 1);
		// The started intent is turned into a full activity, so tests can pause and resume it to
		// force reloads.
		return controller(started());
	}

	@SuppressWarnings("unchecked")
	static ActivityController<?> controller(Intent i) {
		try {
			// The activity class is taken from the intent's component, so any screen the app
			// starts can be built and set up.
			return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	static String cartId(JsonObject b, String goods) {
		// Finds the cart row of buyer b for the given goods and returns its cart_id, the value the
		// order screen expects.
		return Db.s(server.db.where("cart", r -> id(b).equals(Db.s(r, "user_id")) && goods.equals(Db.s(r, "goods_id"))).get(0), "cart_id");
	}

	static String status(String sn) {
		return Db.s(row("orders", "order_sn", sn), "order_status");
	}

	static void pay(AlertDialog d, String password, String button) {
		((EditText) d.findViewById(R.id.password)).setText(password);
		text(d.getWindow().getDecorView(), button).performClick();
	}

	/** Clicks the button with text t on a and waits for the new dialog it opens, which holds a password or tracking number field. */
	static AlertDialog dialog(Activity a, String t) {
		// Remembers the current dialog, so only one opened by this click is accepted.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(a, t);
		return until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Other alerts are ignored; only a dialog with a password or tracking-number field
			// matches.
			return d != before && (d.findViewById(R.id.password) != null || d.findViewById(R.id.express_number) != null) ? d : null;
		});
	}

	static void waitToast(String t) {
		until(() -> t.equals(toast()));
	}

	@Test
	public void checkoutNeedsAddressAndWayThenMakesOneOrderPerSellerAndPays() throws Exception {
		JsonObject sa = seller("1", "5", "0", "0"), sb = seller("0", "6", "0", "0");
		String ga = goods(sa, "甲书", "0", "20.00", "3", "1"), gb = goods(sb, "乙书", "0", "10.00", "5", "2"), name = uniq("b");
		JsonObject b = signIn(name, false);
		act(b, "add_cart", "goods_id", ga, "goods_name", "甲书", "goods_number", "1");
		act(b, "add_cart", "goods_id", gb, "goods_name", "乙书", "goods_number", "2");
		// Two cart lines from two sellers: 1 × 20.00 and 2 × 10.00 plus a 2.00 deposit give the
		// shown ￥42.00 before delivery is chosen.
		Activity o = start(new Intent(RuntimeEnvironment.getApplication(), Order.class).putExtra("cart_id", cartId(b, ga) + "," + cartId(b, gb))
				.putExtra("from", "cart").putExtra("goods_name", "").putExtra("goods_number", ""));
		until(() -> texts(o).contains("点击添加收货地址"));
		assertTrue(texts(o).containsAll(List.of(sa.get("username").getAsString(), sb.get("username").getAsString(), "押金：￥2.00", "短途 ￥6", "￥42.00")));
		click(o, "提交");
		assertEquals("请添加收货地址", toast());
		address(b, "上海市", "3");
		address(b, "北京市海淀区", "0");
		((View) text(o.getWindow().getDecorView(), "点击添加收货地址").getParent()).performClick();
		Intent pick = started();
		Activity d = start(pick);
		ListView lv = d.findViewById(R.id.deliverylistview);
		until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// Picks the second saved address, which is the Beijing one checked below.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		d.findViewById(R.id.titlebar_left).performClick();
		// The picker's result is handed back to the order screen by hand, since the two activities
		// were built separately.
		shadowOf(o).receiveResult(pick, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals("北京市海淀区", ((TextView) o.findViewById(R.id.order_address)).getText().toString());
		click(o, "提交");
		assertEquals("请选择运送方式", toast());
		View root = o.getWindow().getDecorView();
		root.findViewWithTag("foot0").findViewById(R.id.is_allow_self).performClick();
		root.findViewWithTag("foot1").findViewById(R.id.footview_short).performClick();
		// Choosing pickup for the first seller and short delivery at ￥6 for the second raises the
		// total from ￥42.00 to ￥48.00.
		assertEquals("￥48.00", ((TextView) o.findViewById(R.id.order_price)).getText().toString());
		AlertDialog dlg = dialog(o, "提交");
		assertEquals("账号可用余额￥：0.00 当前订单总金额￥：48.00", ((TextView) dlg.findViewById(R.id.available)).getText() + " "
				+ ((TextView) dlg.findViewById(R.id.total)).getText());
		// An empty password and a balance of 0.00 are both rejected, and the dialog stays open so
		// the same one can be retried.
		pay(dlg, "", "付款");
		assertEquals("请输入支付密码", toast());
		assertTrue(dlg.isShowing());
		pay(dlg, "pw" + name, "付款");
		waitToast("账户余额不足，请先充值");
		assertTrue(dlg.isShowing());
		server.credit(name, 100);
		pay(dlg, "pw" + name, "付款");
		waitToast("付款成功");
		assertTrue(o.isFinishing());
		List<JsonObject> os = server.db.where("orders", r -> id(b).equals(Db.s(r, "buyer_id")));
		assertEquals(2, os.size());
		JsonObject a = os.get(0), c = os.get(1);
		assertTrue(Db.s(a, "password").matches("\\d{6}"));
		// One order per seller: pickup order 20.00 with no postage, and delivery order 2 × 10.00 +
		// 2.00 deposit + 6.00 = 28.00; together 48.00.
		assertEquals("1 1 0.00 20.00 | 1 0 6.00 28.00 北京市海淀区 中关村大街1号", Db.s(a, "order_status") + " " + Db.s(a, "is_self") + " " + Db.s(a, "postage")
				+ " " + Db.s(a, "real_outlay") + " | " + Db.s(c, "order_status") + " " + Db.s(c, "is_self") + " " + Db.s(c, "postage") + " "
				+ Db.s(c, "real_outlay") + " " + Db.s(c, "receive_address"));
		// The balance is 100 − 48 = 52.00, and the second book's stock is 5 − 2 = 3.
		assertEquals("52.00 3", Db.s(row("users", "user_id", id(b)), "balance") + " " + Db.s(row("goods", "goods_id", gb), "goods_number"));
		assertTrue(server.db.where("cart", r -> id(b).equals(Db.s(r, "user_id"))).isEmpty());
	}

	@Test
	public void buyerListsOrdersPaysConfirmsReceiptAndCancels() throws Exception {
		JsonObject s = seller("0", "5", "0", "0");
		String g = goods(s, "丙书", "0", "15.00", "5", "1"), name = uniq("b");
		JsonObject b = signIn(name, false);
		// sn is 2 × 15.00 with 5.00 postage, so 35.00; sn2 is created later.
		String sn = order(b, g, "2", "", "1"), sn2 = order(b, g, "1", "", "1");
		Activity cart = start(new Intent(RuntimeEnvironment.getApplication(), MyCart.class).putExtra("tabtype", 1));
		// Row 1 of the two is the earlier order sn, so the list shows newest first.
		ActivityController<?> dc = openRow(cart, 2, 1);
		Activity d = (Activity) dc.get();
		assertEquals(sn, d.getIntent().getStringExtra("order_sn"));
		until(() -> texts(d).containsAll(List.of("卖家:" + s.get("username").getAsString(), "等待买家付款", "￥35.00", "快递：￥5.00")));
		pay(dialog(d, "付款"), "wrong", "付款");
		waitToast("支付密码错误");
		pay(dialog(d, "付款"), "pw" + name, "付款");
		waitToast("账户余额不足，请先充值");
		assertEquals("0", status(sn));
		server.credit(name, 100);
		pay(dialog(d, "付款"), "pw" + name, "付款");
		waitToast("付款成功");
		// After paying, the balance is 100 − 35 = 65.00 and the order is "1".
		assertEquals("1 65.00", status(sn) + " " + Db.s(row("users", "user_id", id(b)), "balance"));
		until(() -> texts(d).contains("等待卖家发货"));
		act(s, "send_goods", "order_sn", sn, "express_number", "sf1", "express_code", "sf", "express_name", "顺丰速运");
		// The seller ships outside the app, so pausing and resuming forces the detail screen to
		// reload.
		dc.pause().resume();
		until(() -> texts(d).contains("等待买家收货"));
		assertTrue(d.findViewById(R.id.submit).isShown());
		// A wrong password is refused first; the right one completes the deal, and the seller's
		// balance is then checked.
		for (String pw : new String[] { "wrong", "pw" + name }) {
			pay(dialog(d, "确认收货"), pw, "确定");
			waitToast(pw.equals("wrong") ? "支付密码错误" : "交易成功");
		}
		until(() -> texts(d).contains("交易成功"));
		assertEquals("3 33.50", status(sn) + " " + Db.s(row("users", "user_id", id(s)), "balance"));

		Activity d2 = (Activity) openRow(cart, 2, 0).get();
		until(() -> texts(d2).contains("等待买家付款"));
		d2.findViewById(R.id.dindan_info_tv_cancel).performClick();
		// Picks the first cancel reason; stock goes 5 − 2 − 1 = 2 and back to 3, since only the
		// cancelled order returns its copy.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitToast("订单已取消");
		assertTrue(d2.isFinishing());
		assertEquals("-1 3", status(sn2) + " " + Db.s(row("goods", "goods_id", g), "goods_number"));
		click(cart, "已完成订单");
		until(() -> texts(cart).contains("交易成功"));
	}

	@Test
	public void sellerShipsAndChangesPriceAndPostageFromMySales() throws Exception {
		JsonObject s = seller("0", "5", "0", "0"), b = account(uniq("b"), "pwb");
		String g = goods(s, "丁书", "0", "10.00", "9", "1");
		String paid = order(b, g, "1", "", "2"), open = order(b, g, "2", "", "1");
		server.credit(b.get("username").getAsString(), 100);
		act(b, "do_paying", "order_sn", "[\"" + paid + "\"]", "password", "pwb");
		signIn(s.get("username").getAsString(), false);
		Activity ms = start(new Intent(RuntimeEnvironment.getApplication(), MySell.class).putExtra("tabtype", 1));
		ActivityController<?> dc = openRow(ms, 2, 1);
		Activity d = (Activity) dc.get();
		until(() -> texts(d).containsAll(List.of("买家:" + b.get("username").getAsString(), "等待卖家发货", "快递：￥10.00", "￥19.50")));
		// Swaps in a handler that returns no couriers, and restores the real one in finally even
		// if the click throws.
		TsgServer.Action couriers = server.on("send_goods_info", q -> Db.obj("delivery", new JsonObject()));
		try {
			dialog(d, "发货").findViewById(R.id.confirm).performClick();
		} finally {
			server.on("send_goods_info", couriers);
		}
		// Confirming without a tracking number is refused with this toast.
		assertEquals("请输入订单编号", toast());
		AlertDialog send = dialog(d, "发货");
		((EditText) send.findViewById(R.id.express_number)).setText("yt123");
		send.findViewById(R.id.confirm).performClick();
		waitToast("发货成功");
		until(() -> texts(d).contains("等待买家收货"));
		JsonObject o = row("orders", "order_sn", paid);
		// With the real courier list, shipping stores the number and the courier the dialog had
		// chosen, and the status becomes "2".
		assertEquals("2 yt123 圆通速递", Db.s(o, "order_status") + " " + Db.s(o, "express_number") + " " + Db.s(o, "express_name"));

		Activity d2 = (Activity) openRow(ms, 2, 0).get();
		until(() -> texts(d2).contains("等待买家付款"));
		d2.findViewById(R.id.how_to_jisuan).performClick();
		Intent help = started();
		assertEquals(AboutInfo.class.getName() + " 4", help.getComponent().getClassName() + " " + help.getIntExtra("info", 0));
		click(d2, "修改订单");
		Activity m = start(started());
		assertTrue(m instanceof ModifyOrder);
		// Open order: 2 × 10.00 with postage 3 and discount −15 gives 20 + 3 − 15 = 8.00.
		type(m, R.id.express_et, "3");
		type(m, R.id.item_goods_et, "-15");
		assertTrue(texts(m).contains("买家实付：￥8.00"));
		// −25 is rejected and the screen falls back to 23.00, so the discount may not exceed the
		// goods price of 20.00.
		type(m, R.id.item_goods_et, "-25");
		assertEquals("价格设置不正确！", toast());
		assertTrue(texts(m).contains("买家实付：￥23.00"));
		type(m, R.id.item_goods_et, "-2");
		assertTrue(texts(m).containsAll(List.of("买家实付：￥21.00", "卖家实收：￥20.10")));
		click(m, "确认修改");
		waitToast("修改成功");
		o = row("orders", "order_sn", open);
		// The saved order holds what the screen showed: 21.00 = 20 + 3 − 2, and the discount is
		// kept on the goods line.
		assertEquals("21.00 20.10 3.00 -2.00", Db.s(o, "real_outlay") + " " + Db.s(o, "real_income") + " " + Db.s(o, "postage") + " "
				+ Db.s(server.db.where("order_goods", r -> open.equals(Db.s(r, "order_sn"))).get(0), "discount"));
		d2.findViewById(R.id.dindan_info_tv_cancel).performClick();
		// The seller cancels with the fourth reason; status "-2", and stock 9 − 1 − 2 = 6 gets
		// back the 2 copies, giving 8.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		waitToast("订单已取消");
		assertEquals("-2 8", status(open) + " " + Db.s(row("goods", "goods_id", g), "goods_number"));
	}

	@Test
	public void pickupPasswordAndWhoMayChangeAnOrderInWhichState() throws Exception {
		JsonObject s = seller("1", "5", "0", "0"), b = account(uniq("b"), "pwb"), x = account(uniq("x"), "pwx");
		String g = goods(s, "戊书", "0", "10.00", "5", "1"), self = order(b, g, "1", "", "0"), open = order(b, g, "1", "", "1");
		// Each role is checked by the server: only the buyer pays and only the seller edits.
		assertEquals("只有买家可以付款", err(act(s, "get_pay", "order_sn", self)));
		assertEquals("只有卖家可以修改订单", err(act(b, "upd_orders", "order_sn", self, "order_id", "1", "postage", "0", "discount", "0")));
		server.credit(b.get("username").getAsString(), 100);
		act(b, "do_paying", "order_sn", "[\"" + self + "\"]", "password", "pwb");
		// After payment a pickup order gets a six-digit password, shown only to the buyer; the
		// seller sees it empty and a stranger cannot see the order.
		String pw = act(b, "order_detail", "order_sn", self).getAsJsonObject("Result").getAsJsonObject("baseinfo").get("password").getAsString();
		assertTrue(pw.matches("\\d{6}"));
		assertEquals("", act(s, "order_detail", "order_sn", self).getAsJsonObject("Result").getAsJsonObject("baseinfo").get("password").getAsString());
		assertEquals("订单不存在", err(act(x, "order_detail", "order_sn", self)));
		// A pickup order is never shipped, so shipping, confirming receipt and cancelling are all
		// refused in its paid state.
		assertEquals("该订单不需要发货", err(act(s, "send_goods", "order_sn", self, "express_number", "1", "express_code", "sf")));
		assertEquals("卖家发货后才能确认收货", err(act(b, "confirm_goods", "order_sn", self, "password", "pwb")));
		assertEquals("订单状态已改变，不能进行此操作", err(act(b, "cancel_order", "order_sn", self, "reason_id", "1")));
		assertEquals("当前订单不能确认交易", err(act(s, "confirm_goods", "order_sn", open, "password", "")));
		assertEquals("订单不存在", err(act(x, "cancel_order", "order_sn", open, "reason_id", "1")));
		assertEquals("订单不存在或已付款", err(act(b, "do_paying", "order_sn", "[\"" + self + "\"]", "password", "pwb")));

		signIn(s.get("username").getAsString(), false);
		Activity d = start(new Intent(RuntimeEnvironment.getApplication(), DinDanInfoSeller.class).putExtra("order_sn", self));
		until(() -> texts(d).contains("等待卖家发货"));
		// The wrong password is chosen so it always differs from pw before the right one is
		// entered on the seller's screen.
		for (String p : new String[] { "000000".equals(pw) ? "111111" : "000000", pw }) {
			pay(dialog(d, "交易密码"), p, "确定");
			waitToast(p.equals(pw) ? "交易成功" : "交易密码错误");
		}
		until(() -> texts(d).contains("交易成功"));
		// The correct pickup password completes the order and credits the seller 9.50.
		assertEquals("3 9.50", status(self) + " " + Db.s(row("users", "user_id", id(s)), "balance"));
	}

	@Test
	public void totalsFollowDepositPostageAndFreeShippingRules() throws Exception {
		JsonObject s1 = seller("0", "5", "1", "50"), s2 = seller("0", "5", "2", "2"), b = account(uniq("b"), "pwb");
		String g1 = goods(s1, "己书", "0", "30.00", "5", "1"), g2 = goods(s2, "庚书", "0", "10.00", "5", "2");
		// The first seller's free-shipping rule is met at 2 copies and not at 1, as is_free shows.
		for (String n : new String[] { "1", "2" })
			assertEquals(n.equals("2") ? "1" : "0", act(b, "confirm_goods_info", "from", "direct_buy", "goods_id", g1, "goods_number", n)
					.getAsJsonObject("Result").getAsJsonArray("books_info").get(0).getAsJsonObject().get("is_free").getAsString());
		String sn = order(b, g2, "2", "", "2");
		JsonObject o = row("orders", "order_sn", sn);
		assertEquals("0.00 22.00 19.00", Db.s(o, "postage") + " " + Db.s(o, "real_outlay") + " " + Db.s(o, "real_income"));
		String data = "[{\"way\":\"%s\",\"seller_id\":\"" + id(s1) + "\",\"goods\":[{\"goods_id\":\"" + g1 + "\",\"goods_number\":\"1\"}]}]";
		// An empty way is refused, and way "0" (pickup) is refused for a seller who does not allow
		// it.
		assertEquals("请选择运送方式", err(act(b, "submit_order", "data", String.format(data, ""), "from", "direct_buy", "address_id", address(b, "北京市", "3"))));
		assertEquals("卖家不支持自取", err(act(b, "submit_order", "data", String.format(data, "0"), "from", "direct_buy", "address_id", address(b, "北京市", "3"))));
		String line = Db.s(server.db.where("order_goods", r -> sn.equals(Db.s(r, "order_sn"))).get(0), "order_id");
		assertEquals("邮费设置不正确", err(act(s2, "upd_orders", "order_sn", sn, "order_id", line, "postage", "-1", "discount", "0")));
		String sn1 = order(b, g1, "1", "", "1");
		String l1 = Db.s(server.db.where("order_goods", r -> sn1.equals(Db.s(r, "order_sn"))).get(0), "order_id");
		// Price 30.00 with postage 5 and discount −31 is refused although 30 + 5 − 31 = 4, because
		// the discount exceeds the goods price alone.
		assertEquals("价格设置不正确！", err(act(s1, "upd_orders", "order_sn", sn1, "order_id", l1, "postage", "5", "discount", "-31")));
	}

	@Test
	public void ordersLoadMoreKeepsTheShownOrdersWhenAPageFails() throws Exception {
		JsonObject s = seller("0", "5", "0", "0");
		String g = goods(s, "壬书", "0", "1.00", "20", "1");
		JsonObject b = signIn(uniq("b"), false);
		List<String> sns = new ArrayList<String>();
		// Eleven buyer orders; more is told to expect all 11 on each tab.
		for (int i = 0; i < 11; i++)
			sns.add(order(b, g, "1", "", "1"));
		for (int tab = 1; tab <= 2; tab++) {
			Activity cart = start(new Intent(RuntimeEnvironment.getApplication(), MyCart.class).putExtra("tabtype", tab));
			SellRulesTest.more(until(() -> list(cart.getWindow().getDecorView())), "get_bought", 11);
			// All orders are set to "3" after the first tab, so the same 11 fill the second tab.
			for (String sn : sns)
				row("orders", "order_sn", sn).addProperty("order_status", "3");
		}
	}

	/** The delivery fee of a seller whose postage the order screen gets no data of counts as 0. */
	@Test
	public void deliveryFromASellerWithoutPostageData() throws Exception {
		String g = goods(seller("0", "5", "0", "0"), "癸书", "0", "10.00", "5", "1");
		signIn(uniq("b"), false);
		TsgServer.Action[] real = { null };
		// server.on returns the handler it replaces; the array lets the wrapper call that real
		// handler and strip postage from its answer.
		real[0] = server.on("confirm_goods_info", q -> {
			JsonObject r = (JsonObject) real[0].run(q);
			r.getAsJsonArray("books_info").get(0).getAsJsonObject().remove("postage");
			return r;
		});
		try {
			Activity o = start(new Intent(RuntimeEnvironment.getApplication(), Order.class).putExtra("cart_id", g).putExtra("from", "direct_buy")
					.putExtra("goods_name", "").putExtra("goods_number", "1"));
			until(() -> o.getWindow().getDecorView().findViewWithTag("foot0"));
			landed();
			o.getWindow().getDecorView().findViewWithTag("foot0").findViewById(R.id.footview_long).performClick();
			// With no postage data, long-distance delivery adds nothing, so the total stays at the
			// book price ￥10.00.
			assertEquals("￥10.00", ((TextView) o.findViewById(R.id.order_price)).getText().toString());
		} finally {
			// Restores the real handler so later tests see normal postage data.
			server.on("confirm_goods_info", real[0]);
		}
	}

	/** The seller's order screen, scrolled so that rows are reused, shows a discount only on its own line. */
	@Test
	public void sellerOrderShowsADiscountOnlyOnItsLine() throws Exception {
		JsonObject s = seller("0", "5", "0", "0"), b = account(uniq("b"), "pwb");
		StringBuilder l = new StringBuilder();
		for (int i = 0; i < 8; i++)
			l.append(i == 0 ? "" : ",").append("{\"goods_id\":\"" + goods(s, "书" + i, "0", "10.00", "1", "1") + "\",\"goods_number\":\"1\"}");
		String sn = act(b, "submit_order", "data", "[{\"way\":\"1\",\"seller_id\":\"" + id(s) + "\",\"goods\":[" + l + "]}]", "from", "direct_buy",
				"address_id", address(b, "北京市", "3")).getAsJsonObject("Result").getAsJsonArray("order_sn").get(0).getAsString();
		String line = Db.s(server.db.where("order_goods", r -> sn.equals(Db.s(r, "order_sn"))).get(0), "order_id");
		// The −1 discount is set on the first goods line only.
		act(s, "upd_orders", "order_sn", sn, "order_id", line, "postage", "5", "discount", "-1");
		signIn(s.get("username").getAsString(), false);
		Activity d = start(new Intent(RuntimeEnvironment.getApplication(), DinDanInfoSeller.class).putExtra("order_sn", sn));
		until(() -> texts(d).contains("优惠：-1.00"));
		landed();
		ListView lv = d.findViewById(R.id.listview);
		until(() -> {
			// Scrolls until the first line's row is off screen and the list reaches position 9, so
			// its view has been reused for other lines.
			lv.scrollListBy(40);
			return lv.getFirstVisiblePosition() > 1 && lv.getLastVisiblePosition() == 9;
		});
		// No reused row may carry over the first line's discount text.
		assertFalse(texts(d).contains("优惠：-1.00"));
	}
}
