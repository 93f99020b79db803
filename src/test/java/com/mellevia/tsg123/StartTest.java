/*
 * Covers two start paths. On a fresh install the app passes through the guide to login and clears
 * the first-run flag, so the next launch goes straight to login. With saved credentials and
 * pending chat messages, the splash leads into MainActivity, where the message is stored and the
 * share tab is shown.
 */
package com.mellevia.tsg123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mellevia.tsg123.guide.GuideActivity;
import com.mellevia.tsg123.guide.SplashActivity;
import com.mellevia.tsg123.main.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void newInstallShowsGuideThenLogin() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity guide = next();
		assertTrue(guide instanceof GuideActivity);
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
		until(() -> guide.<View>findViewById(R.id.iv_start_weibo)).performClick();
		assertTrue(next() instanceof LoginActivity);
		// The default of true makes a missing key fail the assert, so the guide must have written
		// false.
		assertFalse(guide.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(next() instanceof LoginActivity);
	}

	@Test
	public void savedLoginStartsIntoMainWithShareTab() throws Exception {
		account("starter", "pw1234");
		// Both messages are sent, and the sender disconnects, before the app is launched, so they
		// already exist when starter logs in.
		org.jivesoftware.smack.XMPPConnection a = AccountsTest.chatAs("starter_a");
		a.getChatManager().createChat("starter@" + AccountsTest.HOST, null).sendMessage("纯文本");
		AccountsTest.send(a, "starter", "你好");
		a.disconnect();
		// get() without setup only supplies a context for writing the preferences; the launch
		// under test is the next buildActivity call with setup.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).get();
		splash.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		splash.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("name", "starter").putString("pass", "pw1234").commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = (MainActivity) next();
		assertEquals("starter", LoginTest.rows("msg='你好'").get(0).getLoginname());
		Activity tab = main.getLocalActivityManager().getActivity("ShareActivity");
		assertTrue(tab instanceof ShareActivity);
		assertEquals(getString(R.string.title_activity_share), ((android.widget.TextView) tab.findViewById(R.id.titlename)).getText().toString());
	}

	static String getString(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}
}
