/*
 * Looks up books by the ISBN passed in the "code" extra and lists what the server returns.
 * onCreate wires the buttons and the list, then calls getData, which posts a get_books request for
 * page 1. The callback replaces both the book list and the image-server list, and attaches the
 * adapter only when at least one image server came back. Tapping a row opens BookDetailActivity
 * for that book, and the next-step button moves on to PhotoSaleActivity. A touch-down anywhere on
 * the screen hides the soft keyboard.
 */
package com.mellevia.tsg123;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.adapter.BarcodeSelectionAdapter;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.BookInfo;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BarcodeSelectionActivity extends BaseActivity {

	TsgApplication application;
	String TAG = "BarcodeSelectionActivity";
	Button btn;
	String bookcode = "";
	Gson gson = new Gson();
	List<BookInfo> list = new ArrayList<BookInfo>();
	private ListView listView;
	HttpUtil httpUtil;
	/**
	 * Only the first entry is used: it becomes img_server, the image base handed both to the
	 * adapter and to the detail screen.
	 */
	List<String> listImgServer = new ArrayList<String>();
	String img_server;
	/**
	 * Static handle to this screen. onCreate overwrites it, so it always points at the most
	 * recently created instance; onDestroy clears it.
	 */
	public static BarcodeSelectionActivity instance = null;
	InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getApplication();
		instance = this;
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initContent(R.layout.activity_barcode_selection, null, true,
				R.string.title_activity_barcode_selection);
		httpUtil = new HttpUtil(this);
		// The ISBN to search for; getData treats an empty value as "nothing to look up".
		String code = getIntent().getStringExtra("code");
		listView = (ListView) findViewById(R.id.listView);
		btn = (Button) findViewById(R.id.button_nextstep);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BarcodeSelectionActivity.this,
						PhotoSaleActivity.class);
				startActivity(intent);
				// finish() takes this screen off the back stack, so backing out of
				// PhotoSaleActivity does not come back here.
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(BarcodeSelectionActivity.this,
						BookDetailActivity.class);
				// position indexes the list field, which is the same list the adapter was built
				// with in the callback, so rows and books line up.
				intent.putExtra("book_id", list.get(position).getBook_id());
				intent.putExtra("img_server", img_server);
				intent.putExtra("book_name", list.get(position).getBook_name());
				startActivity(intent);
			}
		});
		getData(code);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is checked, so the keyboard closes on the first touch rather than on
		// every move event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (BarcodeSelectionActivity.this.getCurrentFocus() != null) {
				if (BarcodeSelectionActivity.this.getCurrentFocus()
						.getWindowToken() != null) {
					manager.hideSoftInputFromWindow(
							BarcodeSelectionActivity.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);

	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check keeps an older instance that is destroyed late from clearing the handle to a
		// newer one that onCreate has already set.
		if (instance == this)
			instance = null;
	}

	public void getData(String bookcode) {
		// With an empty code no request is sent, and the list stays empty with no adapter.
		if (!bookcode.equals("")) {
			HashMap<String, String> hp = new HashMap<String, String>();
			hp.put("user_id", application.getUser_id());
			hp.put("token", application.getToken());
			hp.put("isbn", bookcode);
			// Only the first page of results is requested; no later pages are loaded.
			hp.put("page", "1");
			httpUtil.httpPost(hp, "get_books", true, new HttpUtil.CallBack() {

				@Override
				public void execute(Object t) {
					ResultUtil rmsult = new ResultUtil(t.toString());
					// The callback replaces the list field outright, and the row-click handler
					// reads this new list.
					list = gson.fromJson(rmsult.getEntityString("bookinfo"),
							new TypeToken<List<BookInfo>>() {
							}.getType());
					listImgServer = gson.fromJson(
							rmsult.getEntityString("img_server"),
							new TypeToken<List<String>>() {
							}.getType());
					// If img_server is missing or empty, no adapter is set, so the screen stays
					// blank even when books came back.
					if (listImgServer != null && listImgServer.size() > 0) {
						img_server = listImgServer.get(0);
						listView.setAdapter(new BarcodeSelectionAdapter(
								BarcodeSelectionActivity.this, list,
								img_server));
					}
				}

				@Override
				public void error() {

				}
			}, null, 0, true);
		}
	}

}
