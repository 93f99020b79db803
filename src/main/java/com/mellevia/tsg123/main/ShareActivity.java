/*
 * Offers two ways to sell a book, each button opening its own screen for barcode scanning or for
 * photo listing, while this screen stays underneath. The activity itself is the click listener for
 * both buttons, so onClick tells them apart by view id.
 */
package com.mellevia.tsg123.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.mellevia.tsg123.BarcodeScanningActivity;
import com.mellevia.tsg123.PhotoSaleActivity;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.util.BaseActivity;

/**
 * 卖书：扫码卖书或拍照卖书
 */
public class ShareActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent(R.layout.activity_share, null, false, R.string.title_activity_share);
		findViewById(R.id.button_barcode_sell).setOnClickListener(this);
		findViewById(R.id.button_photo_sell).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_barcode_sell) {
			startActivity(new Intent(this, BarcodeScanningActivity.class));
		} else if (v.getId() == R.id.button_photo_sell) {
			startActivity(new Intent(this, PhotoSaleActivity.class));
		}
	}

	// The back key is swallowed on this screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning without calling super skips the default back handling, so Back does nothing;
		// every other key still goes through super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
