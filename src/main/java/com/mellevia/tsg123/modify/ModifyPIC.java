/*
 * An Android screen for editing an existing picture listing identified by the goods_id extra.
 * onCreate requests get_goods_detail and uses the reply to fill the address, postage, price, note
 * and description fields, and adds one ViewPager page for each image URL. The user can add a local
 * picture through the camera and crop tool or through a picker. The new file's location is kept in
 * imageUri between starting that activity and onActivityResult. The pager's pages in list and the
 * paths in list_filePath are kept in step, index for index, by showHeadView and the delete
 * handler. issueClick sends the edited fields to upd_picgoods and uploads only the local paths.
 */
package com.mellevia.tsg123.modify;

import android.app.AlertDialog;
import android.content.Context;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ModifyPIC extends BaseActivity {
	ViewPagerAdapter adapter;
	Button btn;
	ViewPager viewPager;
	private static final String TAG = "ModifyPIC";
	/**
	 * Pager pages: the add button alone, or one inflated view per picture once a picture has been
	 * shown.
	 */
	List<View> list = new ArrayList<View>();
	InputMethodManager manager;
	TsgApplication application;
	/**
	 * Paths in the same order as the picture pages; an entry containing "http" is an image already
	 * on the server, any other is a local file.
	 */
	List<String> list_filePath = new ArrayList<String>();// 对应上传图片的路径容器

	private static final int TAKE_BIG_PICTURE = 1;
	private static final int CROP_BIG_PICTURE = 3;
	private static final int CHOOSE_BIG_PICTURE = 5;
	private Uri imageUri;// 将要保存图片的路径
	List<AddressModel> list_address = new ArrayList<AddressModel>();
	private TextView postageTv, addressTv, shortTv, longTv, postage;
	private TextView allowCheckBox;
	List<Postage> list_postage = new ArrayList<Postage>();
	List<GoodsInfoEntity>list_gie = new ArrayList<GoodsInfoEntity>();
	Gson gson = new Gson();
	/**
	 * Stays empty until an address is loaded or chosen; issueClick refuses to submit while it is
	 * null or empty.
	 */
	String address_id = "";
	ResultUtil rmsult;
	HttpUtil httpUtil;
	EditText priceEt, seller_noteEt, goods_descEt;
	int count = 1;
	String goods_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getApplication();
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initContent(R.layout.activity_photo_sale, null, true,
				R.string.title_activity_photo_sale);
		getWidget();
		initHeadView();
		httpUtil = new HttpUtil(ModifyPIC.this);
		// Used both to load the listing here and in the update request in issueClick.
		goods_id = getIntent().getStringExtra("goods_id");
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		hp.put("goods_id", goods_id);
		httpUtil.httpPost(hp, "get_goods_detail", true,
				new HttpUtil.CallBack() {

					@Override
					public void execute(Object result) {
						rmsult = new ResultUtil(result.toString());
						// A parse exception is caught and leaves list_address as it was, the empty
						// list on first load, so the size check falls to the address prompt.
						try {
							list_address = gson.fromJson(
									rmsult.getEntityString("address"),
									new TypeToken<List<AddressModel>>() {
									}.getType());
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						// The first address becomes the current one and is also stored on the
						// application, where onResume reads it back.
						if (list_address.size() > 0) {
							addressTv
									.setText(list_address.get(0).getArea_name());
							address_id = list_address.get(0).getArea_id();
							application.setAddress_name(list_address.get(0)
									.getArea_name());
							application.setAddress_id(list_address.get(0)
									.getArea_id());
						} else {
							addressTv.setText("点击选择地址");
						}
						try {

							list_postage = gson.fromJson(
									rmsult.getEntityString("postage"),
									new TypeToken<List<Postage>>() {
									}.getType());
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (list_postage.size() > 0) {
							shortTv.setText("短途"
									+ list_postage.get(0).getShort_delivery()
									+ "元");
							longTv.setText("长途"
									+ list_postage.get(0).getLong_delivery()
									+ "元");
							postage.setText(list_postage.get(0).getSave_info());
							// An is_allow_self of "0" shows the not-allowed label; any other value
							// shows the allowed one.
							if (list_postage.get(0).getIs_allow_self().equals(
									"0"))
								allowCheckBox.setText("不允许");
							else
								allowCheckBox.setText("允许");

						} else {
							shortTv.setText("短途0元");
							longTv.setText("长途0元");
							postage.setText(" 请先设置邮费");
						}
						// This parse is not guarded like the two above, and initview reads element
						// 0, so goods_info must hold at least one entry.
						list_gie = gson.fromJson(rmsult.getEntityString("goods_info"), new TypeToken<List<GoodsInfoEntity>>() {
						}.getType());
						initview();
					}



					@Override
					public void error() {

					}

				}, null, 0, true);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On each ACTION_DOWN that reaches the activity, the soft keyboard is hidden, but only
		// when a focused view has a window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		return super.onTouchEvent(event);
	}
	/**
	 * Fills the fields from the first goods_info entry and calls showHeadView for each image
	 * before adding its URL to list_filePath, which keeps both lists at the same length.
	 */
	public void  initview(){
		priceEt.setText(list_gie.get(0).getShop_price());
		seller_noteEt.setText(list_gie.get(0).getSeller_note());
		goods_descEt.setText(list_gie.get(0).getGoods_desc());
		if(list_gie.get(0).getGoods_img()!=null&&list_gie.get(0).getGoods_img().size()>0){
			for (int i = 0; i <list_gie.get(0).getGoods_img().size(); i++) {
				showHeadView(list_gie.get(0).getGoods_img().get(i).toString());
				list_filePath.add(list_gie.get(0).getGoods_img().get(i).toString());
			}
		}
		
	}
	/**
	 * Also runs on return from AddressBookActivity or PostageSetingActivity, so the postage shown
	 * is reloaded from pic_trade each time the screen comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		httpUtil.httpPost(hp, "pic_trade", true, new HttpUtil.CallBack() {

			@Override
			public void execute(Object result) {
				rmsult = new ResultUtil(result.toString());
				try {
					list_address = gson.fromJson(
							rmsult.getEntityString("address"),
							new TypeToken<List<AddressModel>>() {
							}.getType());
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// The address is taken from the application values set by onCreate's callback or
				// by another screen, not from this reply.
				addressTv.setText(application.getAddress_name());
				address_id = application.getAddress_id();

				try {

					list_postage = gson.fromJson(
							rmsult.getEntityString("postage"),
							new TypeToken<List<Postage>>() {
							}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (list_postage.size() > 0) {
					shortTv.setText("短途"
							+ list_postage.get(0).getShort_delivery() + "元");
					longTv.setText("长途"
							+ list_postage.get(0).getLong_delivery() + "元");
					postage.setText(list_postage.get(0).getSave_info());
					if (list_postage.get(0).getIs_allow_self().equals("0"))
						allowCheckBox.setText("不允许");
					else
						allowCheckBox.setText("允许");

				} else {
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

	@Override
	public void onClick(View v) {
		// Any click routed to this handler ends the activity.
		finish();
	}

	public void addresClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, AddressBookActivity.class);
		this.startActivity(intent);

	}

	public void getWidget() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		postageTv = (TextView) findViewById(R.id.tv_postage);
		addressTv = (TextView) findViewById(R.id.addressTv);
		shortTv = (TextView) findViewById(R.id.shortTv);
		longTv = (TextView) findViewById(R.id.longTv);
		postage = (TextView) findViewById(R.id.postageTv);
		allowCheckBox = (TextView) findViewById(R.id.agree);
		// Opens postage settings; on return, onResume reloads the postage labels.
		postageTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ModifyPIC.this, PostageSetingActivity.class);
				startActivity(intent);
				count = 1;
			}
		});
		priceEt = (EditText) findViewById(R.id.price_et);
		seller_noteEt = (EditText) findViewById(R.id.edittext1);
		goods_descEt = (EditText) findViewById(R.id.edittext2);
	}

	/**
	 * Makes the add button the only page and installs a fresh adapter; the delete handler calls it
	 * again when the last picture is removed.
	 */
	public void initHeadView() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btn = new Button(this);
		btn.setLayoutParams(lp);
		btn.setBackgroundResource(R.drawable.add_pic_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only local paths count toward the limit. For example, two server URLs plus one
				// local file give a count of 1, so the source dialog opens.
				List<String> filepathList=new ArrayList<String>();
				for (int i = 0; i <list_filePath.size(); i++) {
					if(!list_filePath.get(i).contains("http")){
						filepathList.add(list_filePath.get(i));
					}
				}
				if(filepathList.size()>2){
					Toast.makeText(ModifyPIC.this, "最多只能添加1张", Toast.LENGTH_LONG).show();
				}else{
					new AlertDialog.Builder(ModifyPIC.this)
					.setTitle("选项")
					.setItems(new String[] { "拍照", "相册" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A new file location is made for every choice, so each
									// capture or pick gets its own file.
									imageUri = getImgUri();// 获得保存图片的uri
									count=1;
									switch (which) {
									// The camera writes the full image to imageUri; its
									// TAKE_BIG_PICTURE result then starts the crop.
									case 0:

										if (imageUri == null) {
											Log.e(TAG, "image uri can't be null");
										}
										// 启动照相
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												imageUri);
										startActivityForResult(intent,
												TAKE_BIG_PICTURE);
										break;
									// The picker request carries the crop extras and comes back as
									// CHOOSE_BIG_PICTURE.
									case 1:
										Intent intent1 = new Intent(
												Intent.ACTION_GET_CONTENT, null);
										// cropImageUri()是调用裁剪并保存的方法 CHOOSE_BIG_PICTURE是请求码
										cropImageUri(intent1,
												CHOOSE_BIG_PICTURE, false, 1);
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
	 * 
	 * 调用裁剪（即选择图片之后，再次调用本机的裁剪功能）
	 */

	private void cropImageUri(Intent intent, int requestCode,
			boolean noFaceDetection, int which) {
		// With which 0 the crop is pointed at the camera file already at imageUri; otherwise only
		// a type is set and the picker supplies the image.
		if (which == 0) {// 照相
			intent.setDataAndType(imageUri, "image/*");
		} else {// 跟相册
			intent.setType("image/*");
		}
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 48);
		// The ratio 48:28 matches the 480 by 280 output, since 480/280 = 48/28, so the crop needs
		// no stretching.
		intent.putExtra("aspectY", 28);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 280);
		intent.putExtra("scale", true);
		// Pointing the output at the same imageUri means a camera photo is overwritten in place by
		// its crop.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// With return-data false the crop result is written to imageUri rather than returned in
		// the Intent. That is why onActivityResult reads imageUri, and data only when a picker
		// left imageUri unwritten.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", noFaceDetection); // no face
																// detection
		startActivityForResult(intent, requestCode);
	}

	/**
	 * The name is the time formatted as yyyyMMdd_HHmmss, an underscore, the user id and ".jpg". It
	 * is appended directly to SDCardUtil.getSdurl(), so that value must end with a path separator.
	 */
	private Uri getImgUri() {
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String imgname = df.format(date) + "_" + this.application.getUser_id()
				+ ".jpg";
		return Uri.fromFile(new File(SDCardUtil.getSdurl() + imgname));
	}

	// 当上边两个操作完成后 会调用此方法（是否调用取决于调用的时候 有没有使用startActivityForResult开启）

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed result adds nothing; imageUri keeps its value until the next
		// choice replaces it.
		if (resultCode == RESULT_OK) {// 返回成功
			switch (requestCode) {
			case TAKE_BIG_PICTURE:// 拍照
				// The camera file is cropped with face detection off, and the result comes back as
				// CROP_BIG_PICTURE.
				Intent intent = new Intent("com.android.camera.action.CROP");
				cropImageUri(intent, CROP_BIG_PICTURE, true, 0);// 裁剪咱们选择的图片
				break;

			case CROP_BIG_PICTURE:// 拍照然后裁剪
				count = 1;
				if (imageUri != null) {
					// The page is shown before the path is added, matching the order in initview,
					// so both lists grow together.
					showHeadView(imageUri.getPath());
					list_filePath.add(imageUri.getPath());
				}

				break;

			case CHOOSE_BIG_PICTURE:// 选择
				count = 1;
				if (imageUri != null) {
					// A picker that ignores the crop extras writes nothing there and returns the picked
					// image as data instead.
					if (!new File(imageUri.getPath()).exists() && data != null && data.getData() != null)
						SDCardUtil.copy(this, data.getData(), imageUri.getPath());
					showHeadView(imageUri.getPath());
					list_filePath.add(imageUri.getPath());
				}// 判断 如果上传的裁剪好的图片不为空
				break;
			}
		}

	}

	/**
	 * Inflates a page for one picture, loads the image from a local path or URL through
	 * FinalBitmap, wires its close icon for deletion, and rebuilds the adapter.
	 */
	public void showHeadView(String path) {
		View view = LayoutInflater.from(ModifyPIC.this).inflate(
				R.layout.activity_photo_sale_head, null);
		// With list holding only the button, the tag is "0". The button itself never gets a tag.
		view.setTag(list.size() - 1 + "");
		ImageView img = (ImageView) view.findViewById(R.id.img);// 图片
		FinalBitmap fb = FinalBitmap.create(ModifyPIC.this);
		fb.display(img, path);
		ImageView imageView = (ImageView) view.findViewById(R.id.close);
		imageView.setTag(list.size() - 1 + "");
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The view is found by identity (tags repeat after a delete). The same index
				// is removed from list_filePath, so both lists must stay in step, entry for entry.
				for (int i = 0; i < list.size(); i++) {
					// The untagged add button is skipped, so only picture pages can match.
					if (list.get(i).getTag() != null) {
						if (list.get(i) == view) {
							list.remove(i);
							list_filePath.remove(i);
							// After the last picture goes, the add button is restored so the pager
							// is never left empty.
							if (list.size() == 0)
								initHeadView();
							adapter = new ViewPagerAdapter(list);
							viewPager.setAdapter(adapter);
							// If the removed page was the last one, i is past the end and
							// ViewPager clamps it to the last item.
							viewPager.setCurrentItem(i);
						}
					}
				}
			}

		});
		// New picture views go after the last one, in the order of list_filePath. The tag set above
		// only marks a picture page; delete finds the page by identity.
		list.add(view);
		// Once one picture sits beside the button, the button is dropped, so the pager then shows
		// the pictures alone and no more can be added from it.
		list.remove(btn);

		// A new adapter is built rather than notifying the old one, so the pager rebuilds every
		// page from list.
		adapter = new ViewPagerAdapter(list);
		viewPager.setAdapter(adapter);
		// With three pages this selects index 1; with one page the value -1 is clamped to 0.
		viewPager.setCurrentItem(list.size() - 2);
	}

	/**
	 * Checks run in order, address then price then postage, and only the first failing check shows
	 * its toast; the request is sent only when all pass.
	 */
	public void issueClick(View v) {
		String price = priceEt.getText().toString();
		String seller_note = seller_noteEt.getText().toString();
		String goods_desc = goods_descEt.getText().toString();
		if (address_id == null)
			Toast.makeText(ModifyPIC.this, "请设置地址", Toast.LENGTH_LONG).show();
		else if (address_id.equals(""))
			Toast.makeText(ModifyPIC.this, "请设置地址", Toast.LENGTH_LONG).show();
		else if (price.equals(""))
			Toast.makeText(ModifyPIC.this, "请输入价格", Toast.LENGTH_LONG).show();
		else if (list_postage.size() != 0) {
			HashMap<String, String> hp = new HashMap<String, String>();
			hp.put("seller_note", seller_note);
			hp.put("goods_location", address_id);
			hp.put("goods_desc", goods_desc);
			hp.put("shop_price", price);
			hp.put("user_id", application.getUser_id());
			hp.put("goods_id", goods_id);
			hp.put("token", application.getToken());
			// Only local files are uploaded. For example, a server URL followed by a local path
			// uploads just the local path, and images already on the server are not sent again.
			List<String> filepathList=new ArrayList<String>();
			for (int i = 0; i <list_filePath.size(); i++) {
				if(!list_filePath.get(i).contains("http")){
					filepathList.add(list_filePath.get(i));
				}
			}
			httpUtil.httpPost(hp, "upd_picgoods", true,
					new HttpUtil.CallBack() {
						@Override
						public void execute(Object result) {
							// On success the server's message is shown and the screen closes; the
							// error callback does nothing, so a failure leaves the form as it was.
							Toast.makeText(ModifyPIC.this,
									httpUtil.getSuccessInfo(result), Toast.LENGTH_LONG).show();
							finish();
						}

						@Override
						public void error() {

						}
					}, filepathList, 100, true);
		} else
			Toast.makeText(ModifyPIC.this, "请设置邮费", Toast.LENGTH_LONG).show();

	}

}
