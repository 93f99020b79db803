/*
 * Tests the login and registration screens and MainActivity's tab host against the in-process test
 * server. A successful login or registration must store the session in the application, Session
 * and the "user_info" preferences, move the messages waiting offline into the local database
 * (skipping any body that is not JSON), and raise a summary notification. Registration goes
 * through an SMS-code dialog that codeDialog and enter drive; a wrong or empty code brings up a
 * fresh dialog. The tab test checks that each tab embeds its screen and that Back always asks
 * before exit.
 */
package com.mellevia.tsg123;

import static com.mellevia.tsg123.AccountsTest.chatAs;
import static com.mellevia.tsg123.AccountsTest.click;
import static com.mellevia.tsg123.AccountsTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.main.NearBookActivity;
import com.mellevia.tsg123.main.PersonalCenterActivity;
import com.mellevia.tsg123.main.ReadingCircleActivity;
import com.mellevia.tsg123.main.ShareActivity;
import com.mellevia.tsg123.util.Session;
import com.mellevia.tsg123.xmpp.MsgModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTestBase {
	/**
	 * The test application is the app's own TsgApplication, which holds the session after login.
	 */
	static TsgApplication app() {
		return (TsgApplication) RuntimeEnvironment.getApplication();
	}

	/** The text of the notification that the login routine raised for offline messages. */
	static String notice() {
		// Reads the notification with id 0, the one the login routine raises; null if none was
		// posted.
		android.app.Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		return n == null ? null : n.tickerText.toString();
	}

	static List<MsgModel> rows(String where) {
		return FinalDb.create(app(), "tsg123").findAllByWhere(MsgModel.class, where);
	}

	@Test
	public void loginStoresTheSessionSavesOfflineMessagesAndOpensMain() throws Exception {
		account("lg_b", "secret1");
		XMPPConnection a = chatAs("lg_a");
		// With one plain-text body and two JSON ones sent, exactly two rows are saved, so the
		// ticker reads "您有2条未读".
		a.getChatManager().createChat("lg_b@" + AccountsTest.HOST, null).sendMessage("纯文本"); // not JSON: skipped, the rest saved
		send(a, "lg_b", "你好");
		send(a, "lg_b", "这本书还在吗");
		a.disconnect();
		Activity login = start(new Intent(app(), LoginActivity.class));
		type(login, R.id.editText_username, "lg_b");
		type(login, R.id.editText_password, "secret1");
		login.findViewById(R.id.button_signin).performClick();
		assertTrue(next() instanceof MainActivity);
		assertTrue(login.isFinishing());
		JsonObject u = server.db.find("users", "username", "lg_b");
		assertEquals(u.get("user_id").getAsString(), app().getUser_id());
		assertEquals(u.get("token").getAsString(), app().getToken());
		SharedPreferences info = login.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		assertEquals("lg_b", info.getString("name", null));
		assertEquals("secret1", info.getString("pass", null));
		assertEquals("lg_b", Session.username);
		assertEquals("lg_b", app().getXMPPUserName());
		// Session.password is the account's "chat" value, the XMPP password, not the password
		// typed on the screen.
		assertEquals(u.get("chat").getAsString(), Session.password);
		List<MsgModel> saved = rows("receive='lg_b'");
		assertEquals(2, saved.size());
		assertEquals("lg_b", saved.get(1).getLoginname());
		assertTrue(saved.get(1).isOffline() && saved.get(1).isUnRead());
		assertEquals("您有2条未读", notice());
	}

	@Test
	public void loginWithAnEmptyFieldOrWrongPasswordStays() throws Exception {
		account("lg_c", "secret2");
		Activity login = start(new Intent(app(), LoginActivity.class));
		type(login, R.id.editText_username, "lg_c");
		login.findViewById(R.id.button_signin).performClick();
		// The empty-field check runs before any request, so its toast is read at once; the wrong
		// password needs the server and is awaited.
		assertEquals("用户名或密码为空", toast());
		type(login, R.id.editText_password, "secret3");
		login.findViewById(R.id.button_signin).performClick();
		until(() -> "用户名或密码错误".equals(toast()));
		// A failed login starts no screen and keeps the login screen open.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	/** The code dialog that follows prev. */
	static AlertDialog codeDialog(AlertDialog prev) {
		// After a wrong code the app shows a new dialog, so the wait accepts only a showing dialog
		// that is not prev and has the code title; this keeps the dismissed one from matching.
		return until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != prev && d.isShowing() && "请输入验证码".equals(shadowOf(d).getTitle().toString()) ? d : null;
		});
	}

	static void enter(AlertDialog d, String code) {
		((EditText) shadowOf(d).getView()).setText(code);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void registerAsksForTheSmsCodeAgainUntilRightThenOpensMain() throws Exception {
		Activity login = start(new Intent(app(), LoginActivity.class));
		login.findViewById(R.id.button_signup).performClick();
		Activity reg = next();
		type(reg, R.id.editText_nickname, "rg_new");
		type(reg, R.id.editText_password, "pass88");
		type(reg, R.id.editText_repassword, "pass88");
		type(reg, R.id.editText_phone, "13900001111");
		((CheckBox) reg.findViewById(R.id.checkBox_string)).setChecked(true);
		click(reg, reg.getString(R.string.title_activity_register));
		AlertDialog first = codeDialog(null);
		// The messages go out before the code is confirmed, so the new user receives them as
		// offline messages when registration completes.
		XMPPConnection a = chatAs("rg_friend");
		a.getChatManager().createChat("rg_new@" + AccountsTest.HOST, null).sendMessage("纯文本");
		send(a, "rg_new", "欢迎");
		a.disconnect();
		// An empty code gives "请输入验证码", "0" gives "验证码错误", and only the code the server sent to
		// the phone number finishes registration.
		enter(first, "");
		AlertDialog second = codeDialog(first);
		assertEquals("请输入验证码", toast());
		enter(second, "0");
		AlertDialog again = codeDialog(second);
		assertEquals("验证码错误", toast());
		enter(again, server.smsCode("13900001111"));
		assertTrue(next() instanceof MainActivity);
		assertTrue(reg.isFinishing());
		JsonObject u = server.db.find("users", "username", "rg_new");
		// Verification sets the user's checked flag to "1" on the server.
		assertEquals("1", u.get("checked").getAsString());
		assertEquals(u.get("user_id").getAsString(), app().getUser_id());
		assertEquals(u.get("chat").getAsString(), Session.password);
		SharedPreferences info = reg.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		assertEquals("rg_new", info.getString("name", null));
		assertEquals("pass88", info.getString("pass", null));
		assertEquals("rg_new", rows("msg='欢迎'").get(0).getLoginname());
		assertEquals("您有1条未读", notice());
	}

	@Test
	public void registerChecksEachFieldInTurn() {
		Activity reg = start(new Intent(app(), RegisterActivity.class));
		String button = reg.getString(R.string.title_activity_register);
		int[] fields = { R.id.editText_nickname, R.id.editText_password, R.id.editText_repassword, R.id.editText_phone };
		String[] toasts = { "请输入昵称", "请输入密码", "两次输入的密码不一样", "请输入手机号" };
		String[] values = { "rg_v", "pw1", "pw1", "13900002222" };
		// Each click reports the first empty field in form order, which is then filled, so the
		// toasts follow nickname, password, repeat and phone.
		for (int i = 0; i < fields.length; i++) {
			click(reg, button);
			assertEquals(toasts[i], toast());
			type(reg, fields[i], values[i]);
		}
		// A differing repeat password is caught again; once it matches, the remaining blocker is
		// the unticked terms box.
		type(reg, R.id.editText_repassword, "pw2");
		click(reg, button);
		assertEquals("两次输入的密码不一样", toast());
		type(reg, R.id.editText_repassword, "pw1");
		click(reg, button);
		assertEquals("未同意条款", toast());
	}

	@Test
	public void tabsEmbedTheirScreensAndBackOnEachAsksToExit() throws Exception {
		signIn("mt_user", true);
		MainActivity main = (MainActivity) start(new Intent(app(), MainActivity.class));
		ViewGroup container = main.findViewById(R.id.container);
		int[] cells = { R.id.main_lin_examined, R.id.main_lin_unexamined, R.id.main_lin_send, R.id.main_lin_all };
		String[] names = { "NearBookActivity", "ReadingCircleActivity", "PersonalCenterActivity", "ShareActivity" };
		Class<?>[] screens = { NearBookActivity.class, ReadingCircleActivity.class, PersonalCenterActivity.class, ShareActivity.class };
		// Each pass opens one tab, checks its screen is the only child of the container, puts
		// focus in it and presses Back on MainActivity.
		for (int i = 0; i < cells.length; i++) {
			main.findViewById(cells[i]).performClick();
			Activity t = tab(main, names[i]);
			assertTrue(names[i], screens[i].isInstance(t));
			assertEquals(1, container.getChildCount());
			assertEquals(t.getWindow().getDecorView(), container.getChildAt(0));
			// Focus sits inside the tab's view, yet the Back key sent to MainActivity must still
			// raise the exit dialog.
			assertTrue(t.getWindow().getDecorView().requestFocus());
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(d.isShowing());
			assertEquals("确认退出吗？", shadowOf(d).getMessage().toString());
			assertFalse(t.isFinishing());
			// The negative button dismisses the dialog and leaves the tab running for the next
			// pass.
			d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
	}
}
