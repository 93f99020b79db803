/*
 * Shows the user's followed items as a paged list from "get_myconcern". Page 1 replaces the rows
 * and binds a new adapter, while later pages append and notify it. Refresh resets curr_page to 1,
 * load-more increments it, and a failed load-more steps it back. Tapping a row opens one of two
 * detail screens, chosen by the item's picture-trade flag and given its goods_id.
 */
package com.mellevia.tsg123.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.BookDActivity;
import com.mellevia.tsg123.BookbearbyDetailActivity;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.adapter.ReadingCircleAdapterAtt;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.FollowEntity;
import com.mellevia.tsg123.ui.AListView;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FollowFragment extends Fragment {
	TsgApplication application;
	HttpUtil httpUtil;
	Gson gson = new Gson();
	List<FollowEntity> templist = new ArrayList<FollowEntity>();
	/**
	 * Rows shown by the adapter; the click handler indexes into this same list.
	 */
	List<FollowEntity> list = new ArrayList<FollowEntity>();
	ReadingCircleAdapterAtt adapter;
	/**
	 * 1-based page shared by the two listeners and the error callback.
	 */
	int curr_page = 1;
	AListView listView;
	ProgressBar progressbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getActivity().getApplication();
		httpUtil = new HttpUtil(getActivity());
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
		// Created before any data so that appends have an adapter to notify; page 1's success
		// replaces and attaches it.
		adapter = new ReadingCircleAdapterAtt(getActivity(), list);
		getData(String.valueOf(curr_page));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				// The position is shifted down by one before indexing, so position 1 reads
				// list.get(0); an is_pic_trade of "0" opens BookbearbyDetailActivity, any other
				// value opens BookDActivity.
				if (list.get(arg2 - 1).getIs_pic_trade().equals("0")) {
					intent.setClass(getActivity(), BookbearbyDetailActivity.class);
				} else {
					intent.setClass(getActivity(), BookDActivity.class);
				}
				intent.putExtra("goods_id", list.get(arg2 - 1).getGoods_id());
				getActivity().startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Posts the page, user id and token; the callback's branch is chosen by the page string, not
	 * by the field.
	 */
	public void getData(final String curr_page) {
		templist = new ArrayList<FollowEntity>();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("curr_page", curr_page);
		hashMap.put("user_id", application.getUser_id());
		hashMap.put("token", application.getToken());
		httpUtil.httpPost(hashMap, "get_myconcern", true,
				new HttpUtil.CallBack() {

					@Override
					public void execute(Object t) {
						// The spinner and both list states are reset first, so the list leaves its
						// loading state even when the reply is empty.
						progressbar.setVisibility(View.GONE);
						listView.onRefreshComplete();
						listView.onLoadComplete(true);
						ResultUtil rmsult = new ResultUtil(t.toString());
						templist = gson.fromJson(rmsult
								.getEntityString("myconcern"),
								new TypeToken<List<FollowEntity>>() {
								}.getType());

						// Only page "1" clears old rows and rebinds, so a refresh shows no
						// duplicates and later pages grow the same list.
						if (curr_page.equals("1")) {
							list.clear();
							list.addAll(templist);
							adapter = new ReadingCircleAdapterAtt(
									getActivity(), list);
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
							FollowFragment.this.curr_page--;
					}
				}, null, 0, false);

	}

}
