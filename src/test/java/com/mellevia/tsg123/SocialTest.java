/*
 * Exercises the reading circle, find-friend, follow/fan and article screens end to end. It seeds
 * users, goods, follows and articles on the test server and reads the results back through the
 * lists' adapters. A list is found by walking the view tree for the ListView whose wrapped adapter
 * has a given class, and that search is polled until the list shows the expected row count.
 * Started activities are taken from the application's shadow queue. with() swaps a server action
 * for the length of one block, so a load can be made to fail and then retried.
 */
package com.mellevia.tsg123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellevia.tsg123.adapter.ReadingCircleAdapterAtt;
import com.mellevia.tsg123.adapter.ReadingCircleAdapterFind;
import com.mellevia.tsg123.adapter.SearchUserAdapter;
import com.mellevia.tsg123.adapter.UserListAdapter;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.main.FindFriendActivity;
import com.mellevia.tsg123.main.ReadingCircleActivity;
import com.mellevia.tsg123.read.Read;
import com.mellevia.tsg123.read.ReadList;
import com.mellevia.tsg123.read.ReadText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tsgserver.Db;
import tsgserver.TsgServer;

public class SocialTest extends AppTestBase {

	/**
	 * Signs in, builds the main screen, and switches to the reading-circle tab, returning that
	 * tab's activity.
	 */
	static ReadingCircleActivity circle(String name) throws Exception {
		signIn(name, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_lin_unexamined).performClick();
		return (ReadingCircleActivity) tab(main, "ReadingCircleActivity");
	}

	/** The list under v whose adapter (inside the header wrapper) is of class c, once it shows n rows. */
	static ListView list(View v, Class<?> c, int n) {
		// Matches depth-first: a ListView counts only if its unwrapped adapter is of class c and,
		// unless n is negative, it shows exactly n rows. If nothing matches, the result is null,
		// which waitList treats as "not yet".
		if (v instanceof ListView && c.isInstance(inner((ListView) v)) && (n < 0 || shown((ListView) v) == n))
			return (ListView) v;
		ListView l = null;
		// The loop stops at the first child that yields a match, so the earliest list in child
		// order wins.
		for (int i = 0; l == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			l = list(((ViewGroup) v).getChildAt(i), c, n);
		return l;
	}

	static ListView waitList(Activity a, Class<?> c, int n) {
		return until(() -> list(a.getWindow().getDecorView(), c, n));
	}

	static int shown(ListView l) {
		// Header and footer views are counted by getCount but are not data rows, so they are taken
		// off.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static ListAdapter inner(AbsListView l) {
		ListAdapter a = (ListAdapter) l.getAdapter();
		// A list with headers or footers hands out a HeaderViewListAdapter, and its wrapped
		// adapter is the one whose class the tests check.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The text of view id in each row, as the list's adapter draws it. */
	static List<String> rows(AbsListView l, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < inner(l).getCount(); i++)
			out.add(((TextView) inner(l).getView(i, null, l).findViewById(id)).getText().toString());
		return out;
	}

	/** Taps the load-more footer and waits until the page has come. */
	static void loadMore(ListView l) {
		// The footer is the last position of the header-wrapped adapter, which is why
		// l.getAdapter() is used here and not inner(l).
		View foot = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
		foot.performClick();
		// The wait ends once the footer text no longer reads a_loading, whether the page arrived
		// or the load failed.
		until(() -> !((TextView) foot.findViewById(R.id.load_more)).getText().equals(l.getContext().getString(R.string.a_loading)));
	}

	static View withText(View v, String text) {
		// Returns the first TextView, depth-first, whose text equals text exactly, or null if
		// there is none.
		View r = v instanceof TextView && ((TextView) v).getText().toString().equals(text) ? v : null;
		for (int i = 0; r == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			r = withText(((ViewGroup) v).getChildAt(i), text);
		return r;
	}

	/** The activity the app started last, checked to be of class c. */
	static Intent started(Class<?> c) {
		// Takes the next started intent off the queue, so each call consumes one start. It fails
		// if that intent is for a class other than c.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static String id(JsonObject u) {
		return u.get("user_id").getAsString();
	}

	static void follow(JsonObject a, JsonObject b) throws Exception {
		call("add_concern", "user_id", id(a), "token", a.get("token").getAsString(), "concern_id", id(b));
	}

	static String goods(JsonObject seller, String name, String pic, String onSale, int time) {
		// add_time is 1717000000 plus time, so a larger time means a newer item. For example, time
		// 2 sorts before time 1 in newest-first lists.
		return server.db.insert("goods", "goods_id", Db.obj("user_id", id(seller), "goods_name", name, "goods_img", "", "shop_price", "10",
				"goods_number", "1", "goods_type", "1", "is_pic_trade", pic, "is_on_sale", onSale, "add_time", String.valueOf(1717000000 + time)))
				.get("goods_id").getAsString();
	}

	/**
	 * A server action that always throws, used with with() to make one request fail.
	 */
	static final TsgServer.Action FAIL = q -> {
		throw new Exception();
	};

	/** Runs r while the server answers action with a. */
	static void with(String action, TsgServer.Action a, Runnable r) {
		// server.on installs the new handler and returns the old one, and finally puts the old one
		// back even if r fails.
		TsgServer.Action real = server.on(action, a);
		try {
			r.run();
		} finally {
			server.on(action, real);
		}
	}

	@Test
	public void readingCircleTabPagesAndSharesSpread() throws Exception {
		ReadingCircleActivity rc = circle("scircle");
		ViewPager pager = (ViewPager) rc.findViewById(R.id.viewpager);
		Button followBtn = (Button) rc.findViewById(R.id.button_follow), findBtn = (Button) rc.findViewById(R.id.button_find);
		findBtn.performClick();
		// Tapping find moves the pager to page 1 and turns its label white.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Color.WHITE, findBtn.getCurrentTextColor());
		pager.setCurrentItem(0);
		// Paging back by hand has to swap the colours too: follow turns white and find returns to
		// tabmenu_text_color.
		assertEquals(Color.WHITE, followBtn.getCurrentTextColor());
		assertEquals(rc.getResources().getColor(R.color.tabmenu_text_color), findBtn.getCurrentTextColor());

		rc.findViewById(R.id.setting).performClick();
		// Dialog item 1 shares. The first UMSocialService log line must carry the application's
		// spread text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(ShadowLog.getLogsForTag("UMSocialService").get(0).msg.contains(((TsgApplication) rc.getApplication()).getSpread()));
		rc.findViewById(R.id.setting).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		started(FindFriendActivity.class);
	}

	@Test
	public void followFeedListsFollowedSellersGoodsAndOpensDetail() throws Exception {
		JsonObject me = account("sfeedme", "pwsfeedme"), b = account("sfeedb", "pw"), d = account("sfeedd", "pw");
		follow(me, b);
		String isbn = goods(b, "围城", "0", "1", 1), pic = goods(b, "边城", "1", "1", 2);
		goods(b, "下架的书", "0", "0", 3);
		goods(d, "未关注的书", "0", "1", 4);
		// Only b's goods that are on sale may appear. The off-sale book and the book of unfollowed
		// d are left out, so exactly 2 rows.
		ListView l = waitList(circle("sfeedme"), ReadingCircleAdapterAtt.class, 2);
		// Newest first: 边城 (time 2) comes before 围城 (time 1).
		assertEquals(Arrays.asList("边城", "围城"), rows(l, R.id.textView_bookname));
		assertEquals(Arrays.asList("sfeedb", "sfeedb"), rows(l, R.id.textView_username));
		// Item positions start at 1 because a header sits at 0. A picture trade ("1") opens
		// BookDActivity, and the other kind opens BookbearbyDetailActivity.
		l.performItemClick(null, 1, 0);
		assertEquals(pic, started(BookDActivity.class).getStringExtra("goods_id"));
		l.performItemClick(null, 2, 0);
		assertEquals(isbn, started(BookbearbyDetailActivity.class).getStringExtra("goods_id"));
	}

	@Test
	public void feedPagesToItsEndAndRefreshes() throws Exception {
		new android.app.Instrumentation().setInTouchMode(true); // a finger's pull, as on the device
		JsonObject me = account("spageme", "pwspageme"), b = account("spageb", "pw");
		follow(me, b);
		for (int i = 1; i <= 12; i++)
			goods(b, "书" + i, "0", "1", i);
		// Twelve goods with the first page of 10 shown, newest "书12" on top.
		ListView l = waitList(circle("spageme"), ReadingCircleAdapterAtt.class, 10);
		assertEquals("书12", rows(l, R.id.textView_bookname).get(0));
		SellRulesTest.more(l, "get_myconcern", 12);
		assertEquals("书1", rows(l, R.id.textView_bookname).get(11));
		// After all 12 are in, a further load-more must add nothing.
		loadMore(l);
		assertEquals(12, shown(l));
		goods(b, "新书", "0", "1", 20);
		// A pull down the list from y 0 to y 2000 at x 10, given as down, move and up events, must
		// refresh it.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 2000 }, { MotionEvent.ACTION_UP, 2000 } })
			l.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		// A refresh goes back to one page of 10 rows, with the newly added "新书" first.
		until(() -> shown(l) == 10 && rows(l, R.id.textView_bookname).get(0).equals("新书"));
	}

	static JsonObject seller(String name, double x, String gender) throws Exception {
		JsonObject u = account(name, "pw");
		// Gender is set on the stored user row directly. The account call does not take it.
		server.db.find("users", "user_id", id(u)).addProperty("gender", gender);
		goods(u, name + "的书", "0", "1", 0);
		// x is the seller's latitude and y its longitude, fixed at 85, so distances come from
		// latitude alone.
		call("sel_location", "user_id", id(u), "token", u.get("token").getAsString(), "x", String.valueOf(x), "y", "85", "is_recommend", "1",
				"gender", "3", "curr_page", "1");
		return u;
	}

	static void locate(double x) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(x);
		l.setLongitude(85);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	static List<String> nearby(ReadingCircleActivity rc, int n) {
		// Any row count is accepted here (-1). The second wait then polls until at least n names
		// exist and returns the first n.
		ListView l = until(() -> list(rc.getWindow().getDecorView(), ReadingCircleAdapterFind.class, -1));
		return until(() -> rows(l, R.id.textView_username).size() >= n ? rows(l, R.id.textView_username).subList(0, n) : null);
	}

	@Test
	public void nearbySellersComeByDistanceFromTheDeviceLocation() throws Exception {
		// Seller latitudes are 0.002° and 0.01° away from the device at 45. At about 111.2 km per
		// degree, that gives 222 m and 1112 m, the distances asserted below.
		JsonObject near = seller("snearb", 45.002, "1");
		seller("snearc", 45.01, "0");
		JsonObject idle = account("snearidle", "pw");
		// This account posts a location but has no goods and no is_recommend, and it must not be
		// listed.
		call("sel_location", "user_id", id(idle), "token", idle.get("token").getAsString(), "x", "45.001", "y", "85", "gender", "3", "curr_page", "1");
		locate(45);
		ReadingCircleActivity rc = circle("snearme");
		rc.findViewById(R.id.button_find).performClick();
		assertEquals(Arrays.asList("snearb", "snearc"), nearby(rc, 2));
		ListView l = list(rc.getWindow().getDecorView(), ReadingCircleAdapterFind.class, -1);
		assertEquals(Arrays.asList("222米", "1112米"), rows(l, R.id.textView_meterbynear).subList(0, 2));
		assertEquals("在售1本", rows(l, R.id.textView_share).get(0));
		assertFalse(rows(l, R.id.textView_username).contains("snearidle"));
		// Taps the first row's view as the adapter builds it; its started intent must carry that
		// seller's id as concern_id.
		inner(l).getView(0, null, l).performClick();
		assertEquals(id(near), started(UserActivity.class).getStringExtra("concern_id"));
	}

	@Test
	public void genderFilterAndTheLastFixWithoutADeviceLocation() throws Exception {
		seller("sgm1", -30.001, "1");
		seller("sgf1", -30.002, "0");
		seller("sgm2", -30.003, "1");
		locate(-30);
		ReadingCircleActivity rc = circle("sgme");
		View findBtn = rc.findViewById(R.id.button_find);
		assertEquals(Arrays.asList("sgm1", "sgf1", "sgm2"), nearby(rc, 3));
		// A long press on find opens a dialog. Item 0 keeps gender "1" sellers, item 1 keeps
		// gender "0", and item 2 shows all again.
		findBtn.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		until(() -> nearby(rc, 2).equals(Arrays.asList("sgm1", "sgm2")));
		findBtn.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		until(() -> nearby(rc, 1).equals(Arrays.asList("sgf1")));
		findBtn.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		until(() -> nearby(rc, 3).equals(Arrays.asList("sgm1", "sgf1", "sgm2")));
		// Clears the last known location on both providers before a second circle screen is built.
		for (String p : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER })
			shadowOf((LocationManager) rc.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(p, null);
		ReadingCircleActivity again = circle("sgme");
		assertEquals(Arrays.asList("sgm1", "sgf1", "sgm2"), nearby(again, 3));
		// The 111 m (0.001° from -30) shows the new screen still measures from latitude -30,
		// although the providers have no last location.
		assertEquals("111米", rows(list(again.getWindow().getDecorView(), ReadingCircleAdapterFind.class, -1), R.id.textView_meterbynear).get(0));
	}

	@Test
	public void nearbySellersLoadMoreAfterAFailedOne() throws Exception {
		// Eleven sellers at rising distance. The first page holds snp0 to snp9, so snp10 can come
		// only through load-more.
		for (int i = 0; i <= 10; i++)
			seller("snp" + i, 20 + i * 0.001, "1");
		locate(20);
		ReadingCircleActivity rc = circle("snpme");
		rc.findViewById(R.id.button_find).performClick();
		nearby(rc, 10);
		ListView l = list(rc.getWindow().getDecorView(), ReadingCircleAdapterFind.class, -1);
		// The first load-more is made to fail. The plain retry after it must still bring the
		// missing row.
		with("sel_location", FAIL, () -> loadMore(l));
		loadMore(l);
		assertEquals("snp10", rows(l, R.id.textView_username).get(10));
		assertEquals(inner(l).getCount(), shown(l));
	}

	@Test
	public void findFriendsMatchesNamesAndOpensUserPage() throws Exception {
		signIn("sffqme", false);
		JsonObject a = account("sffqalpha", "pw");
		account("sffqbeta", "pw");
		account("sother", "pw");
		Activity f = start(new Intent(RuntimeEnvironment.getApplication(), FindFriendActivity.class));
		f.findViewById(R.id.search_button).performClick();
		assertEquals("搜索内容为空", toast());
		type(f, R.id.search_edittext, "FFQ");
		f.findViewById(R.id.search_button).performClick();
		ListView l = waitList(f, SearchUserAdapter.class, 2);
		// The query "FFQ" has to match the lower-case names sffqalpha and sffqbeta, but not
		// sother, so the matching ignores case.
		assertEquals(Arrays.asList("sffqalpha", "sffqbeta"), rows(l, R.id.userlist_name));
		inner(l).getView(0, null, l).performClick();
		assertEquals(id(a), started(UserActivity.class).getStringExtra("concern_id"));
	}

	@Test
	public void followsAndFansPerTabWithLoadMore() throws Exception {
		JsonObject me = signIn("sfanme", false);
		List<JsonObject> us = new ArrayList<JsonObject>();
		for (int i = 0; i <= 10; i++) {
			us.add(account("sfan" + i, "pw"));
			follow(me, us.get(i));
		}
		// Only sfan3 follows me back, so the fans tab lists exactly one user.
		follow(us.get(3), me);
		Activity f = start(new Intent(RuntimeEnvironment.getApplication(), FollowFans.class));
		ListView l = waitList(f, UserListAdapter.class, 10);
		// Follows are listed in the order they were made, starting with sfan0.
		assertEquals("sfan0", rows(l, R.id.userlist_name).get(0));
		// A failed page must leave the 10 rows in place. The next load-more then adds sfan10 as
		// row 11.
		with("sel_attention", FAIL, () -> loadMore(l));
		assertEquals(10, shown(l));
		loadMore(l);
		assertEquals(11, shown(l));
		assertEquals("sfan10", rows(l, R.id.userlist_name).get(10));
		withText(f.findViewById(R.id.tabMenuView), "粉丝").performClick();
		// The same ListView is reused by the fans tab, so the wait is on its row count changing to
		// 1.
		until(() -> shown(l) == 1);
		assertEquals(Arrays.asList("sfan3"), rows(l, R.id.userlist_name));
		l.performItemClick(null, 1, 0);
		assertEquals(id(us.get(3)), started(UserActivity.class).getStringExtra("concern_id"));
		// fromwhere 1 with a concern_id shows that user's list instead of the signed-in user's.
		// For sfan0 that is just sfanme.
		Activity other = start(new Intent(RuntimeEnvironment.getApplication(), FollowFans.class).putExtra("fromwhere", 1).putExtra("concern_id", id(us.get(0))));
		assertEquals(Arrays.asList("sfanme"), rows(waitList(other, UserListAdapter.class, 1), R.id.userlist_name));
	}

	@Test
	public void followsScreenRecreatedKeepsTheLoginAndShowsItsListAgain() throws Exception {
		JsonObject me = signIn("srecme", false);
		follow(me, account("srec0", "pw"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_lin_send).performClick();
		// Empties the started-activity queue, so that started() below reads the start made by the
		// personal-centre row.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		PersonalTest.click(tab(main, "PersonalCenterActivity"), "关注与粉丝");
		ActivityController<FollowFans> f = Robolectric.buildActivity(FollowFans.class, started(FollowFans.class)).setup();
		waitList(f.get(), UserListAdapter.class, 1);
		f.recreate();
		assertEquals(Arrays.asList("srec0"), rows(waitList(f.get(), UserListAdapter.class, 1), R.id.userlist_name));
		TsgApplication app = (TsgApplication) RuntimeEnvironment.getApplication();
		// After recreation, the application must still hold the same user id and token that
		// sign-in returned.
		assertEquals(id(me) + "|" + me.get("token").getAsString(), app.getUser_id() + "|" + app.getToken());
	}

	static boolean title(Activity text, String t) {
		return ((TextView) text.findViewById(R.id.text_title)).getText().toString().equals(t);
	}

	@Test
	public void articlesByCategoryReadWithPreviousAndNext() throws Exception {
		signIn("sreader", false);
		Activity r = start(new Intent(RuntimeEnvironment.getApplication(), Read.class));
		AbsListView titles = (AbsListView) r.findViewById(R.id.read_ilv), classes = (AbsListView) r.findViewById(R.id.read_igv);
		until(() -> titles.getAdapter() != null && classes.getAdapter() != null);
		assertEquals(Arrays.asList("怎样判断书的品相", "二手书的保养", "一本旧书的旅行", "每天读书半小时", "如何做读书笔记"), rows(titles, R.id.read_ilv_item_tv));
		assertEquals(Arrays.asList("读书方法", "书友故事", "藏书知识"), rows(classes, R.id.read_igv_item_tv));
		// Taps class index 2, "藏书知识". The list screen must show that class in its breadcrumb and
		// its two articles.
		inner(classes).getView(2, null, classes).performClick();
		Activity list = next();
		ListView l = waitList(list, ListAdapter.class, 2);
		assertTrue(texts(list).contains("个人中心>>微知识>>藏书知识"));
		assertEquals(Arrays.asList("怎样判断书的品相", "二手书的保养"), rows(l, R.id.read_ilv_item_tv));
		loadMore(l);
		assertEquals(2, shown(l));
		// Position 2 is the second article, because the header sits at 0.
		l.performItemClick(null, 2, 0);
		Activity text = next();
		until(() -> title(text, "二手书的保养"));
		assertTrue(texts(text).containsAll(Arrays.asList("编辑：小编", "来源：书友圈", "2024-06-04", "怎样判断书的品相", "一本旧书的旅行")));
		text.findViewById(R.id.text_next_title).performClick();
		until(() -> title(text, "一本旧书的旅行"));
		assertTrue(texts(text).containsAll(Arrays.asList("编辑：阿书", "来源：书友投稿", "二手书的保养", "每天读书半小时")));
		text.findViewById(R.id.text_prev_title).performClick();
		until(() -> title(text, "二手书的保养"));
		text.findViewById(R.id.text_prev_title).performClick();
		until(() -> title(text, "怎样判断书的品相"));
		// From the first article, "previous" has nowhere to go and must answer with a toast.
		text.findViewById(R.id.text_prev_title).performClick();
		until(() -> "没有更多文章了".equals(toast()));
	}

	@Test
	public void moreArticlesComeBelowTheRowsInView() throws Exception {
		signIn("sreadmore", false);
		for (int i = 0; i < 12; i++)
			server.db.insert("articles", "key_id", Db.obj("class_id", "90", "newkey_title", "旧文" + i, "newkey_origin", "书友圈", "time", String.valueOf(1500000000 + i), "content", "<p>旧文</p>"));
		try {
			Activity list = start(new Intent(RuntimeEnvironment.getApplication(), ReadList.class).putExtra("class_id", "90").putExtra("class_name", "旧文"));
			ListView l = waitList(list, ListAdapter.class, 10);
			// Scrolls so that rows below the first are on screen, then records the first visible
			// position once scrolling has settled.
			l.setSelection(8);
			int top = until(() -> l.getFirstVisiblePosition() > 0 ? l.getFirstVisiblePosition() : null);
			loadMore(l);
			assertEquals(12, shown(l));
			// Loading more must append below without moving the list, so the first visible row
			// stays the same.
			assertEquals(top, l.getFirstVisiblePosition());
		} finally {
			// Removes the class 90 articles even if an assertion fails, so other tests' lists stay
			// as the server seeds them.
			server.db.delete("articles", a -> "90".equals(Db.s(a, "class_id")));
		}
	}

	@Test
	public void articleReplyWithoutAnArticleLeavesTheScreenAsItIs() throws Exception {
		signIn("sreadnone", false);
		// article_detail answers with an empty array. The screen must neither crash nor fill in,
		// and the title stays empty even after "next".
		with("article_detail", q -> new JsonArray(), () -> {
			Activity text = start(new Intent(RuntimeEnvironment.getApplication(), ReadText.class).putExtra("id", "1"));
			landed();
			text.findViewById(R.id.text_next_title).performClick();
			landed();
			assertTrue(title(text, ""));
		});
	}
}
