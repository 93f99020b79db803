/*
 * Drives the settings screen and the screens it opens through Robolectric, against the test server
 * that AppTestBase provides. One test flips the show and voice switches and checks each incoming
 * chat message against the notification manager's shadow. Another seeds cache files and checks the
 * count in the clear-cache toast. The rest follow each about item to the page the server serves,
 * and submit feedback and then read the stored row back from the server's database.
 */
package com.mellevia.tsg123;

import static com.mellevia.tsg123.AccountsTest.chatAs;
import static com.mellevia.tsg123.AccountsTest.click;
import static com.mellevia.tsg123.AccountsTest.send;
import static com.mellevia.tsg123.LoginTest.app;
import static com.mellevia.tsg123.LoginTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellevia.tsg123.about.AboutInfo;
import com.mellevia.tsg123.about.AboutUs;
import com.mellevia.tsg123.util.SDCardUtil;
import com.mellevia.tsg123.xmpp.ChatListAdapter;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;

public class SettingsTest extends AppTestBase {

	@Test
	public void switchesDecideWhetherTheNextMessageNotifiesAndSounds() throws Exception {
		signIn("st_b", true);
		MainActivity main = (MainActivity) start(new Intent(app(), MainActivity.class));
		main.findViewById(R.id.main_lin_send).performClick();
		tab(main, "PersonalCenterActivity").findViewById(R.id.setting).performClick();
		Activity set = next();
		assertTrue(set instanceof SettingActivity);
		CompoundButton show = set.findViewById(R.id.switchbutton_isshowmessage), voice = set.findViewById(R.id.switchbutton_voicemessage);
		// Both switches must start checked after sign-in, so each click below flips a known state.
		assertTrue(show.isChecked() && voice.isChecked());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		XMPPConnection a = chatAs("st_a");

		// With show off, the message still has to reach the database, so the test waits on its row
		// rather than on a notification, then expects no notification with id 0.
		show.performClick();
		assertFalse(app().isIsshowmessage());
		send(a, "st_b", "第一条");
		until(() -> rows("msg='第一条'").size() == 1);
		assertNull(shadowOf(nm).getNotification(0));

		// Show is turned back on before voice goes off, so the second message must notify, but
		// with no sound.
		show.performClick();
		voice.performClick();
		assertFalse(app().isVoicemessage());
		send(a, "st_b", "第二条");
		Notification n = until(() -> shadowOf(nm).getNotification(0));
		assertEquals("st_a发来新的消息", n.tickerText.toString());
		assertNull(n.sound);

		voice.performClick();
		send(a, "st_b", "第三条");
		// Notification id 0 is reused, so the earlier object n stays visible until it is replaced.
		// The lambda yields null until a different object sits under that id.
		Notification n3 = until(() -> shadowOf(nm).getNotification(0) != n ? shadowOf(nm).getNotification(0) : null);
		// The expected sound is the android.resource URI built from the package name and the
		// numeric id of R.raw.bell.
		assertEquals("android.resource://" + app().getPackageName() + "/" + R.raw.bell, n3.sound.toString());
		a.disconnect();
	}

	/** The files in the folder of f (other tests leave theirs there too). */
	static long files(File f) throws Exception {
		// Walks the whole tree under the parent folder and counts regular files only.
		// Try-with-resources closes the walk stream, which holds directory handles.
		try (java.util.stream.Stream<java.nio.file.Path> w = Files.walk(f.getParentFile().toPath())) {
			return w.filter(Files::isRegularFile).count();
		}
	}

	@Test
	public void clearCacheEmptiesPhotoAndVoiceFilesAndTheRowsOpenAboutAndFeedback() throws Exception {
		Activity set = start(new Intent(app(), SettingActivity.class));
		File photo = new File(SDCardUtil.getSdurl(), "sell.jpg"), voice = new File(ChatListAdapter.RECORD_ROOT_PATH, "1.arm");
		voice.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[] { 1 });
		Files.write(voice.toPath(), new byte[] { 2 });
		// The expected count is read from the folders as they stand, because leftover files there
		// are cleared too. For example, 3 photo files plus 1 voice file expect "已清除4个缓存文件".
		long n = files(photo) + files(voice);
		set.findViewById(R.id.button_clear_cache).performClick();
		assertEquals("已清除" + n + "个缓存文件", toast());
		assertEquals(0, files(photo) + files(voice));
		click(set, set.getString(R.string.title_activity_about_us));
		assertTrue(next() instanceof AboutUs);
		click(set, set.getString(R.string.title_activity_advance_request));
		assertTrue(next() instanceof AdvanceRequestActivity);
	}

	@Test
	public void eachAboutItemLoadsThePageOfItsTypeThatTheServerServes() throws Exception {
		Activity about = start(new Intent(app(), AboutUs.class));
		int[] items = { R.id.TextView02, R.id.TextView03, R.id.TextView04, R.id.TextView05 };
		String[] types = { "copyright", "license", "direction", "help" };
		Set<String> pages = new HashSet<String>();
		for (int i = 0; i < items.length; i++) {
			about.findViewById(items[i]).performClick();
			Activity info = next();
			assertTrue(info instanceof AboutInfo);
			// The info screen's title has to repeat the text of the item that was tapped.
			assertEquals(((TextView) about.findViewById(items[i])).getText(), ((TextView) info.findViewById(R.id.titlename)).getText());
			String url = shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl();
			// types is in the same order as items, so item i must load a URL ending in type=
			// followed by types[i].
			assertTrue(url, url.endsWith("type=" + types[i]));
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			assertEquals(200, c.getResponseCode());
			assertTrue(c.getContentType().startsWith("text/html"));
			// The bodies go into a set, so a final size of 4 proves that each type got a different
			// page.
			pages.add(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		}
		assertEquals(4, pages.size());
	}

	@Test
	public void feedbackNeedsATypeAndContentThenTheServerStoresIt() throws Exception {
		JsonObject u = signIn("fb_user", false);
		Activity adv = start(new Intent(app(), AdvanceRequestActivity.class));
		String submit = adv.getString(R.string.a_submit);
		click(adv, submit);
		// With no type chosen, submit is refused before anything else is checked. After position 3
		// is selected, the refusal moves on to the empty content.
		assertEquals("请选择反馈类型", toast());
		((Spinner) adv.findViewById(R.id.spinner_advancemode)).setSelection(3);
		until(() -> true);
		click(adv, submit);
		assertEquals("请选择意见", toast());
		type(adv, R.id.editText_advancecontent, "扫码后找不到书");
		type(adv, R.id.editText_connectcontent, "qq 12345");
		click(adv, submit);
		until(() -> adv.isFinishing());
		assertEquals("感谢您的反馈，我们会尽快处理", toast());
		// The row is looked up by the signed-in user's id. The spinner position 3 must come back
		// as tid "3", next to the typed content and contact.
		JsonObject row = server.db.find("advise", "user_id", u.get("user_id").getAsString());
		assertEquals("3", row.get("tid").getAsString());
		assertEquals("扫码后找不到书", row.get("content").getAsString());
		assertEquals("qq 12345", row.get("contact").getAsString());
	}
}
