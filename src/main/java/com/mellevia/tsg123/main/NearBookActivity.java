/*
 * Lists nearby books page by page from the "nearby_goods" endpoint, with a two-tab bar to switch
 * between book types and a search box to filter by keyword. Tab clicks, the search button,
 * pull-to-refresh and load-more each set the shared status and curr_page fields and then call
 * getData, which stores the keyword and posts the request. The response callback either replaces
 * the shared list and rebuilds the adapter when the page is "1", or appends to it. The
 * isLoadSuccess flag ties the callback to load-more, so a failed page is asked for again.
 */
package com.mellevia.tsg123.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.adapter.NearBookAdapterPic;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.NearBookInfo;
import com.mellevia.tsg123.ui.AListView;
import com.mellevia.tsg123.ui.TabMenuView;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NearBookActivity extends BaseActivity {

	public Button searchBtn;
	public EditText searchEt;
	ProgressBar progressbar;
	TsgApplication application;
	AListView listView;

	HttpUtil httpUtil;
	Gson gson = new Gson();
	NearBookAdapterPic adapter;
	ResultUtil rmsult;
	/**
	 * Holds only the rows parsed from the latest response; getData resets it and the callback
	 * appends it to list, which is the list the adapter shows.
	 */
	List<NearBookInfo> templist = new ArrayList<NearBookInfo>();
	List<NearBookInfo> list = new ArrayList<NearBookInfo>();
	String keyword = "";
	String type = "2";
	int curr_page = 1;
	/**
	 * A status of 3 marks a fresh query from a tab or the search button, and it is the only value
	 * that shows the progress bar; refresh uses 0 and load-more uses 1.
	 */
	int status = 0;
	boolean isLoadSuccess = true;

	TabMenuView tabMenuView;
	String isWhichBtn;
	/**
	 * Passed to each new adapter: 1 for the first tab label and 2 for the second.
	 */
	int type_ = 1;

	InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (TsgApplication) getApplication();
		initContent(R.layout.activity_near_book, null, false,
				R.string.title_activity_near_book);

		getWidget();
		httpUtil = new HttpUtil(this);
		tabMenuView.setList(initBtnText(), 0);

		tabMenuView
				.setOnTabMenuViewListener(new TabMenuView.onTabMenuViewOnClickListener() {

					@Override
					public void TabMenuViewOnClick(View v) {

						// The tab is identified by comparing its label with initBtnText, so those
						// labels must match the ones given to the tab bar.
						isWhichBtn = ((Button) v).getText().toString();
						status = 3;
						curr_page = 1;

						if (isWhichBtn.equals(initBtnText().get(0))) {
							type = "2";
							// A tab switch sends an empty keyword, which getData stores, so later
							// refreshes and loads are unfiltered.
							getData("", type, curr_page + "");
							type_ = 1;
						} else {
							type = "1";
							getData("", type, curr_page + "");
							type_ = 2;
						}
					}
				});

		isWhichBtn = initBtnText().get(1);
		adapter = new NearBookAdapterPic(NearBookActivity.this, list, type_);

		getData("", type, curr_page + "");

		listView.setonRefreshListener(new AListView.OnRefreshListener() {

			public void onRefresh() {
				status = 0;
				curr_page = 1;
				// Refresh, like load-more, sends the keyword of the last query, so a search stays
				// filtered.
				getData(keyword, type, curr_page + "");
			}
		});

		listView.setonLoadListener(new AListView.OnLoadListener() {

			public void onLoad() {
				status = 1;
				// Only advance the page if the previous request succeeded
				if (isLoadSuccess) {
					// Example: page 2 fails, so isLoadSuccess becomes false, and the next load
					// asks for page 2 again rather than page 3.
					curr_page++;
				}
				getData(keyword, type, curr_page + "");

			}
		});

		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	public List<String> initBtnText() {
		List<String> list = new ArrayList<String>();
		list.add("分类书籍");
		list.add("图片书籍");
		return list;
	}

	@Override
	public void onClick(View v) {
	}

	public void getWidget() {
		tabMenuView = (TabMenuView) findViewById(R.id.tabMenuView);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (AListView) findViewById(R.id.listview);
		searchEt = (EditText) findViewById(R.id.searchEt);
		searchBtn = (Button) findViewById(R.id.searchBtn);

		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String keywords = searchEt.getText().toString();
				// Only an exactly empty string is rejected; text made of spaces is sent as a
				// keyword.
				if (keywords.equals("")) {
					Toast.makeText(NearBookActivity.this, "搜索内容不能为空",
							Toast.LENGTH_LONG).show();
				} else {
					status = 3;
					curr_page = 1;
					getData(keywords, type, curr_page + "");
				}
			}
		});
	}

	/**
	 * The curr_page parameter shadows the field and is final, so the callback sees the page this
	 * request asked for, not whatever the field holds when the reply arrives.
	 */
	public void getData(String keyword, final String type, final String curr_page) {
		templist = new ArrayList<NearBookInfo>();
		this.keyword = keyword;
		if (status == 3) {
			progressbar.setVisibility(View.VISIBLE);
		}

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("keyword", keyword);
		hashMap.put("type", type);
		hashMap.put("curr_page", curr_page);
		hashMap.put("user_id", application.getUser_id());
		hashMap.put("token", application.getToken());
		httpUtil.httpPost(hashMap, "nearby_goods", true,
				new HttpUtil.CallBack() {

					@Override
					public void execute(Object t) {
						progressbar.setVisibility(View.GONE);
						// Both completion calls run on success and on error, so the pull and
						// footer indicators stop either way.
						listView.onRefreshComplete();
						listView.onLoadComplete(true);

						ResultUtil rmsult = new ResultUtil(t.toString());
						templist = gson.fromJson(
								rmsult.getEntityString("list"),
								new TypeToken<List<NearBookInfo>>() {
								}.getType());
						// Page "1" replaces the rows and builds a new adapter with the current
						// type_, so a tab switch gets the matching row kind. Later pages append
						// and only notify the existing adapter.
						if (curr_page.equals("1")) {
							list.clear();
							list.addAll(templist);
							adapter = new NearBookAdapterPic(
									NearBookActivity.this, list, type_);
							listView.setAdapter(adapter);
							isLoadSuccess = true;
						} else {
							list.addAll(templist);
							adapter.notifyDataSetChanged();
							isLoadSuccess = true;
						}
					}

					@Override
					public void error() {
						// A failed first page shows an empty adapter, but the backing list keeps
						// its previous rows; a failed later page keeps the rows shown.
						if (curr_page.equals("1")) {
							adapter = new NearBookAdapterPic(NearBookActivity.this,
									new ArrayList<NearBookInfo>(), type_);
							listView.setAdapter(adapter);
						}

						listView.onRefreshComplete();
						listView.onLoadComplete(true);

						progressbar.setVisibility(View.GONE);
						isLoadSuccess = false;
					}
				}, null, 0, false);
	}

	// The back key is swallowed on this screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Hide the soft keyboard when touching outside an input
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
