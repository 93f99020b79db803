/*
 * Shows a paged list of nearby recommended users. Each load first asks BaiduLoc for coordinates
 * and then posts them to "sel_location", with the page number, the gender filter from
 * ReadingCircleActivity.type, the user id and the token. Page 1 replaces the list contents and
 * binds a new adapter, while later pages append and notify the existing adapter. Pull-to-refresh
 * resets curr_page to 1, load-more increments it, and a failed load-more steps it back.
 */
package com.mellevia.tsg123.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.MainActivity;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.adapter.ReadingCircleAdapterFind;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.FindFriendEntity;
import com.mellevia.tsg123.ui.AListView;
import com.mellevia.tsg123.util.BaiduLoc;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindFragment extends Fragment {

	// 经纬度, 用于附近推荐的查询
	double x = 0, y = 0;
	String type = "3";
	TsgApplication application;
	HttpUtil httpUtil;
	Gson gson = new Gson();
	/**
	 * Holds only the page most recently parsed; its rows are copied into list, which the adapter
	 * shows.
	 */
	List<FindFriendEntity> templist = new ArrayList<FindFriendEntity>();
	List<FindFriendEntity> list = new ArrayList<FindFriendEntity>();
	ReadingCircleAdapterFind adapter;
	/**
	 * 1-based page number, shared by the refresh and load listeners and by the error callback.
	 */
	int curr_page = 1;
	AListView listView;
	ProgressBar progressbar;

	/**
	 * The type passed here goes into the arguments; onCreate reads it back and uses "" when there
	 * are none.
	 */
	public static FindFragment newInstance(String type) {
		FindFragment newFragment = new FindFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	MainActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getActivity().getApplication();

		Bundle args = getArguments();
		httpUtil = new HttpUtil(getActivity());
		type = args != null ? args.getString("type") : "";
		// BaiduLoc is given the hosting activity's parent, so the host must be embedded in a
		// MainActivity; a parent of another type makes this cast throw.
		activity = (MainActivity) getActivity().getParent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview, null);
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		listView = (AListView) view.findViewById(R.id.listview);
		listView.setDivider(null);
		listView.setonRefreshListener(new AListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 刷新
				curr_page = 1;
				// 加载数据
				getData(String.valueOf(curr_page));
			}
		});

		listView.setonLoadListener(new AListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// 加载下一页
				curr_page++;
				getData(String.valueOf(curr_page));
			}
		});
		// Page 1's success replaces this adapter and attaches it; creating it now keeps the
		// later-page branch from meeting a null adapter.
		adapter = new ReadingCircleAdapterFind(getActivity(), list);
		getData(String.valueOf(curr_page));
		return view;
	}

	/**
	 * 获得百度经纬度
	 */
	public void getData(final String curr_page) {
		new BaiduLoc(activity, new BaiduLoc.GPSCallBack() {

			@Override
			public void success(double Latitude, double Longitude) {
				x = Latitude;
				y = Longitude;
				getDatas(curr_page);
			}
		});

	}

	/**
	 * Each call builds the request from the latest x, y and token; curr_page is the page string
	 * for this request and hides the field of the same name.
	 */
	public void getDatas(final String curr_page) {
		templist = new ArrayList<FindFriendEntity>();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("user_id", application.getUser_id());
		hashMap.put("x", String.valueOf(x));
		hashMap.put("y", String.valueOf(y));
		hashMap.put("is_recommend", "1");
		hashMap.put("gender", ReadingCircleActivity.type);
		hashMap.put("curr_page", curr_page);
		hashMap.put("token", application.getToken());
		httpUtil.httpPost(hashMap, "sel_location", true, new HttpUtil.CallBack() {

			@Override
			public void execute(Object t) {
				// The spinner and both list states are reset before parsing, so they clear even
				// when the reply holds no rows.
				progressbar.setVisibility(View.GONE);
				listView.onRefreshComplete();
				listView.onLoadComplete(true);
				ResultUtil rmsult = new ResultUtil(t.toString());
				templist = gson.fromJson(rmsult.getEntityString("user"),
						new TypeToken<List<FindFriendEntity>>() {
						}.getType());

				// "1" marks a fresh load: old rows are dropped instead of appended, so a refresh
				// does not duplicate entries.
				if (curr_page.equals("1")) {
					list.clear();
					list.addAll(templist);
					adapter = new ReadingCircleAdapterFind(getActivity(), list);
					listView.setAdapter(adapter);
				} else {
					list.addAll(templist);
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			public void error() {
				listView.onRefreshComplete();
				listView.onLoadComplete(true);
				progressbar.setVisibility(View.GONE);
				// A failed load-more is asked for again by the next one.
				if (!curr_page.equals("1"))
					FindFragment.this.curr_page--;
			}
		}, null, 0, false);

	}

}
