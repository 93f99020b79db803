/*
 * Shows one of four server-hosted about pages in a WebView. The page is chosen by the int extra
 * "info" that AboutUs puts in the launching intent. Each case sets the same layout with its own
 * title string, then finds the WebView and loads the matching URL constant. Any click routed to
 * onClick closes the screen.
 */
package com.mellevia.tsg123.about;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.mellevia.tsg123.R;
import com.mellevia.tsg123.util.BaseActivity;

public class AboutInfo extends BaseActivity {
	
	WebView mView;
	
	/**
	 * Four page URLs that differ only in their sign and type parameters; cases 1 to 4 in onCreate
	 * use them in this order.
	 */
	public final String url_bqxx = "http://test.library.example/api/index?action=aboutus&sign=YOUR_SIGN_COPYRIGHT&type=copyright";
	public final String url_rjsy = "http://test.library.example/api/index?action=aboutus&sign=YOUR_SIGN_LICENSE&type=license";
	public final String url_sm = "http://test.library.example/api/index?action=aboutus&sign=YOUR_SIGN_DIRECTION&type=direction";
	public final String url_xszd = "http://test.library.example/api/index?action=aboutus&sign=YOUR_SIGN_HELP&type=help";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Defaults to 1, so an intent without the extra shows the first page.
		int info = this.getIntent().getIntExtra("info", 1);
		
		switch (info) {
		case 1:
			this.initContent(R.layout.activity_about_info, null, true, R.string.title_activity_about_us_a);
			
			// findViewById can only find the WebView after initContent has set the layout, so this
			// lookup must follow that call in every case.
			mView = (WebView)findViewById(R.id.webview);
			mView.loadUrl(url_bqxx);
			
			
			break;
		case 2:
			this.initContent(R.layout.activity_about_info, null, true, R.string.title_activity_about_us_b);
			
			mView = (WebView)findViewById(R.id.webview);
			mView.loadUrl(url_rjsy);
			
			break;
		case 3:
			this.initContent(R.layout.activity_about_info, null, true, R.string.title_activity_about_us_c);
			
			mView = (WebView)findViewById(R.id.webview);
			mView.loadUrl(url_sm);
			
			break;
		case 4:
			this.initContent(R.layout.activity_about_info, null, true, R.string.title_activity_about_us_d);
			
			mView = (WebView)findViewById(R.id.webview);
			mView.loadUrl(url_xszd);
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		this.finish();
	}

}
