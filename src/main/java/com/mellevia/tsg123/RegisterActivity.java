/*
 * Registers a new account, verifies the mobile number through a code dialog, then logs the user
 * into XMPP in the background. regsiterClick validates the form and posts "register", then stores
 * the returned user id, token, avatar and spread in the application object. dialog then posts the
 * entered code to "chk_mobile_code". On success it saves the name and password to "user_info"
 * preferences and starts a thread that runs xmppLogin with the chat password from that response.
 * xmppLogin saves offline messages to FinalDb, may raise a notification, sends presence and
 * reports the outcome to the handler. The handler opens MainActivity on success or shows a failure
 * toast.
 */
package com.mellevia.tsg123;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.LoginInfo;
import com.mellevia.tsg123.model.RegChatEntity;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.util.Session;
import com.mellevia.tsg123.xmpp.MsgModel;
import com.mellevia.tsg123.xmpp.XmppConnection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;

public class RegisterActivity extends BaseActivity{
	InputMethodManager manager;
	HttpUtil httpUtil;
	ResultUtil rmsult;
	TsgApplication application;
	Gson gson = new Gson();
	/**
	 * Static and set in onCreate; xmppLogin uses it from the login thread.
	 */
	public static NotificationManager mNotificationManager;
	String code;
	/**
	 * Filled by regsiterClick. nickname and password are read again after code verification.
	 */
	String nickname, password, repassword, mobile;
	private EditText nicknameEt, passswordEt, repasswordEt, mobileEt;
	private CheckBox checkBox;
	/**
	 * Local database "tsg123" that receives offline chat messages.
	 */
	FinalDb finaldb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getApplication();
		initContent(R.layout.activity_register, null, false,
				R.string.title_activity_register);
		nicknameEt = (EditText) findViewById(R.id.editText_nickname);
		passswordEt = (EditText) findViewById(R.id.editText_password);
		repasswordEt = (EditText) findViewById(R.id.editText_repassword);
		mobileEt = (EditText) findViewById(R.id.editText_phone);
		checkBox = (CheckBox) findViewById(R.id.checkBox_string);
		httpUtil = new HttpUtil(this);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		finaldb = FinalDb.create(this, "tsg123");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (RegisterActivity.this.getCurrentFocus() != null) {
				if (RegisterActivity.this.getCurrentFocus()
						.getWindowToken() != null) {
					manager.hideSoftInputFromWindow(
							RegisterActivity.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Clicks routed here are ignored.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * Fields are checked in order, and the first failure shows a toast. Inputs are trimmed first,
	 * so "abc " and "abc" count as matching passwords. The mobile format is not checked.
	 */
	public void regsiterClick(View v) {
		nickname = nicknameEt.getText().toString().trim();
		password = passswordEt.getText().toString().trim();
		repassword = repasswordEt.getText().toString().trim();
		mobile = mobileEt.getText().toString().trim();
		if (nickname.equals("")) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_LONG).show();
		} else if (password.equals("")) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		} else if (!password.equals(repassword)) {
			Toast.makeText(this, "两次输入的密码不一样", Toast.LENGTH_LONG).show();
		} else if (mobile.equals("")) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
		} else if (!checkBox.isChecked()) {
			Toast.makeText(this, "未同意条款", Toast.LENGTH_LONG).show();
		} else {
			HashMap<String, String> hp = new HashMap<String, String>();
			hp.put("username", nickname);
			hp.put("password", password);
			hp.put("mobile", mobile);
			httpUtil.httpPost(hp, "register", true, new HttpUtil.CallBack() {

				@Override
				public void execute(Object result) {
					// 保存登录的用户信息
					rmsult = new ResultUtil(result.toString());
					List<LoginInfo> list = gson.fromJson(
							rmsult.getEntityString("user"),
							new TypeToken<List<LoginInfo>>() {
							}.getType());
					// Normalises the id through float then int. For example, "15.0" becomes 15 and
					// is stored as "15", and any fraction is dropped.
					application.setUser_id(String.valueOf((int) Float
							.parseFloat(list.get(0).getUser_id())));
					application.setToken(list.get(0).getToken());
					application.setUser_img(list.get(0).getAvatar());
					application.setSpread(list.get(0).getSpread());
					// The chat value is only carried into the dialog so that retries can reopen
					// it. The XMPP password comes later from the chk_mobile_code response.
					dialog(list.get(0).getChat());
				}

				@Override
				public void error() {

				}
			}, null, 0, true);
		}
	}

	/**
	 * Cancel closes the dialog without verifying. setCancelable(false), applied to the shown
	 * dialog, blocks dismissal by back or outside touch.
	 */
	public void dialog(final String password) {
		final EditText editText = new EditText(this);
		AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
		inputDialog
				.setTitle("请输入验证码")
				.setView(editText)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									int which) {
								code = editText.getText().toString().trim();
								// The positive button has already closed this dialog, so a fresh
								// one is opened to ask again.
								if (code.equals("")) {
									Toast.makeText(RegisterActivity.this,
											"请输入验证码", Toast.LENGTH_LONG)
											.show();
									dialog(password);
								} else {
									HashMap<String, String> hp = new HashMap<String, String>();
									// The stored id is already normalised, so "15" round-trips to
									// "15".
									hp.put("user_id", String
											.valueOf((int) Float
													.parseFloat(application
															.getUser_id())));
									hp.put("token", application.getToken());
									hp.put("code", code);
									httpUtil.httpPost(hp, "chk_mobile_code",
											false, new HttpUtil.CallBack() {

												@Override
												public void execute(
														Object result) {
													dialog.dismiss();
													ResultUtil rmsult = new ResultUtil(
															result.toString());
													Gson gson = new Gson();
													final RegChatEntity rce = gson.fromJson(
															rmsult.getString(),
															new TypeToken<RegChatEntity>() {
															}.getType());
													// RegisterActivity.this.password refers to the
													// registration password field, not the dialog's
													// shadowing parameter.
													getSharedPreferences("user_info", MODE_PRIVATE).edit().putString("name", nickname).putString("pass", RegisterActivity.this.password).commit();
													// 开始登录xmpp
													Thread td = new Thread() {
														@Override
														public void run() {
															Session.username = nickname;
															Session.password = rce
																	.getChat();
															xmppLogin(
																	nickname.toLowerCase(),
																	rce.getChat());
														}
													};
													td.start();
												}

												@Override
												public void error() {
													// A failed check reopens the dialog for another
													// code.
													dialog(password);
												}
											}, null, 0, true);
								}
							}
						}).setNegativeButton("取消", null).show()
				.setCancelable(false);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * main thread even when messages come from the login thread.
	 */
	handler handler = new handler();

	class handler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes HttpUtil's progress dialog whichever outcome arrives.
			httpUtil.dismissDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(RegisterActivity.this, "注册失败",
						Toast.LENGTH_LONG).show();
				break;
			// Finishing after starting MainActivity keeps back navigation from returning to
			// registration.
			case 1:
				Intent intent = new Intent(RegisterActivity.this,
						MainActivity.class);
				RegisterActivity.this.startActivity(intent);
				RegisterActivity.this.finish();
				break;
			default:
				break;
			}

		}
	}

	void initApplicationMethod(ChatManager chatmanager) {
		// The static field exposes the logged-in chat manager to other parts of the app.
		TsgApplication.cm = chatmanager;
	}

	// 连接xmpp
	public void xmppLogin(String accounts, String password) {
		// Any earlier connection is dropped, so getConnection supplies a fresh one for this login.
		XmppConnection.closeConnection();
		try {
			SmackAndroid.init(this);
			XmppConnection.getConnection().login(accounts, password);

			OfflineMessageManager offlineManager = new OfflineMessageManager(XmppConnection.getConnection());
			int messagesize = 0;
			try {
				Iterator<org.jivesoftware.smack.packet.Message> it = offlineManager.getMessages();
				while (it.hasNext()) {
					org.jivesoftware.smack.packet.Message message = it.next();
					try {
						// Each body is parsed as MsgModel JSON, marked offline and tagged with the
						// account. Bodies that fail to parse are skipped and not counted.
						MsgModel msgmodel = gson.fromJson(message.getBody(),
								new TypeToken<MsgModel>() {
								}.getType());
						msgmodel.setOffline(true);
						msgmodel.setLoginname(accounts);
						// 保存离线消息
						finaldb.save(msgmodel);
						messagesize++;
					} catch (Exception e) {
						continue;
					}
				}

				// deleteMessages removes every offline message on the server, including unparsed
				// ones. When the count is 0, nothing is deleted.
				if (messagesize > 0) {
					Intent notificationIntent = new Intent();
					notificationIntent.setClass(getApplicationContext(),
							MessagecenterActivity.class);
					// With FLAG_UPDATE_CURRENT and request code 0, the same PendingIntent is
					// reused and updated. Using notification id 0 replaces any earlier notice.
					// With 3 saved messages, the ticker and title both show the count 3.
					PendingIntent pendingintent = PendingIntent.getActivity(
							getApplicationContext(), 0, notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					// 新建状态栏通知
					Notification notification = new Notification(
							R.drawable.app_icon, "您有" + messagesize + "条未读",
							System.currentTimeMillis());
					// 点击后关闭通知
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					// The bell sound is only attached when the voice-message setting is on.
					if (application.isVoicemessage()) {
						notification.sound = Uri.parse("android.resource://"
								+ getPackageName() + "/" + R.raw.bell);
					}
					// 设置通知的图标
					notification.icon = R.drawable.app_icon;
					notification.contentIntent = pendingintent;
					notification.setLatestEventInfo(this,
							"您有" + messagesize + "条未读", "", pendingintent);
					long[] vibrate = { 500 };
					notification.vibrate = vibrate;
					// The notice is only shown when the show-message setting is on. Saved messages
					// are deleted from the server either way.
					if (application.isIsshowmessage()) {
						mNotificationManager.notify(0, notification);
					}
					// 把信息删掉
					offlineManager.deleteMessages();
				}
			} catch (Exception e) {
				// A failure while reading offline messages does not stop the login. Messages already
				// saved are still deleted on the server, the rest stay there; presence is still sent.
				e.printStackTrace();
				// 把信息删掉
				if (messagesize > 0)
					offlineManager.deleteMessages();
			}
			// Announces the user as available only after the offline queue has been handled.
			Presence presence = new Presence(Presence.Type.available);
			XmppConnection.getConnection().sendPacket(presence);
			application.setXMPPUserName(accounts);
			initApplicationMethod(XmppConnection.getConnection()
					.getChatManager());
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			// Any login or presence failure closes the connection and sends failure code 0 to the
			// handler.
			XmppConnection.closeConnection();
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}
}
