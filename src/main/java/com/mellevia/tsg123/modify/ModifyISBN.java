/*
 * Lets a seller edit an existing ISBN book listing. onCreate binds the form, fetches the detail
 * for the goods_id extra and fills in price, discount, quantity, notes and up to three pictures.
 * onResume refetches the address and postage settings each time the screen comes back. Price and
 * discount are kept in step by a text watcher and a focus listener that share the ischange flag.
 * Pictures sit in a ViewPager whose last page is always the add button, and issueClick validates
 * the form and posts the changes together with any newly added local images.
 */
package com.mellevia.tsg123.modify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.AddressBookActivity;
import com.mellevia.tsg123.PostageSetingActivity;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.adapter.ViewPagerAdapter;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.AddressModel;
import com.mellevia.tsg123.model.Postage;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.util.SDCardUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ModifyISBN extends BaseActivity{
	/**
	 * Index i here matches image page i in list, because a path is added right after each page is
	 * inserted and removed at the same index. Entries are either server URLs from initview or
	 * local file paths.
	 */
	List<String> list_filePath = new ArrayList<String>();//已存的图片路径
	List<AddressModel> list_address = new ArrayList<AddressModel>();//已有卖家地址
	List<Postage> list_postage = new ArrayList<Postage>();//已有邮费信息
	/**
	 * Filled from the goods_info part of the detail response; initview reads only the first row.
	 */
	List<GoodsInfoEntity> list_gie = new ArrayList<GoodsInfoEntity>();
	/**
	 * The camera result leads straight into a crop request, so a photo arrives as
	 * CROP_BIG_PICTURE, while a gallery pick arrives as CHOOSE_BIG_PICTURE.
	 */
	private static final int TAKE_BIG_PICTURE = 1;// 大照相
	private static final int CROP_BIG_PICTURE = 3;
	private static final int CHOOSE_BIG_PICTURE = 5;
	/**
	 * Pager pages: the picture pages come first and the add button built in initHeadView stays
	 * last.
	 */
	List<View> list = new ArrayList<View>();
	ViewPagerAdapter adapter;
	
	CheckBox cbbySelf=null;
	TextView tvPostageSeting=null;
	
	Gson gson = new Gson();
	private static final String TAG = "ModifyISBN";
	ResultUtil rmsult;
	
	TsgApplication application;
	HttpUtil httpUtil;
	// 照片的Uri 标示符
	private Uri imageUri;// 大照相
	ViewPager viewPager;
	Button btn;
	private TextView addressTv;
	private TextView shortTv;
	private TextView longTv;
	private TextView postage;
	EditText priceEt;//现价
	EditText zhekouEt;//折扣
	EditText numEt;//数量
	EditText seller_noteEt;//卖家备注
	EditText goods_descEt;//书本描述
	RadioGroup radioGroup;
	RadioButton rb1;//免运费
	RadioButton rb2;//分红交易
	String goods_id = "";
	String address_id = "";
	/**
	 * Market price kept as text; it is the divisor in every price/discount conversion and stays
	 * "0" until initview sets it.
	 */
	String price = "0";
	String book_name = "";
	String publish_date = "";
	String banci = "";
	String pages = "";
	String format = "";
	String goods_type = "2";//免运费交易：goods_type=1；分红交易：goods_type=2
	private TextView allowCheckBox;//是否允许到取
	/**
	 * True only while code itself writes zhekouEt, so the discount watcher does not write priceEt
	 * back.
	 */
	boolean ischange = false;
	InputMethodManager manager;
	/**
	 * Reached only by touches that no child view consumed, so tapping empty space on a down event
	 * hides the soft keyboard.
	 */
	public boolean onTouchEvent(MotionEvent event)  
	{  
	    if (event.getAction() == MotionEvent.ACTION_DOWN)  
	    {  
	       // 隐藏软键盘   
        	if (getCurrentFocus() != null  && getCurrentFocus().getWindowToken() != null)  
            {         manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
        		  InputMethodManager.HIDE_NOT_ALWAYS);  

            }  
	    }  
	    return super.onTouchEvent(event);  
    }  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getApplication();
		// On recreation the session values are put back into the application object before any
		// request reads them.
		if (savedInstanceState != null) {
			application.setUser_id(savedInstanceState.getString("user_id"));
			application.setToken(savedInstanceState.getString("token"));
		}
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// The layout must be set before getWidget looks up views, and getWidget must run before
		// initHeadView, which sets viewPager's adapter.
		initContent(R.layout.activity_barcode_sale, null, true,
				R.string.title_activity_barcode_sale);
		getWidget();
		initHeadView();
		goods_id = getIntent().getStringExtra("goods_id");//要修改的商品的id
		httpUtil = new HttpUtil(this);
		HashMap<String,String> hp = new HashMap<String,String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		hp.put("goods_id", goods_id);
		httpUtil.httpPost(hp, "get_goods_detail", true, new HttpUtil.CallBack() {
			
			@Override
			public void execute(Object response) {
				rmsult = new ResultUtil(response.toString());
				try {
					// If parsing throws, list_address keeps its earlier value, which starts as an
					// empty list.
					list_address = gson.fromJson(rmsult.getEntityString("address"), new TypeToken<List<AddressModel>>(){}.getType());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// The first address becomes the default and is also stored in the application
				// object, where onResume reads the address from.
				if(list_address.size()>0){
					addressTv.setText(list_address.get(0).getArea_name());
					address_id = list_address.get(0).getArea_id();
					application.setAddress_name(list_address.get(0).getArea_name());
					application.setAddress_id(list_address.get(0).getArea_id());
				}else{
					addressTv.setText("点击选择地址");
				}
				try {
					list_postage = gson.fromJson(rmsult.getEntityString("postage"), new TypeToken<List<Postage>>(){}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (list_postage.size()>0) {
					shortTv.setText("短途"+list_postage.get(0).getShort_delivery()+"元");
					longTv.setText("长途"+list_postage.get(0).getLong_delivery()+"元");
					postage.setText(list_postage.get(0).getSave_info());
					// "0" means self pickup is not allowed; any other value is shown as allowed.
					if (list_postage.get(0).getIs_allow_self().equals("0")) {
						allowCheckBox.setText("不允许");
					}else{
						allowCheckBox.setText("允许");
					}
				}else{
					shortTv.setText("短途0元");
					longTv.setText("长途0元");
					postage.setText(" 请先设置邮费");
				}
				// initview reads row 0, so the response is expected to hold at least one
				// goods_info row.
				list_gie = gson.fromJson(rmsult.getEntityString("goods_info"), new TypeToken<List<GoodsInfoEntity>>(){}.getType());
				initview();
			}
			
			@Override
			public void error() {
			}
		}, null, 0, true);
	}
	
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again on every return from the address book or postage screen,
		// so changes made there show up here.
		httpUtil = new HttpUtil(this);
		HashMap<String,String> hp = new HashMap<String,String>();
		hp.put("user_id",application.getUser_id());
		hp.put("token", application.getToken());
		httpUtil.httpPost(hp, "pic_trade", true, new HttpUtil.CallBack() {
			
			@Override
			public void execute(Object response) {
				rmsult = new ResultUtil(response.toString());
				try {
					list_address = gson.fromJson(rmsult.getEntityString("address"), new TypeToken<List<AddressModel>>(){}.getType());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// The address is taken from the application object, not from this response.
				addressTv.setText(application.getAddress_name());
				address_id = application.getAddress_id();
				try {
					list_postage = gson.fromJson(rmsult.getEntityString("postage"), new TypeToken<List<Postage>>(){}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (list_postage.size()>0) {
					shortTv.setText("短途"+list_postage.get(0).getShort_delivery()+"元");
					longTv.setText("长途"+list_postage.get(0).getLong_delivery()+"元");
					postage.setText(list_postage.get(0).getSave_info());
					if (list_postage.get(0).getIs_allow_self().equals("0")) {
						allowCheckBox.setText("不允许");
					}else{
						allowCheckBox.setText("允许");
					}
				}else{
					shortTv.setText("短途0元");
					longTv.setText("长途0元");
					postage.setText(" 请先设置邮费");
				}
			}
			
			@Override
			public void error() {
			}
		}, null, 0, true);
		count++;
	}
	int count = 1;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {// 返回键
		finish();
	}
	/**
	 * Opens the address book; when this screen resumes, onResume shows whatever address the
	 * application object then holds.
	 */
	public void addresClick(View v){
		Intent intent = new Intent();
		intent.setClass(this, AddressBookActivity.class);
		startActivity(intent);
	}
	public void getWidget(){
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		addressTv = (TextView) findViewById(R.id.addressTv);
		shortTv = (TextView) findViewById(R.id.shortTv);
		longTv = (TextView) findViewById(R.id.longTv);
		postage = (TextView) findViewById(R.id.postageTv);
		allowCheckBox=(TextView) findViewById(R.id.checkbox_byself);
		tvPostageSeting=(TextView) findViewById(R.id.PostageSeting);
		tvPostageSeting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ModifyISBN.this,PostageSetingActivity.class);
				// The new postage values are picked up by the refetch in onResume when this screen
				// comes back.
				startActivityForResult(intent, 1);
				count=1;
			}
		});
		priceEt = (EditText) findViewById(R.id.price_et);
		zhekouEt = (EditText) findViewById(R.id.editText_zhekou);
		zhekouEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// A discount derived from a price (stored or typed) leaves that price as it is.
				if (ischange)
					return;
				String text =zhekouEt.getText().toString();
				if(text.equals("") || text.equals("."))
				{
					
					text="0";
				}
				// Discount is in tenths of the market price: 8 with a market price of 40 gives 0.8
				// * 40 = 32.0. Empty text or "." counts as 0 and gives 0.0.
				double now_price = Double.parseDouble(text)/10;
				double pastprice = Double.parseDouble(price);
				DecimalFormat df = new DecimalFormat("0.0");
				priceEt.setText(df.format(now_price*pastprice));
			}

			
		});
		priceEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Converting only when focus leaves means half-typed prices never rewrite the
				// discount.
				if(!hasFocus)
				{
					String text =priceEt.getText().toString();
					if(text.equals("") || text.equals("."))
					{
						
						text="0";
					}
					// This is the reverse of the discount watcher: 30 * 10 / 40 gives a discount
					// of 7.5. ischange keeps that watcher from rewriting priceEt from the rounded
					// discount.
					double now_price = Double.parseDouble(text)*10;
					double pastprice = Double.parseDouble(price);
					DecimalFormat df = new DecimalFormat("0.0");
					ischange = true;
					zhekouEt.setText(df.format(now_price/pastprice));
					ischange = false;
				}
			}
		});
		numEt = (EditText) findViewById(R.id.num_et);
		seller_noteEt = (EditText) findViewById(R.id.edittext1);
		goods_descEt = (EditText) findViewById(R.id.edittext2);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rb1 = (RadioButton) findViewById(R.id.RadioButton_free);
		rb2 = (RadioButton) findViewById(R.id.RadioButton_fenhong);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Free shipping puts back the market price and a discount of 10. Setting the
				// discount fires the watcher, which rewrites the price with one decimal, so 40
				// becomes "40.0". Dividend trade sets price 0 and discount 0.0, and the watcher
				// then gives "0.0".
				switch(checkedId){
				case R.id.RadioButton_free:
					goods_type = "1";
					priceEt.setText(price);
					zhekouEt.setText("10");
					break;
				case R.id.RadioButton_fenhong:
					goods_type = "2";
					priceEt.setText("0");
					zhekouEt.setText("0.0");
					break;
				}
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Page 3 exists only when three pictures sit before the add button; swiping onto
				// it shows the limit and moves back to page 2.
				if(arg0==3){
					Toast.makeText(ModifyISBN.this, "最多只能添加3张！", Toast.LENGTH_LONG).show();
					viewPager.setCurrentItem(2);
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	/**
	 * Copies the stored book fields into members so issueClick can send them back unchanged along
	 * with the edited values.
	 */
	public void initview(){
		price = list_gie.get(0).getMarket_price();
		book_name = list_gie.get(0).getGoods_name();
		publish_date = list_gie.get(0).getPublish_date();
		banci = list_gie.get(0).getBanci();
		pages = list_gie.get(0).getPages();
		format = list_gie.get(0).getFormat();
		goods_type = list_gie.get(0).getGoods_type();
		// The radio is set before the price because its listener rewrites price and discount; the
		// lines below then put back the stored shop price.
		if (goods_type.equals("1")) {
			rb1.setChecked(true);
		}else{
			rb2.setChecked(true);
		}
		priceEt.setText(list_gie.get(0).getShop_price());
		// Reverse conversion: a shop price of 30 and a market price of 40 give 300 / 40 = 7.5.
		double now_price = Double.parseDouble(list_gie.get(0).getShop_price())*10;
		double pastprice = Double.parseDouble(price);
		
		DecimalFormat df = new DecimalFormat("0.0");
		
		ischange = true;
		zhekouEt.setText(df.format(now_price/pastprice));
		ischange = false;
		numEt.setText(list_gie.get(0).getGoods_number());
		seller_noteEt.setText(list_gie.get(0).getSeller_note());
		goods_descEt.setText(list_gie.get(0).getGoods_desc());
		// Stored pictures are added as server URLs; issueClick later leaves them out of the upload
		// because they contain "http".
		if(list_gie.get(0).getGoods_img()!=null&&list_gie.get(0).getGoods_img().size()>0){
			for(int i=0;i<list_gie.get(0).getGoods_img().size();i++){
				showHeadView(list_gie.get(0).getGoods_img().get(i).toString());
				list_filePath.add(list_gie.get(0).getGoods_img().get(i).toString());
			}
		}
	}
	/**
	 * Builds the add-picture button as the only page and attaches the adapter; showHeadView always
	 * inserts before this button.
	 */
	public void initHeadView(){
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btn = new Button(this);
		btn.setLayoutParams(lp);
		btn.setBackgroundResource(R.drawable.add_pic_btn);
		btn.setTag("true");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> path = new ArrayList<String>();
				// More than two recorded paths means three pictures are already there.
				if(list_filePath.size()>2){
					Toast.makeText(ModifyISBN.this,"最多只能添加3张",Toast.LENGTH_LONG).show();
				}else{
					new AlertDialog.Builder(ModifyISBN.this).setTitle("选项")
					.setItems(new String[] { "拍照", "相册" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									count = 1;
									// Each choice gets a fresh file target, which both the camera
									// and the gallery crop write into.
									imageUri = getImgUri();
									switch (which){
										case 0: // 大照相
											if (imageUri == null) {
												Log.e(TAG,"image uri can't be null");
											}
											// 存取图像的uri,在onactionresult中能得到获取图像的路径
											Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
											intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
											startActivityForResult(intent, TAKE_BIG_PICTURE);
										break;
										case 1: // 大选择
											Intent cropPickIntent = new Intent(Intent.ACTION_GET_CONTENT,null);
											cropImageUri(cropPickIntent, CHOOSE_BIG_PICTURE, false,1);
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
	 * With which 0 the camera file at imageUri is cropped; otherwise any image is requested. Both
	 * ask for a 4:6 crop scaled to 400x600 JPEG, written to imageUri instead of returned inline.
	 */
	private void cropImageUri(Intent intent, int requestCode, boolean nofaceDetection,int which) {
		if(which==0){
			intent.setDataAndType(imageUri, "image/*");
		}else{
			intent.setType("image/*");
		}
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 6);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 600);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", nofaceDetection);
		startActivityForResult(intent, requestCode);
	}
	
	/*
	 * 使用系统当前日期加以调整作为照片的名称
	 */
	private Uri getImgUri() {
		// Names look like yyyyMMdd_HHmmss_<user_id>.jpg, so two picks by one user within the same
		// second map to the same file.
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String imgname = df.format(date) + "_"+ application.getUser_id() + ".jpg";// 加上用户id
		return Uri.fromFile(new File(SDCardUtil.getSdurl()+ imgname));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so no page or path is added.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case TAKE_BIG_PICTURE:
				// The photo just saved to imageUri is passed to the crop screen, and the crop
				// writes its result back to the same file.
				Intent intent = new Intent("com.android.camera.action.CROP");
				cropImageUri(intent, CROP_BIG_PICTURE, true,0);
				break;
			case CHOOSE_BIG_PICTURE:
				count=1;
				if(imageUri!=null){
					// A picker that ignores the crop extras writes nothing there and returns the picked
					// image as data instead.
					if (!new File(imageUri.getPath()).exists() && data != null && data.getData() != null)
						SDCardUtil.copy(this, data.getData(), imageUri.getPath());
					showHeadView(imageUri.getPath());
					list_filePath.add( imageUri.getPath());
				}
				break;
			case CROP_BIG_PICTURE:
				count=1;
				if (imageUri != null) {
					showHeadView(imageUri.getPath());
					list_filePath.add(imageUri.getPath());
				}
				break;
			}
		}
	}
	/**
	 * Only adds the page; callers append the matching path to list_filePath right after so the two
	 * lists stay aligned.
	 */
	public void showHeadView(String path){
		View view = LayoutInflater.from(this).inflate(R.layout.activity_photo_sale_head, null);
		// The tag is the add button's current index, which is the index the new page takes.
		view.setTag(list.size()-1+"");
		ImageView img = (ImageView) view.findViewById(R.id.img);
		FinalBitmap fb=FinalBitmap.create(this);
		fb.display(img, path);
		ImageView imageView = (ImageView) view.findViewById(R.id.close);
		imageView.setTag(list.size()-1+"");
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loop stops before the last element so the add button is never removed, and
				// the page is matched by identity to remove the path at the same index.
				for(int i=0;i<list.size()-1;i++){
					if(list.get(i).getTag()!=null){
						if(list.get(i) == view){
							list.remove(i);
							list_filePath.remove(i);
							adapter = new ViewPagerAdapter(list);
							viewPager.setAdapter(adapter);
							viewPager.setCurrentItem(i);
						}
					}
				}
			}
		});
		list.add(list.size()-1, view);
		adapter = new ViewPagerAdapter(list);
		viewPager.setAdapter(adapter);
		// After the insert, size - 2 is the new picture, just before the add button.
		viewPager.setCurrentItem(list.size()-2);
	}

	/**
	 * Checks run in order and the first failing one shows its message; the request is sent only
	 * when all pass.
	 */
	public void issueClick(View v){
		String now_price = priceEt.getText().toString();
		String seller_note  = seller_noteEt.getText().toString();
		String goods_desc = goods_descEt.getText().toString();
		String num = numEt.getText().toString().trim();
		if(address_id==null){
			Toast.makeText(this, "请设置地址", Toast.LENGTH_LONG).show();
		}else if(address_id.equals("")){
			Toast.makeText(this, "请设置地址", Toast.LENGTH_LONG).show();
		}else if(goods_type.equals("")){
			Toast.makeText(this, "请选择类型", Toast.LENGTH_LONG).show();
		}else if(now_price.equals("") || now_price.equals(".")){
			Toast.makeText(this, "请输入价格", Toast.LENGTH_LONG).show();
		}else if(num.equals("")){
			Toast.makeText(this, "请输入数量", Toast.LENGTH_LONG).show();
		}else if(list_postage.size()==0){
			Toast.makeText(this, "请设置邮费", Toast.LENGTH_LONG).show();
		}else{
			// Dividend trades allow at most a 3 discount, but the integer cast truncates: 14
			// against a market price of 40 gives 140 / 40 = 3.5, cut to 3, and passes, while 16
			// gives 4 and is rejected.
			double a = Double.parseDouble(now_price)*10;
			double pastprice = Double.parseDouble(price);
			int b = (int) (a/pastprice);
			if(goods_type.equals("2")&&b>3){
				Toast.makeText(this, "分红交易为0-3折", Toast.LENGTH_LONG).show();
			}else{
				HashMap<String,String> hp = new HashMap<String,String>();
				hp.put("user_id", application.getUser_id());
				hp.put("goods_id", goods_id);
				hp.put("goods_name", book_name);
				hp.put("goods_number", num);
				hp.put("market_price", price);
				hp.put("shop_price", now_price);
				hp.put("goods_type", goods_type);
				hp.put("publish_date", publish_date);
				hp.put("banci", banci);
				hp.put("pages", pages);
				hp.put("format", format);
				hp.put("goods_location", address_id);
				hp.put("goods_desc", goods_desc);
				hp.put("seller_note", seller_note);
				hp.put("token", application.getToken());
				// 只上传本地新增的图片
				List<String> file=new ArrayList<String>();
				for(int i=0;i<list_filePath.size();i++){
					if(!list_filePath.get(i).contains("http"))
						file.add(list_filePath.get(i));
				}
				// On success the server's message is shown and the screen closes; the error
				// callback does nothing, so the form stays open.
				httpUtil.httpPost(hp, "upd_isbngoods", true, new HttpUtil.CallBack() {
					
					@Override
					public void execute(Object response) {
						Toast.makeText(ModifyISBN.this,httpUtil.getSuccessInfo(response),Toast.LENGTH_LONG).show();
						finish(); 
					}
					
					@Override
					public void error() {
						
					}
				}, file, 3, true);
				
			}
		}
	
	}
	
}
