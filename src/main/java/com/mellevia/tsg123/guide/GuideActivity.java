/*
 * Shows a four-page swipeable introduction and records that it has been seen. onCreate inflates
 * the pages, hands them to a ViewPager and keeps a row of dot images in step with the selected
 * page. A button on the last page calls goHome, which stores the flag, opens the login screen and
 * closes this one.
 */
package com.mellevia.tsg123.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellevia.tsg123.LoginActivity;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页
 */
public class GuideActivity extends Activity {

	/**
	 * Row of page indicators; its children are read as ImageViews in page order by the page
	 * listener.
	 */
	private LinearLayout dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		LayoutInflater inflater = LayoutInflater.from(this);
		List<View> views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.what_new_one, null));
		views.add(inflater.inflate(R.layout.what_new_two, null));
		views.add(inflater.inflate(R.layout.what_new_three, null));
		views.add(inflater.inflate(R.layout.what_new_four, null));
		// Index 3 is the last page, so this lookup depends on the four pages being added in
		// exactly this order.
		views.get(3).findViewById(R.id.iv_start_weibo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});

		dots = (LinearLayout) findViewById(R.id.ll);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new ViewPagerAdapter(views));
		// Paints the dot at the selected index white and every other dot dark; for example,
		// position 2 of four dots gives dark, dark, white, dark.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.getChildCount(); i++) {
					((ImageView) dots.getChildAt(i)).setImageResource(i == position ? R.drawable.white_dot : R.drawable.dark_dot);
				}
			}
		});
	}

	/**
	 * 记录已看过引导，跳转到登录界面
	 */
	private void goHome() {
		// commit writes synchronously, so the flag is stored before the next screen starts.
		getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		startActivity(new Intent(this, LoginActivity.class));
		// finish drops this screen from the back stack, so Back from login cannot return to the
		// guide.
		finish();
	}
}
