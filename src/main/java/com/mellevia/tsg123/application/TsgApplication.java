/*
 * Holds app-wide state for a chat-enabled shopping client: user and session settings live in the
 * private "Tsg123" preferences file, and incoming XMPP chat messages become stored MsgModel
 * records. onCreate fills the static handles (notification manager, context, package name) and the
 * FinalDb store that receivedMsg later relies on. Each getter re-reads its preference and each
 * setter writes it with a synchronous commit, so values survive process restarts. receivedMsg
 * registers a listener on the static ChatManager cm, which must be assigned beforehand. Each
 * message is either saved as read and broadcast to an open chat with its sender, or saved and
 * announced by a notification.
 */
package com.mellevia.tsg123.application;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.xmpp.ChatActivity;
import com.mellevia.tsg123.xmpp.MsgModel;

import net.tsz.afinal.FinalDb;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

public class TsgApplication extends Application {
	public static NotificationManager mNotificationManager;
	static Context context;
	public static ChatManager cm;
	Chat chat;
	private String user_id;
	private String user_img;
	private String token;
	private String spread;
	private String address_name;
	private String address_id;
	private static String XMPPUserName;
	
	public String getCurrentChat() {
		return CurrentChat;
	}

	public void setCurrentChat(String currentChat) {
		CurrentChat = currentChat;
	}

	/**
	 * Sender id of the chat now on screen, or null; it is static so the message listener sees
	 * whatever value setCurrentChat last stored.
	 */
	static String CurrentChat;
	/**
	 * Defaults to true when the key was never written; the message listener checks this before
	 * posting a notification.
	 */
	public boolean isIsshowmessage() {
		isshowmessage = getSharedPreferences().getBoolean("isshowmessage", true);
		return isshowmessage;
	}

	public void setIsshowmessage(boolean isshowmessage) {
		TsgApplication.isshowmessage = isshowmessage;
		getSharedPreferences().edit().putBoolean("isshowmessage", TsgApplication.isshowmessage).commit();
	}

	/**
	 * Defaults to true; when true, incoming-message notifications play the bundled bell sound.
	 */
	public boolean isVoicemessage() {
		voicemessage = getSharedPreferences().getBoolean("voicemessage", true);
		return voicemessage;
	}

	public void setVoicemessage(boolean voicemessage) {
		TsgApplication.voicemessage = voicemessage;
		getSharedPreferences().edit().putBoolean("voicemessage", TsgApplication.voicemessage).commit();
	}

	private static boolean isshowmessage = true;
	private static boolean voicemessage = true;
	public static Gson gson = new Gson();
	private FinalDb finaldb;
	static Intent notificationIntent;
	static PendingIntent pendingintent;
	static String packagename = "";
	public String getUser_id() {
		user_id = getSharedPreferences().getString("user_id", null);
		return user_id;
	}	
	public void setUser_id(String user_id) {
		this.user_id = user_id;
		getSharedPreferences().edit().putString("user_id", this.user_id).commit();
	}
	public String getUser_img() {
		user_img = getSharedPreferences().getString("user_img", null);
		return user_img;
	}
	public void setUser_img(String user_img) {
		this.user_img = user_img;
		getSharedPreferences().edit().putString("user_img", this.user_img).commit();
	}
	public String getToken() {
		token = getSharedPreferences().getString("token", null);
		return token;
	}
	public void setToken(String token) {
		this.token = token;
		getSharedPreferences().edit().putString("token", this.token).commit();
	}
	/**
	 * Also refreshes the static XMPPUserName that receivedMsg stamps on each message, so this
	 * getter or the setter must run before messages arrive; until then the field is null.
	 */
	public String getXMPPUserName() {
		XMPPUserName = getSharedPreferences().getString("XMPPUserName", null);
		return XMPPUserName;
	}
	public void setXMPPUserName(String xMPPUserName) {
		XMPPUserName = xMPPUserName;
		getSharedPreferences().edit().putString("XMPPUserName", XMPPUserName).commit();
	}
	
	public String getSpread() {
		spread = getSharedPreferences().getString("spread", null);
		return spread;
	}
	public void setSpread(String spread) {
		this.spread = spread;
		getSharedPreferences().edit().putString("spread", this.spread).commit();
	}


	public String getAddress_name() {
		address_name = getSharedPreferences().getString("address_name", null);
		return address_name;
	}
	public void setAddress_name(String address_name) {
		this.address_name = address_name;
		getSharedPreferences().edit().putString("address_name", this.address_name).commit();
	}
	public String getAddress_id() {
		address_id = getSharedPreferences().getString("address_id", null);
		return address_id;
	}
	public void setAddress_id(String address_id) {
		this.address_id = address_id;
		getSharedPreferences().edit().putString("address_id", this.address_id).commit();
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// These static handles are read inside the message listener, so onCreate must run before
		// receivedMsg; Android calls the application's onCreate before any activity starts.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		context = getApplicationContext();
		finaldb = FinalDb.create(this, "tsg123");
		packagename = this.getPackageName();
	}

	public void receivedMsg() {
		ChatManagerListener delegateChatListener = new ChatManagerListener() {
			@Override
			public void chatCreated(final Chat chat, boolean createdLocally) {
				chat.addMessageListener(new MessageListener() {
					public void processMessage(Chat msgChat, Message message) {
						// The message body is expected to be a JSON MsgModel; a null result, such
						// as from an empty body, drops the message.
						final MsgModel msgmodel = TsgApplication.gson.fromJson(message.getBody(),new TypeToken<MsgModel>() {}.getType());
						if(msgmodel==null) return;
						msgmodel.setLoginname(XMPPUserName);
						// When the user is already chatting with this sender, the message is
						// stored as read and broadcast with its raw body so that screen can show
						// it, and no notification is made.
						if(CurrentChat!=null && CurrentChat.equals(msgmodel.getUserid())){
							msgmodel.setUnRead(false);
							finaldb.save(msgmodel);
							Intent intent = new Intent("com.mellevia.tsg123.xmpp.ChatActivity");
							intent.putExtra("pushinfo", message.getBody());
							sendBroadcast(intent);								
						}
						else{
							// The PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, and
							// notify uses id 0, so a newer message replaces both the earlier
							// extras and the earlier notification.
							notificationIntent = new Intent();
							notificationIntent.setClass(context, ChatActivity.class);
							notificationIntent.putExtra("FRIENDID", msgmodel.getUserid());
							notificationIntent.putExtra("user", msgmodel.getUserid());
							pendingintent = PendingIntent.getActivity(context, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							Notification notification = new Notification(R.drawable.app_icon,msgmodel.getUserid()+"发来新的消息",System.currentTimeMillis());
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							if(isVoicemessage()){
								notification.sound =  Uri.parse("android.resource://"+packagename+"/"+R.raw.bell);
							}
							notification.tickerText = msgmodel.getUserid()+"发来新的消息";
							notification.contentIntent = pendingintent;
							notification.setLatestEventInfo(context, msgmodel.getUserid()+"发来新的消息", msgmodel.getMsg(), pendingintent);
							long[] vibrate = {1000};
							notification.vibrate = vibrate ;
							if(isIsshowmessage()){
								mNotificationManager.notify(0, notification);
							}
							// Stored even when notifications are turned off.
							finaldb.save(msgmodel);
						}
					}
				});
			}

		};
		cm.addChatListener(delegateChatListener);
	}
	
	
	/**
	 * One private preferences file backs all the getters and setters above.
	 */
	SharedPreferences getSharedPreferences() {
		return getSharedPreferences("Tsg123",Context.MODE_PRIVATE);
	}
}
