package com.mellevia.tsg123;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.xmpp.XmppConnection;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.SyncPacketSend;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import tsgserver.TsgServer;

/** The Robolectric host's part: the framework flag for ActivityGroup children, the backend replacement, and driving the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static TsgServer server;

	@Before
	public void host() throws Exception {
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl f = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl();
		f.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", f);
		SmackConfiguration.setPacketReplyTimeout(1500);
		server = TsgServer.current() == null ? TsgServer.start() : TsgServer.current();
	}

	/** Runs the main looper (its clock moves on 50 ms a turn) until s gives a value that is not null or false. */
	protected static <T> T until(Supplier<T> s) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			T v = s.get();
			if (v != null && !Boolean.FALSE.equals(v))
				return v;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/** Waits for the next activity started anywhere in the app and brings it up. */
	protected static Activity next() {
		Intent i = until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		return start(i);
	}

	@SuppressWarnings("unchecked")
	protected static Activity start(Intent i) {
		try {
			return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The texts (and hints of empty fields) that the activity shows. */
	protected static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	static void collect(View v, List<String> out) {
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0)
				out.add(s.toString());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Posts an action to the backend replacement as the app does, to arrange state for a test; returns the reply. */
	protected static JsonObject call(String action, String... kv) throws Exception {
		StringBuilder b = new StringBuilder("action=" + action);
		for (int i = 0; i < kv.length; i += 2)
			b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(com.mellevia.tsg123.util.Constants.API_URL).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** Registers a user (or logs in an existing one) and returns its row from the reply (user_id, token, chat...). */
	protected static JsonObject account(String name, String password) throws Exception {
		JsonObject r = call("register", "username", name, "password", password, "mobile", "138" + Math.abs(name.hashCode() % 100000000));
		if (!"Success".equals(r.get("ResultStatus").getAsString()))
			r = call("login", "username", name, "password", password);
		return r.getAsJsonObject("Result").getAsJsonArray("user").get(0).getAsJsonObject();
	}

	/** Stores a logged-in user as LoginActivity does (password "pw" + name); with xmpp also the chat login that MainActivity needs. */
	protected static JsonObject signIn(String name, boolean xmpp) throws Exception {
		JsonObject u = account(name, "pw" + name);
		TsgApplication app = (TsgApplication) RuntimeEnvironment.getApplication();
		app.setUser_id(u.get("user_id").getAsString());
		app.setToken(u.get("token").getAsString());
		app.setUser_img(u.get("avatar").getAsString());
		app.setSpread(u.get("spread").getAsString());
		app.setXMPPUserName(name);
		if (xmpp) {
			XmppConnection.closeConnection();
			XmppConnection.getConnection().login(name, u.get("chat").getAsString());
			XmppConnection.getConnection().sendPacket(new Presence(Presence.Type.available));
			TsgApplication.cm = XmppConnection.getConnection().getChatManager();
			ping(XmppConnection.getConnection());
		}
		return u;
	}

	/** A round trip, so that the server has handled what the connection sent before. */
	protected static void ping(XMPPConnection x) throws Exception {
		SyncPacketSend.getReply(x, new IQ() {
			public String getChildElementXML() {
				return "<ping xmlns='urn:xmpp:ping'/>";
			}
		});
	}

	/** A tab child of MainActivity, with the parent that the platform gives it (Robolectric's LocalActivityManager leaves it unset). */
	protected static Activity tab(MainActivity main, String name) {
		Activity child = main.getLocalActivityManager().getActivity(name);
		shadowOf(child).setParent(main);
		return child;
	}

	@After
	public void closeChat() {
		XmppConnection.closeConnection();
	}
}
