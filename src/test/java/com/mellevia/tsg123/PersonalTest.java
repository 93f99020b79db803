/*
 * Integration tests for the personal centre, profile, avatar, book-location, delivery-address and
 * user-page screens, run under Robolectric against the in-process `server`. Static helpers add
 * rows to the server's tables while holding the `server` lock, find views by their text, drive
 * spinners, dialogs and list rows the way a user would, and read rows back from the server. Each
 * test signs in, seeds data, opens activities through controllers or `started` intents, and then
 * checks both what the screen shows and what the server stored. Most waits go through `until` with
 * lambdas that return null or false until the screen is ready.
 */
package com.mellevia.tsg123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellevia.tsg123.adapter.UserAdapterBuy;
import com.mellevia.tsg123.adapter.UserAdapterSale;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.cart.MyCart;
import com.mellevia.tsg123.model.AddressModel;
import com.mellevia.tsg123.read.Read;
import com.mellevia.tsg123.sell.MySell;
import com.mellevia.tsg123.xmpp.ChatActivity;
import com.mellevia.tsg123.xmpp.MsgModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import net.tsz.afinal.FinalDb;
import tsgserver.Db;
import tsgserver.TsgServer;

public class PersonalTest extends AppTestBase {
	/**
	 * Counter appended by `uniq`, so two names made in the same millisecond still differ; it is
	 * static and never reset, so it keeps growing across tests.
	 */
	static int seq;

	/**
	 * Prefix, then the current millis mod 10^8 in base 36, then the bumped counter. For example, p
	 * = "pc", millis % 10^8 = 35 and seq going from 0 to 1 give "pcz1".
	 */
	static String uniq(String p) {
		return p + Long.toString(System.currentTimeMillis() % 100000000L, 36) + (++seq);
	}

	static String id(JsonObject u) {
		return u.get("user_id").getAsString();
	}

	static TsgApplication app() {
		return (TsgApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Adds an orders row with a fresh order_sn and add_time in seconds, and, when goods is
	 * non-null, a matching order_goods row keyed by the same sn, all under the `server` lock the
	 * other helpers also take. The goods name "读" + id is what the user page test expects in its
	 * reading list.
	 */
	static void order(JsonObject buyer, JsonObject seller, String state, String goods, String pic) {
		String sn = uniq("o");
		synchronized (server) {
			server.db.table("orders").add(Db.obj("order_sn", sn, "buyer_id", id(buyer), "seller_id", id(seller), "order_status", state,
					"add_time", String.valueOf(System.currentTimeMillis() / 1000)));
			if (goods != null)
				server.db.table("order_goods").add(Db.obj("order_sn", sn, "goods_id", goods, "goods_name", "读" + goods, "goods_img", "",
						"shop_price", "9.00", "is_pic_trade", pic));
		}
	}

	/**
	 * Inserts an on-sale goods row keyed by goods_id and returns the generated id as a string.
	 * add_time is 1717000000 + time, so a larger time makes a newer book; the user page test
	 * relies on that to predict the first row.
	 */
	static String goods(JsonObject seller, String name, String pic, int time) {
		synchronized (server) {
			return Db.s(server.db.insert("goods", "goods_id", Db.obj("user_id", id(seller), "goods_name", name, "goods_img", "", "shop_price", "10",
					"goods_number", "1", "goods_type", "1", "is_pic_trade", pic, "is_on_sale", "1", "add_time", String.valueOf(1717000000 + time))), "goods_id");
		}
	}

	/**
	 * Callers that change the returned row, as the profile test does, take the `server` lock
	 * around it themselves; the lock is reentrant, so nesting is fine.
	 */
	static JsonObject row(String table, String key, String value) {
		synchronized (server) {
			return server.db.find(table, key, value);
		}
	}

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The shown view whose text is t. */
	static View view(View v, String t) {
		// Depth-first search that checks a view before its children and returns the first shown
		// TextView, in child order, whose text matches exactly. Buttons count because they extend
		// TextView. It returns null when nothing matches, which lets callers poll it.
		if (v.isShown() && v instanceof TextView && t.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = view(((ViewGroup) v).getChildAt(i), t);
			if (r != null)
				return r;
		}
		return null;
	}

	static void click(Activity a, String t) {
		// The lookup runs inside `until`, so a label that appears only after a server reply is
		// still found before it is clicked.
		until(() -> view(a.getWindow().getDecorView(), t)).performClick();
	}

	static Intent started(Class<?> c) {
		// Each call takes one intent off the application's started-activity queue, so consecutive
		// calls see consecutive starts in order.
		Intent i = until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Waits until the spinner lists name (loaded through get_area) and its list has stayed for 300 ms, and picks it as a user does. */
	static void pick(Activity a, int id, String name) {
		// The adapter is swapped each time a get_area reply lands. A match therefore counts only
		// after the same adapter has been in place for over 300 ms, so a stale list is not picked
		// just before it is replaced.
		Spinner sp = a.findViewById(id);
		// A one-element holder for the last adapter seen and the time it changed, kept in an array
		// so the lambda can update it.
		Object[] last = { null, 0L };
		int i = until(() -> {
			if (sp.getAdapter() != last[0]) {
				last[0] = sp.getAdapter();
				last[1] = System.currentTimeMillis();
			}
			// While the spinner is hidden or has no adapter, the loop does not run and null is
			// returned, so `until` tries again.
			for (int k = 0; sp.isShown() && sp.getAdapter() != null && k < sp.getAdapter().getCount(); k++)
				if (name.equals(((AddressModel) sp.getAdapter().getItem(k)).getArea_name()) && System.currentTimeMillis() - (Long) last[1] > 300)
					return k;
			return null;
		});
		sp.setSelection(i);
		// Waits for the new position to take hold before the caller moves on to the next level.
		until(() -> sp.getSelectedItemPosition() == i);
	}

	static String spinner(Activity a, int id) {
		Object o = ((Spinner) a.findViewById(id)).getSelectedItem();
		// Null when the spinner has nothing selected, for example while its adapter is still
		// empty.
		return o == null ? null : ((AddressModel) o).getArea_name();
	}

	static void item(String title, int which) {
		// Only a dialog that is currently showing counts, so a dismissed dialog from an earlier
		// step is never clicked.
		AlertDialog d = until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				? ShadowAlertDialog.getLatestAlertDialog() : null);
		assertEquals(title, shadowOf(d).getTitle().toString());
		shadowOf(d).clickOnItem(which);
	}

	static void longPress(ListView l, int pos) {
		// Calls the long-click listener directly, bypassing touch handling. getChildAt indexes
		// visible children, so pos matches the adapter position only while the list is scrolled to
		// the top; the id argument is simply set to pos.
		l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(pos), pos, pos);
	}

	/** A finger held on the row past the long-press time, then lifted. */
	static void hold(ListView l, int pos) {
		// Unlike `longPress`, this goes through the list's real touch path.
		View c = l.getChildAt(pos);
		// x is half the row width and y is the row's centre in list coordinates, so the touch
		// lands inside row pos.
		float x = c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the main looper by one second passes the long-press timeout while the finger
		// is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		l.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Lets replies still on their way land before the next test. */
	@After
	public void settle() {
		// Waits 400 ms of wall time; it is also called in the middle of tests to drain replies
		// before new data is seeded.
		long end = System.currentTimeMillis() + 400;
		until(() -> System.currentTimeMillis() > end);
	}

	static String toastIs(String t) {
		// Returns t once the latest toast's text equals it exactly.
		return until(() -> t.equals(toast()) ? t : null);
	}

	/**
	 * One sell order with status 1 and three buy orders with statuses 0, 2 and 3 are expected to
	 * show as 1 sell and 2 buy, which pins down which statuses the centre counts.
	 */
	@Test
	public void centreShowsCountsAndOpensEveryEntry() throws Exception {
		JsonObject me = signIn(uniq("pc"), true), other = account(uniq("po"), "pw");
		order(other, me, "1", null, null);
		order(me, other, "0", null, null);
		order(me, other, "2", null, null);
		order(me, other, "3", null, null);
		// Saves one empty message to the app's local "tsg123" database, which the centre is
		// expected to show as a message count of 1.
		FinalDb.create(app(), "tsg123").save(new MsgModel());
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		main.findViewById(R.id.main_lin_send).performClick();
		Activity pc = tab(main, "PersonalCenterActivity");
		until(() -> text(pc, R.id.sellbillcount).equals("1") && text(pc, R.id.buybillcount).equals("2"));
		assertEquals("1", text(pc, R.id.textView_messagecount));
		// Earlier replies must land first, so that only the refresh broadcast below can raise the
		// sell count to 2.
		settle();
		order(other, me, "2", null, null);
		app().sendBroadcast(new Intent("com.mellevia.123tsg.refresh"));
		until(() -> text(pc, R.id.sellbillcount).equals("2"));
		// Drops starts queued so far, so `started` in the loop below sees only the start caused by
		// each entry's click.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Each entry holds a label, the activity it must start and, optionally, the expected
		// tabtype extra.
		Object[][] entries = { { "个人资料", PersonalInfoActivity.class }, { "消息中心", MessagecenterActivity.class },
				{ "关注与粉丝", FollowFans.class }, { "临时书架", TemporaryBookshelfActivity.class }, { "微知识", Read.class },
				{ "我的购物车", MyCart.class, 0 }, { "我买的：交易中", MyCart.class, 1 }, { "我买的：已完成", MyCart.class, 2 },
				{ "我在卖的书", MySell.class, 0 }, { "我卖的：交易中", MySell.class, 1 }, { "我卖的：已完成", MySell.class, 2 },
				{ "设置", SettingActivity.class } };
		for (Object[] e : entries) {
			click(pc, (String) e[0]);
			Intent i = started((Class<?>) e[1]);
			if (e.length > 2)
				assertEquals(e[2], i.getIntExtra("tabtype", -1));
		}
		click(pc, "退出登录");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(d).getMessage().toString());
		// The negative button must only close the dialog; the test then checks that it is no
		// longer showing.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(() -> !d.isShowing());
		mc.destroy();
		// After destroy, no receiver is left for the refresh action, so the centre must unregister
		// the receiver it added.
		assertTrue(shadowOf(app()).getReceiversForIntent(new Intent("com.mellevia.123tsg.refresh")).isEmpty());
	}

	@Test
	public void profileShowsWhatTheServerHolds() throws Exception {
		JsonObject me = signIn(uniq("pi"), false);
		synchronized (server) {
			// Fields are written straight into the server's user row before the screen opens, so
			// everything shown must come from get_user_info.
			JsonObject u = row("users", "user_id", id(me));
			for (String[] kv : new String[][] { { "true_name", "王小明" }, { "gender", "1" }, { "telephone", "010-62751234" }, { "qq", "12345" },
					{ "is_stu", "2" }, { "area_id", "310102" }, { "area_name", "上海市上海城区浦东新区" }, { "area_desc", "世纪大道100号" }, { "email", "w@x.cn" } })
				u.addProperty(kv[0], kv[1]);
		}
		Activity info = start(new Intent(app(), PersonalInfoActivity.class));
		until(() -> texts(info).contains("真实姓名：王小明"));
		// The expected texts show the gender "1" and is_stu "2" codes turned into labels, and
		// area_name joined to area_desc with one space.
		assertTrue(texts(info).containsAll(java.util.List.of("昵称：" + me.get("username").getAsString(), "邮箱：w@x.cn", "性别：男", "座机：010-62751234",
				"QQ：12345", "身份：其他", "详细地址：上海市上海城区浦东新区 世纪大道100号")));
	}

	@Test
	public void profileThatFailedToLoadDoesNotOpenForEdit() throws Exception {
		signIn(uniq("pn"), false);
		// `on` returns the handler it replaces; the replacement throws, so get_user_info fails.
		// The finally block puts the real handler back for later tests.
		TsgServer.Action real = server.on("get_user_info", q -> {
			throw new Exception();
		});
		try {
			Activity info = start(new Intent(app(), PersonalInfoActivity.class));
			toastIs("服务器错误");
			click(info, "修改资料");
		} finally {
			server.on("get_user_info", real);
		}
		// After the failed load, the edit button must start nothing.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	/**
	 * The test picks five levels and then resets sp_1 to the placeholder. The stored area_id must
	 * then be the city-level value "1101", the last level with a real choice, and reopening must
	 * restore the spinners down to that level.
	 */
	@Test
	public void profileAreaIsStoredAtTheLastLevelPickedAndOpensThereAgain() throws Exception {
		JsonObject me = signIn(uniq("pz"), false);
		ActivityController<PersonalInfoActivity> ctl = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
		until(() -> texts(ctl.get()).contains("性别：保密"));
		click(ctl.get(), "修改资料");
		Activity edit = start(started(PersonalInfoEditActivity.class));
		pick(edit, R.id.sp_Province, "北京市");
		pick(edit, R.id.sp_City, "北京城区");
		pick(edit, R.id.sp_1, "海淀区");
		pick(edit, R.id.sp_2, "北京大学");
		pick(edit, R.id.sp_3, "医学部");
		pick(edit, R.id.sp_1, "请选择");
		type(edit, R.id.editText_truename, "韩梅梅");
		edit.findViewById(R.id.radio1).performClick();
		type(edit, R.id.editText_qq, "5566");
		type(edit, R.id.editText_adress_detail, "中关村1号");
		click(edit, "提交");
		toastIs("保存成功");
		assertEquals("1101", Db.s(row("users", "user_id", id(me)), "area_id"));
		// Pausing and resuming makes the info screen show the stored values again, as the next
		// wait expects.
		ctl.pause().resume();
		until(() -> texts(ctl.get()).contains("详细地址：北京市北京城区 中关村1号"));
		click(ctl.get(), "修改资料");
		Activity city = start(started(PersonalInfoEditActivity.class));
		// The edit screen must restore the city and also load the district choices under it, so
		// the next pick has something to choose from.
		until(() -> "北京城区".equals(spinner(city, R.id.sp_City)) && ((Spinner) city.findViewById(R.id.sp_1)).getCount() > 1);
		pick(city, R.id.sp_1, "海淀区");
		pick(city, R.id.sp_2, "北京大学");
		ShadowToast.reset();
		click(city, "提交");
		toastIs("保存成功");
		// After picking district and school, the stored id grows to "11010101", the school-level
		// value.
		assertEquals("11010101", Db.s(row("users", "user_id", id(me)), "area_id"));
		ctl.pause().resume();
		until(() -> texts(ctl.get()).contains("详细地址：北京市北京城区海淀区北京大学 中关村1号"));
		click(ctl.get(), "修改资料");
		Activity school = start(started(PersonalInfoEditActivity.class));
		// Reopening restores sp_2 at the school and loads its sp_3 choices.
		until(() -> "北京大学".equals(spinner(school, R.id.sp_2)) && ((Spinner) school.findViewById(R.id.sp_3)).getCount() > 1);
	}

	@Test
	public void profileEditStoresTheFormAndTheAreaPickedLevelByLevel() throws Exception {
		JsonObject me = signIn(uniq("pe"), false);
		ActivityController<PersonalInfoActivity> ctl = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
		Activity info = ctl.get();
		until(() -> texts(info).contains("性别：保密"));
		click(info, "修改资料");
		Activity edit = start(started(PersonalInfoEditActivity.class));
		// Pausing the info screen mirrors the real lifecycle while the edit screen covers it.
		ctl.pause();
		Spinner prov = edit.findViewById(R.id.sp_Province);
		// Remembers the first full province list so the test can tell when changing identity
		// replaces it.
		Object students = until(() -> prov.getAdapter() != null && prov.getAdapter().getCount() > 1 ? prov.getAdapter() : null);
		((Spinner) edit.findViewById(R.id.sp_Identities)).setSelection(1);
		// Choosing another identity must reload the province list before any province is picked
		// from it.
		until(() -> prov.getAdapter() != students);
		pick(edit, R.id.sp_Province, "广东省");
		pick(edit, R.id.sp_City, "广州市");
		pick(edit, R.id.sp_1, "番禺区");
		// District is the last level here: sp_2 must be hidden and no loading dialog showing
		// before the form is filled in.
		until(() -> !edit.findViewById(R.id.sp_2).isShown() && !ShadowDialog.getLatestDialog().isShowing());
		type(edit, R.id.editText_truename, "李雷");
		edit.findViewById(R.id.radio1).performClick();
		type(edit, R.id.editText_qq, "778899");
		type(edit, R.id.editText_adress_detail, "兴南大道8号");
		click(edit, "提交");
		toastIs("保存成功");
		assertTrue(edit.isFinishing());
		JsonObject u = row("users", "user_id", id(me));
		// radio1 stores gender "0", and identity position 1 stores is_stu "2"; all four fields are
		// checked in one joined string.
		assertEquals("440102|2|0|李雷", Db.s(u, "area_id") + "|" + Db.s(u, "is_stu") + "|" + Db.s(u, "gender") + "|" + Db.s(u, "true_name"));
		ctl.resume();
		until(() -> texts(info).containsAll(java.util.List.of("性别：女", "QQ：778899", "身份：其他", "详细地址：广东省广州市番禺区 兴南大道8号")));
		click(info, "修改资料");
		Activity edit2 = start(started(PersonalInfoEditActivity.class));
		until(() -> "番禺区".equals(spinner(edit2, R.id.sp_1)));
		assertEquals("其他|广东省|广州市", spinner(edit2, R.id.sp_Identities) + "|" + spinner(edit2, R.id.sp_Province) + "|" + spinner(edit2, R.id.sp_City));
	}

	@Test
	public void avatarFromCameraOrGalleryIsCroppedUploadedAndShown() throws Exception {
		JsonObject me = signIn(uniq("pa"), false);
		Activity info = start(new Intent(app(), PersonalInfoActivity.class));
		until(() -> texts(info).contains("性别：保密"));
		click(info, "修改资料");
		Activity edit = start(started(PersonalInfoEditActivity.class));
		ImageView img = edit.findViewById(R.id.imageView_default_avatar);
		img.performClick();
		item("选项", 0);
		Intent cam = until(() -> shadowOf(edit).peekNextStartedActivityForResult()).intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Stands in for the camera by writing a 640-pixel photo to the path the app asked for.
		jpeg(out, 640);
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The crop request must read and write the same file the camera wrote to.
		assertEquals("com.android.camera.action.CROP|" + out, crop.getAction() + "|" + crop.getData());
		assertEquals(out, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		byte[] cropped = jpeg(out, 100);
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
		// The crop result triggers the upload; "Success" is the expected toast once it is done.
		toastIs("Success");
		String url = Db.s(row("users", "user_id", id(me)), "avatar");
		assertTrue(url, url.startsWith("http://test.booksite.example/uploads/avatar/"));
		// The uploaded file must hold exactly the cropped bytes, not the 640-pixel photo.
		assertTrue(Arrays.equals(cropped, new URL(url).openStream().readAllBytes()));
		until(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 100);
		ShadowToast.reset();
		img.performClick();
		item("选项", 1);
		Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The gallery request must ask for images and pass the crop extra as the string "true".
		assertEquals(Intent.ACTION_GET_CONTENT + "|image/*|true", gallery.getAction() + "|" + gallery.getType() + "|" + gallery.getStringExtra("crop"));
		byte[] picked = jpeg(gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 100);
		// The returned content URI points elsewhere, yet the upload must match the bytes written
		// at EXTRA_OUTPUT, so the app has to read that file rather than the returned data.
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		toastIs("Success");
		String url2 = Db.s(row("users", "user_id", id(me)), "avatar");
		assertFalse(url.equals(url2));
		assertTrue(Arrays.equals(picked, new URL(url2).openStream().readAllBytes()));
		Activity shown = start(new Intent(app(), PersonalInfoActivity.class));
		ImageView big = shown.findViewById(R.id.imageView_default_avatar);
		// A freshly opened info screen must load the new 100-pixel avatar.
		until(() -> big.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() == 100);
	}

	/** Writes a size x size JPEG where the camera or crop is asked to put it; its bytes. */
	static byte[] jpeg(Uri at, int size) throws Exception {
		// Needs a file-scheme URI whose path can be written to; the bitmap is blank, and only its
		// size and the bytes matter.
		File f = new File(at.getPath());
		try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) {
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void bookLocationIsAddedLevelByLevelAndChosenForTheSaleScreen() throws Exception {
		signIn(uniq("pl"), false);
		// The sale screen stays open underneath, so the test can check that the picked location
		// comes back to addressTv.
		ActivityController<PhotoSaleActivity> sale = Robolectric.buildActivity(PhotoSaleActivity.class).setup();
		TextView where = sale.get().findViewById(R.id.addressTv);
		where.performClick();
		ActivityController<Activity> book = controller(started(AddressBookActivity.class));
		sale.pause();
		click(book.get(), "添加");
		Intent i = started(NewBookAdressActivity.class);
		// "-1" marks a new address rather than one being edited.
		assertEquals("-1", i.getStringExtra("address_id"));
		Activity add = start(i);
		book.pause();
		pick(add, R.id.sp_Province, "北京市");
		pick(add, R.id.sp_City, "北京城区");
		pick(add, R.id.sp_1, "海淀区");
		pick(add, R.id.sp_2, "北京大学");
		pick(add, R.id.sp_3, "医学部");
		add.findViewById(R.id.button_add_adress).performClick();
		toastIs("添加成功");
		assertTrue(add.isFinishing());
		book.resume();
		ListView l = book.get().findViewById(R.id.listview);
		until(() -> l.getCount() == 1);
		// Visibility is "0" for VISIBLE and "4" for INVISIBLE: the first address shows both the
		// default label and the check mark.
		assertEquals("北京市北京城区海淀区北京大学 医学部|0|0", cell(l, 0, R.id.addr_tv) + "|" + shown(l, 0, R.id.textView_moren) + "|" + shown(l, 0, R.id.img_gou));
		JsonObject me = row("users", "user_id", app().getUser_id());
		// A second address is added through the API, so it is not the default and not checked.
		call("add_local_address", "user_id", app().getUser_id(), "token", app().getToken(), "area_id", "310102");
		book.pause().resume();
		until(() -> l.getCount() == 2);
		assertEquals("上海市上海城区浦东新区|4|4", cell(l, 1, R.id.addr_tv) + "|" + shown(l, 1, R.id.textView_moren) + "|" + shown(l, 1, R.id.img_gou));
		l.performItemClick(l.getChildAt(1), 1, 1);
		// A row click moves only the check mark to row 1; the default label stays on row 0.
		assertEquals("0|0", shown(l, 1, R.id.img_gou) + "|" + shown(l, 0, R.id.textView_moren));
		assertEquals("4", shown(l, 0, R.id.img_gou));
		book.get().findViewById(R.id.titlebar_left).performClick();
		assertTrue(book.get().isFinishing());
		sale.resume();
		until(() -> "上海市上海城区浦东新区".equals(where.getText().toString()));
		assertEquals("310102", app().getAddress_id());
		// Checks the area_type the server stored for the first address, found through its
		// five-level area_id.
		assertEquals("17", Db.s(server.db.where("local_address", a -> Db.s(a, "user_id").equals(Db.s(me, "user_id")) && Db.s(a, "area_id").equals("1101010102")).get(0), "area_type"));
	}

	@SuppressWarnings("unchecked")
	static ActivityController<Activity> controller(Intent i) throws Exception {
		// Builds whatever activity the intent names and runs it through setup with that intent;
		// the cast is unchecked.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
	}

	static View cellView(ListView l, int pos, int id) {
		// Builds a fresh row view through the adapter, so reading a row does not depend on which
		// rows are currently laid out.
		return l.getAdapter().getView(pos, null, l).findViewById(id);
	}

	static String cell(ListView l, int pos, int id) {
		return ((TextView) cellView(l, pos, id)).getText().toString();
	}

	static String shown(ListView l, int pos, int id) {
		// Returns the visibility constant as text: "0" VISIBLE, "4" INVISIBLE, "8" GONE.
		return String.valueOf(cellView(l, pos, id).getVisibility());
	}

	@Test
	public void deliveryAddressIsAddedEditedAndPickedForTheOrder() throws Exception {
		JsonObject me = signIn(uniq("pd"), false);
		ActivityController<DeliveryaddressActivity> list = Robolectric.buildActivity(DeliveryaddressActivity.class).setup();
		click(list.get(), "添加");
		Activity add = start(started(DeliveryaddressDetailActivity.class));
		list.pause();
		add.findViewById(R.id.button_add_adress).performClick();
		// An empty form is refused first for having no area.
		assertEquals("请选择您的所在地区", toast());
		pick(add, R.id.sp_Province, "北京市");
		pick(add, R.id.sp_City, "北京城区");
		pick(add, R.id.sp_1, "朝阳区");
		type(add, R.id.editText_deliverypeoplename, "张三");
		type(add, R.id.editText_phoneNum, "1380013800");
		type(add, R.id.editText_emscode, "100020");
		type(add, R.id.editText_detailaddress, "建国路1号");
		add.findViewById(R.id.button_add_adress).performClick();
		assertEquals("请输入正确的手机号码", toast());
		type(add, R.id.editText_phoneNum, "13800138000");
		add.findViewById(R.id.button_add_adress).performClick();
		toastIs("添加成功");
		assertTrue(add.isFinishing());
		list.resume();
		ListView l = list.get().findViewById(R.id.deliverylistview);
		until(() -> l.getCount() == 1);
		// A row shows the area, the street, the name with the postcode, and the phone on separate
		// lines.
		assertEquals("北京市北京城区朝阳区\n建国路1号\n张三  100020\n13800138000|0", cell(l, 0, R.id.addr_tv) + "|" + shown(l, 0, R.id.textView_moren));
		longPress(l, 0);
		// Item 1 of the long-press menu opens the edit screen for that row.
		item("主题功能", 1);
		Activity edit = start(started(DeliveryaddressDetailActivity.class));
		list.pause();
		until(() -> "朝阳区".equals(spinner(edit, R.id.sp_1)));
		assertEquals("修改收货地址|张三|100020", text(edit, R.id.titlename) + "|" + text(edit, R.id.editText_deliverypeoplename) + "|"
				+ text(edit, R.id.editText_emscode));
		pick(edit, R.id.sp_1, "海淀区");
		type(edit, R.id.editText_phoneNum, "13900139000");
		click(edit, "确认修改");
		toastIs("修改成功");
		list.resume();
		until(() -> cell(l, 0, R.id.addr_tv).startsWith("北京市北京城区海淀区\n"));
		l.performItemClick(l.getChildAt(0), 0, 0);
		// Choosing a row and pressing back must return RESULT_OK with that address's fields, which
		// are compared with the server row below.
		list.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
		Intent r = shadowOf(list.get()).getResultIntent();
		JsonObject a = server.db.where("deliver_address", x -> Db.s(x, "user_id").equals(id(me))).get(0);
		assertEquals("建国路1号|北京市北京城区海淀区|张三|100020|13900139000|" + Db.s(a, "address_id"), r.getStringExtra("address") + "|"
				+ r.getStringExtra("area_name") + "|" + r.getStringExtra("true_name") + "|" + r.getStringExtra("zipcode") + "|" + r.getStringExtra("tel")
				+ "|" + r.getStringExtra("address_id"));
	}

	@Test
	public void userPageShowsTheUserAndTheirBooksAndFollowsThem() throws Exception {
		// b follows c, and c sells one book that b has bought in a completed order, so b's page
		// shows one followed user and one book being read.
		JsonObject me = signIn(uniq("pu"), false), b = account(uniq("pb"), "pw"), c = account(uniq("pc"), "pw");
		server.db.table("follows").add(Db.obj("user_id", id(b), "concern_id", id(c)));
		// Twelve books with add_time offsets 0 to 11, so two pages are needed if a page holds ten.
		for (int i = 0; i < 12; i++)
			goods(b, "在卖" + i, "1", i);
		String bought = goods(c, "旧书", "1", 0);
		order(b, c, "3", bought, "1");
		ActivityController<UserActivity> ctl = Robolectric.buildActivity(UserActivity.class,
				new Intent(app(), UserActivity.class).putExtra("concern_id", id(b))).setup();
		Activity u = ctl.get();
		String name = b.get("username").getAsString();
		until(() -> texts(u).contains("关注：1"));
		assertTrue(texts(u).containsAll(java.util.List.of(name, "粉丝：0", "关注")));
		click(u, "关注");
		until(() -> "取消关注".equals(text(u, R.id.button_attention)));
		assertEquals("关注成功", toast());
		assertEquals(1, server.db.where("follows", f -> id(me).equals(Db.s(f, "user_id")) && id(b).equals(Db.s(f, "concern_id"))).size());
		// The page's list adapter sits inside a header wrapper; cell position 1 is the first book
		// because position 0 is the header, and the newest book, offset 11, comes first.
		ListView sell = until(() -> list(u.getWindow().getDecorView(), UserAdapterSale.class, 10));
		assertEquals("在卖11", cell(sell, 1, R.id.textView_bookname));
		// The next page fails once through a throwing handler; the retry after it is restored must
		// still load the remaining two books.
		TsgServer.Action real = server.on("get_selling_books", q -> {
			throw new Exception();
		});
		try {
			more(sell);
			landed();
		} finally {
			server.on("get_selling_books", real);
		}
		more(sell);
		until(() -> list(u.getWindow().getDecorView(), UserAdapterSale.class, 12));
		String fresh = goods(b, "新上架", "0", 20);
		// Scrolling to the top and dragging down 2000 pixels is the pull-down gesture that must
		// reload the first page with the newest book on top.
		sell.scrollListBy(-1000);
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 2000 }, { MotionEvent.ACTION_UP, 2000 } })
			sell.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		until(() -> list(u.getWindow().getDecorView(), UserAdapterSale.class, 10) != null && "新上架".equals(cell(sell, 1, R.id.textView_bookname)));
		sell.performItemClick(null, 1, 1);
		assertEquals(fresh, started(BookbearbyDetailActivity.class).getStringExtra("goods_id"));
		click(u, "在读的书");
		ListView read = until(() -> list(u.getWindow().getDecorView(), UserAdapterBuy.class, 1));
		assertEquals("读" + bought, cell(read, 1, R.id.textView_bookname));
		read.performItemClick(null, 1, 1);
		assertEquals(bought, started(BookDActivity.class).getStringExtra("goods_id"));
		click(u, "私信");
		Intent chat = started(ChatActivity.class);
		// Both chat extras carry the other user's username.
		assertEquals(name + "|" + name, chat.getStringExtra("FRIENDID") + "|" + chat.getStringExtra("user"));
		click(u, "关注：1");
		Intent ff = started(FollowFans.class);
		// fromwhere is 0 for the follow count and 1 for the fan count.
		assertEquals("0|" + id(b), ff.getIntExtra("fromwhere", -1) + "|" + ff.getStringExtra("concern_id"));
		click(u, "粉丝：0");
		assertEquals(1, started(FollowFans.class).getIntExtra("fromwhere", -1));
	}

	/** The shown list whose adapter (inside AListView's header and footer) is of class c and has n rows. */
	static ListView list(View v, Class<?> c, int n) {
		// Matches only a shown ListView whose adapter is a HeaderViewListAdapter; the row count is
		// taken from the wrapped adapter, so header and footer are not counted.
		if (v instanceof ListView && v.isShown() && ((ListView) v).getAdapter() instanceof HeaderViewListAdapter) {
			ListAdapter a = ((HeaderViewListAdapter) ((ListView) v).getAdapter()).getWrappedAdapter();
			if (c.isInstance(a) && a.getCount() == n)
				return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView r = list(((ViewGroup) v).getChildAt(i), c, n);
			if (r != null)
				return r;
		}
		// Null when no list matches yet, which lets callers poll until a page arrives.
		return null;
	}

	static void more(ListView l) {
		// The last position of the wrapping adapter is the footer, so clicking the view built for
		// it asks for the next page.
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
	}

	static String[] auth(String... kv) {
		// The result starts with the signed-in user's id and token, followed by the given pairs.
		// For example, auth("area_id", "310101") gives user_id, id, token, token value, area_id,
		// 310101; copyOf pads the array with nulls, and arraycopy then fills them.
		String[] a = Arrays.copyOf(new String[] { "user_id", app().getUser_id(), "token", app().getToken() }, 4 + kv.length);
		System.arraycopy(kv, 0, a, 4, kv.length);
		return a;
	}

	@Test
	public void bookLocationDefaultMovesAndEditAndDeleteReachTheServer() throws Exception {
		signIn(uniq("pr"), false);
		call("add_local_address", auth("area_id", "3101010101"));
		call("add_local_address", auth("area_id", "4401020101"));
		ActivityController<AddressBookActivity> book = Robolectric.buildActivity(AddressBookActivity.class).setup();
		ListView l = book.get().findViewById(R.id.listview);
		until(() -> l.getCount() == 2);
		// Lets late replies land before the default flags are read.
		settle();
		assertEquals("0|4", shown(l, 0, R.id.textView_moren) + "|" + shown(l, 1, R.id.textView_moren));
		// Uses the real touch path here, while later steps use `longPress`.
		hold(l, 1);
		item("主题功能", 0);
		toastIs("已设为默认地址");
		// The new default moves to the top, so the flags swap to "4|0".
		until(() -> "4|0".equals(shown(l, 0, R.id.textView_moren) + "|" + shown(l, 1, R.id.textView_moren)));
		// Setting a default also checks that row and makes its area the app's address id.
		assertEquals("0|4|3101010101", shown(l, 0, R.id.img_gou) + "|" + shown(l, 1, R.id.img_gou) + "|" + app().getAddress_id());
		longPress(l, 0);
		item("主题功能", 1);
		Intent i = started(NewBookAdressActivity.class);
		assertEquals("3101010101", i.getStringExtra("area_id"));
		Activity edit = start(i);
		book.pause();
		assertEquals("修改地址|确认修改", text(edit, R.id.titlename) + "|" + text(edit, R.id.button_add_adress));
		// The edit screen must restore all five levels, down to sp_3.
		until(() -> "邯郸校区".equals(spinner(edit, R.id.sp_3)));
		assertEquals("上海市|复旦大学", spinner(edit, R.id.sp_Province) + "|" + spinner(edit, R.id.sp_2));
		pick(edit, R.id.sp_3, "江湾校区");
		click(edit, "确认修改");
		toastIs("修改成功");
		JsonObject r = row("local_address", "address_id", i.getStringExtra("address_id"));
		call("add_local_address", auth("area_id", "110102"));
		// The edited row's id and name now describe the new sp_3 choice.
		assertEquals("3101010102|上海市上海城区杨浦区复旦大学 江湾校区|0", Db.s(r, "area_id") + "|" + Db.s(r, "area_name") + "|" + Db.s(r, "area_type"));
		book.resume();
		until(() -> l.getCount() == 3 && cell(l, 0, R.id.addr_tv).endsWith("江湾校区"));
		longPress(l, 1);
		item("主题功能", 2);
		toastIs("删除成功");
		until(() -> l.getCount() == 2);
		assertEquals("0|4", shown(l, 0, R.id.textView_moren) + "|" + shown(l, 1, R.id.textView_moren));
		assertEquals("17", Db.s(r, "area_type"));
		l.performItemClick(l.getChildAt(1), 1, 1);
		longPress(l, 0);
		item("主题功能", 0);
		// Waits for the set-default reply before deleting, so the two requests do not overlap.
		landed();
		longPress(l, 1);
		item("主题功能", 2);
		until(() -> l.getCount() == 1);
		// Only one row is left, and the app's address id follows the edited address.
		assertEquals("0|3101010102", shown(l, 0, R.id.img_gou) + "|" + app().getAddress_id());
		click(book.get(), "添加");
		Activity add = start(started(NewBookAdressActivity.class));
		until(() -> ((Spinner) add.findViewById(R.id.sp_Province)).getCount() > 1);
		// With nothing picked, submitting must show the area prompt and leave the screen open.
		add.findViewById(R.id.button_add_adress).performClick();
		toastIs("请选择您的所在地区");
		assertFalse(add.isFinishing());
	}

	@Test
	public void threeLevelBookLocationOpensForEditAndStoresTheChoice() throws Exception {
		signIn(uniq("pt"), false);
		call("add_local_address", auth("area_id", "310101"));
		ListView l = Robolectric.buildActivity(AddressBookActivity.class).setup().get().findViewById(R.id.listview);
		until(() -> l.getCount() == 1);
		longPress(l, 0);
		item("主题功能", 1);
		Intent i = started(NewBookAdressActivity.class);
		Activity edit = start(i);
		// A district-level address opens with sp_1 restored and its sp_2 choices loaded.
		until(() -> "杨浦区".equals(spinner(edit, R.id.sp_1)) && ((Spinner) edit.findViewById(R.id.sp_2)).getCount() > 1);
		pick(edit, R.id.sp_1, "浦东新区");
		click(edit, "确认修改");
		toastIs("修改成功");
		JsonObject r = row("local_address", "address_id", i.getStringExtra("address_id"));
		assertEquals("310102|上海市上海城区浦东新区", Db.s(r, "area_id") + "|" + Db.s(r, "area_name"));
	}

	@Test
	public void bookLocationIsAddedAtTheLastLevelPickedAndOpensThereForEdit() throws Exception {
		signIn(uniq("pk"), false);
		ActivityController<AddressBookActivity> book = Robolectric.buildActivity(AddressBookActivity.class).setup();
		click(book.get(), "添加");
		Activity add = start(started(NewBookAdressActivity.class));
		pick(add, R.id.sp_Province, "北京市");
		pick(add, R.id.sp_City, "北京城区");
		pick(add, R.id.sp_1, "海淀区");
		pick(add, R.id.sp_2, "北京大学");
		pick(add, R.id.sp_3, "医学部");
		// Resetting sp_3 stores the address at the school level, which the first list row then
		// shows.
		pick(add, R.id.sp_3, "请选择");
		add.findViewById(R.id.button_add_adress).performClick();
		toastIs("添加成功");
		click(book.get(), "添加");
		Activity city = start(started(NewBookAdressActivity.class));
		pick(city, R.id.sp_Province, "北京市");
		pick(city, R.id.sp_City, "北京城区");
		pick(city, R.id.sp_1, "海淀区");
		// Resetting the city leaves only the province, which is refused with the area prompt.
		pick(city, R.id.sp_City, "请选择");
		city.findViewById(R.id.button_add_adress).performClick();
		toastIs("请选择您的所在地区");
		pick(city, R.id.sp_City, "北京城区");
		// Waits for the district choices so the submit sees the city level chosen again.
		until(() -> ((Spinner) city.findViewById(R.id.sp_1)).getCount() > 1);
		// Clears the previous "添加成功" toast so the next wait can only match a new one.
		ShadowToast.reset();
		city.findViewById(R.id.button_add_adress).performClick();
		toastIs("添加成功");
		book.pause().resume();
		ListView l = book.get().findViewById(R.id.listview);
		until(() -> l.getCount() == 2);
		assertEquals("北京市北京城区海淀区北京大学|北京市北京城区", cell(l, 0, R.id.addr_tv) + "|" + cell(l, 1, R.id.addr_tv));
		longPress(l, 1);
		item("主题功能", 1);
		Activity edit = start(started(NewBookAdressActivity.class));
		// The city-level address must open with the city restored and its districts loaded.
		until(() -> "北京城区".equals(spinner(edit, R.id.sp_City)) && ((Spinner) edit.findViewById(R.id.sp_1)).getCount() > 1);
		landed();
		click(edit, "确认修改");
		toastIs("修改成功");
	}

	@Test
	public void deliveryAddressAtCityLevelOpensForEditAndANewProvinceNeedsANewCity() throws Exception {
		signIn(uniq("pv"), false);
		call("add_deliver_address", auth("address_id", "", "true_name", "丁", "tel", "13800138000", "area_id", "1101", "area_code", "100000",
				"address", "长安街1号"));
		ActivityController<DeliveryaddressActivity> list = Robolectric.buildActivity(DeliveryaddressActivity.class).setup();
		ListView l = list.get().findViewById(R.id.deliverylistview);
		until(() -> l.getCount() == 1);
		longPress(l, 0);
		item("主题功能", 1);
		Activity edit = start(started(DeliveryaddressDetailActivity.class));
		list.pause();
		until(() -> "北京城区".equals(spinner(edit, R.id.sp_City)) && ((Spinner) edit.findViewById(R.id.sp_1)).getCount() > 1);
		edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 700, 0));
		// Changing the province must clear the city, so the submit below is refused until a city
		// is picked again.
		pick(edit, R.id.sp_Province, "上海市");
		landed();
		click(edit, "确认修改");
		assertEquals("请选择您的所在地区", toast());
		pick(edit, R.id.sp_City, "上海城区");
		landed();
		click(edit, "确认修改");
		toastIs("修改成功");
		JsonObject a = server.db.where("deliver_address", x -> Db.s(x, "user_id").equals(app().getUser_id())).get(0);
		// The stored id and name are those of the city-level choice.
		assertEquals("3101|上海市上海城区", Db.s(a, "area_id") + "|" + Db.s(a, "area_name"));
		// Clears the area on the server row to see how the edit screen opens an address with no
		// area.
		a.addProperty("area_id", "");
		list.resume();
		until(() -> cell(l, 0, R.id.addr_tv).startsWith("上海市上海城区\n"));
		longPress(l, 0);
		item("主题功能", 1);
		Activity empty = start(started(DeliveryaddressDetailActivity.class));
		landed();
		// With no area id, the province spinner stays on the placeholder while the other fields
		// still load.
		assertEquals("请选择|丁", spinner(empty, R.id.sp_Province) + "|" + text(empty, R.id.editText_deliverypeoplename));
	}

	@Test
	public void deliveryDefaultMovesAndSurvivesAnAddAndADelete() throws Exception {
		signIn(uniq("ps"), false);
		for (String n : new String[] { "甲", "乙" })
			call("add_deliver_address", auth("address_id", "", "true_name", n, "mobile", "13800138000", "tel", "13800138000", "area_id", "440301",
					"area_name", "x", "area_code", "518000", "address", "科技园" + n));
		ActivityController<DeliveryaddressActivity> list = Robolectric.buildActivity(DeliveryaddressActivity.class).setup();
		ListView l = list.get().findViewById(R.id.deliverylistview);
		until(() -> l.getCount() == 2);
		settle();
		// The first 14 characters are the 9-character area, the line break and the 4-character
		// street; the area is derived from area_id, not from the "x" area_name that was sent.
		assertEquals("0|4|广东省深圳市南山区\n科技园甲", shown(l, 0, R.id.textView_moren) + "|" + shown(l, 1, R.id.textView_moren) + "|"
				+ cell(l, 0, R.id.addr_tv).substring(0, 14));
		longPress(l, 1);
		item("主题功能", 0);
		toastIs("已设为默认地址");
		until(() -> "4|0".equals(shown(l, 0, R.id.textView_moren) + "|" + shown(l, 1, R.id.textView_moren)));
		call("add_deliver_address", auth("address_id", "", "true_name", "丙", "tel", "13800138000", "area_id", "440301", "area_code", "518000",
				"address", "科技园丙"));
		list.pause().resume();
		until(() -> l.getCount() == 3);
		// After the third address is added, only row 1 is checked.
		assertEquals("4|0|4", shown(l, 0, R.id.img_gou) + "|" + shown(l, 1, R.id.img_gou) + "|" + shown(l, 2, R.id.img_gou));
		l.performItemClick(l.getChildAt(2), 2, 2);
		longPress(l, 1);
		item("主题功能", 0);
		// Waits for the set-default reply before the delete is sent.
		landed();
		longPress(l, 2);
		item("主题功能", 2);
		toastIs("删除成功");
		until(() -> l.getCount() == 2);
		assertEquals("4|0", shown(l, 0, R.id.textView_moren) + "|" + shown(l, 1, R.id.textView_moren));
		list.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key returns the address that ends up chosen.
		assertEquals("科技园乙", shadowOf(list.get()).getResultIntent().getStringExtra("address"));
	}

	@Test
	public void followStateComesFromTheServerAndSelfFollowIsRefused() throws Exception {
		JsonObject me = signIn(uniq("pf"), false), b = account(uniq("pg"), "pw");
		call("add_concern", auth("concern_id", id(b)));
		Activity u = Robolectric.buildActivity(UserActivity.class, new Intent(app(), UserActivity.class).putExtra("concern_id", id(b))).setup().get();
		// The fan count and the button label must come from the follow made through the API.
		until(() -> texts(u).contains("粉丝：1"));
		assertEquals("取消关注", text(u, R.id.button_attention));
		click(u, "取消关注");
		until(() -> "关注".equals(text(u, R.id.button_attention)));
		assertEquals("已取消关注", toast());
		// Unfollowing must remove the server row, not just change the label.
		assertTrue(server.db.where("follows", f -> id(me).equals(Db.s(f, "user_id"))).isEmpty());
		Activity self = Robolectric.buildActivity(UserActivity.class, new Intent(app(), UserActivity.class).putExtra("concern_id", id(me))).setup().get();
		until(() -> texts(self).contains(me.get("username").getAsString()));
		click(self, "关注");
		// Following yourself is refused with a toast, and the button keeps its label.
		toastIs("不能关注自己");
		assertEquals("关注", text(self, R.id.button_attention));
	}
}
