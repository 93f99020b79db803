/*
 * Adapter for the temporary bookshelf. Each row shows a book's cover, name, price and a checkbox.
 * The checkbox state lives in the TempBookEntity, not in the view: binding reads is_check into the
 * box and the click listener writes it back. The entities in list therefore carry the selection
 * for other code to read. Rows are recycled through a ViewHolder in the view tag.
 */
package com.mellevia.tsg123.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevia.tsg123.R;
import com.mellevia.tsg123.model.TempBookEntity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 临时书架的行. 勾选框把"1"/"0"写入实体的is_check, 标题栏的"上架"从Session.list_tbe读取
 */
public class TemporaryBookshelfAdapterPic extends BaseAdapter {

	class ViewHolder {
		private CheckBox checkBox;
		private ImageView bookImg;
		private TextView booknameTv;
		private TextView bookpriceTv;
	}

	private LayoutInflater _inflater;
	private List<TempBookEntity> list;
	private FinalBitmap fb;
	/**
	 * Decoded once in the constructor and shared by all rows as the cover shown when an image
	 * fails to load.
	 */
	private Bitmap failBitmap;

	public TemporaryBookshelfAdapterPic(Context context, List<TempBookEntity> list) {
		_inflater = LayoutInflater.from(context);
		this.list = list;
		fb = FinalBitmap.create(context);
		failBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic);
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.view_tempbookself_list, null);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.bookImg = (ImageView) convertView.findViewById(R.id.imageView_photo);
			holder.booknameTv = (TextView) convertView.findViewById(R.id.textView_bookname);
			holder.bookpriceTv = (TextView) convertView.findViewById(R.id.textView_bookprice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TempBookEntity entity = list.get(position);
		fb.display(holder.bookImg, entity.getGoods_img(), null, failBitmap);
		holder.booknameTv.setText(entity.getGoods_name());
		holder.bookpriceTv.setText("价格：￥" + entity.getShop_price() + "元");
		// Restores the box from the entity on every bind; without this, a recycled row would keep
		// the previous book's tick. Any value other than "1", null included, shows as unchecked.
		holder.checkBox.setChecked("1".equals(entity.getIs_check()));
		// Uses a click listener, not a checked-change listener, because setChecked above does not
		// fire it. Binding a row therefore never overwrites an entity's value.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox has already toggled when onClick runs, so isChecked is the new
				// state.
				entity.setIs_check(((CheckBox) v).isChecked() ? "1" : "0");
			}
		});
		return convertView;
	}
}
