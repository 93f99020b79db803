/*
 * Drives end-to-end chat between a plain Smack connection made by the test and the app running
 * under Robolectric. peer() logs in raw XMPP users and records them so closePeers disconnects them
 * after each test. say() serializes a MsgModel to JSON and sends it as the chat body. The tests
 * then observe the app in three places, polling with until() because delivery is asynchronous: the
 * local FinalDb message table (rows), the notification posted with id 0, and the text on screen.
 * Scenarios cover offline and live delivery, reading and answering, voice upload and playback,
 * unread counts in the message centre, and names with capitals.
 */
package com.mellevia.tsg123;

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
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellevia.tsg123.util.Constants;
import com.mellevia.tsg123.xmpp.ChatActivity;
import com.mellevia.tsg123.xmpp.ChatListAdapter;
import com.mellevia.tsg123.xmpp.MsgModel;
import com.mellevia.tsg123.xmpp.XmppConnection;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Two users chat: user A is a plain Smack connection made here (the test's peer), user B is the app. */
public class ChatTest extends AppTestBase {
	/**
	 * Builds outgoing bodies and parses what the app sends, so both sides go through MsgModel's
	 * field mapping.
	 */
	static final Gson GSON = new Gson();
	/**
	 * Every connection opened by peer in the current test, each disconnected by closePeers
	 * afterwards.
	 */
	final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();

	/**
	 * Creates the account through account(name, "pw" + name) and logs in with that account's
	 * "chat" value, not the app password, before recording the connection in peers.
	 */
	XMPPConnection peer(String name) throws Exception {
		ConnectionConfiguration c = new ConnectionConfiguration("test.booksite.example", 5222);
		// TLS is switched off, so the test connection needs no certificate setup.
		c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection x = new XMPPConnection(c);
		x.connect();
		x.login(name, account(name, "pw" + name).get("chat").getAsString());
		ping(x);
		peers.add(x);
		return x;
	}

	/** Sends a message body as the app's ChatActivity builds it. */
	static void say(XMPPConnection from, String to, String text, String type, String file) throws Exception {
		// Stamps the message with the current time; tests that check the displayed time pass an
		// explicit date instead.
		say(from, to, text, type, file, System.currentTimeMillis());
	}

	static void say(XMPPConnection from, String to, String text, String type, String file, long date) throws Exception {
		MsgModel m = new MsgModel();
		// getUser returns the full address, so everything from '@' on is stripped, e.g.
		// "chata6@host/Smack" becomes "chata6".
		m.setUserid(from.getUser().replaceAll("@.*", ""));
		m.setReceive(to);
		m.setMsg(text);
		// The date travels as epoch milliseconds in string form; the chat screen formats it for
		// display, as the fixed-date check in openChatShowsMessageAtOnceAndSendsAnswer shows.
		m.setDate(String.valueOf(date));
		m.setType(type);
		m.setFilePath(file);
		// The recipient address is the bare name plus the server domain, and the body is the JSON
		// text rather than the plain message.
		from.getChatManager().createChat(to + "@test.booksite.example", null).sendMessage(GSON.toJson(m));
	}

	/**
	 * where is a raw SQL condition on the app's "tsg123" database, so callers quote their own
	 * literals, as in "msg='…'".
	 */
	static List<MsgModel> rows(String where) {
		return FinalDb.create(RuntimeEnvironment.getApplication(), "tsg123").findAllByWhere(MsgModel.class, where);
	}

	/**
	 * Returns the notification posted under id 0, or null if none; a later notification with the
	 * same id replaces the earlier one, so only the latest ticker is seen.
	 */
	static Notification notification() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	/**
	 * Gathers the visible text of the list's child views in display order, so one conversation row
	 * yields sender, last message and, if present, its unread count.
	 */
	static List<String> rowTexts(ListView list) {
		List<String> out = new ArrayList<String>();
		collect(list, out);
		return out;
	}

	@After
	public void closePeers() {
		// Runs after every test so that no peer from one test stays online into the next.
		for (XMPPConnection x : peers)
			x.disconnect();
	}

	/** Logs in through the login screen with password "pw" + name. */
	static void logIn(String name) {
		// setup() takes the login screen through create, start and resume before fields are typed.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editText_username, name);
		type(login, R.id.editText_password, "pw" + name);
		login.findViewById(R.id.button_signin).performClick();
		assertTrue(next() instanceof MainActivity);
	}

	@Test
	public void messageReachesBOfflineAtLoginAndLiveAsNotification() throws Exception {
		// A sends while B is offline; B's login must save the message as offline and unread and
		// raise a summary notice, and then a live message must raise a per-sender notice.
		XMPPConnection a = peer("chata6");
		account("chatb6", "pwchatb6");
		say(a, "chatb6", "离线你好", "normal", null);
		// A round trip on A's connection after sending, so the server has taken the message before
		// B logs in.
		ping(a);
		logIn("chatb6");
		MsgModel off = rows("msg='离线你好'").get(0);
		assertTrue(off.isOffline() && off.isUnRead());
		assertEquals("chatb6", off.getLoginname());
		// The summary ticker counts offline unread messages, so one saved message reads "您有1条未读".
		assertEquals("您有1条未读", notification().tickerText);
		ping(XmppConnection.getConnection());

		say(a, "chatb6", "在线你好", "normal", null);
		// A live message changes the ticker to the sender's name followed by "发来新的消息"; until()
		// keeps polling because the listener runs asynchronously.
		Notification n = until(() -> "chata6发来新的消息".equals(notification().tickerText) ? notification() : null);
		MsgModel live = until(() -> rows("msg='在线你好'").isEmpty() ? null : rows("msg='在线你好'").get(0));
		assertTrue(live.isUnRead() && !live.isOffline());
		assertEquals("chatb6", live.getLoginname());
		// Tapping the notice must open ChatActivity on the sender's conversation, passed as
		// FRIENDID.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("chata6", open.getStringExtra("FRIENDID"));
	}

	/** B signed in with MainActivity up (which registers the message listener) and A's chat open, as the message centre opens it. */
	static ActivityController<ChatActivity> openChat(String me, String friend) throws Exception {
		// The order matters: the connection exists before MainActivity registers the listener, and
		// the listener exists before the chat screen opens.
		signIn(me, true);
		Robolectric.buildActivity(MainActivity.class).setup();
		return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("FRIENDID", friend).putExtra("user", friend)).setup();
	}

	@Test
	public void openChatShowsMessageAtOnceAndSendsAnswer() throws Exception {
		XMPPConnection a = peer("chata7");
		// The collector is registered before anything is sent, so the app's replies to A cannot be
		// missed.
		PacketCollector got = a.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		ChatActivity chat = openChat("chatb7", "chata7").get();
		// A fixed local time keeps the displayed timestamp predictable; it is shown with seconds
		// as ":00".
		say(a, "chatb7", "你好", "normal", null, java.time.LocalDateTime.of(2026, 12, 16, 15, 30).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
		until(() -> texts(chat).contains("你好"));
		assertTrue(texts(chat).contains("2026-12-16 15:30:00"));
		// With A's chat open, the incoming message is stored as already read and no notification
		// is raised.
		assertFalse(rows("msg='你好'").get(0).isUnRead());
		assertNull(notification());

		type(chat, R.id.formclient_text, "收到");
		chat.findViewById(R.id.formclient_btsend).performClick();
		// Waits up to 5 seconds for the app's outgoing chat message and parses its JSON body.
		MsgModel sent = GSON.fromJson(((Message) got.nextResult(5000)).getBody(), MsgModel.class);
		assertEquals("chatb7 chata7 收到 normal", sent.getUserid() + " " + sent.getReceive() + " " + sent.getMsg() + " " + sent.getType());
		// The copy sent to A is flagged unread for the receiver, while B's local copy, checked
		// below, is stored as read.
		assertTrue(sent.isUnRead());
		assertEquals("", ((android.widget.TextView) chat.findViewById(R.id.formclient_text)).getText().toString());
		MsgModel mine = rows("msg='收到'").get(0);
		assertTrue(!mine.isUnRead() && "chatb7".equals(mine.getLoginname()));
		until(() -> texts(chat).contains("收到"));
		// Closing the app's connection makes the next send fail, and the app reports that with a
		// "发送失败" toast.
		XmppConnection.closeConnection();
		type(chat, R.id.formclient_text, "断线");
		chat.findViewById(R.id.formclient_btsend).performClick();
		until(() -> "发送失败".equals(toast()));
	}

	@Test
	public void voiceIsRecordedUploadedAndPlayedByTheReceiver() throws Exception {
		XMPPConnection a = peer("chata7v");
		PacketCollector got = a.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		ActivityController<ChatActivity> screen = openChat("chatb7v", "chata7v");
		ChatActivity chat = screen.get();
		View rec = chat.findViewById(R.id.record_button);
		// A press on the record button starts recording; the activity's private recorder field is
		// read reflectively to get its output path.
		rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		String path = shadowOf((MediaRecorder) ReflectionHelpers.getField(chat, "recorder")).getOutputPath();
		assertTrue(path.startsWith(ChatListAdapter.RECORD_ROOT_PATH + "/"));
		Files.write(Paths.get(path), "voice-b".getBytes()); // the microphone's part: the shadow recorder writes no file
		// Releasing the button stops the recording and uploads it, then sends a "record" message
		// whose filePath is the file name on the server.
		rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		MsgModel v = GSON.fromJson(until(() -> (Message) got.pollResult()).getBody(), MsgModel.class);
		assertEquals("record", v.getType());
		// The uploaded bytes are fetched back from the server's voice upload folder and must equal
		// what was written before release.
		assertEquals("voice-b", new String(new URL("http://chat-server.example/uploads/arm/" + v.getFilePath()).openStream().readAllBytes()));

		// A answers with its own recording, uploaded as the app uploads it
		File mine = File.createTempFile("voice", ".arm");
		Files.write(mine.toPath(), "voice-a".getBytes());
		JsonObject ua = account("chata7v", "pwchata7v");
		// A uploads its recording the way the app does: action "upload", user_id and token from
		// the account, and the file under the "img" key, posted to Constants.API_URL.
		AjaxParams p = new AjaxParams();
		p.put("action", "upload");
		p.put("user_id", ua.get("user_id").getAsString());
		p.put("token", ua.get("token").getAsString());
		p.put("img", mine);
		AtomicReference<String> up = new AtomicReference<String>();
		new FinalHttp().post(Constants.API_URL, p, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				up.set(t);
			}
		});
		// Result holds the stored path with an "uploads/arm/" prefix; stripping it leaves the bare
		// name that the app expects in filePath.
		String name = JsonParser.parseString(until(up::get)).getAsJsonObject().get("Result").getAsString().replace("uploads/arm/", "");
		say(a, "chatb7v", "[语音]", "record", name);
		File local = new File(ChatListAdapter.RECORD_ROOT_PATH, name);
		// The app downloads the voice into RECORD_ROOT_PATH under the same name; the wait is for
		// all 7 bytes of "voice-a", not just for the file to exist.
		until(() -> local.isFile() && local.length() == 7);
		assertEquals("voice-a", new String(Files.readAllBytes(local.toPath())));
		// Gives every data source a 1000 ms duration, so the shadow player can prepare and start
		// instead of failing on unknown media.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		AtomicReference<ShadowMediaPlayer> player = new AtomicReference<ShadowMediaPlayer>();
		// Captures the shadow of the player the app creates, which is the only way to observe its
		// state.
		ShadowMediaPlayer.setCreateListener((mp, sh) -> player.set(sh));
		ListView list = chat.findViewById(R.id.formclient_listview);
		// The last row is the newest message, A's voice, and tapping it plays the downloaded local
		// file.
		list.getChildAt(list.getChildCount() - 1).performClick();
		until(() -> player.get().getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(local.getPath()), player.get().getDataSource());
		// Destroying the chat screen must release the player, leaving it in END.
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, player.get().getState());
	}

	@Test
	public void messageCentreCountsUnreadAndOpeningTheChatClearsIt() throws Exception {
		XMPPConnection a = peer("chata8");
		PacketCollector got = a.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		signIn("chatb8", true);
		Robolectric.buildActivity(MainActivity.class).setup();
		say(a, "chatb8", "一", "normal", null);
		say(a, "chatb8", "二", "normal", null);
		// The unread flag is stored as 1, so this counts both of A's messages before the centre is
		// opened.
		until(() -> rows("isUnRead=1").size() == 2);
		ActivityController<MessagecenterActivity> centre = Robolectric.buildActivity(MessagecenterActivity.class).setup();
		ListView list = centre.get().findViewById(R.id.listview);
		// A conversation row shows the peer, the latest message and the unread count "2".
		until(() -> rowTexts(list).equals(List.of("chata8", "二", "2")));
		list.performItemClick(list.getChildAt(0), 0, 0);
		ChatActivity chat = (ChatActivity) next();
		assertEquals("chata8", chat.getIntent().getStringExtra("FRIENDID"));
		until(() -> texts(chat).containsAll(List.of("一", "二")));
		// Opening the conversation marks all of A's messages read.
		assertEquals(0, rows("isUnRead=1").size());
		type(chat, R.id.formclient_text, "好的");
		chat.findViewById(R.id.formclient_btsend).performClick();
		assertEquals("好的", GSON.fromJson(((Message) got.nextResult(5000)).getBody(), MsgModel.class).getMsg());
		// Pausing and resuming reloads the centre; the row now ends in B's own reply and has no
		// count.
		centre.pause().resume();
		until(() -> rowTexts(list).equals(List.of("chata8", "好的")));
	}

	@Test
	public void messageFromAnotherUserWhileAChatIsOpenNotifiesAndCounts() throws Exception {
		XMPPConnection a = peer("chata9"), c = peer("chatc9");
		PacketCollector got = c.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		ActivityController<ChatActivity> chat = openChat("chatb9", "chatc9");
		type(chat.get(), R.id.formclient_text, "在吗");
		chat.get().findViewById(R.id.formclient_btsend).performClick();
		// Waits until C has received B's message, so the conversation with C exists before A
		// writes.
		got.nextResult(5000);
		say(a, "chatb9", "打扰", "normal", null);
		until(() -> notification() != null);
		assertEquals("chata9发来新的消息", notification().tickerText);
		// A's message must not appear in the open chat with C.
		assertFalse(texts(chat.get()).contains("打扰"));
		assertTrue(until(() -> rows("msg='打扰'").size() == 1) && rows("msg='打扰'").get(0).isUnRead());
		ListView list = Robolectric.buildActivity(MessagecenterActivity.class).setup().get().findViewById(R.id.listview);
		// The centre lists C's conversation, with no count because its last message is B's own,
		// and then A's, with one unread.
		until(() -> rowTexts(list).equals(List.of("chatc9", "在吗", "chata9", "打扰", "1")));

		// Once the chat is paused, messages from C itself notify and are stored unread, so the
		// suppression holds only while the screen is resumed.
		chat.pause();
		say(c, "chatb9", "在的", "normal", null);
		until(() -> "chatc9发来新的消息".equals(notification().tickerText));
		assertTrue(until(() -> rows("msg='在的'").size() == 1) && rows("msg='在的'").get(0).isUnRead());
	}

	/** The server answers every name in lowercase; a user who signed in as ZhangSan still has one conversation per peer. */
	@Test
	public void userWhoseNameHasCapitalsReadsAndAnswersInOneConversation() throws Exception {
		JsonObject zhang = account("ZhangSan12", "pwZhangSan12");
		account("lisi12", "pwlisi12");
		logIn("lisi12");
		// The second user reaches the first through the user page, identified by concern_id, and
		// its "私信" entry.
		Activity page = start(new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("concern_id", zhang.get("user_id").getAsString()));
		until(() -> texts(page).contains("私信"));
		PersonalTest.click(page, "私信");
		ChatActivity toZhang = (ChatActivity) next();
		type(toZhang, R.id.formclient_text, "你好");
		toZhang.findViewById(R.id.formclient_btsend).performClick();
		until(() -> texts(toZhang).contains("你好"));
		// A round trip on the app's connection, so the server has taken the message before the
		// next login.
		ping(XmppConnection.getConnection());

		logIn("ZhangSan12");
		ListView centre = Robolectric.buildActivity(MessagecenterActivity.class).setup().get().findViewById(R.id.listview);
		// The receiving user sees the sender's name exactly as it was registered, with one unread
		// message.
		until(() -> rowTexts(centre).equals(List.of("lisi12", "你好", "1")));
		centre.performItemClick(centre.getChildAt(0), 0, 0);
		ChatActivity toLi = (ChatActivity) next();
		until(() -> texts(toLi).contains("你好"));
		type(toLi, R.id.formclient_text, "在的");
		toLi.findViewById(R.id.formclient_btsend).performClick();
		until(() -> texts(toLi).contains("在的"));
		ping(XmppConnection.getConnection());

		logIn("lisi12");
		ListView mine = Robolectric.buildActivity(MessagecenterActivity.class).setup().get().findViewById(R.id.listview);
		// The name now comes back in lowercase, yet tapping the row must open the same single
		// conversation.
		until(() -> rowTexts(mine).equals(List.of("zhangsan12", "在的", "1")));
		mine.performItemClick(mine.getChildAt(0), 0, 0);
		ChatActivity back = (ChatActivity) next();
		// Both the sent and the received message must be in that one conversation, not split by
		// letter case.
		until(() -> texts(back).containsAll(List.of("你好", "在的")));
	}
}
