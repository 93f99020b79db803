/*
 * Adapter for the message centre. list holds one friend name per row, and each row shows that
 * name, the last message exchanged with that friend, and the count of unread incoming messages.
 * All MsgModel rows are loaded once from FinalDb in the constructor, so messages stored later
 * appear only in a newly built adapter. Each bind scans every stored message.
 */
package com.mellevia.tsg123.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevia.tsg123.R;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.xmpp.MsgModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 消息中心的会话列表：对方名字、最后一条消息、未读数
 */
public class UserMessageAdapter extends BaseAdapter {

	class ViewHolder {
		private ImageView userImg;
		private TextView usernameTv;
		private TextView lastMsgTv;
		private TextView unreadTv;
	}

	private LayoutInflater _inflater;

	List<String> list;

	List<MsgModel> msgs;

	/**
	 * The logged-in XMPP user name. Messages stored under another login are skipped, and it must
	 * be non-null because equals is called on it.
	 */
	String me;

	public UserMessageAdapter(Context context, List<String> list, FinalDb finaldb) {
		_inflater = LayoutInflater.from(context);
		this.list = list;
		msgs = finaldb.findAll(MsgModel.class);
		me = ((TsgApplication) context.getApplicationContext()).getXMPPUserName();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.activity_usermessage_list_item, null);
			holder.userImg = (ImageView) convertView.findViewById(R.id.userlist_pic);
			holder.usernameTv = (TextView) convertView.findViewById(R.id.userlist_name);
			holder.lastMsgTv = (TextView) convertView.findViewById(R.id.textView_meterbynear);
			holder.unreadTv = (TextView) convertView.findViewById(R.id.textView_unreadcount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String friend = list.get(position);
		String last = "";
		int unread = 0;
		for (MsgModel m : msgs) {
			if (!me.equals(m.getLoginname()))
				continue;
			// in marks a message from the friend to me, and the second test accepts messages from
			// me to the friend. Both kinds update last, but only incoming ones count as unread.
			boolean in = friend.equals(m.getUserid()) && me.equals(m.getReceive());
			if (in || (me.equals(m.getUserid()) && friend.equals(m.getReceive()))) {
				// Overwritten on every match, so last is the final match in the order findAll
				// returned. For example, with A (friend to me, unread) then B (me to friend), the
				// row shows B with unread 1.
				last = m.getMsg();
				if (in && m.isUnRead())
					unread++;
			}
		}
		// 没有头像地址，显示默认头像
		holder.userImg.setImageResource(R.drawable.default_avatar);
		holder.userImg.setTag(null);
		holder.usernameTv.setText(friend);
		holder.lastMsgTv.setText(last);
		holder.unreadTv.setText(String.valueOf(unread));
		// Hidden at zero, so a recycled row that had unread messages does not keep showing the
		// badge.
		holder.unreadTv.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

}
