/*
 * Drives the sale screens and the in-process test server through the checks that come before a
 * listing is stored. Each test signs in a user and reaches a screen through the SellTest helpers.
 * It then provokes one rejection at a time and asserts the toast. The server's handlers are shared
 * by every test. Any test that makes a server action fail must put the real handler back in a
 * finally block. The static helpers here are also used as steps by other tests: address then
 * price, postage, and loading a second page through the list footer.
 */
package com.mellevia.tsg123;

import static com.mellevia.tsg123.SellTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mellevia.tsg123.modify.ModifyISBN;
import com.mellevia.tsg123.sell.MySell;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import tsgserver.Db;
import tsgserver.TsgServer;

/** The rules and error paths that the selling jobs rest on. */
public class SellRulesTest extends AppTestBase {

	/** 发布 asks for the address; one is chosen, and 发布 then asks for the price. */
	static void addressThenPrice(JsonObject u, Activity s) throws Exception {
		// No address is set yet, so the first 发布 shows the address toast before the price toast;
		// the order of the toasts pins the order of the checks.
		click(s, "发布");
		assertEquals("请设置地址", toast());
		// After this single place, the address book shows exactly one row, so choose expects 1 row
		// and taps row 0.
		place(u, "110101", "北京市北京城区海淀区");
		choose(s, 1, 0);
		until(() -> text(s, R.id.addressTv).equals("北京市北京城区海淀区"));
		click(s, "发布");
		assertEquals("请输入价格", toast());
	}

	/** Postage without free shipping is set, and the sale screen shows it on its return. */
	static void postage(JsonObject u, Activity s) throws Exception {
		// Postage is written straight to the server with is_free 0, so the summary the screen
		// shows afterwards must be 不包邮.
		act(u, "postage_setting", "allow_self", "0", "short", "4", "long", "8", "is_free", "0", "key", "0", "value", "0");
		// The pause and resume make the sale screen fetch postage again; without them postageTv
		// would keep its earlier text.
		back(s);
		until(() -> text(s, R.id.postageTv).equals("不包邮"));
	}

	@Test
	public void isbnSaleChecksAddressPriceQuantityPostageAndTheDividendDiscount() throws Exception {
		JsonObject u = signIn("sell_rules", false);
		BarcodeSaleActivity s = sale("9787020069187");
		// Waiting for the unset-postage text first means the screen's opening requests have been
		// answered before any click.
		until(() -> text(s, R.id.postageTv).equals(" 请先设置邮费"));
		addressThenPrice(u, s);
		type(s, R.id.editText_zhekou, "3");
		assertEquals("6.6", text(s, R.id.price_et));
		click(s, "发布");
		assertEquals("请输入数量", toast());
		type(s, R.id.num_et, "1");
		click(s, "发布");
		assertEquals("请设置邮费", toast());
		postage(u, s);
		type(s, R.id.editText_zhekou, "4");
		click(s, "发布");
		// A discount of 4 passes the address, price, quantity and postage checks and fails only
		// the 0 to 3 range of the dividend trade.
		assertEquals("分红交易为0-3折", toast());
		type(s, R.id.editText_zhekou, ".");
		// A lone "." is read as a zero discount, so the computed price is 0.0.
		assertEquals("0.0", text(s, R.id.price_et));
		type(s, R.id.editText_zhekou, "3.5");
		// The next rejection has the same text as the one at 74; without the reset, the wait below
		// could pass on the old toast before the new click is handled.
		ShadowToast.reset();
		click(s, "发布");
		until(() -> "分红交易为0-3折".equals(toast()));
		// Neither rejected 发布 stored a listing.
		assertEquals(0, goods(u).size());
		s.findViewById(R.id.RadioButton_free).performClick();
		// Choosing the free type puts the full list price back in the price field.
		assertEquals("22.0", text(s, R.id.price_et));
		s.findViewById(R.id.price_et).requestFocus();
		type(s, R.id.price_et, "5");
		// The discount is asserted only after focus leaves the price field: 5 / 22.0 ≈ 0.227,
		// shown as 2.3.
		s.findViewById(R.id.num_et).requestFocus();
		assertEquals("2.3", text(s, R.id.editText_zhekou));
		click(s, "发布");
		until(() -> "发布成功".equals(toast()));
		// A free-type listing is stored with goods_type 1 and the price typed by hand, not the one
		// computed from the discount.
		assertEquals(Arrays.asList("1", "5"), Arrays.asList(Db.s(goods(u).get(0), "goods_type"), Db.s(goods(u).get(0), "shop_price")));
	}

	@Test
	public void bookDetailWithoutItsRecordStaysOnNextStep() throws Exception {
		signIn("sell_norec", false);
		// server.on returns the handler it replaces, which the finally block puts back so that
		// later tests get a working get_book_info.
		TsgServer.Action real = server.on("get_book_info", q -> {
			throw new Exception();
		});
		try {
			BarcodeSelectionActivity sel = (BarcodeSelectionActivity) start(new Intent(app(), BarcodeSelectionActivity.class).putExtra("code", "9787506364379"));
			rows(sel.findViewById(R.id.listView), 1);
			((ListView) sel.findViewById(R.id.listView)).performItemClick(null, 0, 0);
			BookDetailActivity d = (BookDetailActivity) next();
			landed();
			click(d, "下一步");
			assertEquals("未获取到书籍信息", toast());
			// With no book record, 下一步 only shows the toast and leaves the detail screen open.
			assertFalse(d.isFinishing());
		} finally {
			server.on("get_book_info", real);
		}
	}

	@Test
	public void photoSaleNeedsAPhotoAnAddressAPriceAndPostage() throws Exception {
		JsonObject u = signIn("sell_prules", false);
		PhotoSaleActivity s = (PhotoSaleActivity) start(new Intent(app(), PhotoSaleActivity.class));
		until(() -> text(s, R.id.postageTv).equals(" 请先设置邮费"));
		click(s, "发布");
		assertEquals("请添加图片", toast());
		// Item 1 of the dialog picks from the gallery; here the reply carries a content Uri as its
		// data instead of a file written at an output path.
		ReflectionHelpers.<View>getField(s, "btn").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		byte[] p = "jpeg picked".getBytes();
		// Reading the picked Uri through the content resolver now returns p, so the stored image
		// can be compared byte for byte.
		shadowOf(app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(p));
		shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		addressThenPrice(u, s);
		type(s, R.id.price_et, "5");
		click(s, "发布");
		assertEquals("请设置邮费", toast());
		postage(u, s);
		click(s, "发布");
		until(() -> "发布成功".equals(toast()));
		assertArrayEquals(p, new URL(Db.s(goods(u).get(0), "goods_img")).openStream().readAllBytes());
	}

	@Test
	public void deletingAPhotoRemovesThatPhotoAfterTagsRepeat() throws Exception {
		signIn("sell_del", false);
		// All three screens are checked with the same photo list; book_id and goods_id let the
		// edit screen start.
		for (Class<?> c : Arrays.asList(PhotoSaleActivity.class, BarcodeSaleActivity.class, ModifyISBN.class)) {
			Activity s = start(new Intent(app(), c).putExtra("book_id", "1").putExtra("goods_id", "1"));
			List<View> pages = ReflectionHelpers.getField(s, "list");
			List<String> paths = ReflectionHelpers.getField(s, "list_filePath");
			photo(s, false);
			photo(s, false);
			// The second photo's page, kept so the test can follow it as pages shift.
			View b = pages.get(1);
			pages.get(0).findViewById(R.id.close).performClick();
			photo(s, false);
			pages.get(1).findViewById(R.id.close).performClick();
			// From two photos, closing the first and then the newly added one leaves b first; the
			// asserts show pages holding one view more than the list of paths.
			assertEquals(c.getName(), 2, pages.size());
			assertSame(b, pages.get(0));
			assertEquals(1, paths.size());
		}
	}

	@Test
	public void postageRulesKeepOneFreeShippingWayAndRejectBadThresholds() throws Exception {
		JsonObject u = signIn("sell_prule", false);
		// is_free 1 with key 1 stores the threshold 50 in assume_value_1 and leaves assume_value_2
		// at 0.
		act(u, "postage_setting", "allow_self", "1", "short", "5", "long", "9", "is_free", "1", "key", "1", "value", "50");
		JsonObject p = act(u, "get_postage_info").getAsJsonObject("Result").getAsJsonArray("address").get(0).getAsJsonObject();
		assertEquals(Arrays.asList("1", "50", "0", "满50元包邮"), Arrays.asList(Db.s(p, "is_assume_postage"), Db.s(p, "assume_value_1"), Db.s(p, "assume_value_2"), Db.s(p, "save_info")));
		// The same key and value with is_free 0 clear the threshold, so only one free-shipping
		// rule can be in force.
		act(u, "postage_setting", "allow_self", "1", "short", "5", "long", "9", "is_free", "0", "key", "1", "value", "50");
		p = act(u, "get_postage_info").getAsJsonObject("Result").getAsJsonArray("address").get(0).getAsJsonObject();
		assertEquals(Arrays.asList("0", "0", "不包邮"), Arrays.asList(Db.s(p, "is_assume_postage"), Db.s(p, "assume_value_1"), Db.s(p, "save_info")));
		// Key 2 with value 0 is rejected as a bad quantity; the next call is rejected because the
		// short-distance price is -1.
		assertEquals("包邮数量不正确", act(u, "postage_setting", "allow_self", "1", "short", "5", "long", "9", "is_free", "1", "key", "2", "value", "0").get("Result").getAsString());
		assertEquals("价格不正确", act(u, "postage_setting", "allow_self", "1", "short", "-1", "long", "9", "is_free", "0", "key", "0", "value", "0").get("Result").getAsString());
	}

	@Test
	public void reshelvingSeveralIdsIsAllOrNothingAndOwnGoodsOnly() throws Exception {
		JsonObject u = seller("sell_resh"), other = seller("sell_resh2");
		String a = listing(u, "1", "30"), b = listing(u, "2", "20"), c = listing(other, "3", "10");
		for (String id : new String[] { a, b })
			act(u, "off_sale_goods", "goods_id", id);
		act(other, "off_sale_goods", "goods_id", c);
		// Goods a and c are off sale, but c belongs to the other seller, so the whole request
		// fails and a stays off sale.
		assertEquals("商品不存在", act(u, "reshelf_goods", "goods_id", a + "," + c).get("Result").getAsString());
		assertEquals("0", Db.s(goods(u).get(0), "is_on_sale"));
		// The ".0" after b's id still matches b, and both listings go back on sale.
		assertEquals("上架成功", act(u, "reshelf_goods", "goods_id", a + "," + b + ".0").get("Result").getAsString());
		assertEquals(Arrays.asList("1", "1"), Arrays.asList(Db.s(goods(u).get(0), "is_on_sale"), Db.s(goods(u).get(1), "is_on_sale")));
		// A seller cannot delete another seller's goods.
		assertEquals("商品不存在", act(u, "del_goods", "goods_id", c).get("Result").getAsString());
	}

	@Test
	public void loadingMoreAppendsToTheShownLists() throws Exception {
		JsonObject u = seller("sell_more");
		// Eleven listings: a first page of 10 rows plus one row on page two.
		for (int i = 0; i < 11; i++)
			listing(u, "4", "10");
		MySell m = (MySell) start(new Intent(app(), MySell.class).putExtra("tabtype", 0));
		more(m.findViewById(R.id.listview), "my_sell", 11);
		for (JsonObject g : goods(u))
			act(u, "off_sale_goods", "goods_id", Db.s(g, "goods_id"));
		ListView t = start(new Intent(app(), TemporaryBookshelfActivity.class)).findViewById(R.id.listview);
		more(t, "stock_goods", 11);
		// A long press on list position 1, then dialog item 1, reshelves that row, so the stock
		// list drops from 11 rows to 10.
		t.getOnItemLongClickListener().onItemLongClick(t, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		until(() -> "上架成功".equals(toast()));
		rows(t, 10);
	}

	/** Page 2 appended through the footer, after a first try that failed and left the rows shown: the list shows n rows and its adapter told it so. */
	static void more(ListView list, String action, int n) {
		// The first page must already show 10 rows before the footer is used.
		rows(list, 10);
		// A one-element array, because the anonymous observer cannot assign a local variable.
		boolean[] told = { false };
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		// The action fails while the footer is clicked, so the 10 rows that are already shown must
		// stay.
		TsgServer.Action real = server.on(action, q -> {
			throw new Exception();
		});
		try {
			// The footer is the adapter's last position, because getCount includes footer views.
			list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
			rows(list, 10);
		} finally {
			server.on(action, real);
		}
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		rows(list, n);
		// The wrapped adapter must have notified the list, and not only changed its data.
		assertTrue(told[0]);
	}
}
