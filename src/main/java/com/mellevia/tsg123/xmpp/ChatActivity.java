/*
 * Runs one private conversation with the user named by the FRIENDID extra. onCreate loads the
 * stored messages of this pair from FinalDb and marks incoming ones read. While the screen is
 * resumed it tells the application which chat is open and listens for broadcast messages. Text is
 * sent right away; voice is recorded while the button is held, uploaded on release, and then sent
 * as a message carrying the server file name. Every sent message is stored and shown first, then
 * sent over the XMPP chat on a background thread.
 */
package com.mellevia.tsg123.xmpp;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.util.Constants;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.jivesoftware.smack.Chat;

/**
 * 私信聊天：历史消息、发送文字和语音，接收当前会话的新消息
 */
public class ChatActivity extends Activity {

	/**
	 * Microphone icons from quiet to loud, indexed by the recorder's amplitude in micUpdater.
	 */
	private static final int[] MICS = { R.drawable.mic_2, R.drawable.mic_3, R.drawable.mic_4, R.drawable.mic_5 };

	private TsgApplication application;
	private FinalDb finaldb;
	private Gson gson = new Gson();
	private String friendId;
	/**
	 * Own XMPP user name, used to pick this pair's messages out of the shared table and as sender
	 * of new ones.
	 */
	private String me;
	private List<Msg> listMsg = new ArrayList<Msg>();
	private ChatListAdapter adapter;
	private ListView listView;
	private EditText msgText;
	/**
	 * Created lazily by the first send on its background thread, then reused for later messages.
	 */
	private Chat chat;
	/**
	 * Non-null only while a recording is running; micUpdater and stopRecord both rely on this.
	 */
	private MediaRecorder recorder;
	private String recordName;
	private Dialog recordDialog;
	private ImageView micImg;
	private Handler handler = new Handler();

	// 当前会话收到的新消息（TsgApplication已保存）
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only messages from the open friend are added; broadcasts meant for other
			// conversations are ignored here.
			MsgModel model = gson.fromJson(intent.getStringExtra("pushinfo"), MsgModel.class);
			if (friendId.equals(model.getUserid())) {
				showMsg(model);
			}
		}
	};

	// 按音量显示录音图标
	private Runnable micUpdater = new Runnable() {

		@Override
		public void run() {
			if (recorder != null) {
				// getMaxAmplitude returns 0 to 32767, so the index runs from 0 to 3; for example,
				// 20000 * 4 / 32768 gives 2 and shows mic_4, and min keeps the index inside the
				// array.
				micImg.setImageResource(MICS[Math.min(recorder.getMaxAmplitude() * MICS.length / 32768, MICS.length - 1)]);
				// Polls every 200 ms for as long as the recorder exists; stopRecord removes the
				// callback first.
				handler.postDelayed(this, 200);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_client);
		application = (TsgApplication) getApplication();
		friendId = getIntent().getStringExtra("FRIENDID");
		((TextView) findViewById(R.id.chat_name)).setText(getIntent().getStringExtra("user"));
		findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		finaldb = FinalDb.create(this, "tsg123");
		me = application.getXMPPUserName();
		listView = (ListView) findViewById(R.id.formclient_listview);
		msgText = (EditText) findViewById(R.id.formclient_text);

		// 历史消息，对方发来的标为已读
		for (MsgModel m : finaldb.findAll(MsgModel.class)) {
			boolean in = friendId.equals(m.getUserid()) && me.equals(m.getReceive());
			if (me.equals(m.getLoginname()) && (in || (me.equals(m.getUserid()) && friendId.equals(m.getReceive())))) {
				listMsg.add(toMsg(m));
				// Only unread incoming rows are written back, so opening the chat clears their
				// unread state in storage.
				if (in && m.isUnRead()) {
					m.setUnRead(false);
					finaldb.update(m);
				}
			}
		}
		adapter = new ChatListAdapter(this, listMsg, getIntent().getStringExtra("userPhoto"));
		listView.setAdapter(adapter);
		listView.setSelection(listMsg.size() - 1);

		findViewById(R.id.formclient_btsend).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = msgText.getText().toString();
				// Only the exact empty string is skipped, so text of spaces alone is still sent.
				if (!text.equals("")) {
					// Msg.TYPE[2] is the type this screen uses for typed text, while upload sends
					// voice with Msg.TYPE[0].
					send(text, Msg.TYPE[2], null);
					msgText.setText("");
				}
			}
		});

		micImg = new ImageView(this);
		// The dialog's only content is micImg, which micUpdater repaints while recording.
		recordDialog = new Dialog(this, R.style.like_toast_dialog_style);
		recordDialog.setContentView(micImg);
		// 按住录音，松开发送
		findViewById(R.id.record_button).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startRecord();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					stopRecord();
				}
				// Returning false leaves the button's normal touch handling in place.
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on resume and cleared on pause, so the application sees this chat as open only while
		// it is in front; the receiver lives for the same span.
		application.setCurrentChat(friendId);
		registerReceiver(receiver, new IntentFilter("com.mellevia.tsg123.xmpp.ChatActivity"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		application.setCurrentChat(null);
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放播放语音的MediaPlayer
		if (adapter.mMediaPlayer != null) {
			adapter.mMediaPlayer.release();
		}
	}

	private Msg toMsg(MsgModel m) {
		// The direction comes from the sender alone: the friend's messages are IN, everything else
		// is OUT.
		return new Msg(m.getUserid(), m.getMsg(), m.getDate(), friendId.equals(m.getUserid()) ? "IN" : "OUT", m.getType(), m.getFilePath());
	}

	private void showMsg(MsgModel m) {
		listMsg.add(toMsg(m));
		adapter.notifyDataSetChanged();
		listView.setSelection(listMsg.size() - 1);
	}

	/**
	 * 先转成JSON（对方收到时为未读），再以已读保存到本地并显示，然后在后台线程发送
	 */
	private void send(String text, String type, String filePath) {
		MsgModel model = new MsgModel();
		model.setUserid(me);
		model.setReceive(friendId);
		model.setMsg(text);
		// Milliseconds since the epoch, kept as text.
		model.setDate(String.valueOf(System.currentTimeMillis()));
		model.setType(type);
		model.setFilePath(filePath);
		// Taking the JSON before loginname and unRead are set keeps those two values local; the
		// receiver's copy holds the model's defaults.
		final String json = gson.toJson(model);
		model.setLoginname(me);
		model.setUnRead(false);
		finaldb.save(model);
		showMsg(model);
		// Sending needs the network, so it runs off the UI thread; the local save and display have
		// already happened.
		new Thread() {

			@Override
			public void run() {
				try {
					if (chat == null) {
						// The recipient address is the friend id at the host of Constants.API_URL.
						chat = TsgApplication.cm.createChat(friendId + "@" + Uri.parse(Constants.API_URL).getHost(), null);
					}
					chat.sendMessage(json);
				} catch (Exception e) {
					e.printStackTrace();
					// Toast must be shown on the UI thread, hence runOnUiThread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	private void startRecord() {
		// Makes sure the recording folder exists before the recorder writes into it.
		new File(ChatListAdapter.RECORD_ROOT_PATH).mkdirs();
		// A timestamp name, so each recording gets its own file.
		recordName = System.currentTimeMillis() + ".arm";
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// Raw AMR narrow-band is set before the encoder, since MediaRecorder needs the output
			// format first.
			recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(ChatListAdapter.RECORD_ROOT_PATH + "/" + recordName);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing and nulling on failure makes the later stopRecord on button release do
			// nothing.
			recorder.release();
			recorder = null;
			Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
			return;
		}
		recordDialog.show();
		// Starts the icon updates only after recording has actually begun.
		handler.post(micUpdater);
	}

	private void stopRecord() {
		if (recorder == null)
			return;
		// Stops the icon polling before the recorder is released, so micUpdater never reads a dead
		// recorder.
		handler.removeCallbacks(micUpdater);
		recordDialog.dismiss();
		try {
			// stop throws a RuntimeException when no valid audio was captured, as in a very short
			// press.
			recorder.stop();
		} catch (RuntimeException e) {
			Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
			return;
		} finally {
			// Runs on both paths, so the recorder is always freed even when the early return is
			// taken.
			recorder.release();
			recorder = null;
		}
		// Reached only when stop succeeded, so only finished recordings are uploaded.
		upload(recordName);
	}

	/**
	 * 上传语音文件（服务器存到uploads/arm/下），成功后发送语音消息
	 */
	private void upload(String name) {
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		List<String> files = new ArrayList<String>();
		files.add(ChatListAdapter.RECORD_ROOT_PATH + "/" + name);
		new HttpUtil(this).httpPost(hp, "upload", true, new HttpUtil.CallBack() {

			@Override
			public void execute(Object result) {
				// Result是服务器保存的路径（uploads/arm/文件名）
				String path = new ResultUtil(result.toString()).getResult().toString();
				// Sends only the file name: "uploads/arm/abc.arm" becomes "abc.arm", and a path
				// without a slash is kept whole because lastIndexOf returns -1.
				send("[语音]", Msg.TYPE[0], path.substring(path.lastIndexOf('/') + 1));
			}

			@Override
			public void error() {
				// On upload failure no message is stored or sent; only a notice is shown.
				Toast.makeText(ChatActivity.this, "语音发送失败", Toast.LENGTH_SHORT).show();
			}
		}, files, 100, true);
	}
}
