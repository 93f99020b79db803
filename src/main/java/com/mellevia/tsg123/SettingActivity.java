/*
 * Settings screen with two switches that mirror and write the message-display and voice-message
 * flags held on TsgApplication. Its buttons clear cached files or open the about and feedback
 * screens. Each switch is set from the application before its listener is attached, so the initial
 * setChecked does not write the value back.
 */
package com.mellevia.tsg123;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.mellevia.tsg123.about.AboutUs;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.SDCardUtil;
import com.mellevia.tsg123.xmpp.ChatListAdapter;

import java.io.File;

/**
 * 设置：消息提醒、声音、清除缓存、关于、意见反馈
 */
public class SettingActivity extends BaseActivity {

	TsgApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getApplication();
		initContent(R.layout.activity_setting, null, true, R.string.title_activity_setting);
		CompoundButton showCb = (CompoundButton) findViewById(R.id.switchbutton_isshowmessage);
		showCb.setChecked(application.isIsshowmessage());
		showCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				application.setIsshowmessage(isChecked);
			}
		});
		CompoundButton voiceCb = (CompoundButton) findViewById(R.id.switchbutton_voicemessage);
		voiceCb.setChecked(application.isVoicemessage());
		voiceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				application.setVoicemessage(isChecked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * 清除缓存：拍照卖书的图片和聊天语音
	 */
	public void clearCacheClick(View v) {
		// Adds the counts from the folder given by SDCardUtil and the chat recording folder. For
		// example, 3 and 2 deleted files show "已清除5个缓存文件".
		int n = clear(new File(SDCardUtil.getSdurl())) + clear(new File(ChatListAdapter.RECORD_ROOT_PATH));
		Toast.makeText(this, "已清除" + n + "个缓存文件", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Walks dir recursively and returns how many file deletes succeeded. Directories are entered
	 * but never deleted themselves. A missing or unreadable dir gives null from listFiles and
	 * counts as 0.
	 */
	private int clear(File dir) {
		int n = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// A file whose delete fails adds 0, so the total reflects only files actually
				// removed.
				n += f.isDirectory() ? clear(f) : f.delete() ? 1 : 0;
			}
		}
		return n;
	}

	public void aboutClick(View v) {
		startActivity(new Intent(this, AboutUs.class));
	}

	public void adviceClick(View v) {
		startActivity(new Intent(this, AdvanceRequestActivity.class));
	}
}
