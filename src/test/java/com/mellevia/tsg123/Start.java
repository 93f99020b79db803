/*
 * Starts the splash screen, then applies each step to the current activity. After every step,
 * follow prints each newly started screen and any toast, and stops only after 100 rounds in a row
 * start nothing. find also searches the current tab of an ActivityGroup.
 */
package com.mellevia.tsg123;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.mellevia.tsg123.guide.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the manifest's launcher activity under Robolectric against stubs/server and prints each screen
 * reached with its visible texts. -Dsteps="click id; type id text; page id n; back" acts on the screen shown.
 */
public class Start extends AppTestBase {

	@Test
	public void run() {
		Activity a = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
		// An unset or empty property splits to one empty string, and a trailing ';' leaves an
		// empty piece; both are skipped below.
		for (String step : System.getProperty("steps", "").split(";")) {
			// The limit of 3 keeps spaces in typed text: 'type name a b' gives [type, name, a b].
			String[] w = step.trim().split("\\s+", 3);
			if (w[0].isEmpty())
				continue;
			System.out.println("> " + step.trim());
			// back takes no id, so v stays null for it.
			View v = w.length > 1 ? find(a, w[1]) : null;
			if (w[0].equals("click"))
				v.performClick();
			else if (w[0].equals("type"))
				((EditText) v).setText(w[2]);
			else if (w[0].equals("page"))
				((ViewPager) v).setCurrentItem(Integer.parseInt(w[2]));
			else if (w[0].equals("back"))
				a.onBackPressed();
			a = follow(a);
		}
	}

	/** Runs the app until it settles, printing each screen that it starts; returns the screen on top. */
	static Activity follow(Activity a) {
		print(a);
		// idle goes back to 0 on every new activity, so the loop ends only after 100 quiet rounds
		// of at least 30 ms each.
		for (int idle = 0; idle < 100; idle++) {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null) {
				a = start(i);
				print(a);
				idle = 0;
			}
			until(() -> true);
			String t = toast();
			if (t != null) {
				System.out.println("  toast: " + t);
				// Reset so the same toast is not printed again in the next round.
				org.robolectric.shadows.ShadowToast.reset();
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return a;
	}

	static void print(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + ": " + String.join(" | ", texts(a)));
	}

	/** A view by id name, also inside the tab that an ActivityGroup shows. */
	static View find(Activity a, String name) {
		int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
		View v = a.findViewById(id);
		if (v == null && a instanceof ActivityGroup)
			v = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity().findViewById(id);
		return v;
	}
}
