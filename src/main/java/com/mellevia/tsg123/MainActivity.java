/*
 * Hosts the four main tabs inside one container and swaps the embedded activity when a bottom item
 * is tapped. The base AbstractMyActivityGroup gets the container through getContainer and the tab
 * items and labels through initLinBtns and initTextViews. Each of these is keyed by the same name
 * constants that setContainerView and setMenuBg use. onCreate also starts TsgApplication's message
 * receiving, and the Back key asks for confirmation before tearing down notifications, the XMPP
 * connection and the process.
 */
package com.mellevia.tsg123;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.main.NearBookActivity;
import com.mellevia.tsg123.main.PersonalCenterActivity;
import com.mellevia.tsg123.main.ReadingCircleActivity;
import com.mellevia.tsg123.main.ShareActivity;
import com.mellevia.tsg123.util.AbstractMyActivityGroup;
import com.mellevia.tsg123.xmpp.XmppConnection;

public class MainActivity extends AbstractMyActivityGroup {

	/**
	 * Keys shared by setContainerView, setMenuBg, initLinBtn and initTextView; a tab's item, label
	 * and content are tied together only through these strings.
	 */
	private static final String CONTENT_ACTIVITY_NAME_0 = "ShareActivity";
	private static final String CONTENT_ACTIVITY_NAME_1 = "NearBookActivity";
	private static final String CONTENT_ACTIVITY_NAME_2 = "ReadingCircleActivity";
	private static final String CONTENT_ACTIVITY_NAME_3 = "PersonalCenterActivity";
	InputMethodManager manager; 
	public static NotificationManager mNotificationManager;
	TsgApplication tsgapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is inflated before super.onCreate; getContainer and the init overrides all
		// look up views in it.
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);

		// The share tab is the one shown first.
		setContainerView(CONTENT_ACTIVITY_NAME_0, ShareActivity.class);
		
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mNotificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		tsgapp=(TsgApplication)getApplication();
		// Runs after LoginActivity has set TsgApplication.cm, since this screen is only started on
		// a successful XMPP login.
		tsgapp.receivedMsg();
		
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.main_lin_all:
			setContainerView(CONTENT_ACTIVITY_NAME_0, ShareActivity.class);
			setMenuBg(CONTENT_ACTIVITY_NAME_0);
			break;
		case R.id.main_lin_examined:
			setContainerView(CONTENT_ACTIVITY_NAME_1, NearBookActivity.class);
			setMenuBg(CONTENT_ACTIVITY_NAME_1);
			break;
		case R.id.main_lin_unexamined:
			setContainerView(CONTENT_ACTIVITY_NAME_2,
					ReadingCircleActivity.class);
			setMenuBg(CONTENT_ACTIVITY_NAME_2);
			break;
		case R.id.main_lin_send:
			setContainerView(CONTENT_ACTIVITY_NAME_3,
					PersonalCenterActivity.class);
			setMenuBg(CONTENT_ACTIVITY_NAME_3);
			
			   // Opening the personal-center tab also sends the refresh broadcast, as onResume
			   // does, so receivers registered for that action can reload.
			   Intent intent = new Intent("com.mellevia.123tsg.refresh");
			   sendBroadcast(intent);
			break;

		default:
			break;

		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Every return to the foreground sends the refresh broadcast, including the first one
		// after onCreate.
		Intent intent = new Intent("com.mellevia.123tsg.refresh");
		sendBroadcast(intent);

	}

	@Override
	protected ViewGroup getContainer() {
		return (ViewGroup) findViewById(R.id.container);
	}

	@Override
	protected void initLinBtns() {
		initLinBtn(R.id.main_lin_all, CONTENT_ACTIVITY_NAME_0);
		initLinBtn(R.id.main_lin_examined, CONTENT_ACTIVITY_NAME_1);
		initLinBtn(R.id.main_lin_unexamined, CONTENT_ACTIVITY_NAME_2);
		initLinBtn(R.id.main_lin_send, CONTENT_ACTIVITY_NAME_3);
	}

	@Override
	protected void initTextViews() {
		initTextView(R.id.main_tv_all, CONTENT_ACTIVITY_NAME_0);
		initTextView(R.id.main_tv_examined, CONTENT_ACTIVITY_NAME_1);
		initTextView(R.id.main_tv_unexamined, CONTENT_ACTIVITY_NAME_2);
		initTextView(R.id.main_tv_send, CONTENT_ACTIVITY_NAME_3);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// Back never leaves directly: it is consumed and replaced by the exit dialog, while other
		// keys go to the default handling.
		case KeyEvent.KEYCODE_BACK:// 监控/拦截/屏蔽返回键
			dialog();
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming cancels all of this app's notifications and closes the XMPP
				// connection before finishing and ending the process with System.exit.
				mNotificationManager.cancelAll();
				XmppConnection.closeConnection();
				dialog.dismiss();
				MainActivity.this.finish();
				System.exit(0);
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.create().show();
	}
}
