/*
 * List adapter for nearby users. Each row shows the avatar, name, distance in metres and number of
 * books on sale, and tapping a row opens UserActivity for that user. Rows are recycled through the
 * ViewHolder stored in the view tag. Avatars load through FinalBitmap, with the default avatar as
 * the failure image.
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
import com.mellevia.tsg123.model.FindFriendEntity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 附近推荐的卖家
 */
public class ReadingCircleAdapterFind extends BaseAdapter {

	/**
	 * Caches the four row views found by id so that a recycled row skips findViewById.
	 */
	class ViewHolder {
		private ImageView userphotoImg;
		private TextView usernameTv;
		private TextView meterTv;
		private TextView shareTv;
	}

	private Context _context;
	private LayoutInflater _inflater;

	List<FindFriendEntity> list;

	FinalBitmap fb;

	public ReadingCircleAdapterFind(Context context, List<FindFriendEntity> list) {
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
		// Returns the position itself, not the entity, so callers that need data must read list
		// directly.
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
					R.layout.view_readcirclebyfindfriend_list, null);

			holder.userphotoImg = (ImageView) convertView
					.findViewById(R.id.imageView_userphoto);
			holder.usernameTv = (TextView) convertView
					.findViewById(R.id.textView_username);
			holder.meterTv = (TextView) convertView
					.findViewById(R.id.textView_meterbynear);
			holder.shareTv = (TextView) convertView
					.findViewById(R.id.textView_share);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 点击进入该用户的主页
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(_context, UserActivity.class);
				// The user id is passed as the "concern_id" extra.
				intent.putExtra("concern_id", list.get(position).getUser_id());
				_context.startActivity(intent);
			}
		});

		// No loading image is given (null). The fallback avatar is decoded from resources again on
		// every bind.
		fb.display(holder.userphotoImg, list.get(position).getUser_img(), null,
				BitmapFactory.decodeResource(_context.getResources(), R.drawable.default_avatar));
		holder.usernameTv.setText(list.get(position).getUser_name());
		// Shows the distance as given, followed by 米; for example, 350 becomes "350米".
		holder.meterTv.setText(list.get(position).getDistance() + "米");
		holder.shareTv.setText("在售" + list.get(position).getShare_num() + "本");
		return convertView;
	}

}
