/*
 * Shows a two-page reading circle screen: a ViewPager whose page 0 is a follow list and page 1 a
 * find list, switched by two buttons whose colours track the selected page. onCreate first sets up
 * the title-bar options dialog and wires the buttons. It then fills the pager through
 * InitViewPager and last configures the Umeng share service that the dialog's second option opens.
 * A long press on the find button rebuilds the pager with a find page filtered by the chosen
 * seller group and records that choice in the static type. The activity also hides the soft
 * keyboard on touch-down and does not pass the back key to the superclass.
 */
package com.mellevia.tsg123.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.mellevia.tsg123.MainActivity;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.adapter.MyFragmentPagerAdapter;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.util.BaseFragmentActivity;
import com.mellevia.tsg123.util.ViewHelper;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.ArrayList;

/**
 * @ClassName: ReadingCircleActivity
 * @Description: 阅读圈Activity
 */
public class ReadingCircleActivity extends BaseFragmentActivity {

	Button followBtn;

	Button findBtn;

	TextView textView;

	/**
	 * Holds the service fetched second in onCreate, not the first one.
	 */
	UMSocialService controller;

	TsgApplication application;

	InputMethodManager manager;

	/**
	 * Find-page filter kept as a static, so it keeps the last pick across instances: "1", "2" or
	 * "3", the same value passed to FindFragment.newInstance; it starts at "3", as InitViewPager
	 * does.
	 */
	public static String type = "3";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast throws unless the app's Application is a TsgApplication; it supplies
		// getSpread() for the share text.
		application = (TsgApplication) getApplication();

		// Kept for onTouchEvent, which hides the keyboard with it.
		manager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);

		View view = ViewHelper.getViewFromResourse(this,
				R.layout.titlebar_right_view_personal_center);
		textView = (TextView) view.findViewById(R.id.setting);
		textView.setText("推荐");
		// Item 0 opens FindFriendActivity and item 1 opens the share panel; controller is assigned
		// later in onCreate, but the dialog can only be used after onCreate returns.
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ReadingCircleActivity.this)
						.setTitle("选项")
						.setItems(new String[] { "查找好友", "推荐1人奖100" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											Intent intent = new Intent();
											intent.setClass(
													ReadingCircleActivity.this,
													FindFriendActivity.class);
											startActivity(intent);
											break;
										case 1:
											controller.openShare(
													ReadingCircleActivity.this,
													false);
											break;
										default:
											break;
										}
									}
								}).show();
			}
		});
		// The buttons are looked up only after this call, which is given the screen layout that
		// holds them.
		initContent(R.layout.activity_reading_circle, view, false,
				R.string.title_activity_reading_circle);

		followBtn = (Button) findViewById(R.id.button_follow);
		findBtn = (Button) findViewById(R.id.button_find);

		// Arguments are pager indexes: 0 for the follow page, 1 for the find page, matching the
		// order in fragmentsList.
		followBtn.setOnClickListener(new MyOnClickListener(0));
		findBtn.setOnClickListener(new MyOnClickListener(1));

		findBtn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				new AlertDialog.Builder(ReadingCircleActivity.this)
						.setTitle("选项")
						.setItems(new String[] { "男生卖家", "女生卖家", "查看全部" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// A fresh list and adapter are built on each pick; the
										// follow fragment instance is reused while the find page
										// is replaced. The dialog offers three items, so which is
										// 0 to 2 and findFragment is always set.
										fragmentsList = new ArrayList<Fragment>();
										Fragment findFragment = null;
										switch (which) {
										case 0:
											findFragment = FindFragment
													.newInstance("1");
											type = "1";
											break;
										case 1:
											findFragment = FindFragment
													.newInstance("2");
											type = "2";
											break;
										case 2:
											findFragment = FindFragment
													.newInstance("3");
											type = "3";
											break;
										default:
											break;
										}
										fragmentsList.add(followFragment);
										fragmentsList.add(findFragment);
										mPager.setAdapter(
												new MyFragmentPagerAdapter(
														getSupportFragmentManager(),
														fragmentsList));
										// Jumps to the find page so the new filter shows at once.
										mPager.setCurrentItem(1);
									}
								}).show();
				// Returning false leaves the long press unconsumed, so the ordinary click
				// listener, which also selects page 1, may still run.
				return false;
			}
		});

		// Creates mPager and followFragment, which both button handlers and the long-press dialog
		// use.
		InitViewPager();

		// The first service gets the Sina SSO handler; controller is then replaced by the service
		// keyed by MainActivity's class name, and only that second one gets the share content and
		// WX options.
		controller = UMServiceFactory.getUMSocialService("com.umeng.share",
				RequestType.SOCIAL);
		controller.getConfig().setSinaSsoHandler(new SinaSsoHandler());
		controller = UMServiceFactory.getUMSocialService(
				MainActivity.class.getName(), RequestType.SOCIAL);
		controller.setShareContent(application.getSpread());
		String appID = "WX_APP_ID_PLACEHOLDER";
		UMWXHandler.WX_APPID = appID;
		controller.getConfig().supportWXPlatform(this);
		controller.getConfig().setShareMail(false);
		// Adds a handler with setToCircle(true) alongside the plain WX support registered just
		// before.
		controller.getConfig().supportWXPlatform(this,
				UMServiceFactory.getUMWXHandler(this).setToCircle(true));
		UMWXHandler.CONTENT_URL = "http://www.umeng.com";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes the result to the SSO handler only when the current controller's config has one
		// and the request code is 64132; other results go only to the superclass.
		UMSsoHandler sinaSsoHandler = controller.getConfig()
				.getSinaSsoHandler();
		if (sinaSsoHandler != null) {
			if (requestCode == 64132) {
				sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning false without calling super skips the default back handling, so back does not
		// close this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The null checks cover having no focused view and a focused view without a window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The page index is fixed at construction; a click just selects that page.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {

			// Only positions 0 and 1 exist; the selected tab gets active_bg and white text, the
			// other default_bg and tabmenu_text_color.
			switch (position) {
			case 0:
				followBtn.setBackgroundResource(R.drawable.active_bg);
				followBtn.setTextColor(Color.WHITE);
				findBtn.setBackgroundResource(R.drawable.default_bg);
				findBtn.setTextColor(getResources().getColor(
						R.color.tabmenu_text_color));
				break;
			case 1:
				findBtn.setBackgroundResource(R.drawable.active_bg);
				findBtn.setTextColor(Color.WHITE);
				followBtn.setBackgroundResource(R.drawable.default_bg);
				followBtn.setTextColor(getResources().getColor(
						R.color.tabmenu_text_color));
				break;
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.viewpager);
		fragmentsList = new ArrayList<Fragment>();
		followFragment = new FollowFragment();
		// The first find page uses filter "3", the same default as type.
		Fragment findFragment = FindFragment.newInstance("3");
		fragmentsList.add(followFragment);
		fragmentsList.add(findFragment);

		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentsList));
		mPager.setCurrentItem(0);
		// Registered after setCurrentItem(0), so onPageSelected does not run for the initial page
		// and the buttons keep their layout styling until the first change.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private ViewPager mPager;

	/**
	 * Kept as a field so the long-press rebuild reuses this instance.
	 */
	Fragment followFragment;
	private ArrayList<Fragment> fragmentsList;
}
