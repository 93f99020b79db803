/*
 * AppTestBase is the shared Robolectric setup for the app tests. Before each test, host() sets the
 * framework flag, a short Smack reply timeout, the backend replacement server (started once and
 * reused after that) and the media provider. It also registers a lifecycle hook that gives
 * ActivityGroup children a parent. The helpers drive the main looper until a condition holds
 * (until, landed, next), read or fill in views (texts, type, toast), and set up server state
 * directly (call, account, signIn). After each test the app's XMPP connection is closed, so each
 * test that needs it connects again.
 */
package com.mellevia.tsg123;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

import net.tsz.afinal.FinalHttp;

import tsgserver.TsgServer;

/**
 * The Robolectric host's part: the framework flag for ActivityGroup children and the parent that the platform gives them
 * (Robolectric's LocalActivityManager leaves it unset), a media provider, the backend replacement, and driving the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The server is static and reused, so data written by one test is still there in later tests.
	 * BuyTest uses uniq names to avoid collisions.
	 */
	protected static TsgServer server;

	@Before
	public void host() throws Exception {
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl f = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl();
		f.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", f);
		// A 1.5 s reply timeout makes getReply and ping fail quickly instead of hanging a test.
		SmackConfiguration.setPacketReplyTimeout(1500);
		// The server is started only if none is running, and the same instance is reused for the
		// rest of the run.
		server = TsgServer.current() == null ? TsgServer.start() : TsgServer.current();
		Robolectric.setupContentProvider(Media.class, "media");
		// The hook remembers the last ActivityGroup created. Any later activity started with
		// FLAG_ACTIVITY_CLEAR_TOP gets that group as its parent before onCreate runs, so the child
		// sees getParent() as a real device would give it.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			ActivityGroup group;

			@Override
			public void onActivityPreCreated(Activity a, Bundle b) {
				if (a instanceof ActivityGroup)
					group = (ActivityGroup) a;
				else if (group != null && (a.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
					shadowOf(a).setParent(group);
			}

			public void onActivityCreated(Activity a, Bundle b) {
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
	}

	/** The platform's media provider, which Robolectric lacks: for a target below 30 a camera intent's file:// output is scanned through it (the file stays the output). */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle in) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return b;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Runs the main looper (its clock moves on 50 ms a turn) until s gives a value that is not null or false. */
	protected static <T> T until(Supplier<T> s) {
		// The 20 s limit is wall-clock time, not looper time, so work on background threads also
		// has time to finish.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Each turn moves the looper clock forward 50 ms and runs what is due. Then it checks
			// s and sleeps 20 ms of real time so background threads can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			T v = s.get();
			// For example, a Supplier<Boolean> keeps looping while it returns false, and a
			// Supplier<Intent> keeps looping while it returns null. The first other value is
			// returned.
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

	/** Runs the main looper until no FinalHttp request has been on its way for 200 ms and every reply is handled. */
	protected static void landed() {
		// The FinalHttp request pool is read through reflection, so its active count shows
		// requests still in progress.
		ThreadPoolExecutor http = ReflectionHelpers.getStaticField(FinalHttp.class, "POOL");
		// A one-element array lets the lambda change the start of the quiet period. Long.MAX_VALUE
		// means "not quiet".
		long[] since = { Long.MAX_VALUE };
		until(() -> {
			// Any running request or pending looper work resets the quiet start. The first quiet
			// check after that records the time.
			if (http.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle())
				since[0] = Long.MAX_VALUE;
			else if (since[0] == Long.MAX_VALUE)
				since[0] = System.currentTimeMillis();
			// While since is Long.MAX_VALUE the difference is negative and never reaches 200. For
			// example, if the app goes quiet at t=1000, the check returns true at the first turn
			// at or after t=1200.
			return System.currentTimeMillis() - since[0] >= 200;
		});
	}

	/** Waits for the next activity started anywhere in the app and brings it up. */
	protected static Activity next() {
		// getNextStartedActivity removes the intent it returns, so each call waits for a newer
		// start.
		Intent i = until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		return start(i);
	}

	@SuppressWarnings("unchecked")
	protected static Activity start(Intent i) {
		try {
			// The activity class is loaded from the intent's component name. setup() takes the
			// activity through create, start and resume before it is returned.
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
		// A view that is not shown is skipped along with its whole subtree.
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// The hint is used only when the text is empty, and views with neither text nor hint
			// are left out.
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
		// kv must hold key and value pairs. Only the values are URL-encoded, and an odd count
		// would index past the end.
		StringBuilder b = new StringBuilder("action=" + action);
		for (int i = 0; i < kv.length; i += 2)
			b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(com.mellevia.tsg123.util.Constants.API_URL).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The whole reply is read as UTF-8 and must be a JSON object.
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** Registers a user (or logs in an existing one) and returns its row from the reply (user_id, token, chat...). */
	protected static JsonObject account(String name, String password) throws Exception {
		// The mobile number is derived from the name, so registering the same name again sends the
		// same number. Math.abs is applied to a remainder between -99999999 and 99999999, so it
		// cannot overflow. The number is not zero-padded.
		JsonObject r = call("register", "username", name, "password", password, "mobile", "138" + Math.abs(name.hashCode() % 100000000));
		// If registration does not answer "Success", for example because the name already exists,
		// the same credentials are used to log in.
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
			// The old connection is closed first so the login runs on a freshly connected one.
			XmppConnection.closeConnection();
			XmppConnection.getConnection().login(name, u.get("chat").getAsString());
			// Presence is sent explicitly because the connection config turns off presence on
			// login.
			XmppConnection.getConnection().sendPacket(new Presence(Presence.Type.available));
			TsgApplication.cm = XmppConnection.getConnection().getChatManager();
			ping(XmppConnection.getConnection());
		}
		return u;
	}

	/** A round trip, so that the server has handled what the connection sent before. */
	protected static void ping(XMPPConnection x) throws Exception {
		// The anonymous IQ is sent as a ping request. getReply waits up to the 1500 ms reply
		// timeout and throws if no reply arrives.
		SyncPacketSend.getReply(x, new IQ() {
			public String getChildElementXML() {
				return "<ping xmlns='urn:xmpp:ping'/>";
			}
		});
	}

	/** A tab child of MainActivity. */
	protected static Activity tab(MainActivity main, String name) {
		return main.getLocalActivityManager().getActivity(name);
	}

	@After
	public void closeChat() {
		// Closing after each test clears the static connection, so later tests neither inherit
		// this login nor need to close it.
		XmppConnection.closeConnection();
	}
}
