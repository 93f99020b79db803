/*
 * Signs a user in through two steps: an HTTP login that returns the user record, then an XMPP
 * login run on a background thread. btnSigninClick posts the trimmed credentials, copies the first
 * returned user's id, token, avatar and spread into TsgApplication, saves the typed name and
 * password to the user_info preferences, and starts xmppLogin. xmppLogin stores offline chat
 * messages in the local tsg123 database, announces presence and reports back through the handler.
 * The handler moves to MainActivity on success or shows a failure toast, and initView reads the
 * saved preferences back to prefill the form on the next start.
 */
package com.mellevia.tsg123;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.LoginInfo;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.util.Session;
import com.mellevia.tsg123.xmpp.MsgModel;
import com.mellevia.tsg123.xmpp.XmppConnection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;

public class LoginActivity extends FinalActivity{
	private String username = "";
    private String password = "";
    private EditText usernameEt;
    private EditText passwordEt;
    
    /**
     * Static so xmppLogin can post the offline-message notification through it; MainActivity keeps
     * its own separate static field.
     */
    public static NotificationManager mNotificationManager;
    TsgApplication application;
    InputMethodManager manager;
    
    Gson gson=new Gson();
    FinalDb db;
    HttpUtil httputil;
    ResultUtil rmsult;
    /**
     * Created on the main thread, so xmppLogin can post to it from its worker thread: what 1 means
     * the XMPP login finished and what 0 means it threw. Either way the progress dialog of the
     * HttpUtil made in btnSigninClick is dismissed first, and on success this activity finishes so
     * Back from MainActivity does not return to the form.
     */
    Handler handler =new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		httputil.dismissDialog();
    		switch (msg.what) {
			case 0:
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Intent it=new Intent(LoginActivity.this,MainActivity.class);
				startActivity(it);
				finish();
				break;
			default:
				break;
			}
    	}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNotificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		application=(TsgApplication)getApplication();
		setContentView(R.layout.activity_login);
		usernameEt = (EditText) findViewById(R.id.editText_username);
        passwordEt = (EditText) findViewById(R.id.editText_password);
        initView();
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        db = FinalDb.create(this,"tsg123");
	}
	
	void initApplicationMethod(ChatManager chatmanager){
		  
		TsgApplication.cm=chatmanager;
		
	}
	
	/**
	 * A touch-down that reaches the activity itself, outside the fields, hides the soft keyboard
	 * of the focused view; the event still goes on to the default handling.
	 */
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
	
	public void btnSignupClick(View v){
		
		Intent it=new Intent(this,RegisterActivity.class);
		
		startActivity(it);
		
	}
	
	public void btnSigninClick(View v){
		
		username = usernameEt.getText().toString().trim();
        password = passwordEt.getText().toString().trim();
        HashMap<String, String> loginMap=new HashMap<String, String>();
        loginMap.put("username", username);
        loginMap.put("password", password);
        
        // Both values were trimmed, so input of only spaces also counts as empty and no request is
        // sent.
        if(username.equals("") || password.equals("")) {
        	Toast.makeText(LoginActivity.this, "用户名或密码为空", Toast.LENGTH_LONG).show();
         }else{
        	 
        	 // A new HttpUtil is made per attempt; the handler later calls dismissDialog on this
        	 // same instance.
        	 httputil=new HttpUtil(this);
         httputil.httpPost(loginMap, "login", false, new HttpUtil.CallBack() {
			@Override
			public void execute(Object t) {
				
				rmsult=new ResultUtil(t.toString());
				List<LoginInfo> list=gson.fromJson(rmsult.getEntityString("user"), new TypeToken<List<LoginInfo>>(){}.getType());
				// The id arrives as a string that may carry a decimal part; parsing it as a float
				// and casting drops the fraction, so "42.0" is stored as "42".
				application.setUser_id(String.valueOf((int)Float.parseFloat(list.get(0).getUser_id())));
				application.setToken(list.get(0).getToken());
				application.setUser_img(list.get(0).getAvatar());
				application.setSpread(list.get(0).getSpread());
				// Commits the typed name and password so initView can refill both fields on the
				// next launch.
				SharedPreferences firstPref = getSharedPreferences("user_info", MODE_PRIVATE);
				firstPref.edit().putString("name", username).commit();
				firstPref.edit().putString("pass", password).commit();
				Session.username=username;
	        	// The XMPP password is the chat field from the server reply, not the typed
	        	// password; the same value is passed to xmppLogin below.
	        	Session.password=list.get(0).getChat();
	        		  // xmppLogin does blocking network work, so it runs on its own thread and
	        		  // reports back only through the handler; the account name is lowercased for
	        		  // XMPP.
	        		  new Thread(){
				  	    	  
				  	    		public void run(){
				  	    			
				  	    			//连接预知，登录吗，离线消息接收
				  	    				xmppLogin(
				  	    						username.toLowerCase(),
				  	    						list.get(0).getChat()
				  	    						);
				  	    			
				  	    		}
				  	    	  	}.start();
				
			}
			
			@Override
			public void error() {
				
			}
		}, null, 0, true);
           
         }
	}
	
	//登录xmpp
	public void xmppLogin(final String accounts,final String passwords) {
		
		// Drops any earlier connection so the login below runs on a fresh one from
		// XmppConnection.getConnection().
		XmppConnection.closeConnection();// 退出之前的连接
		
		try{
			 // Smack's Android setup runs before the connection is first used.
			 SmackAndroid.init(LoginActivity.this);
			XmppConnection.getConnection().login(accounts, passwords);
			// 登陆后处理离线消息
			OfflineMessageManager offlineManager = new OfflineMessageManager(
					XmppConnection.getConnection());
			
			// Counts only offline messages that parsed and were saved; it drives both the
			// notification text and whether the server copies are deleted.
			int num=0;
			try {
				Iterator<org.jivesoftware.smack.packet.Message> it = offlineManager.getMessages();
				while (it.hasNext()) {
					
					org.jivesoftware.smack.packet.Message message = it.next();
					
					String msg=message.getBody();
					
					try{
						// Bodies that are not MsgModel JSON are skipped without being counted;
						// saved rows are flagged offline and tagged with the receiving account,
						// which MessagecenterActivity filters on.
						MsgModel msgmodel=gson.fromJson(msg, new TypeToken<MsgModel>(){}.getType());
						
						msgmodel.setOffline(true);
						msgmodel.setLoginname(accounts);
						
						db.save(msgmodel);
						System.out.println("收到离线消息++sav=e");
						num++;
					}catch(Exception e){
						
						continue;
						
					}
					
					
				}
				// With, say, 3 saved messages, one notification showing the count 3 opens
				// MessagecenterActivity; whether it sounds and whether it is shown at all follow
				// the settings in TsgApplication.
				if(num>0){
					
					Intent notificationIntent = new Intent();
			         notificationIntent.setClass(getApplicationContext(),MessagecenterActivity.class);
			         // Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent
			         // instead of creating a new one each login.
			         PendingIntent pendingintent = PendingIntent.getActivity(
			                 getApplicationContext(), 0, notificationIntent,
			                 PendingIntent.FLAG_UPDATE_CURRENT);

			         final Notification notification = new Notification(
			                 R.drawable.app_icon, "您有" + num + "条未读",
			                 System.currentTimeMillis());
			         // Auto-cancel removes the notification when tapped; notify id 0 below makes a
			         // later login replace it rather than stack a second one.
			         notification.flags=Notification.FLAG_AUTO_CANCEL;
			         
			         //判断是否开启语音
			         if(application.isVoicemessage()){
			        	 notification.sound = Uri
							.parse("android.resource://"
									+ this.getPackageName() + "/" + R.raw.bell);	
			         }
			         
			         notification.icon = R.drawable.app_icon;
			         
			         notification.contentIntent = pendingintent;
			         notification.setLatestEventInfo(LoginActivity.this, "您有" + num + "条未读",
			        		 "",pendingintent);
			         long[] vibrate = {500};
			         notification.vibrate = vibrate;
			         
			       
			       //判断是否开启提醒
			         if(application.isIsshowmessage()){
			        	 mNotificationManager
				         
									.notify(0,
											notification);
			        	 
			         }
			
					// Server-side offline messages are deleted only once at least one was stored
					// locally, so if none parsed they stay on the server.
					offlineManager.deleteMessages();
					
				}

			} catch (Exception e) {
				e.printStackTrace();
				// If reading fails midway, the messages already saved are still deleted from the
				// server.
				if(num>0) offlineManager.deleteMessages();
			}
			
			
			// The user is announced as available only after the offline queue has been handled.
			Presence presence = new Presence(Presence.Type.available);
			
			
			XmppConnection.getConnection().sendPacket(presence);
			application.setXMPPUserName(accounts);
			// Stores the connection's chat manager in the static TsgApplication.cm before
			// signalling success.
			initApplicationMethod(XmppConnection.getConnection().getChatManager());
			handler.sendEmptyMessage(1);
			
			
		}catch(Exception e){
			
			// Any failure in login, presence or setup closes the half-open connection and sends
			// what 0 for the failure toast.
			XmppConnection.closeConnection();
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Prefills both fields from the user_info preferences written after a successful HTTP login;
	 * they are empty strings when nothing was saved.
	 */
	private void initView() {
		SharedPreferences firstPref = getSharedPreferences("user_info", MODE_PRIVATE); 
		String username1 = firstPref.getString("name", "");
		String pass1 = firstPref.getString("pass", "");
		usernameEt.setText(username1);
		passwordEt.setText(pass1);

	}

}
