// Working replacement for the afinal library's FinalActivity: own code written from the app's calls (a plain Activity).
package net.tsz.afinal;

import android.app.Activity;

/**
 * Injects no annotated views, unlike afinal's FinalActivity, which fills its view-injection fields
 * on setContentView.
 */
public class FinalActivity extends Activity {
}
