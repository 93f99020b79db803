/*
 * Walks the selling jobs end to end: the scanner and book choice, ISBN and photo sales, postage
 * settings, the stock shelf, editing, and the my-sales tabs. The static helpers act as the user
 * would: they click views found by their text, answer camera and gallery intents with files, and
 * pick rows from the address book. They also wait until HTTP requests and the main looper have
 * settled. act and place call the test server's actions directly with the user's id and token to
 * set up state. Every check then reads the server's goods rows, so the tests assert what was
 * stored, not only what was shown.
 */
package com.mellevia.tsg123;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.mellevia.tsg123.dindan.seller.DinDanInfoSeller;
import com.mellevia.tsg123.modify.ModifyISBN;
import com.mellevia.tsg123.modify.ModifyPIC;
import com.mellevia.tsg123.sell.MySell;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import net.tsz.afinal.FinalHttp;

import tsgserver.Db;

/** Jobs B1..B10: selling, from the share tab to my sales. */
public class SellTest extends AppTestBase {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}


	/** Clicks the shown view that carries this text (buttons wired in XML have no id). */
	static void click(Activity a, String text) {
		// Throws NullPointerException when no shown view has the text, so a misspelled label fails
		// at the click.
		find(a.getWindow().getDecorView(), text).performClick();
	}

	static View find(View v, String text) {
		// Buttons extend TextView, so they match too; views that are not shown are skipped, so a
		// hidden tab's button with the same label is never clicked.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
			return v;
		// Depth-first search; when several shown views carry the text, the first one in child
		// order wins.
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Back from a screen started on top: the platform pauses and resumes the screen below. */
	static void back(Activity a) {
		// The pause and resume stand in for the screen on top closing; the sale screens refresh
		// address and postage on resume, as the tests' waits after back show.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
	}

	/** Adds a photo as the user does: the add button, then 拍照 (camera, then crop) or 相册 (gallery with crop), each answered with a file written at the requested output. */
	static byte[] photo(Activity a, boolean camera) throws Exception {
		ReflectionHelpers.<View>getField(a, "btn").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
		// The nanoTime suffix makes every photo's bytes unique, so a test can tell which stored
		// image came from which photo.
		byte[] b = ("jpeg " + System.nanoTime()).getBytes();
		// The camera path answers two requests, the capture and then the crop; the gallery path
		// answers one, because the crop comes with the pick.
		for (int n = camera ? 2 : 1; n > 0; n--) {
			IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
			// Each request names its output file in EXTRA_OUTPUT; the bytes are written there
			// before the result is delivered, because the screen reads the file as the result
			// arrives.
			File f = new File(((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), b);
			shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		}
		return b;
	}

	/** The list's adapter once no request is on its way, every reply is handled and the list shows n rows. */
	static ListAdapter rows(ListView l, int n) {
		// The wait reads FinalHttp's private static POOL, so replies still running on that pool
		// are counted and not only those already queued on the main thread.
		landed();
		ThreadPoolExecutor http = ReflectionHelpers.getStaticField(FinalHttp.class, "POOL");
		// Header and footer views are subtracted, so n counts data rows only; the returned adapter
		// is the one that was just checked.
		return until(() -> http.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() && l.getAdapter() != null && l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == n ? l.getAdapter() : null);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The address row, as the user picks it: the sale screen's address opens the address book, a tap on a row, back. */
	static void choose(Activity s, int n, int row) {
		// n is the number of rows the address book must show before the tap; row is the position
		// tapped.
		s.findViewById(R.id.addressTv).performClick();
		Activity book = next();
		ListView places = book.findViewById(R.id.listview);
		rows(places, n);
		places.performItemClick(null, row, row);
		// Finishing the book and then back(s) brings the chosen address back as the resume of the
		// sale screen would.
		book.finish();
		back(s);
	}

	/** A book location as the address book adds it. */
	static void place(JsonObject u, String area, String name) throws Exception {
		// Goes straight to the server, not through the UI, so a test can set up several addresses
		// quickly.
		call("add_local_address", "user_id", u.get("user_id").getAsString(), "token", u.get("token").getAsString(), "area_id", area, "area_name", name);
	}

	static JsonObject act(JsonObject u, String action, String... kv) throws Exception {
		// kv must hold key, value pairs; the user's id and token are appended, e.g. act(u, "x",
		// "a", "1") sends a, 1, user_id, id, token, token.
		String[] a = Arrays.copyOf(kv, kv.length + 4);
		a[kv.length] = "user_id";
		a[kv.length + 1] = u.get("user_id").getAsString();
		a[kv.length + 2] = "token";
		a[kv.length + 3] = u.get("token").getAsString();
		return call(action, a);
	}

	static List<JsonObject> goods(JsonObject u) {
		// Reads the server's stored rows, so edits made by the app appear here without another
		// request.
		return server.db.where("goods", g -> Db.s(g, "user_id").equals(u.get("user_id").getAsString()));
	}

	/** A listing on sale, issued through isbn_issue as the sale screen posts it. */
	static String listing(JsonObject u, String bookId, String price) throws Exception {
		act(u, "isbn_issue", "book_id", bookId, "book_name", "书" + bookId, "goods_num", "3", "goods_type", "1", "now_price", price, "address_id",
				"110101", "seller_note", "九成新", "goods_desc", "无笔记");
		List<JsonObject> l = goods(u);
		// The last of the user's rows is taken as the one just issued.
		return Db.s(l.get(l.size() - 1), "goods_id");
	}

	static JsonObject seller(String name) throws Exception {
		JsonObject u = signIn(name, false);
		place(u, "110101", "北京市北京城区海淀区");
		// Every seller gets one address and postage with free shipping over 50, which the sale
		// screens summarise as 满50元包邮.
		act(u, "postage_setting", "allow_self", "1", "short", "5", "long", "10", "is_free", "1", "key", "1", "value", "50");
		return u;
	}

	/** The scanner's next step: the books for a code, the first row's detail, its next step into the ISBN sale. */
	static BarcodeSaleActivity sale(String code) {
		BarcodeSelectionActivity sel = (BarcodeSelectionActivity) start(new Intent(app(), BarcodeSelectionActivity.class).putExtra("code", code));
		rows(sel.findViewById(R.id.listView), 1);
		((ListView) sel.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		BookDetailActivity d = (BookDetailActivity) next();
		// The price label is 原价：￥ followed by the amount, four characters before the digits, so a
		// length over 4 means the record has loaded.
		until(() -> text(d, R.id.TextView_price).length() > 4);
		click(d, "下一步");
		return (BarcodeSaleActivity) next();
	}

	@Test
	public void shareTabScansAnIsbnIntoTheBookChoice() throws Exception {
		signIn("sell_scan", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity share = tab(main, "ShareActivity");
		share.findViewById(R.id.button_photo_sell).performClick();
		assertEquals(PhotoSaleActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		share.findViewById(R.id.button_barcode_sell).performClick();
		BarcodeScanningActivity scan = (BarcodeScanningActivity) next();
		Camera.Size size = scan.camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// A YUV 4:2:0 preview frame takes w × h × 3 / 2 bytes; an all-255 frame holds no barcode,
		// so nothing may be started after it.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		shadowOf(scan.camera).invokePreviewCallback(frame);
		assertNull(shadowOf(app()).getNextStartedActivity());
		BitMatrix m = new EAN13Writer().encode("9787506364379", BarcodeFormat.EAN_13, w, h);
		// Only the first w × h bytes, the luminance plane, are written: 0 for a bar, 255 for a
		// space.
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				frame[y * w + x] = m.get(x, y) ? 0 : (byte) 255;
		shadowOf(scan.camera).invokePreviewCallback(frame);
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(BarcodeSelectionActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("9787506364379", i.getStringExtra("code"));
		assertTrue(shadowOf(scan.soundPool).wasResourcePlayed(R.raw.beep));
		// A decoded code plays the beep, passes the code on to the book choice and closes the
		// scanner.
		assertTrue(scan.isFinishing());
	}

	@Test
	public void codeListsCatalogueBooksAndTheDetailOpensTheSale() throws Exception {
		signIn("sell_pick", false);
		BarcodeSelectionActivity sel = (BarcodeSelectionActivity) start(new Intent(app(), BarcodeSelectionActivity.class).putExtra("code", "9787506364379"));
		ListView list = sel.findViewById(R.id.listView);
		View row = rows(list, 1).getView(0, null, list);
		assertEquals("作者：余华", ((TextView) row.findViewById(R.id.textView_author)).getText().toString());
		list.performItemClick(row, 0, 0);
		BookDetailActivity d = (BookDetailActivity) next();
		assertEquals("活着", text(d, R.id.EditText_bookname));
		until(() -> text(d, R.id.TextView_ISBN).equals("ISBN：9787506364379"));
		assertEquals("原价：￥28.00", text(d, R.id.TextView_price));
		// A name of only spaces is rejected like an empty one.
		type(d, R.id.EditText_bookname, "  ");
		click(d, "下一步");
		assertEquals("请输入书籍名称", toast());
		type(d, R.id.EditText_bookname, "活着（精装）");
		type(d, R.id.EditText_Relasetime, "2017-06");
		click(d, "下一步");
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(BarcodeSaleActivity.class.getName(), i.getComponent().getClassName());
		// The extras carry the edited name and date, but the price, ISBN and publisher come from
		// the catalogue record.
		assertEquals(Arrays.asList("2", "活着（精装）", "2017-06", "28.00", "9787506364379", "作家出版社"), Arrays.asList(i.getStringExtra("book_id"),
				i.getStringExtra("book_name"), i.getStringExtra("publish_date"), i.getStringExtra("price"), i.getStringExtra("isbn"), i.getStringExtra("publisher")));
		// The selection screen's own next step skips the catalogue, goes to the photo sale and
		// closes itself.
		sel.findViewById(R.id.button_nextstep).performClick();
		assertEquals(PhotoSaleActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(sel.isFinishing());
	}

	@Test
	public void isbnSaleStoresTheListingWithItsPhotos() throws Exception {
		JsonObject u = seller("sell_isbn");
		// The second address is added after seller's, so choose(s, 2, 1) below picks it and the
		// listing must carry 110102.
		place(u, "110102", "北京市北京城区朝阳区");
		BarcodeSaleActivity s = sale("9787020024360");
		until(() -> text(s, R.id.postageTv).equals("满50元包邮") && text(s, R.id.addressTv).equals("北京市北京城区海淀区"));
		assertEquals(Arrays.asList("短途5元", "长途10元", "允许"), Arrays.asList(text(s, R.id.shortTv), text(s, R.id.longTv), text(s, R.id.checkbox_byself)));
		choose(s, 2, 1);
		until(() -> text(s, R.id.addressTv).equals("北京市北京城区朝阳区"));
		photo(s, true);
		byte[] p2 = photo(s, false);
		type(s, R.id.editText_zhekou, "2");
		// A discount of 2 on the list price of 39.00 gives 39.00 × 0.2 = 7.8.
		assertEquals("7.8", text(s, R.id.price_et));
		type(s, R.id.num_et, "2");
		type(s, R.id.edittext1, "九成新");
		click(s, "发布");
		until(() -> "发布成功".equals(toast()));
		assertTrue(s.isFinishing());
		JsonObject g = goods(u).get(0);
		assertEquals(Arrays.asList("围城", "7.8", "39.00", "2", "2", "0", "1", "110102", "北京市北京城区朝阳区", "九成新", "钱锺书"), Arrays.asList(Db.s(g, "goods_name"),
				Db.s(g, "shop_price"), Db.s(g, "market_price"), Db.s(g, "goods_number"), Db.s(g, "goods_type"), Db.s(g, "is_pic_trade"),
				Db.s(g, "is_on_sale"), Db.s(g, "address_id"), Db.s(g, "area_name"), Db.s(g, "seller_note"), Db.s(g, "author")));
		assertEquals(2, g.getAsJsonArray("imgs").size());
		// Images are stored in the order they were added, so the gallery photo added second is
		// imgs[1].
		assertArrayEquals(p2, new URL(g.getAsJsonArray("imgs").get(1).getAsString()).openStream().readAllBytes());
	}

	@Test
	public void photoSaleStoresAListingOfSeveralPhotos() throws Exception {
		JsonObject u = seller("sell_photo");
		PhotoSaleActivity s = (PhotoSaleActivity) start(new Intent(app(), PhotoSaleActivity.class));
		until(() -> text(s, R.id.addressTv).equals("北京市北京城区海淀区"));
		photo(s, false);
		photo(s, true);
		byte[] p3 = photo(s, false);
		type(s, R.id.price_et, "12");
		type(s, R.id.edittext2, "三本小说");
		click(s, "发布");
		until(() -> "发布成功".equals(toast()));
		assertTrue(s.isFinishing());
		JsonObject g = goods(u).get(0);
		// is_pic_trade is 1 for a photo sale, and the address is seller's only one.
		assertEquals(Arrays.asList("1", "12", "三本小说", "110101"), Arrays.asList(Db.s(g, "is_pic_trade"), Db.s(g, "shop_price"), Db.s(g, "goods_desc"), Db.s(g, "address_id")));
		assertEquals(3, g.getAsJsonArray("imgs").size());
		// Three photos, so the last one added is imgs[2].
		assertArrayEquals(p3, new URL(g.getAsJsonArray("imgs").get(2).getAsString()).openStream().readAllBytes());
	}

	@Test
	public void postageFormSavesTheRulesTheSaleScreensSummarise() throws Exception {
		JsonObject u = signIn("sell_post", false);
		place(u, "110101", "北京市北京城区海淀区");
		PhotoSaleActivity s = (PhotoSaleActivity) start(new Intent(app(), PhotoSaleActivity.class));
		until(() -> text(s, R.id.postageTv).equals(" 请先设置邮费"));
		// The postage summary has loaded, so no reply is still on its way when the form opens.
		landed();
		s.findViewById(R.id.tv_postage).performClick();
		PostageSetingActivity p = (PostageSetingActivity) next();
		// Each click fixes one missing field, so the toasts show the order of the form's checks:
		// short, long, then the free-shipping amount.
		click(p, "确定");
		assertEquals("请设置短途邮费", toast());
		type(p, R.id.editText_short, "6");
		click(p, "确定");
		assertEquals("请设置长途邮费", toast());
		type(p, R.id.editText_long, "12");
		p.findViewById(R.id.radio_not_allow).performClick();
		p.findViewById(R.id.checkBox_free_shipping).performClick();
		click(p, "确定");
		// Ticking free shipping asks for a threshold; choosing radio_amount then asks for a
		// quantity.
		assertEquals("请设置交易金额", toast());
		p.findViewById(R.id.radio_amount).performClick();
		click(p, "确定");
		assertEquals("请设置购买数量", toast());
		type(p, R.id.editText_amount, "3");
		click(p, "确定");
		until(() -> "设置成功".equals(toast()));
		assertTrue(p.isFinishing());
		back(s);
		// A threshold of 3 under radio_amount is shown as 满3件包邮, and not allowing self pickup is
		// shown as 不允许.
		until(() -> text(s, R.id.postageTv).equals("满3件包邮"));
		assertEquals(Arrays.asList("短途6元", "长途12元", "不允许"), Arrays.asList(text(s, R.id.shortTv), text(s, R.id.longTv), text(s, R.id.agree)));
		// A new form filled from the saved settings shows that all the choices were stored.
		PostageSetingActivity again = (PostageSetingActivity) start(new Intent(app(), PostageSetingActivity.class));
		until(() -> text(again, R.id.editText_amount).equals("3"));
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox_free_shipping)).isChecked());
		assertTrue(((android.widget.RadioButton) again.findViewById(R.id.radio_not_allow)).isChecked());
		assertEquals("6", text(again, R.id.editText_short));
	}

	@Test
	public void stockShelfReshelvesTickedBooksDeletesAndEdits() throws Exception {
		JsonObject u = seller("sell_stock");
		String a = listing(u, "1", "30"), b = listing(u, "2", "20"), c = listing(u, "3", "10");
		for (String id : new String[] { a, b, c })
			act(u, "off_sale_goods", "goods_id", id);
		JsonObject pic = goods(u).get(2);
		// Changes the stored row directly, making c a photo listing, so it shows under 图片书籍 and
		// not in the ISBN list.
		pic.addProperty("is_pic_trade", "1");
		TemporaryBookshelfActivity t = (TemporaryBookshelfActivity) start(new Intent(app(), TemporaryBookshelfActivity.class));
		ListView list = t.findViewById(R.id.listview);
		ListAdapter rows = rows(list, 2);
		// With no box ticked, 上架 only shows the toast.
		click(t, "上架");
		assertEquals("请选择需要上架的书籍", toast());
		// Data rows start at adapter position 1 here, so 1 and 2 are the two ISBN listings.
		for (int i = 1; i <= 2; i++)
			rows.getView(i, null, list).findViewById(R.id.checkbox).performClick();
		click(t, "上架");
		until(() -> "上架成功".equals(toast()));
		rows(list, 0);
		// a and b are back on sale and c, on the photo tab, is not.
		assertEquals(Arrays.asList("1", "1", "0"), goods(u).stream().map(g -> Db.s(g, "is_on_sale")).collect(java.util.stream.Collectors.toList()));
		click(t, "图片书籍");
		rows(list, 1);
		AdapterView.OnItemLongClickListener menu = list.getOnItemLongClickListener();
		menu.onItemLongClick(list, null, 1, 1);
		// Item 0 of the long-press menu edits; a photo listing opens ModifyPIC with its goods_id.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent edit = shadowOf(app()).getNextStartedActivity();
		assertEquals(ModifyPIC.class.getName(), edit.getComponent().getClassName());
		assertEquals(c, edit.getStringExtra("goods_id"));
		menu.onItemLongClick(list, null, 1, 1);
		// Item 2 deletes the listing from the server, leaving 2 goods.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		until(() -> "删除成功".equals(toast()));
		rows(list, 0);
		assertEquals(2, goods(u).size());
	}

	@Test
	public void isbnEditFillsTheFormAndStoresChangesAndAddedPhotos() throws Exception {
		JsonObject u = seller("sell_edit");
		String id = listing(u, "1", "10");
		ModifyISBN m = (ModifyISBN) start(new Intent(app(), ModifyISBN.class).putExtra("goods_id", id));
		until(() -> text(m, R.id.num_et).equals("3"));
		// The discount is derived from the stored price: 10 / 39 ≈ 0.256, shown as 2.6.
		assertEquals(Arrays.asList("10", "2.6", "九成新", "北京市北京城区海淀区"),
				Arrays.asList(text(m, R.id.price_et), text(m, R.id.editText_zhekou), text(m, R.id.edittext1), text(m, R.id.addressTv)));
		until(() -> text(m, R.id.postageTv).equals("满50元包邮"));
		byte[] p = photo(m, true);
		m.findViewById(R.id.RadioButton_fenhong).performClick();
		// The "." first clears the field, then 3 gives 39 × 0.3 = 11.7.
		type(m, R.id.editText_zhekou, ".");
		type(m, R.id.editText_zhekou, "3");
		type(m, R.id.num_et, "1");
		click(m, "发布");
		until(() -> "修改成功".equals(toast()));
		JsonObject g = goods(u).get(0);
		// goods_type 2 follows the dividend choice; the name stays the one listing() issued.
		assertEquals(Arrays.asList("2", "11.7", "1", "书1"), Arrays.asList(Db.s(g, "goods_type"), Db.s(g, "shop_price"), Db.s(g, "goods_number"), Db.s(g, "goods_name")));
		// The only stored image is the camera photo added in the edit.
		assertArrayEquals(p, new URL(g.getAsJsonArray("imgs").get(0).getAsString()).openStream().readAllBytes());
	}

	@Test
	public void photoEditReplacesThePhotoAndStoresChanges() throws Exception {
		JsonObject u = seller("sell_editpic");
		PhotoSaleActivity s = (PhotoSaleActivity) start(new Intent(app(), PhotoSaleActivity.class));
		until(() -> text(s, R.id.addressTv).equals("北京市北京城区海淀区"));
		photo(s, false);
		photo(s, false);
		type(s, R.id.price_et, "9");
		click(s, "发布");
		until(() -> "发布成功".equals(toast()));
		JsonObject g = goods(u).get(0);
		String old = g.getAsJsonArray("imgs").get(0).getAsString();
		ModifyPIC m = (ModifyPIC) start(new Intent(app(), ModifyPIC.class).putExtra("goods_id", Db.s(g, "goods_id")));
		until(() -> text(m, R.id.price_et).equals("9"));
		List<View> pages = ReflectionHelpers.getField(m, "list");
		List<String> paths = ReflectionHelpers.getField(m, "list_filePath");
		assertEquals(2, pages.size());
		pages.get(0).findViewById(R.id.close).performClick();
		// Closing the first page leaves the second photo's stored URL as its path, so existing
		// photos are kept as URLs, not files.
		assertEquals(Arrays.asList(g.getAsJsonArray("imgs").get(1).getAsString()), paths);
		// Closing the last photo as well leaves no old image, so the camera photo becomes the only
		// one.
		pages.get(0).findViewById(R.id.close).performClick();
		byte[] p = photo(m, true);
		type(m, R.id.price_et, "8");
		type(m, R.id.edittext1, "可小刀");
		click(m, "发布");
		until(() -> "修改成功".equals(toast()));
		// g was not fetched again; its fields are read after the edit.
		assertEquals(Arrays.asList("8", "可小刀", "1"), Arrays.asList(Db.s(g, "shop_price"), Db.s(g, "seller_note"), String.valueOf(g.getAsJsonArray("imgs").size())));
		assertTrue(!old.equals(Db.s(g, "goods_img")));
		assertArrayEquals(p, new URL(Db.s(g, "goods_img")).openStream().readAllBytes());
	}

	@Test
	public void mySalesListsTakesOffDeletesAndOpensDetailEditPostageAndOrders() throws Exception {
		JsonObject u = seller("sell_mine");
		String a = listing(u, "1", "30"), b = listing(u, "2", "20");
		goods(u).get(0).addProperty("goods_name", "");
		JsonObject buyer = account("sell_mine_buyer", "pw");
		act(buyer, "add_deliver_address", "address_id", "", "true_name", "张三", "mobile", "13800000000", "tel", "13800000000", "area_id", "110101",
				"area_name", "北京市北京城区海淀区", "area_code", "100010", "address", "东四大街1号");
		// The buyer orders one copy of a with delivery way 1, which later gives exactly one row
		// under 交易中订单.
		String sn = act(buyer, "submit_order", "address_id", Db.s(server.db.where("deliver_address", r -> Db.s(r, "user_id").equals(buyer.get("user_id").getAsString())).get(0), "address_id"),
				"data", "[{\"seller_id\":\"" + u.get("user_id").getAsString() + "\",\"way\":\"1\",\"goods\":[{\"goods_id\":\"" + a + "\",\"goods_number\":\"1\"}]}]")
				.getAsJsonObject("Result").getAsJsonArray("order_sn").get(0).getAsString();
		MySell m = (MySell) start(new Intent(app(), MySell.class).putExtra("tabtype", 0));
		ListView list = m.findViewById(R.id.listview);
		ListAdapter shown = rows(list, 2);
		// Row 2's view is passed in as the view to reuse for row 1, so a name field hidden for the
		// empty name must be shown again.
		assertEquals(View.VISIBLE, shown.getView(1, shown.getView(2, null, list), list).findViewById(R.id.textView_bookname).getVisibility());
		AdapterView.OnItemLongClickListener menu = list.getOnItemLongClickListener();
		menu.onItemLongClick(list, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent i = shadowOf(app()).getNextStartedActivity();
		// Row 1 is b, the newer listing; menu item 0 opens its detail, 1 its edit screen, 2 takes
		// it off sale and 3 deletes.
		assertEquals(BookbearbyDetailActivity.class.getName() + b, i.getComponent().getClassName() + i.getStringExtra("goods_id"));
		menu.onItemLongClick(list, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		i = shadowOf(app()).getNextStartedActivity();
		assertEquals(ModifyISBN.class.getName() + b, i.getComponent().getClassName() + i.getStringExtra("goods_id"));
		menu.onItemLongClick(list, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		until(() -> "下架成功".equals(toast()));
		// Once b is off sale, row 1 is a, which item 3 then deletes.
		rows(list, 1);
		menu.onItemLongClick(list, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		until(() -> "删除成功".equals(toast()));
		rows(list, 0);
		// Only b remains, off sale; a is gone even though the buyer's order names it.
		assertEquals(Arrays.asList(b, "0"), Arrays.asList(Db.s(goods(u).get(0), "goods_id"), Db.s(goods(u).get(0), "is_on_sale")));
		click(m, "邮费");
		assertEquals(PostageSetingActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		click(m, "交易中订单");
		// The order row is at adapter position 1 and shows the buyer's name.
		View row = rows(list, 1).getView(1, null, list);
		assertEquals("sell_mine_buyer", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
		list.performItemClick(row, 1, 1);
		i = shadowOf(app()).getNextStartedActivity();
		assertEquals(DinDanInfoSeller.class.getName() + sn, i.getComponent().getClassName() + i.getStringExtra("order_sn"));
		click(m, "已完成订单");
		// No order has been completed, so the last tab is empty.
		rows(list, 0);
	}
}
