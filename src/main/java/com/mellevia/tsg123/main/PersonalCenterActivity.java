/*
 * Shows the user's account hub: an unread message count from the local "tsg123" database, selling
 * and buying order counts fetched from "get_order_num", and buttons that open other screens.
 * initData does both lookups. It runs from onCreate, from every onResume and whenever
 * refreshReceiver gets the refresh broadcast, so the badges follow changes made on other screens.
 * quit clears the saved login, cancels notifications, closes the XMPP connection and ends the
 * process.
 */
package com.mellevia.tsg123.main;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.FollowFans;
import com.mellevia.tsg123.MessagecenterActivity;
import com.mellevia.tsg123.PersonalInfoActivity;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.SettingActivity;
import com.mellevia.tsg123.TemporaryBookshelfActivity;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.cart.MyCart;
import com.mellevia.tsg123.model.PersonCenterModel;
import com.mellevia.tsg123.read.Read;
import com.mellevia.tsg123.sell.MySell;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.util.ViewHelper;
import com.mellevia.tsg123.xmpp.MsgModel;
import com.mellevia.tsg123.xmpp.XmppConnection;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class PersonalCenterActivity extends BaseActivity {

	private TsgApplication application;
	FinalDb finaldb;
	TextView messagecount;
	TextView sellbillcount;
	TextView buybillcount;
	Gson gson;
	InputMethodManager manager;

	TextView textView;
	refreshReceiver receiver;

	/**
	 * Static and set in onCreate; quit calls cancelAll on it.
	 */
	public static NotificationManager mNotificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (TsgApplication) getApplication();

		// When the activity is recreated from a saved state, user_id and token are copied back
		// into the application before initData sends them; a missing key yields null.
		if (savedInstanceState != null) {
			application.setUser_id(savedInstanceState.getString("user_id"));
			application.setToken(savedInstanceState.getString("token"));
		}

		gson = new Gson();
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View view = ViewHelper.getViewFromResourse(this,
				R.layout.titlebar_right_view_personal_center);

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		textView = (TextView) view.findViewById(R.id.setting);

		initContent(R.layout.activity_personal_center, view, false,
				R.string.title_activity_personal_center);

		// finaldb must exist before initData, which queries it on the next line.
		finaldb = FinalDb.create(this, "tsg123");
		initData();

		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(PersonalCenterActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});

		// Any "com.mellevia.123tsg.refresh" broadcast reloads the counts; the same action string is
		// checked again in onReceive. onDestroy unregisters it.
		receiver = new refreshReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mellevia.123tsg.refresh");
		registerReceiver(receiver, intentFilter);
	}

	// Hide the soft keyboard when touching outside an input
	@Override
	public boolean onTouchEvent(MotionEvent event) {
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

	@Override
	public void onClick(View v) {
	}

	public void quit(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clear the saved login and shut down the app
				SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
				// Each key is written in its own edit and commit and stored as an empty string
				// rather than removed, so a later read of "name" or "pass" finds "".
				sp.edit().putString("name", "").commit();
				sp.edit().putString("pass", "").commit();
				mNotificationManager.cancelAll();
				XmppConnection.closeConnection();

				dialog.dismiss();
				finish();
				// System.exit(0) ends the whole process after finish, so no other activity of the
				// app stays alive.
				System.exit(0);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Each of these handlers is a public void method with one View parameter, the form Android
	 * needs for a click handler named in a layout's onClick attribute; none is called from this
	 * class.
	 */
	public void messagecenterClick(View v) {
		Intent intent = new Intent();
		intent.setClass(PersonalCenterActivity.this, MessagecenterActivity.class);
		startActivity(intent);
	}

	public void personalinfoClick(View v) {
		Intent intent = new Intent();
		intent.setClass(PersonalCenterActivity.this, PersonalInfoActivity.class);
		startActivity(intent);

	}

	public void tempbookClick(View v) {
		Intent intent = new Intent();
		intent.setClass(PersonalCenterActivity.this, TemporaryBookshelfActivity.class);
		startActivity(intent);
	}

	public void Read(View v) {
		Intent intent = new Intent();
		intent.setClass(PersonalCenterActivity.this, Read.class);
		startActivity(intent);
	}

	/**
	 * MyCart, JYZ_A and YWC_A all open MyCart and differ only in the tabtype extra: 0, 1 and 2.
	 */
	public void MyCart(View v) {
		Intent intent = new Intent();
		intent.setClass(PersonalCenterActivity.this, MyCart.class);
		intent.putExtra("tabtype", 0);
		startActivity(intent);
	}

	public void JYZ_A(View v) {
		Intent intent = new Intent();
		intent.setClass(PersonalCenterActivity.this, MyCart.class);
		intent.putExtra("tabtype", 1);
		startActivity(intent);
	}

	public void YWC_A(View v) {
		Intent intent = new Intent();
		intent.setClass(PersonalCenterActivity.this, MyCart.class);
		intent.putExtra("tabtype", 2);
		startActivity(intent);
	}

	/**
	 * JYZ_B, YWC_B and MySell do the same for the MySell screen, with tabtype 1, 2 and 0.
	 */
	public void JYZ_B(View v) {
		Intent intent = new Intent();
		intent.setClass(PersonalCenterActivity.this, MySell.class);
		intent.putExtra("tabtype", 1);
		startActivity(intent);
	}

	public void YWC_B(View v) {
		Intent intent = new Intent();
		intent.setClass(PersonalCenterActivity.this, MySell.class);
		intent.putExtra("tabtype", 2);
		startActivity(intent);
	}

	public void MySell(View v) {
		Intent intent = new Intent();
		intent.setClass(PersonalCenterActivity.this, MySell.class);
		intent.putExtra("tabtype", 0);
		startActivity(intent);
	}

	public void FollowFans(View v) {
		Intent intent = new Intent();
		intent.setClass(PersonalCenterActivity.this, FollowFans.class);
		startActivity(intent);
	}

	/**
	 * The TextViews are looked up again on each call, and each request gets a new HttpUtil.
	 */
	void initData() {
		messagecount = (TextView) findViewById(R.id.textView_messagecount);
		sellbillcount = (TextView) findViewById(R.id.sellbillcount);
		buybillcount = (TextView) findViewById(R.id.buybillcount);
		// The unread count is the number of MsgModel rows with isUnRead=1; zero rows leaves the
		// badge blank rather than showing 0.
		List<MsgModel> msgmodellist = finaldb.findAllByWhere(MsgModel.class, "isUnRead=1");
		if (msgmodellist.size() > 0)
			messagecount.setText(msgmodellist.size() + "");
		else
			messagecount.setText("");
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		HttpUtil httpUtil = new HttpUtil(this);
		httpUtil.httpPost(hp, "get_order_num", true,
				new HttpUtil.CallBack() {

					@Override
					public void execute(Object t) {
						ResultUtil rmsult = new ResultUtil(t.toString());
						// The whole result object is turned back into a string with toString and
						// parsed into PersonCenterModel.
						PersonCenterModel model = gson.fromJson(rmsult
								.getResult().toString(),
								new TypeToken<PersonCenterModel>() {
								}.getType());
						// Only positive counts are shown: a sellingNum of 3 shows "3", and 0 or
						// less clears the badge to "".
						if (model.getSellingNum() > 0)
							sellbillcount.setText(model.getSellingNum() + "");
						else
							sellbillcount.setText("");
						if (model.getBuyingNum() > 0)
							buybillcount.setText(model.getBuyingNum() + "");
						else
							buybillcount.setText("");
					}

					@Override
					public void error() {

					}
				}, null, 0, false);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because onResume also follows onCreate, the first display of the screen triggers
		// initData twice.
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private class refreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A receiver registered with registerReceiver and no handler runs onReceive on the
			// main thread, so initData can update the views directly.
			if (intent.getAction().equals("com.mellevia.123tsg.refresh")) {
				PersonalCenterActivity.this.initData();
			}
		}

	}

	// The back key is swallowed on this screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
