package com.mellevia.tsg123;

import static org.junit.Assert.*;
import android.widget.*;
import com.mellevia.tsg123.application.TsgApplication;
import org.junit.Test; import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ETmpCheck2Test {
  @Test public void circle() {
    com.android.sdksandbox.flags.FakeFeatureFlagsImpl f = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(); f.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
    org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", f);
    TsgApplication.cm = new org.jivesoftware.smack.XMPPConnection("localhost").getChatManager();
    MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
    System.out.println("PARENT0 " + m.getLocalActivityManager().getActivity("ShareActivity") + " " + (m.getLocalActivityManager().getCurrentActivity()==null?null:m.getLocalActivityManager().getCurrentActivity().getParent()));
    m.findViewById(R.id.main_lin_unexamined).performClick();
    org.robolectric.shadows.ShadowLooper.idleMainLooper();
    android.app.Activity rc = m.getLocalActivityManager().getActivity("ReadingCircleActivity");
    assertNotNull(rc);
    Button find = (Button) rc.findViewById(R.id.button_find);
    find.performClick();
    org.robolectric.shadows.ShadowLooper.idleMainLooper();
    System.out.println("PAGE " + ((android.support.v4.view.ViewPager) rc.findViewById(R.id.viewpager)).getCurrentItem());
  }
}
