/*
 * Lets the user type a search condition and lists the matching users. searchClick rejects empty
 * input, otherwise it posts the condition with the user id and token to "find_friends" and binds a
 * new SearchUserAdapter to the parsed "users_info" list. A touch on empty space hides the soft
 * keyboard, and onClick closes the screen.
 */
package com.mellevia.tsg123.main;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.adapter.SearchUserAdapter;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.SearchUserEntity;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindFriendActivity extends BaseActivity {

	EditText searchEt;
	InputMethodManager manager;
	TsgApplication application;
	HttpUtil httpUtil;
	List<SearchUserEntity> list;
	ListView listView;
	String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getApplication();
		initContent(R.layout.activity_find_friend, null, true,
				R.string.title_activity_find_friend);
		httpUtil = new HttpUtil(this);

		searchEt = (EditText) findViewById(R.id.search_edittext);
		listView = (ListView) findViewById(R.id.listview);
		manager = ((InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE));

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onTouchEvent receives only touches that no child view consumed, so this fires for taps
		// on empty areas and hides the keyboard of the focused view.
		if ((event.getAction() == MotionEvent.ACTION_DOWN)
				&& (getCurrentFocus() != null)) {
			// 点击空白位置 隐藏软键盘
			if (getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View arg0) {
		// Every click routed to this handler closes the screen, whatever view sent it.
		finish();

	}

	/**
	 * Takes a View argument, the signature a layout click handler binds to.
	 */
	public void searchClick(View v) {
		content = searchEt.getText().toString();
		// Only an exactly empty string is rejected; text of spaces is sent as the condition.
		if (content.equals("")) {
			Toast.makeText(this, "搜索内容为空", Toast.LENGTH_LONG).show();
		} else {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("user_id", application.getUser_id());
			hashMap.put("token", application.getToken());
			hashMap.put("condition", content);
			httpUtil.httpPost(hashMap, "find_friends", true,
					new HttpUtil.CallBack() {

						@Override
						public void execute(Object t) {
							list = new ArrayList<SearchUserEntity>();
							ResultUtil rmsult = new ResultUtil(t.toString());
							Gson gson = new Gson();
							list = gson.fromJson(rmsult
									.getEntityString("users_info"),
									new TypeToken<List<SearchUserEntity>>() {
									}.getType());
							// A new adapter is set on each search, so the results replace the
							// previous search entirely.
							listView.setAdapter(new SearchUserAdapter(
									FindFriendActivity.this, list));
						}

						// On failure nothing changes, and the previous results stay on screen.
						@Override
						public void error() {

						}
					}, null, 0, true);
		}
	}

}
