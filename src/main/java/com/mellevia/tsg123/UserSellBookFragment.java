/*
 * Lists the books on sale by the user given by concern_id, loaded page by page from
 * get_selling_books into an AListView. It follows the same flow as the reading-list fragment but
 * uses the selling entity and adapter. Refresh asks for page 1 and load-more asks for the next
 * page. In getData's callback, page 1 clears the list and attaches a new adapter, while later
 * pages append to the list and notify the current adapter.
 */
package com.mellevia.tsg123;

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
import com.mellevia.tsg123.adapter.UserAdapterSale;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.UserSellBookEntity;
import com.mellevia.tsg123.ui.AListView;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserSellBookFragment extends Fragment {
	private static final String TAG = "UserSellBookFragment" ;
	private String concern_id ;
	UserAdapterSale adapter;
	List<UserSellBookEntity> templist = new ArrayList<UserSellBookEntity>() ;
	List<UserSellBookEntity> list = new ArrayList<UserSellBookEntity>() ;
	AListView listView ;
	HttpUtil httpUtil ;
	Gson gson = new Gson() ;
	TsgApplication application ;
	ProgressBar progressbar ;
	int curr_page = 1 ;

	/**
	 * 根据传递过来的参数进行相应的fragment初始化
	 * @param concern_id
	 * @return
	 */
	static UserSellBookFragment newInstance(String concern_id) {
		// The arguments bundle carries concern_id so the id is still there when the framework
		// recreates the fragment.
		UserSellBookFragment newFragment = new UserSellBookFragment();
		Bundle bundle = new Bundle();
		bundle.putString("concern_id", concern_id);
		newFragment.setArguments(bundle);

		return newFragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getActivity().getApplication() ;
		httpUtil = new HttpUtil(getActivity()) ;
		Bundle bundle = getArguments();
		// Falls back to "-1" only when there are no arguments. A missing key in a bundle that does
		// exist gives null.
		concern_id = bundle != null ? bundle.getString("concern_id") : "-1";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview, null) ;
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar) ;
		listView = (AListView) view.findViewById(R.id.listview) ;
		listView.setonRefreshListener( new AListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				curr_page = 1 ;
				getData(curr_page+"") ;
			}
		}) ;
		listView.setonLoadListener( new AListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// The counter advances before the request, so curr_page names the last page
				// requested; a failed one is stepped back in error().
				curr_page ++ ;
				getData(curr_page+"") ;
			}
		}) ;
		// List rows sit one past their index in list, so position-1 picks the entity. is_pic_trade
		// must be exactly "0" to open BookbearbyDetailActivity; "0.0" or any other value opens
		// BookDActivity.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent() ;
				if (list.get(position-1).getIs_pic_trade().equals("0")) {
					intent.setClass(getActivity(), BookbearbyDetailActivity.class) ;
				}else {
					intent.setClass(getActivity(), BookDActivity.class) ;
				}
				intent.putExtra("goods_id", list.get(position-1).getGoods_id()) ;
				getActivity().startActivity(intent);
			}
		});
		// Created before any data arrives, but attached only when a page-1 response builds its own
		// adapter.
		adapter = new UserAdapterSale(getActivity(), list) ;
		getData(curr_page+"") ; 
		return view ;
	}

	

	/**
	 * 网络请求
	 */
	public void getData(String curr_page) {
		// The curr_page parameter shadows the field of the same name: the callbacks compare this
		// string, and error() reaches the field through UserSellBookFragment.this.
		templist = new ArrayList<UserSellBookEntity>() ;
		HashMap<String, String> hashMap = new HashMap<String, String>() ;
		hashMap.put("concern_id", concern_id) ;
		hashMap.put("curr_page", curr_page) ;
		hashMap.put("user_id", application.getUser_id()) ;
		hashMap.put("token", application.getToken()) ;
		httpUtil.httpPost(hashMap, "get_selling_books", true, new HttpUtil.CallBack() {

			@Override
			public void execute(Object result) {
				// Hides the first-load progress bar and ends both list indicators, whatever kind
				// of request this was.
				progressbar.setVisibility(View.GONE) ;
				
				listView .onRefreshComplete() ;
				listView.onLoadComplete(true) ;
				ResultUtil rmsult = new ResultUtil(result.toString()) ;
				templist = gson.fromJson(rmsult.getEntityString("selling_books"), new TypeToken<List<UserSellBookEntity>>(){}.getType()) ;
				// Page "1" replaces the contents, so a refresh after pages 1 to 3 have loaded
				// drops back to the first page's rows only.
				if (curr_page.equals("1")) {
					list.clear() ;
					list.addAll(templist) ;
					adapter = new UserAdapterSale(getActivity(), list) ;
					listView.setAdapter(adapter);
				}else {
					list.addAll(templist) ;
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void error() {
				// A failed later page is requested again by the next load-more.
				if (!curr_page.equals("1"))
					UserSellBookFragment.this.curr_page-- ;
				listView .onRefreshComplete() ;
				listView.onLoadComplete(true) ;
				progressbar.setVisibility(View.GONE) ;
			}
		}, null, 0, false);
	}

}
