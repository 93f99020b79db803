/*
 * Shows one cover image full screen from the URL passed in the imgurl extra, and closes when the
 * image is tapped. The bundled pic drawable is decoded from resources and given to the loader
 * together with the URL.
 */
package com.mellevia.tsg123;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

/**
 * 书籍详细信息中，点击书籍封面大图显示
 */
public class BookPicShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_pic_show);
		String imgurl = this.getIntent().getStringExtra("imgurl");
		ImageView img = (ImageView) findViewById(R.id.img);
		FinalBitmap fb = FinalBitmap.create(BookPicShowActivity.this);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Capping the loader to the display's height and width in pixels keeps the decoded bitmap
		// no larger than the screen.
		fb.configBitmapMaxHeight(dm.heightPixels);
		fb.configBitmapMaxWidth(dm.widthPixels);
		Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic);
		fb.display(img, imgurl, null, backgroundBitmap);
		img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
}
