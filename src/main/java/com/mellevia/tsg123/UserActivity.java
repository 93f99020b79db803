/*
 * Shows another user's profile page, picked by the concern_id extra. It loads the name, follow and
 * fan counts, avatar and follow state from get_personhome, and holds a two-page ViewPager of that
 * user's selling and reading book lists. The follow button switches between add_concern and
 * cancel_concern according to its own label. The message button opens ChatActivity with the loaded
 * name and photo, and the two count labels open FollowFans. onCreate must read the intent before
 * it builds the pager, so that both fragments receive concern_id.
 */
package com.mellevia.tsg123;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.adapter.MyFragmentPagerAdapter;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.UserEntity;
import com.mellevia.tsg123.util.BaseFragmentActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.xmpp.ChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class UserActivity extends BaseFragmentActivity{

	private Button sellBtn , buyBtn ;
	TsgApplication application ;
	private ViewPager mPager ;
	private ArrayList<Fragment> fragmentsList ;
	private HttpUtil httpUtil ;
	ResultUtil rmsult ;
	Gson gson = new Gson() ;
	List<UserEntity> list_user_info = null ;
	private ImageView userImg ;
	private  TextView followTv ,fansTv ;
	/**
	 * Id of the profile being viewed, read from the intent. It is sent as concern_id in every
	 * request here and is handed to both fragments and to FollowFans.
	 */
	private String concern_id ;
	private Button followBtn , msgBtn  ;
	InputMethodManager manager ;
	/**
	 * userName and userPhoto stay null until initUI runs, so a message tap made before the profile
	 * loads passes nulls to ChatActivity.
	 */
	String userName ;
	String userPhoto ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getApplication() ;
		manager= (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		initContent(R.layout.activity_user, null, true, R.string.title_activity_user) ;
		// The title stays blank until initUI writes the loaded user name.
		getTextView().setText("") ;
		getIntentValue() ;//先进行赋值
		getWidget() ;
		// This needs mPager from getWidget and concern_id from getIntentValue. Reordering these
		// three calls gives a null pager or fragments built with a null id.
		InitViewPager() ;
		
		HashMap<String, String> hashMap = new HashMap<String, String>() ;
		hashMap.put("user_id", application.getUser_id()) ;
		hashMap.put("concern_id", concern_id) ;
		hashMap.put("token", application.getToken()) ;
		httpUtil = new HttpUtil(UserActivity.this) ;
		httpUtil.httpPost(hashMap, "get_personhome", true, new HttpUtil.CallBack() {
			
			@Override
			public void execute(Object result) {
				rmsult = new ResultUtil(result.toString()) ;
				list_user_info =new ArrayList<UserEntity>() ;
				// Only the user_info entry is parsed, as a JSON array of UserEntity. The list
				// created on the line above is replaced by this result.
				list_user_info = gson.fromJson(rmsult.getEntityString("user_info"), new TypeToken<List<UserEntity>>(){}.getType()) ;
				initUI(list_user_info) ;
			}
			
			// Failures are ignored here, so the screen keeps its blank title and the widgets keep
			// their earlier state.
			@Override
			public void error() {
				
			}
		}, null, 0,true);
		followBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button's own label holds the follow state. The cancel label, set by initUI
				// or by an earlier success, leads to a cancel_concern request; any other label
				// leads to add_concern.
				if (followBtn.getText().equals("取消关注")) {
					HashMap<String, String> hashMap = new HashMap<String, String>() ;
					hashMap.put("user_id", application.getUser_id()) ;
					hashMap.put("concern_id", concern_id) ;
					hashMap.put("token", application.getToken()) ;
					httpUtil.httpPost(hashMap, "cancel_concern", true, new HttpUtil.CallBack() {
						
						@Override
						public void execute(Object result) {
							// The label flips only after the server answers. error() leaves it
							// unchanged, so tapping again repeats the same request.
							followBtn.setText("关注") ;
							Toast.makeText(UserActivity.this, httpUtil.getSuccessInfo(result), Toast.LENGTH_LONG).show() ;
						}
						
						@Override
						public void error() {
						}
					}, null, 0, true) ;
					
				}else {
					HashMap<String, String> hashMap = new HashMap<String, String>() ;
					hashMap.put("user_id", application.getUser_id()) ;
					hashMap.put("concern_id", concern_id) ;
					hashMap.put("token", application.getToken()) ;
					httpUtil.httpPost(hashMap, "add_concern", true, new HttpUtil.CallBack() {
						
						@Override
						public void execute(Object result) {
							followBtn.setText("取消关注") ;
							Toast.makeText(UserActivity.this, httpUtil.getSuccessInfo(result), Toast.LENGTH_LONG).show() ;
						}
						
						@Override
						public void error() {
						}
					}, null, 0, true) ;
					
				}
				
			}
		});
		msgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent() ;
				in.setClass(UserActivity.this, ChatActivity.class) ;
				// The loaded user name is sent both as FRIENDID and as user.
				in.putExtra("FRIENDID", userName) ;
				in.putExtra("user", userName) ;
				in.putExtra("userPhoto", userPhoto) ;
				startActivity(in) ;
			}
		});
    }
	
	@Override  
    public boolean onTouchEvent(MotionEvent event){  
        // A touch that reaches the activity closes the soft keyboard. The focus and its window
        // token are checked first because nothing may be focused.
        if(event.getAction() == MotionEvent.ACTION_DOWN){  
            if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){  
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
            }  
        }  
        return super.onTouchEvent(event);  
    }  
	private void initUI(List<UserEntity> list_user_info) {
		// Only the first entity is used. An empty array leaves the title, counts and follow label
		// as they were.
		if (list_user_info.size()>0) {
			UserEntity ue = list_user_info.get(0) ;
			getTextView().setText(ue.getUser_name()) ;
			userName = ue.getUser_name() ;
			// Counts arrive as float strings, so they are parsed as float and truncated: "12.0"
			// shows 12 and "3.7" shows 3.
			followTv.setText("关注："+(int)Float.parseFloat(ue.getConcern_num())) ;
			fansTv.setText("粉丝："+(int)Float.parseFloat(ue.getConcerned_num())) ;
			FinalBitmap fb = FinalBitmap.create(this);
			userPhoto = ue.getUser_img() ;
			fb.display(userImg, ue.getUser_img(), null, BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar)) ;
			// The flag is compared as the text "1.0". Any other text, including "1", shows the
			// follow label, and a tap on that label then sends add_concern.
			if (ue.getFlag().equals("1.0")) {
				followBtn.setText("取消关注") ;
			}else {
				followBtn.setText("关注") ;
			}
		}
	}
	private void InitViewPager() {
		fragmentsList = new ArrayList<Fragment>();
		// Page 0 is the selling list and page 1 is the reading list. These indexes match
		// MyOnClickListener(0) and (1) in getWidget and the cases in onPageSelected.
		Fragment sellFragment = UserSellBookFragment.newInstance(concern_id) ;
		Fragment buyFragment = UserReadBookFragment.newInstance(concern_id) ;
		fragmentsList.add(sellFragment) ;
		fragmentsList.add(buyFragment) ;
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentsList));
		mPager.setCurrentItem(0); // 初始界面
		// The listener is attached after setCurrentItem(0), so the initial page does not run
		// onPageSelected. Button styling here changes only on later page moves.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
	}

	/**
	 * Tab button click that jumps the pager to the page index fixed at construction.
	 */
	public class MyOnClickListener implements View.OnClickListener{
		private int index = 0 ;
        public MyOnClickListener(int position) {
        	this.index = position ;
		}
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}

	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The selected tab gets the active background and white text, and the other tab gets
			// the default background and the tab menu color. Positions other than 0 and 1 change
			// nothing.
			switch (position){
			case 0:
				sellBtn.setBackgroundResource(R.drawable.active_bg) ;
				sellBtn.setTextColor(Color.WHITE) ;
				buyBtn.setBackgroundResource(R.drawable.default_bg) ;
				buyBtn.setTextColor(getResources().getColor(R.color.tabmenu_text_color)) ;

				break;
			case 1:
				buyBtn.setBackgroundResource(R.drawable.active_bg) ;
				buyBtn.setTextColor(Color.WHITE) ;
				sellBtn.setBackgroundResource(R.drawable.default_bg) ;
				sellBtn.setTextColor(getResources().getColor(R.color.tabmenu_text_color)) ;
				break;


			}


		}

	}

    /*
	 * 返回Button点击事件
	 */
	@Override
	public void onClick(View v) {
		finish(); 
	}
	
	/**
	 * 获取传递过来的值
	 */
	public void getIntentValue() {
		Intent intent = getIntent() ;
		// This is null when the extra is absent, and the null is then sent in requests and passed
		// to the fragments as it is.
		concern_id = intent.getStringExtra("concern_id") ;
	}
	
	public void getWidget() {
		sellBtn = (Button) findViewById(R.id.button_sell) ;
		buyBtn = (Button) findViewById(R.id.button_buy) ;
		sellBtn.setOnClickListener(new MyOnClickListener(0)) ;
		buyBtn.setOnClickListener(new MyOnClickListener(1)) ;
		mPager = (ViewPager) findViewById(R.id.viewpager) ;
		userImg = (ImageView) findViewById(R.id.imageView_user) ;
		followTv = (TextView) findViewById(R.id.textView_guanzhu) ;
		fansTv = (TextView) findViewById(R.id.textView_fensi) ;
		followBtn = (Button) findViewById(R.id.button_attention) ;
		msgBtn = (Button) findViewById(R.id.button_privateletter) ;
		// Both count labels open FollowFans for this user: fromwhere is 0 from the follow count
		// and 1 from the fans count. concern_id is read at click time.
		followTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent() ;
				in.setClass(UserActivity.this, FollowFans.class) ;
				in.putExtra("fromwhere", 0) ;
				in.putExtra("concern_id", concern_id) ;
				startActivity(in);
			}
		});
		fansTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent() ;
				in.setClass(UserActivity.this, FollowFans.class) ;
				in.putExtra("fromwhere", 1) ;
				in.putExtra("concern_id", concern_id) ;
				startActivity(in);
			}
		});
	}

}
