/*
 * Lists entries from followed users, each row with an avatar, user name, book image, book title
 * and publication text. Images load through one FinalBitmap per adapter, with separate default
 * pictures for avatars and books. Rows reuse views through a ViewHolder kept in the tag. Each bind
 * sets every text, both images and the avatar listener again.
 */
package com.mellevia.tsg123.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevia.tsg123.R;
import com.mellevia.tsg123.UserActivity;
import com.mellevia.tsg123.model.FollowEntity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 关注列表
 */
public class ReadingCircleAdapterAtt extends BaseAdapter {

	class ViewHolder {
		private ImageView imageView_userphoto;
		private TextView usernameTv;
		private ImageView bookImg;
		private TextView booknameTv;
		private TextView timeTv;
	}

	private Context _context;
	private LayoutInflater _inflater;

	List<FollowEntity> list;

	FinalBitmap fb;

	public ReadingCircleAdapterAtt(Context context, List<FollowEntity> list) {
		_inflater = LayoutInflater.from(context);
		this._context = context;

		this.list = list;

		// Created once and shared by both image loads in every row.
		fb = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the FollowEntity, so callers that need the record must read
		// list themselves.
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

			convertView = _inflater.inflate(
					R.layout.view_readcirclebymyfollow_list, null);

			holder.imageView_userphoto = (ImageView) convertView
					.findViewById(R.id.imageView_userphoto);
			holder.usernameTv = (TextView) convertView
					.findViewById(R.id.textView_username);
			holder.bookImg = (ImageView) convertView
					.findViewById(R.id.imageView_bookpic);
			holder.booknameTv = (TextView) convertView
					.findViewById(R.id.textView_bookname);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.textView_meterbynear);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The avatar opens UserActivity with the row's user_id under the key
		// "concern_id". The listener is reset each bind, so a recycled row targets its current
		// position.
		holder.imageView_userphoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(_context, UserActivity.class);
				intent.putExtra("concern_id", list.get(position).getUser_id());
				_context.startActivity(intent);
			}
		});

		String uri = list.get(position).getHeadimg();
		// The avatar is given default_avatar and the book image pic as the last display argument.
		// Both bitmaps are decoded from resources on each bind.
		fb.display(holder.imageView_userphoto,uri,null,BitmapFactory.decodeResource(_context.getResources(), R.drawable.default_avatar));
		
		
		String uri_book = list.get(position).getImg_url();
		fb.display(holder.bookImg,uri_book,null,BitmapFactory.decodeResource(_context.getResources(), R.drawable.pic));
		
		holder.usernameTv.setText(list.get(position).getUser_name());
		holder.booknameTv.setText(list.get(position).getTitle());
		// pubdate is shown as the raw string with no formatting, unlike the seconds-based time
		// that NearBookAdapterPic formats.
		holder.timeTv.setText(list.get(position).getPubdate());
		return convertView;
	}

}
