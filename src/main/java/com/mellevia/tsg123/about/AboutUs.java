/*
 * Entry screen for the about section. Each of the four handlers starts AboutInfo with an "info"
 * extra from 1 to 4, and that value picks the page and title shown there. onClick finishes the
 * screen.
 */
package com.mellevia.tsg123.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mellevia.tsg123.R;
import com.mellevia.tsg123.util.BaseActivity;

public class AboutUs extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.initContent(R.layout.activity_about_us, null, true, R.string.title_activity_about_us);
	}

	@Override
	public void onClick(View v) {
		this.finish();
	}
	
	/**
	 * 版权信息
	 */
	public void bqxx(View v){
		// The value 1 selects the first case in AboutInfo.onCreate; the handlers below pass 2, 3
		// and 4 in the same way.
		Intent intent = new Intent(this, AboutInfo.class);
		intent.putExtra("info", 1);
		startActivity(intent);
	}
	
	/**
	 * 软件使用协议
	 */
	public void rjsy(View v){
		Intent intent = new Intent(this, AboutInfo.class);
		intent.putExtra("info", 2);
		startActivity(intent);
	}
	
	/**
	 * 说明
	 */
	public void sm(View v){
		Intent intent = new Intent(this, AboutInfo.class);
		intent.putExtra("info", 3);
		startActivity(intent);
	}
	
	/**
	 * 帮助
	 */
	public void xszd(View v){
		Intent intent = new Intent(this, AboutInfo.class);
		intent.putExtra("info", 4);
		startActivity(intent);
	}

}
