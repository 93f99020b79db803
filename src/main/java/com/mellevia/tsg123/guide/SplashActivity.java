/*
 * Shows the splash layout, asks the update agent for a new version, and runs init() only once that
 * check or its dialog has settled. init() reads the first-run flag and the saved credentials. A
 * first run goes to GuideActivity after a 3-second delay, and a missing saved name goes to
 * LoginActivity after the same delay. Otherwise selfLogin posts the credentials over HTTP and, on
 * success, xmppLogin signs in to the chat server on a background thread. xmppLogin saves offline
 * messages to the local database, may raise a notification for them, and reports through handler:
 * 0 opens LoginActivity and 1 opens MainActivity.
 */
package com.mellevia.tsg123.guide;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.LoginActivity;
import com.mellevia.tsg123.MainActivity;
import com.mellevia.tsg123.MessagecenterActivity;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.LoginInfo;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.xmpp.MsgModel;
import com.mellevia.tsg123.xmpp.XmppConnection;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;

/**
 * 启动界面
 */
public class SplashActivity extends Activity {

	// 两种跳转方式
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	// 延迟3秒
	private static final long SPLASH_DELAY_MILLIS = 3000;

	/**
	 * Preference file read by init(); only isFirstIn is read from it, with a default of true, so a
	 * device with no stored value counts as a first run.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	private LocationClient mLocClient;
	boolean isFirstIn = false;
	Gson gson = new Gson();

	/**
	 * Handler for the delayed navigation messages that init() posts; each branch starts the next
	 * screen and finishes the splash.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 跳转到登录界面
			case GO_HOME:
				goHome();
				break;
			// 跳转到导航页面
			case GO_GUIDE:
				goGuide();
				break;
			}
			super.handleMessage(msg);
		}
	};
	InputMethodManager manager;

	/**
	 * Assigned in onCreate and read by xmppLogin on its background thread, so onCreate must have
	 * run before any chat login.
	 */
	public static NotificationManager mNotificationManager;
	FinalDb finaldb;
	TsgApplication application;
	HttpUtil httpUtil;
	ResultUtil rmsult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		application = (TsgApplication) getApplication();
		// Local database where xmppLogin saves each offline MsgModel.
		finaldb = FinalDb.create(this, "tsg123");
		// 友盟更新

		UmengUpdateAgent.update(this);
		// The update dialog does not pop up by itself, so the listener below decides what happens;
		// init() is called only from these callbacks.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Status 0 shows the dialog and leaves init() to the dialog listener; a status not
				// listed here calls nothing.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(SplashActivity.this,
							updateInfo);
					break;
				case 1: // has no update
					init();
					break;
				case 2: // none wifi
					init();
					break;
				case 3: // time out
					Toast.makeText(SplashActivity.this, "超时", Toast.LENGTH_SHORT)
							.show();
					init();
					break;
				}
			}

		});

		// Every button status handled here runs init(), so each of these choices at the update
		// dialog moves the splash on.
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				switch (status) {
				case 5:
					init();
					break;
				case 6:
					init();
					break;
				case 7:
					init();
					break;
				}

			}
		});

	}

	/**
	 * Stores the chat manager in the static TsgApplication.cm; xmppLogin calls this only after
	 * login and the available presence have succeeded.
	 */
	void initApplicationMethod(ChatManager chatmanager) { // 设置聊天方法
		TsgApplication.cm = chatmanager;
	}

	/**
	 * 初始化
	 */
	private void init() {

		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		isFirstIn = preferences.getBoolean("isFirstIn", true);

		if (!isFirstIn) {
			SharedPreferences preferences_user = getSharedPreferences(
					"user_info", Context.MODE_PRIVATE);
			String username = preferences_user.getString("name", "");
			String password = preferences_user.getString("pass", "");
			// selfLogin writes "name" after a successful login, so an empty value means none was
			// stored; the password is not checked on this path.
			if (username.equals("")) {
				// 3秒后跳转到登录界面
				mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
			} else {
				// Unlike the other two branches there is no 3-second delay here; navigation waits
				// for both logins to report through handler.
				selfLogin(username, password);
			}
		} else {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}

	}

	/**
	 * 跳转到登录界面
	 */
	private void goHome() {
		Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the login screen does not
		// return here.
		finish();
	}

	/**
	 * 跳转到导航页面
	 */
	private void goGuide() {
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 登陆
	 */
	public void selfLogin(final String username, final String password) {
		// Posts the credentials to "login"; on success the first LoginInfo fills the application's
		// session fields, the credentials are saved for the next launch, and the chat login starts
		// on a new thread.
		HashMap<String, String> loginMap = new HashMap<String, String>();
		loginMap.put("username", username);
		loginMap.put("password", password);
		httpUtil = new HttpUtil(SplashActivity.this);
		httpUtil.httpPost(loginMap, "login", false, new HttpUtil.CallBack() {

			@Override
			public void execute(Object t) {

				rmsult = new ResultUtil(t.toString());
				final List<LoginInfo> list = gson.fromJson(
						rmsult.getEntityString("user"),
						new TypeToken<List<LoginInfo>>() {
						}.getType());

				// The id is parsed as a float and truncated to an int, so "42.0" is stored as
				// "42".
				application.setUser_id(String.valueOf((int) Float
						.parseFloat(list.get(0).getUser_id())));
				application.setToken(list.get(0).getToken());
				application.setUser_img(list.get(0).getAvatar());
				application.setSpread(list.get(0).getSpread());
				SharedPreferences userInfo = getSharedPreferences("user_info",
						Context.MODE_PRIVATE);
				userInfo.edit().putString("name", username).commit();
				userInfo.edit().putString("pass", password).commit();

				// xmppLogin does blocking network work, so it runs off the main thread and reports
				// back only through handler; it uses the lowercased name and the chat password
				// from LoginInfo.
				new Thread() {
					public void run() {
						// 服务器链接
						xmppLogin(username.toLowerCase(), list.get(0).getChat());
					};
				}.start();

			}

			@Override
			public void error() {
				// Message 0 makes handler show the failure toast and open the login screen.
				handler.sendEmptyMessage(0);

			}
		}, null, 0, true);
	}

	/**
	 * xmpp聊天链接
	 */
	public void xmppLogin(final String accounts, final String password) {
		Presence presence;
		// Any earlier connection is closed before logging in again.
		XmppConnection.closeConnection();
		try {
			// Smack needs this Android initialisation before the connection is used.
			SmackAndroid.init(this);
			XmppConnection.getConnection().login(accounts, password);
			// Offline messages are read here, before the available presence below is sent.
			OfflineMessageManager offlineManager = new OfflineMessageManager(
					XmppConnection.getConnection());
			int count = 0;
			try {
				Iterator<org.jivesoftware.smack.packet.Message> it = offlineManager
						.getMessages();
				while (it.hasNext()) {
					org.jivesoftware.smack.packet.Message message = it.next();
					// A body that does not parse as MsgModel is skipped without being counted, so
					// count is the number of messages actually saved.
					try {
						MsgModel msgmodel = gson.fromJson(message.getBody(),
								new TypeToken<MsgModel>() {
								}.getType());
						msgmodel.setOffline(true);
						msgmodel.setLoginname(accounts);
						finaldb.save(msgmodel);
						System.out.println("收到离线消息++sav=e");
						count++;
					} catch (Exception e) {
						continue;
					}
				}
				// 接受离线消息
				System.out.println("收到离线消息+++++" + count);
				if (count > 0) {
					System.out.println("收到离线消息,0000000000000000");
					Intent notificationIntent = new Intent();
					notificationIntent.setClass(getApplicationContext(),
							MessagecenterActivity.class);
					PendingIntent pendingintent = PendingIntent
							.getActivity(getApplicationContext(), 0,
									notificationIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					// The ticker and title carry the count, for example 3 gives "您有3条未读".
					Notification notification = new Notification(
							R.drawable.app_icon, "您有" + count + "条未读",
							System.currentTimeMillis());
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					if (application.isVoicemessage()) {
						// The bell sound is added only when the application's voice setting is on.
						notification.sound = Uri
								.parse("android.resource://"
										+ getPackageName()
										+ "/" + R.raw.bell);
					}
					notification.icon = R.drawable.app_icon;
					notification.contentIntent = pendingintent;
					notification.setLatestEventInfo(this, "您有" + count
							+ "条未读", "", pendingintent);
					long[] vibrate = { 500 };
					notification.vibrate = vibrate;
					// The notification is shown only when that setting is on, but the server
					// copies are deleted either way because the messages are already in the local
					// database.
					if (application.isIsshowmessage()) {
						mNotificationManager.notify(0, notification);
					}
					offlineManager.deleteMessages();
				}

			} catch (Exception e) {
				e.printStackTrace();
				// If reading stops partway, the server copies are still deleted once at least one
				// message was saved.
				if (count > 0)
					offlineManager.deleteMessages();
			}

			// Available presence is sent after the offline messages are handled, then the chat
			// manager is published and handler gets 1 to open MainActivity.
			presence = new Presence(Presence.Type.available);
			XmppConnection.getConnection().sendPacket(presence);
			application.setXMPPUserName(accounts);
			initApplicationMethod(XmppConnection.getConnection().getChatManager());
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			// Any failure of the login itself closes the connection and sends 0, which leads back
			// to the login screen.
			XmppConnection.closeConnection();
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}

	}

	/**
	 * Messages arrive only through selfLogin or xmppLogin, and selfLogin has already set httpUtil,
	 * so the dialog dismissal here has an object to act on.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			httpUtil.dismissDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(SplashActivity.this, "登录失败", Toast.LENGTH_LONG)
						.show();
				Intent intents = new Intent(SplashActivity.this,
						LoginActivity.class);
				startActivity(intents);
				SplashActivity.this.finish();
				break;
			case 1: // 聊天服务器登录成功

				Intent intent = new Intent(SplashActivity.this,
						MainActivity.class);
				startActivity(intent);
				SplashActivity.this.finish();

				break;
			}
		}
	};
}
