/*
 * Shows a paged list of the users one account follows or is followed by, for concern_id or, by
 * default, the signed-in user, loaded from "sel_attention". Tab clicks, pull-to-refresh and
 * load-more all call getUserList, with type "2" for the first tab and "1" for the second. They
 * share curr_page, is_fans and isLoadSuccess. Page 1 replaces the list and later pages append to
 * it. Tapping a row opens UserActivity for that user.
 */
package com.mellevia.tsg123;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.adapter.UserListAdapter;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.UserListEntity;
import com.mellevia.tsg123.ui.AListView;
import com.mellevia.tsg123.ui.TabMenuView;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowFans extends BaseActivity {
	private final String TAG = "FollowFans";
	private TsgApplication application;
	// tabMenuView
	TabMenuView tabMenuView;
	private AListView listView;
	private ProgressBar progressBar;
	private UserListAdapter ulAdapter;
	private List<UserListEntity> list_ule = new ArrayList<UserListEntity>();
	private List<UserListEntity> list_ule_temp = new ArrayList<UserListEntity>();
	private Gson gson = new Gson();
	private ResultUtil rmsult;
	/**
	 * 0 selects the first tab (type "2") and 1 the second (type "1"). Load-more and refresh read
	 * it to request the same list again.
	 */
	private int is_fans = 0;
	int curr_page = 1;
	boolean isLoadSuccess = true;
	private int fromwhere = 0;
	private String concern_id="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent(R.layout.activity_follow_fans, null, true, R.string.title_activity_follow_fans);
		application = (TsgApplication) getApplication();
		// On recreation, the user id and token are put back into the application object before any
		// request uses them.
		if (savedInstanceState != null) {
			application.setUser_id(savedInstanceState.getString("user_id"));
			application.setToken(savedInstanceState.getString("token"));
		}
		fromwhere = getIntent().getIntExtra("fromwhere", 0);
		concern_id = getIntent().getStringExtra("concern_id");
		if(concern_id==null)
		{
			concern_id = application.getUser_id();
		}
		tabMenuView = (TabMenuView) findViewById(R.id.tabMenuView);
		// fromwhere 0 highlights the first tab and any other value the second, but initView loads
		// data only for 0 or 1.
		if (fromwhere == 0)
			tabMenuView.setList(initBtnText(), 0);
		else
			tabMenuView.setList(initBtnText(), 1);
		tabMenuView.setOnTabMenuViewListener(new TabMenuView.onTabMenuViewOnClickListener() {

			@Override
			public void TabMenuViewOnClick(View v) {
				String title = ((Button) v).getText().toString();
				// The tab is identified by comparing the button text with the first label.
				if (title.equals(initBtnText().get(0))) {
					is_fans = 0;
					curr_page = 1;
					getUserList("2", curr_page + "");
				} else {
					is_fans = 1;
					curr_page = 1;
					getUserList("1", curr_page + "");
				}
			}
		});
		initView(fromwhere);
		listView.setonLoadListener(new AListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// The page advances only after a success, e.g. if page 2 fails, the next load-more
				// requests page 2 again.
				if (isLoadSuccess)
					curr_page++;
				switch (is_fans) {
				case 0:
					getUserList("2", curr_page + "");
					break;
				case 1:
					getUserList("1", curr_page + "");
					break;
				}

			}
		});
		listView.setonRefreshListener(new AListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				curr_page = 1;
				switch (is_fans) {
				case 0:
					getUserList("2", curr_page + "");
					break;
				case 1:
					getUserList("1", curr_page + "");
					break;
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				Intent intent = new Intent();
				intent.setClass(FollowFans.this, UserActivity.class);
				// List positions run one ahead of list_ule, so position 1 maps to the first user.
				intent.putExtra("concern_id", list_ule.get(pos - 1).getUser_id());
				startActivity(intent);
			}
		});
	}

	public List<String> initBtnText() {
		List<String> list = new ArrayList<String>();
		list.add("关注");
		list.add("粉丝");
		return list;
	}

	@Override
	public void onClick(View v) {
		finish();

	}

	public void getViewById() {
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (AListView) findViewById(R.id.listview);
	}

	// 初始化控件
	public void initView(int fromwhere) {
		getViewById();
		switch (fromwhere) {
		// "0"关注,"1"粉丝
		case 0:
			getUserList("2", curr_page + "");

			break;
		case 1:
			getUserList("1", curr_page + "");

			break;
		}
	}

	public void getUserList(String type, String page) {
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("uid",concern_id);
		hp.put("token", application.getToken());
		hp.put("type", type);
		hp.put("page", page);
		// Each request gets its own HttpUtil.
		final HttpUtil httpUtil = new HttpUtil(FollowFans.this);
		httpUtil.httpPost(hp, "sel_attention", true, new HttpUtil.CallBack() {

			@Override
			public void execute(Object t) {
				progressBar.setVisibility(View.GONE);
				// The loading and refresh indicators end on every response, even an unsuccessful
				// one.
				listView.onLoadComplete(true);
				listView.onRefreshComplete();
				rmsult = new ResultUtil(t.toString());
				if (rmsult.IsSuccess) {
					String json = "";
					try {
						// If "Result" cannot be read, json stays empty and the null check below
						// skips the update.
						json = new JSONObject(t.toString()).get("Result").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					list_ule_temp = gson.fromJson(json,
							new TypeToken<List<UserListEntity>>() {
							}.getType());
					if (list_ule_temp != null) {
						// Page 1 rebuilds the adapter over the cleared list. Later pages append
						// and notify the adapter. An empty later page adds nothing but still
						// counts as a success, so the next load-more moves on.
						if (curr_page == 1) {
							list_ule.clear();
							list_ule.addAll(list_ule_temp);
							ulAdapter = new UserListAdapter(FollowFans.this, list_ule);
							listView.setAdapter(ulAdapter);
							isLoadSuccess = true;
						} else {
							list_ule.addAll(list_ule_temp);
							ulAdapter.notifyDataSetChanged();
							isLoadSuccess = true;

						}
					}
				}

			}

			@Override
			public void error() {
				listView.onRefreshComplete();
				progressBar.setVisibility(View.GONE);
				listView.onLoadComplete(true);
				// The failure flag makes the next load-more retry the current page. A failed first
				// page swaps the list for an empty adapter; a failed load-more keeps the rows shown.
				isLoadSuccess = false;
				if (curr_page == 1) {
					ulAdapter = new UserListAdapter(FollowFans.this, new ArrayList<UserListEntity>());
					listView.setAdapter(ulAdapter);
				}

			}
		}, null,0,false);

	}
}
