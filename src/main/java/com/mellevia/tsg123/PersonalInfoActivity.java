/*
 * Shows the signed-in user's profile from a "get_user_info" post and passes the shown values on to
 * PersonalInfoEditActivity for editing. onCreate binds the views and builds the HttpUtil before
 * the first fetch, and onResume fetches again. Each reply replaces the shared list field and
 * writes every label as a fixed Chinese prefix plus a value. changePersonalInfoClick later strips
 * those prefixes by character count, so the prefixes and the substring offsets must change
 * together.
 */
package com.mellevia.tsg123;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.UserInfo;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PersonalInfoActivity extends BaseActivity{
	
	ImageView userPhotoImg;
	TextView nickNameTv,emailTv,trueNameTv,genderTv,landlineTv,qqTv,identityTv,addressTv;
	InputMethodManager manager;
	/**
	 * Replaced wholesale by each reply, and only element 0 is read; it becomes null if the
	 * user_info entity parses to null.
	 */
	List<UserInfo> list = new ArrayList();
	HttpUtil httpUtil;
	TsgApplication application;
	/**
	 * Stays "" until a reply arrives, and is forwarded unchanged to the edit screen.
	 */
	String imgurl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getApplication();
		initContent(R.layout.activity_personal_info,null,true,R.string.title_activity_personal_info);
		
		getWidget();
		httpUtil = new HttpUtil(this);
		getData();
		  manager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	}
	 @Override
	public boolean onTouchEvent(MotionEvent event) {
	         if(event.getAction() == MotionEvent.ACTION_DOWN){
	             if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
	            	 manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	             }
	         }
	         return super.onTouchEvent(event);
	    }
	@Override
	public void onClick(View v) {
		finish();
	}
	public  void changePersonalInfoClick(View v){
		// Nothing to edit until a get_user_info reply has filled the list.
		if (list == null || list.size() == 0)
			return;
		//跳转到修改个人资料页面
		Intent intent = new Intent();
		intent.setClass(PersonalInfoActivity.this, PersonalInfoEditActivity.class);	
		// Each offset equals its label prefix length: "昵称：" is 3 characters, so "昵称：Tom" yields
		// "Tom"; "真实姓名：" and "详细地址：" are 5.
		intent.putExtra("nickname", nickNameTv.getText().toString().substring(3));	
		intent.putExtra("email", emailTv.getText().toString().substring(3));	
		intent.putExtra("true_name", trueNameTv.getText().toString().substring(5));	
		// Sends the shown word (女, 男 or 保密), not the numeric gender code.
		intent.putExtra("gender", genderTv.getText().toString().substring(3));	
		intent.putExtra("telephone", landlineTv.getText().toString().substring(3));	
		intent.putExtra("qq", qqTv.getText().toString().substring(3));	
		intent.putExtra("is_stu", identityTv.getText().toString().substring(3));	
		// The address label joins area_name and area_desc with a space, so this extra carries
		// both.
		intent.putExtra("address", addressTv.getText().toString().substring(5));	
		intent.putExtra("imgurl", imgurl);	
		// area_id and area_desc come from the last get_user_info reply.
		intent.putExtra("area_id", list.get(0).getArea_id());	
		intent.putExtra("area_desc", list.get(0).getArea_desc());		
		startActivity(intent);
	}
	public void getWidget(){
		userPhotoImg = (ImageView) findViewById(R.id.imageView_default_avatar);
		nickNameTv = (TextView) findViewById(R.id.textView_nickname);
		emailTv = (TextView) findViewById(R.id.textView_email);
		trueNameTv = (TextView) findViewById(R.id.textView_truename);
		genderTv = (TextView) findViewById(R.id.textView_gender);
		landlineTv = (TextView) findViewById(R.id.textView_landline);
		qqTv = (TextView) findViewById(R.id.textView_qq);
		identityTv = (TextView) findViewById(R.id.textView_identity);
		addressTv = (TextView) findViewById(R.id.textView_address);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate as well as on every return to the screen, so the labels are reloaded
		// from the server each time.
		getData();
	}
	public void getData(){
		HashMap<String, String>hp = new HashMap();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		//获取用户信息
		httpUtil.httpPost(hp, "get_user_info", true,new HttpUtil.CallBack() {
			
			@Override
			public void execute(Object t) {
				// 取值
				ResultUtil rmsult = new ResultUtil(t.toString());
				Gson gson = new Gson();
				// The user_info entity is parsed as a JSON array of UserInfo.
				list = gson.fromJson(rmsult.getEntityString("user_info"),
						new TypeToken<List<UserInfo>>() {
						}.getType());
				if (list != null && list.size() != 0) {
					FinalBitmap fb = FinalBitmap.create(PersonalInfoActivity.this);
					imgurl = list.get(0).getUser_img();
					// Loads the photo URL into the avatar view, passing null and the decoded
					// default_avatar bitmap as the two extra bitmap arguments.
					fb.display(userPhotoImg, imgurl, null
							, BitmapFactory.decodeResource(getResources(),
									R.drawable.default_avatar));
					nickNameTv.setText("昵称："+list.get(0).getUser_name());
					emailTv.setText("邮箱："+list.get(0).getEmail());
					trueNameTv.setText("真实姓名："+list.get(0).getTrue_name());
					// Parsed as a float, then truncated: "1.0" and "1" both give 1. Any value
					// other than 0 or 1 shows 保密, and non-numeric text makes parseFloat throw.
					int gender = (int) Float.parseFloat(list.get(0).getGender());
					if(gender == 0){
						genderTv.setText("性别：女");	
					}else if(gender == 1){
						genderTv.setText("性别：男");	
					}else{
						genderTv.setText("性别：保密");	
					}
					landlineTv.setText("座机："+list.get(0).getTelephone());
					qqTv.setText("QQ："+list.get(0).getQq());
					// 1 shows 学生 and 2 shows 其他; any other value leaves the label's previous text.
					int identity = (int) Float.parseFloat(list.get(0).getIs_stu());
					if(identity ==1){
						identityTv.setText("身份：学生");

					}else if (identity ==2){
						identityTv.setText("身份：其他");
					}
					addressTv.setText("详细地址："+list.get(0).getArea_name()+" "+list.get(0).getArea_desc());
					
				}
				
			}
			
			// Failure does nothing, so the labels and list keep their last values.
			@Override
			public void error() {
			
				
			}
			
		}, null,0,true);
	}
}
