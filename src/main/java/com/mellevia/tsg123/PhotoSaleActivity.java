/*
 * Builds and posts a second-hand listing made of photos, an address, a price, notes and postage
 * settings. On create and on every resume it posts "pic_trade" to load the user's addresses and
 * postage. The chosen address travels through TsgApplication's address name and id, which onCreate
 * clears and onResume reads back. Photos come from the camera followed by a crop, or from a
 * content picker given crop extras. Each resulting file path is appended to list_filePath while a
 * matching page is inserted before the add button in the ViewPager list. issueClick checks the
 * inputs and posts "pic_issue" with those files.
 */
package com.mellevia.tsg123;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.adapter.ViewPagerAdapter;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.AddressModel;
import com.mellevia.tsg123.model.Postage;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.util.SDCardUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

//发布二手照片
public class PhotoSaleActivity extends BaseActivity {

	private static final String TAG = "PhotoSaleActivity";
	/**
	 * Request codes let onActivityResult tell a camera return, a crop return and a picker return
	 * apart.
	 */
	private static final int TAKE_BIG_PICTURE = 1; // 启动相机请求码
	private static final int CROP_BIG_PICTURE = 3; // 大图裁切
	private static final int CHOOSE_BIG_PICTURE = 5; // 大图选择
	/**
	 * A fresh file Uri is made per dialog choice; the camera, cropper and picker all write to it,
	 * and onActivityResult reads it.
	 */
	private Uri imageUri; // 拍照时返回Uri对象
	ViewPager viewPager;
	private TextView postageTv;
	ViewPagerAdapter adapter;
	/**
	 * ViewPager pages: photo pages first, then the add button last. Photo page i and list_filePath
	 * entry i always refer to the same photo.
	 */
	List<View> list = new ArrayList<View>();
	List<String>list_filePath = new ArrayList(); 
	List<AddressModel>list_address = new ArrayList(); 
	List<Postage>list_postage = new ArrayList();
	Gson gson = new Gson();
	/**
	 * "" or null means no address, which issueClick rejects.
	 */
	String address_id = "";
	InputMethodManager manager;
	private TextView addressTv;
	private TextView shortTv,longTv,postage,allowCheckBox;
	EditText priceEt,goods_descEt,seller_noteEt;	//价格输入框,商品备注
	HttpUtil httpUtil;
	ResultUtil rmsult;
	TsgApplication application;
	Button btn;
	int count = 1;	//计数器
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getApplication();	
		// Cleared so onResume starts from an empty address; only a pic_trade reply or a later
		// write to these globals fills it.
		application.setAddress_name("");	//全局地址名称清空
		application.setAddress_id("");	//全局地址id清空
		 manager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		 //初始化界面
		initContent(R.layout.activity_photo_sale,null,true,R.string.title_activity_photo_sale);
		
		getWidget();	//获取界面控件
		initHeadView();	//初始化头部
		
		httpUtil = new HttpUtil(this);
		HashMap<String, String>hp = new HashMap();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		//提交任务
		httpUtil.httpPost(hp, "pic_trade", true,new HttpUtil.CallBack() {
			
			@Override
			public void execute(Object t) {
				// 取值
				 rmsult = new ResultUtil(t.toString());
				 				// On a parse exception list_address keeps its previous contents,
				 				// which start as an empty list.
				 				try {
									list_address = gson.fromJson(rmsult.getEntityString("address"),
											new TypeToken<List<AddressModel>>() {
											}.getType());
								} catch (Exception e1) {
									e1.printStackTrace();
								}
				 				// The first returned address becomes the default and is published
				 				// to the application, so onResume's reply shows the same one.
				 				if(list_address.size()>0){
				 					addressTv.setText(list_address.get(0).getArea_name());
									address_id = list_address.get(0).getArea_id();	//获取地址
									application.setAddress_name(list_address.get(0).getArea_name());	//设置全局地址名称
									application.setAddress_id(list_address.get(0).getArea_id());	//设置全局地址id
				 				}else{
				 					addressTv.setText("点击选择地址");
				 				}
				 				try {
									list_postage = gson.fromJson(rmsult.getEntityString("postage"),
											new TypeToken<List<Postage>>() {
											}.getType());
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (list_postage.size() > 0) {
									shortTv.setText("短途"+list_postage.get(0).getShort_delivery()+"元");
									longTv.setText("长途"+list_postage.get(0).getLong_delivery()+"元");
									postage.setText(list_postage.get(0).getSave_info());
									// Only "0" shows 不允许; any other value shows 允许.
									if(list_postage.get(0).getIs_allow_self().equals("0")){
										allowCheckBox.setText("不允许");
									}else{
										allowCheckBox.setText("允许");
									}
								} else {
									// With no postage rows the zero labels are shown, and
									// issueClick will refuse to post until postage is set.
									shortTv.setText("短途0元");
									longTv.setText("长途0元");
									postage.setText(" 请先设置邮费");
								}												
			}
			
			@Override
			public void error() {
				
			}
			
		}, null, 0,true);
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
		protected void onResume() {
			super.onResume();

			// Same request as onCreate, but the address shown is taken from the application
			// globals instead of the first returned entry. This way an address written there
			// elsewhere appears on return.
			HashMap<String, String>hp = new HashMap();
			hp.put("user_id", application.getUser_id());
			hp.put("token", application.getToken());
			//提交任务
			httpUtil.httpPost(hp, "pic_trade", true,new HttpUtil.CallBack() {
				
				@Override
				public void execute(Object t) {
					// 取值
					 rmsult = new ResultUtil(t.toString());
					 				try {
										list_address = gson.fromJson(rmsult.getEntityString("address"),
												new TypeToken<List<AddressModel>>() {
												}.getType());
									} catch (Exception e1) {
										e1.printStackTrace();
									}
					 				addressTv.setText(application.getAddress_name());
									address_id = application.getAddress_id();
									try {
										list_postage = gson.fromJson(rmsult.getEntityString("postage"),
												new TypeToken<List<Postage>>() {
												}.getType());
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (list_postage.size() > 0) {
										shortTv.setText("短途"+list_postage.get(0).getShort_delivery()+"元");
										longTv.setText("长途"+list_postage.get(0).getLong_delivery()+"元");
										postage.setText(list_postage.get(0).getSave_info());
										if(list_postage.get(0).getIs_allow_self().equals("0")){
											allowCheckBox.setText("不允许");
										}else{
											allowCheckBox.setText("允许");
										}
									} else {
										shortTv.setText("短途0元");
										longTv.setText("长途0元");
										postage.setText(" 请先设置邮费");
									}												
				}
				
				@Override
				public void error() {
					
				}
				
			}, null, 0,true);
			count++;
		}
	@Override
	public void onClick(View v) {
		finish();
	}
	public void addresClick(View v){
		//跳转到地址管理页面
		Intent intent = new Intent();
		intent.setClass(PhotoSaleActivity.this, AddressBookActivity.class);
		startActivity(intent);
		
	}
	public void getWidget(){
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		postageTv = (TextView) findViewById(R.id.tv_postage);
		addressTv = (TextView) findViewById(R.id.addressTv);
		shortTv = (TextView) findViewById(R.id.shortTv);
		longTv = (TextView) findViewById(R.id.longTv);
		postage = (TextView) findViewById(R.id.postageTv);
		allowCheckBox = (TextView) findViewById(R.id.agree);
		// Opens postage settings; the resume that follows reloads postage through pic_trade.
		postageTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PhotoSaleActivity.this,PostageSetingActivity.class);
				startActivity(intent);
				count = 1;		
			}
		});
		priceEt = (EditText) findViewById(R.id.price_et);
		seller_noteEt = (EditText) findViewById(R.id.edittext1);
		goods_descEt = (EditText) findViewById(R.id.edittext2);
	}
	//初始化头部
	public void initHeadView(){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btn = new Button(this);
		btn.setLayoutParams(lp);
		btn.setBackgroundResource(R.drawable.add_pic_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){
				// The list includes the add button, so a size of 11 means 10 photos, the cap.
				if(list.size()>=11){
					Toast.makeText(PhotoSaleActivity.this, "最多只能添加10张", Toast.LENGTH_LONG).show();
					}else{
				new AlertDialog.Builder(PhotoSaleActivity.this).setTitle("选项")
					.setItems(new String[]{"拍照","相册"},new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog,int which) {
							// The file name is the time to the second plus the user id, as in
							// yyyyMMdd_HHmmss_<user_id>.jpg under the SD card path.
							imageUri = getImgUri();
							count = 1;
							Intent intent;
							switch (which) {
							case 0:	//拍照
								// 启动照相	
								if (imageUri == null) {	
									// Only logged; the camera is still launched.
									Log.e(TAG, "image uri can't be null");
								}
								intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(
										android.provider.MediaStore.EXTRA_OUTPUT,
										imageUri);
								startActivityForResult(intent, TAKE_BIG_PICTURE);
								break;
							case 1:	//相册
								// 从相册选择大图	
								intent = new Intent(Intent.ACTION_GET_CONTENT, null);
								// Passing 1 makes cropImageUri set only the MIME type, leaving the
								// picker to choose the source.
								cropImageUri(intent, CHOOSE_BIG_PICTURE, false,1);
								break;
							}

						}						
					}).show();
			}
				
			}
		});
		list.add(btn);
		adapter = new ViewPagerAdapter(list);
		viewPager.setAdapter(adapter);
	}
	/**
	 * 裁剪图片
	 * @param intent
	 * @param requestCode
	 * @param noFaceDetection
	 */
	private void cropImageUri(Intent intent, int requestCode,
		   boolean noFaceDetection,int which) {
		// Passing 0 gives the camera's saved file to the cropper as its input.
		if(which == 0){	//拍照
			intent.setDataAndType(imageUri, "image/*");
		}else{
			intent.setType("image/*");
		}
		intent.putExtra("crop", "true");
		// A 48:28 aspect matches the 480x280 output size.
		intent.putExtra("aspectX",48);
		intent.putExtra("aspectY", 28);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 280);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// The result is read from the file at imageUri; the returned intent is read only when a
		// picker left that file unwritten.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
			Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", noFaceDetection);	//不启用人脸
		startActivityForResult(intent, requestCode);
	}
	/**
	 * 获取图片Uri
	 * @return
	 */
	private Uri getImgUri() {
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String imgname = df.format(date) + "_" + application.getUser_id() +".jpg"; // 图片文件名
		return Uri.fromFile(new File(SDCardUtil.getSdurl() + imgname));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored and nothing is added.
		if (resultCode == RESULT_OK) {
		Intent intent;
			switch (requestCode) {
			case TAKE_BIG_PICTURE: // 从拍照页面返回
				intent = new Intent("com.android.camera.action.CROP");
				// The cropped camera photo comes back as CROP_BIG_PICTURE, handled by the next case.
				cropImageUri(intent, CROP_BIG_PICTURE, true,0); // 裁剪图片
				break;
			case CROP_BIG_PICTURE: // 从裁剪页面返回
				count =1;
				if (imageUri != null) {
					showHeadView(imageUri.getPath());
					// Appended after the page is inserted, keeping list_filePath in step with the
					// photo pages.
					list_filePath.add(imageUri.getPath());
				}
				break;
			case CHOOSE_BIG_PICTURE: // 从相册页面返回
				count =1;
				if(imageUri!=null){
					// A picker that ignores the crop extras writes nothing there and returns the picked
					// image as data instead.
					if (!new File(imageUri.getPath()).exists() && data != null && data.getData() != null)
						SDCardUtil.copy(this, data.getData(), imageUri.getPath());
					showHeadView(imageUri.getPath());
					list_filePath.add(imageUri.getPath());
				}
				break;
			}
		}
	}
	//显示头部封面
		public void showHeadView(String path){
			// Inflates a photo page and inserts it just before the add button, then rebuilds the
			// adapter.
			View view = LayoutInflater.from(this).inflate(R.layout.activity_photo_sale_head,null);
			// The tag is the photo count before this insert, for example "2" when two photos and
			// the button exist; delete finds its page by identity, as tags repeat after a delete.
			view.setTag(String.valueOf(list.size()-1));
			ImageView img = (ImageView) view.findViewById(R.id.img);
			FinalBitmap fb = FinalBitmap.create(this);
			fb.display(img, path);
			ImageView imageView = (ImageView) view.findViewById(R.id.close);
			imageView.setTag(String.valueOf(list.size()-1));
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stops before the last index, so the add button is never checked. A match
					// removes the same index from both lists. Example: with [p0, p1, button],
					// closing p1 matches at i=1 and leaves [p0, button].
					for(int i = 0;i<list.size()-1;i++){
						if(list.get(i).getTag()!=null){
							if(list.get(i) == view){
								list.remove(i);
								list_filePath.remove(i);
								adapter = new ViewPagerAdapter(list);
								viewPager.setAdapter(adapter);
								// Shows whatever moved into the removed slot, which is the add
								// button when the last photo was removed.
								viewPager.setCurrentItem(i);
							}
							
						}
						
					}
				}
			});
			// Example: [p0, button] has size 2, so the page goes in at index 1, giving [p0, new,
			// button], and item 1 is shown.
			list.add(list.size()-1, view);
			adapter = new ViewPagerAdapter(list);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(list.size()-2);
		}
		public void issueClick(View v){
			String price = priceEt.getText().toString();	//获取价格
			String seller_note = seller_noteEt.getText().toString();	//获取卖家备注
			String goods_desc = goods_descEt.getText().toString();	//获取商品描述
			// Checks run in order: photos, address, price, postage. Only the first failure is
			// reported.
			if(list_filePath.size() == 0){
				Toast.makeText(PhotoSaleActivity.this, "请添加图片", Toast.LENGTH_LONG).show();
			}else if(address_id == null){
				Toast.makeText(PhotoSaleActivity.this, "请设置地址", Toast.LENGTH_LONG).show();
			}else if(address_id.equals("")){
				Toast.makeText(PhotoSaleActivity.this, "请设置地址", Toast.LENGTH_LONG).show();
			}else if(price.equals("")){
				Toast.makeText(PhotoSaleActivity.this, "请输入价格", Toast.LENGTH_LONG).show();
			}
			else if(list_postage.size() == 0){
				Toast.makeText(PhotoSaleActivity.this, "请设置邮费", Toast.LENGTH_LONG).show();
			}else{
				HashMap<String, String>hp = new HashMap();
				hp.put("seller_note", seller_note);
				hp.put("address_id", address_id);
				hp.put("goods_desc",goods_desc);
				hp.put("price",price);
				hp.put("user_id", application.getUser_id());
				hp.put("token", application.getToken());
				// Tells the server how many files accompany the post from list_filePath.
				hp.put("pic_num", list_filePath.size()+"");
				httpUtil.httpPost(hp, "pic_issue", true,new HttpUtil.CallBack() {

					@Override
					public void execute(Object t) {
						// 取值
						Toast.makeText(PhotoSaleActivity.this, httpUtil.getSuccessInfo(t), Toast.LENGTH_LONG).show();
						finish();
					}
					
					@Override
					public void error() {
						
					}
				}, list_filePath, 10,true);
			}
		}
}
