/*
 * Turns a list of chat messages into rows, each inflated from an incoming or outgoing layout
 * depending on its direction. Each row gets an avatar loaded through FinalBitmap, the sender id, a
 * formatted timestamp and the text. If the message names a file inside the record folder, getView
 * starts downloading it there. Rows whose type is not Msg.TYPE[2] play that file on click through
 * one MediaPlayer shared by every row.
 */
package com.mellevia.tsg123.xmpp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevia.tsg123.R;
import com.mellevia.tsg123.application.TsgApplication;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class ChatListAdapter extends BaseAdapter{
	
	/**
	 * Root folder for recordings on external storage; the download target, the path check and play
	 * all build their paths from it.
	 */
	public static String RECORD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath()+"/chat"+ "/record";
	
	private Context cxt;
	private List<Msg> listMsg;
	/**
	 * Created on the first play and then reused, so starting a new recording stops the one already
	 * playing.
	 */
	MediaPlayer mMediaPlayer;
	FinalBitmap fb;
	Bitmap defaultbitmap;
	String userPhoto;
	TsgApplication application;
	
	/**
	 * @param userPhoto 当前会话用户的头像
	 */
	public ChatListAdapter(Context formClient,List<Msg> listMsg,String userPhoto){
		cxt = formClient;
		this.listMsg = listMsg;
		this.userPhoto=userPhoto;
		fb = FinalBitmap.create(formClient);
		defaultbitmap=BitmapFactory.decodeResource(cxt.getResources(), R.drawable.default_avatar);//用户头像图片默认显示
		application=(TsgApplication) cxt.getApplicationContext();//用于获取个人头像
	}
	
	@Override
	public int getCount() {
		return listMsg.size();
	}

	@Override
	public Object getItem(int position) {
		return listMsg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	LayoutInflater inflater;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, so a fresh row is inflated on every call. The download and the
		// click set-up below therefore run each time a row is drawn.
		inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView;
		// A null direction is stored back into the message as an empty string, so the equals
		// checks below cannot throw. Any value other than "IN" is treated as outgoing.
		if(listMsg.get(position).getFroms()==null) listMsg.get(position).setFroms("");
		if (listMsg.get(position).getFroms().equals("IN")) {
			rowView = inflater.inflate(R.layout.formclient_chat_in, null);
		} else {
			rowView = inflater.inflate(R.layout.formclient_chat_out, null);
		}
		ImageView imgFlag = (ImageView) rowView.findViewById(R.id.formclient_row_img);
		//对方消息显示对方头像，我的消息显示自己的头像，如果没有则显示默认图片
		if(listMsg.get(position).getFroms().equals("IN")){
			fb.display(imgFlag,userPhoto,defaultbitmap,defaultbitmap);
		}else{
			fb.display(imgFlag, "http://chat-server.example/"+application.getUser_img(), defaultbitmap, defaultbitmap);
		}
		
		TextView txtUserId = (TextView) rowView.findViewById(R.id.formclient_row_userid);
		TextView txtDate = (TextView) rowView.findViewById(R.id.formclient_row_date);
		TextView txtMessage = (TextView) rowView.findViewById(R.id.formclient_row_msg);
		txtUserId.setText(listMsg.get(position).getUserid());
		// The date is epoch milliseconds as a decimal string, and a non-numeric value throws
		// NumberFormatException. In a UTC zone, "0" shows as "1970-01-01 00:00:00".
		long time=Long.parseLong(listMsg.get(position).getDate());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sd=sdf.format(new Date(time));
		Log.d("time","time=>"+sd+"   longtime"+time);
		txtDate.setText(sd);
		txtMessage.setText(listMsg.get(position).getMsg());
		final FinalHttp fh = new FinalHttp();
		// The download runs only when the path resolves inside the record root, so a name like
		// "../x" is skipped. The copy keeps the same relative name under RECORD_ROOT_PATH, which
		// is where the click handler looks for it.
		if(listMsg.get(position).getFilePath()!=null && isInRecordRoot(listMsg.get(position).getFilePath()))
			fh.download("http://chat-server.example/uploads/arm/"+listMsg.get(position).getFilePath(),RECORD_ROOT_PATH+"/"+listMsg.get(position).getFilePath(),new AjaxCallBack(){

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
				}
				
			});
		if(!(Msg.TYPE[2].equals(listMsg.get(position).getType()))){
			final Msg msg = listMsg.get(position);
			final TextView msgStatus=(TextView) rowView.findViewById(R.id.msg_status);
			msgStatus.setText("");
			// The file path is kept on the tag so the click handler can read it back. A null path
			// turns into the text "null" when it is joined to the folder path.
			msgStatus.setTag(msg.getFilePath());
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String audiopath=RECORD_ROOT_PATH+"/"+msgStatus.getTag() ;
					play(audiopath);
				}
			});
		}
		else{
			TextView msgStatus=(TextView) rowView.findViewById(R.id.msg_status);
			msgStatus.setVisibility(View.GONE);
		}
		return rowView;
	}
	
	/**
	 * Canonical paths resolve ".." and symlinks, so the check is made against the real location.
	 * For example, "a.amr" becomes base/a.amr and passes, while "../x" lands outside the folder
	 * and fails. Appending the separator stops a sibling folder such as record2 from matching by
	 * prefix. An IOException rejects the name.
	 */
	private static boolean isInRecordRoot(String fileName){
		try {
			String base = new File(RECORD_ROOT_PATH).getCanonicalPath();
			String target = new File(RECORD_ROOT_PATH, fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * The listener starts playback only after the asynchronous prepare finishes. Later calls reset
	 * the player before loading a new source. Any exception, for example from setDataSource, is
	 * only printed, and the click then plays nothing.
	 */
	private void play(String path){
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
			} else {
				mMediaPlayer.reset();
			}
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
