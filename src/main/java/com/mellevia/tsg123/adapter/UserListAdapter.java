/*
 * Adapter for follow and follower lists. Each row shows a user's avatar and name from a
 * UserListEntity and reuses a ViewHolder kept in the view tag. Avatars load through FinalBitmap,
 * with the default avatar on failure. Unlike SearchUserAdapter, rows set no click listener, so
 * taps are left to the list's own item listener.
 */
package com.mellevia.tsg123.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevia.tsg123.R;
import com.mellevia.tsg123.model.UserListEntity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 关注/粉丝列表
 */
public class UserListAdapter extends BaseAdapter {

	/**
	 * Holds the avatar and name views of one row.
	 */
	class ViewHolder {
		private ImageView userImg;
		private TextView usernameTv;
	}

	private Context _context;
	private LayoutInflater _inflater;

	List<UserListEntity> list;

	FinalBitmap fb;

	public UserListAdapter(Context context, List<UserListEntity> list) {
		_inflater = LayoutInflater.from(context);
		this._context = context;

		this.list = list;

		fb = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index; the entities stay in list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = _inflater.inflate(R.layout.activity_user_list_item, null);

			holder.userImg = (ImageView) convertView.findViewById(R.id.userlist_pic);
			holder.usernameTv = (TextView) convertView.findViewById(R.id.userlist_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// No loading image is passed. The default avatar is decoded on each bind as the failure
		// image.
		fb.display(holder.userImg, list.get(position).getUser_img(), null,
				BitmapFactory.decodeResource(_context.getResources(), R.drawable.default_avatar));
		holder.usernameTv.setText(list.get(position).getUser_name());
		return convertView;
	}

}
