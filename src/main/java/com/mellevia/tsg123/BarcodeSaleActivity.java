/*
 * Lets the user list a scanned book for sale. The book details arrive as intent extras, and a
 * "pic_trade" request, sent in onCreate and again in onResume, fills the delivery address and
 * postage labels. Up to three photos, taken with the camera or picked from the gallery and cropped
 * to 400×600, are shown in a ViewPager whose last page is always the add button, and their file
 * paths are kept in a parallel list. The price and discount fields convert into each other against
 * the list price, guarded by ischange. issueClick checks the form and posts everything with the
 * photo paths to "isbn_issue".
 */
package com.mellevia.tsg123;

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
import android.widget.RadioGroup;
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
import com.mellevia.tsg123.util.HttpUtil.CallBack;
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

public class BarcodeSaleActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult dispatches on, so each value must stay distinct.
	 */
	private static final int TAKE_BIG_PICTURE = 1;
	private static final int CROP_BIG_PICTURE = 3;
	private static final int CHOOSE_BIG_PICTURE = 5;
	private static final String TAG = "BarcodeSaleActivity";
	ViewPager viewPager;
	ViewPagerAdapter adapter;
	private TextView addressTv,allowCheckBox;
	private TextView shortTv;
	private TextView longTv;
	private TextView postage;
	EditText priceEt, numEt, seller_noteEt, goods_descEt;
	RadioGroup radioGroup;
	Button btn;
	TsgApplication application;
	/**
	 * Paths of the added photos, in the same order as the photo pages at the front of list, so
	 * index i in both refers to the same photo. The close button removes the same index from both,
	 * and issueClick uploads these paths.
	 */
	List<String> list_filePath = new ArrayList<String>();
	List<AddressModel> list_address = new ArrayList<AddressModel>();
	List<Postage> list_postage = new ArrayList<Postage>();
	/**
	 * ViewPager pages: the photo views first and the add button last. The button counts toward the
	 * size, so a size of 4 means three photos.
	 */
	List<View> list = new ArrayList<View>();
	BarcodeSelectionActivity activity;
	private Uri imageUri;
	InputMethodManager manager;
	CheckBox cbbySelf = null;
	TextView tvPostageSeting = null;
	Gson gson = new Gson();
	String address_id = "", book_id = "", Book_img_url = "", code = "",
			author = "", isbn = "", price = "", book_name = "", publish_date = "",
			banci = "", pages = "", format = "", goods_type = "2";// 1--出售 2--分红
	String publisher = "";
	/**
	 * Set by the price field's focus listener while it writes the discount, so the discount
	 * watcher does not write a price back in turn.
	 */
	boolean ischange = false;
	ResultUtil rmsult;
	HttpUtil httpUtil;
	EditText zhekouEt;
	int count=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getApplication();
		// The application's address is cleared first, because the onResume callback shows and uses
		// only what the application holds.
		application.setAddress_name("");
		application.setAddress_id("");
		// On recreation, user id and token are read back from the saved state before any request
		// below sends them.
		if (savedInstanceState != null) {
			application.setUser_id(savedInstanceState.getString("user_id"));
			application.setToken(savedInstanceState.getString("token"));
		}
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		initContent(R.layout.activity_barcode_sale, null, true,
				R.string.title_activity_barcode_sale);
		getIntentValue();
		// getWidget must run before initHeadView, because initHeadView sets the adapter on the
		// viewPager found here.
		getWidget();
		initHeadView();
		httpUtil = new HttpUtil(this);
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		httpUtil.httpPost(hp, "pic_trade", true, new CallBack() {

			@Override
			public void execute(Object t) {

				// If parsing a list throws, the stack trace is printed and the list keeps its
				// previous value, which starts out empty.
				rmsult = new ResultUtil(t.toString());

				try {
					list_address = gson.fromJson(
							rmsult.getEntityString("address"),
							new TypeToken<List<AddressModel>>() {
							}.getType());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Only the first address is used. It is also stored in the application, where the
				// onResume callback reads it.
				if (list_address.size() > 0) {
					addressTv.setText(list_address.get(0).getArea_name());
					address_id = list_address.get(0).getArea_id();
					application.setAddress_name(list_address.get(0)
							.getArea_name());
					application.setAddress_id(list_address.get(0).getArea_id());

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
				// Only the first postage entry is shown. An is_allow_self of "0" means self pickup
				// is not allowed; any other value means it is. With an empty list, zero fees and a
				// prompt are shown, and issueClick refuses to publish.
				if (list_postage.size() > 0) {
					shortTv.setText("短途"
							+ list_postage.get(0).getShort_delivery() + "元");
					longTv.setText("长途"
							+ list_postage.get(0).getLong_delivery() + "元");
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
		}, null, 0, true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity gets this touch only when no view consumed it, so tapping empty space hides
		// the soft keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (BarcodeSaleActivity.this.getCurrentFocus() != null) {
				if (BarcodeSaleActivity.this.getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(
							BarcodeSaleActivity.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requested again on every resume so the labels are refreshed when the screen comes back
		// to the front. This HttpUtil instance is the one issueClick later posts with.
		httpUtil = new HttpUtil(this);
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());

		httpUtil.httpPost(hp, "pic_trade", true, new CallBack() {

			@Override
			public void execute(Object t) {

				rmsult = new ResultUtil(t.toString());

				try {
					list_address = gson.fromJson(
							rmsult.getEntityString("address"),
							new TypeToken<List<AddressModel>>() {
							}.getType());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Unlike onCreate, the address shown and used here comes from the application
				// values, not from the parsed list.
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
		}, null, 0, true);
		count++;
	}

	@Override
	public void onClick(View v) {
		// Every view routed to this handler simply closes the screen.
		this.finish();
	}

	/**
	 * Opens the address book. The address shown afterwards comes from the application values read
	 * in onResume.
	 */
	public void addresClick(View v) {
		Intent intent = new Intent();
		intent.setClass(BarcodeSaleActivity.this, AddressBookActivity.class);
		startActivity(intent);
	}

	/**
	 * 功能:控件初始化
	 */
	public void getWidget() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		addressTv = (TextView) findViewById(R.id.addressTv);
		shortTv = (TextView) findViewById(R.id.shortTv);
		longTv = (TextView) findViewById(R.id.longTv);
		postage = (TextView) findViewById(R.id.postageTv);
		allowCheckBox=(TextView) findViewById(R.id.checkbox_byself);
		tvPostageSeting = (TextView) findViewById(R.id.PostageSeting);
		tvPostageSeting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens postage settings. The fee labels are refreshed by onResume when this
				// screen returns.
				Intent intent = new Intent(BarcodeSaleActivity.this,
						PostageSetingActivity.class);
				startActivityForResult(intent, TAKE_BIG_PICTURE);
				count=1;
			}
		});
		priceEt = (EditText) findViewById(R.id.price_et);
		zhekouEt = (EditText) findViewById(R.id.editText_zhekou);
		// 折扣输入框事件监听
		zhekouEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// A discount derived from the price the user typed leaves that price as it is.
				if (ischange)
					return;
				String text = zhekouEt.getText().toString();
				if (text.equals("") || text.equals(".")) {
					text = "0";
				}
				// The discount is in tenths of the list price. For example, "8" with a price of 25
				// gives 0.8 × 25 = "20.0". Empty input or a lone decimal point counts as 0, so the
				// price becomes "0.0".
				double now_price = Double.parseDouble(text) / 10;

				// price, the list price from the intent, is parsed on every change. It must hold a
				// number, because Double.parseDouble throws otherwise.
				double pastprice = Double.parseDouble(price);
				DecimalFormat df = new DecimalFormat("0.0");
				priceEt.setText(df.format(now_price * pastprice));
			}
		});

		// 现价输入框事件监听
		priceEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// When the field loses focus, the price is turned into a discount in tenths. For
				// example, a price of 20 with a list price of 25 gives 200 / 25 = "8.0". Empty
				// input or "." counts as 0.
				if (!arg1) {
					String text = priceEt.getText().toString();
					if (text.equals("") || text.equals(".")) {
						text = "0";
					}
					double now_price = Double.parseDouble(text) * 10;
					double pastprice = Double.parseDouble(price);
					DecimalFormat df = new DecimalFormat("0.0");
					// Without the flag, setting the discount would run the watcher and overwrite
					// the typed price with a rounded product.
					ischange = true;
					zhekouEt.setText(df.format(now_price / pastprice));
					ischange = false;
				}
			}
		});

		numEt = (EditText) findViewById(R.id.num_et);
		seller_noteEt = (EditText) findViewById(R.id.edittext1);
		goods_descEt = (EditText) findViewById(R.id.edittext2);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						// For a normal sale the price resets to the list price and the discount to
						// "10". The "10" runs the discount watcher, which rewrites the price as
						// 1.0 × list price, so 25 becomes "25.0". The dividend type sets the price
						// to "0", and "0.0" then makes the watcher write "0.0".
						switch (arg1) {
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
	}

	/**
	 * 
	 * 功能:获取传入的图书信息
	 */
	public void getIntentValue() {
		// getStringExtra returns null for a missing extra, so an absent "price" makes every later
		// discount calculation throw.
		book_id = getIntent().getStringExtra("book_id");
		Book_img_url = getIntent().getStringExtra("Book_img_url");
		code = getIntent().getStringExtra("code");
		author = getIntent().getStringExtra("author");
		isbn = getIntent().getStringExtra("isbn");
		price = getIntent().getStringExtra("price");
		book_name = getIntent().getStringExtra("book_name");
		publish_date = getIntent().getStringExtra("publish_date");
		banci = getIntent().getStringExtra("banci");
		pages = getIntent().getStringExtra("pages");
		format = getIntent().getStringExtra("format");
		publisher = getIntent().getStringExtra("publisher");
	}

	/**
	 * 功能:添加图片
	 */
	public void initHeadView() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Created in code and added once as the final page; showHeadView always inserts photos
		// before it.
		btn = new Button(BarcodeSaleActivity.this);
		btn.setLayoutParams(lp);
		btn.setBackgroundResource(R.drawable.add_pic_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button is one of the pages, so four pages means three photos are already
				// there.
				if (list.size() >= 4) {
					Toast.makeText(BarcodeSaleActivity.this, "最多只能添加3张",
							Toast.LENGTH_LONG).show();

				} else {
					new AlertDialog.Builder(BarcodeSaleActivity.this)
							.setTitle("选项")
							.setItems(new String[] { "拍照", "相册" },
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											count = 1;
											// A fresh file path is made for each choice, so each
											// photo gets its own file.
											imageUri = getImgUri();
											switch (arg1) {
											case 0:
												if (imageUri == null) {
													// Should not go here.
													Log.e(TAG,
															"image uri can't be null");
												}
												// The camera writes the full image to imageUri. Its
												// TAKE_BIG_PICTURE result then starts the crop step
												// on that file.
												Intent intent = new Intent(
														android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
												intent.putExtra(
														MediaStore.EXTRA_OUTPUT,
														imageUri);

												startActivityForResult(intent,
														TAKE_BIG_PICTURE);
												break;
											case 1:
												// The gallery picker is sent the same crop extras
												// and output file, and returns with
												// CHOOSE_BIG_PICTURE.
												Intent intent1 = new Intent(
														Intent.ACTION_GET_CONTENT,
														null);

												cropImageUri(intent1,
														CHOOSE_BIG_PICTURE,
														false, 1);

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
	 * 
	 * 剪切图片
	 * 
	 * 
	 */

	private void cropImageUri(Intent intent, int requestCode,
			boolean noFaceDetection, int which) {
		// A which of 0 crops the camera file at imageUri. Any other value sets only the type, so
		// the picker chooses the source. In both cases the output goes to imageUri.
		if (which == 0) {
			intent.setDataAndType(imageUri, "image/*");
		} else {
			intent.setType("image/*");
		}
		intent.putExtra("crop", "true");
		// X方向上的比例
		intent.putExtra("aspectX", 4);
		// Y方向上的比例
		intent.putExtra("aspectY", 6);
		// 裁剪区的宽
		intent.putExtra("outputX", 400);

		// 裁剪区的高
		intent.putExtra("outputY", 600);

		// 是否保留比例
		intent.putExtra("scale", true);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		// With return-data false, the result is written to the EXTRA_OUTPUT file and not returned
		// as a bitmap. That is why the callbacks read imageUri.getPath().
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		intent.putExtra("noFaceDetection", noFaceDetection);

		startActivityForResult(intent, requestCode);
	}

	/**
	 * 
	 * 
	 * 生成图片保存路径
	 * 
	 * 
	 */

	private Uri getImgUri() {
		String sdurl = SDCardUtil.getSdurl();
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// The name is yyyyMMdd_HHmmss, then "_", the user id and ".jpg", appended to the SD path
		// with no separator added. Names are unique only to the second for each user.
		String imgname = df.format(date) + "_" + application.getUser_id()
				+ ".jpg";
		return Uri.fromFile(new File(sdurl + imgname));
	}

	/**
	 * 
	 * 
	 * 图片回调
	 * 
	 * 
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so no path is recorded and the pages stay as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_BIG_PICTURE:
				// The camera result is not shown yet. It is sent to the system crop action, which
				// returns CROP_BIG_PICTURE.
				Intent intent = new Intent("com.android.camera.action.CROP");
				// 把要剪切的图片地址传递给intent
				cropImageUri(intent, CROP_BIG_PICTURE, true, 0);

				break;

			case CROP_BIG_PICTURE:
				count = 1;
				if (imageUri != null) {
					// showHeadView inserts the page just before the button, and the path is
					// appended here, which keeps both lists at the same index.
					showHeadView(imageUri.getPath());
					list_filePath.add(imageUri.getPath());
				}
				break;

			case CHOOSE_BIG_PICTURE:
				count = 1;
				if (imageUri != null) {
					// A picker that ignores the crop extras writes nothing there and returns the picked
					// image as data instead.
					if (!new File(imageUri.getPath()).exists() && data != null && data.getData() != null)
						SDCardUtil.copy(this, data.getData(), imageUri.getPath());
					showHeadView(imageUri.getPath());
					list_filePath.add(imageUri.getPath());
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * 功能:将选取的图片加入viewpager中
	 * 
	 * @param path
	 *            图片路径
	 */
	public void showHeadView(String path) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_photo_sale_head, null);
		// The tag is the index the new page will take. The close handler only checks that it is
		// not null and matches views by identity.
		view.setTag(list.size() - 1 + "");
		ImageView img = (ImageView) view.findViewById(R.id.img);
		FinalBitmap fb = FinalBitmap.create(this);
		fb.display(img, path);
		ImageView imageView = (ImageView) view.findViewById(R.id.close);
		imageView.setTag(list.size() - 1 + "");
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The loop stops before the last page so the add button is never removed. The
				// matching index is removed from list_filePath as well, and a new adapter is set
				// so the pager shows the shorter list.
				for (int i = 0; i < list.size() - 1; i++) {
					if (list.get(i).getTag() != null) {
						if (list.get(i) == view) {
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
		// Inserting at size - 1 keeps the button last. For example, [btn] becomes [photo, btn],
		// and item 0, the new photo, is shown.
		list.add(list.size() - 1, view);
		adapter = new ViewPagerAdapter(list);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(list.size() - 2);
	}

	/**
	 * 
	 * 
	 * 功能:发布
	 * 
	 * @param v
	 *            发布按钮
	 * 
	 */
	public void issueClick(View v) {// 发布接口

		// The checks run in order, and the first one that fails shows a toast and sends nothing.
		String now_price = priceEt.getText().toString();
		String seller_note = seller_noteEt.getText().toString();
		String goods_desc = goods_descEt.getText().toString();

		String num = numEt.getText().toString().trim();

		System.out.println("address_id=" + address_id);
		if (address_id == null) {
			Toast.makeText(BarcodeSaleActivity.this, "请设置地址", Toast.LENGTH_LONG)
					.show();
		} else if (address_id.equals("")) {
			Toast.makeText(BarcodeSaleActivity.this, "请设置地址", Toast.LENGTH_LONG)
					.show();
		} else if (goods_type.equals("")) {
			Toast.makeText(BarcodeSaleActivity.this, "请选择类型",
					Toast.LENGTH_LONG).show();
		} else if (now_price.equals("") || now_price.equals(".")) {
			Toast.makeText(BarcodeSaleActivity.this, "请输入价格",
					Toast.LENGTH_LONG).show();
		} else if (num.equals("")) {
			Toast.makeText(BarcodeSaleActivity.this, "请输入数量",
					Toast.LENGTH_LONG).show();
		} else if (list_postage.size() == 0) {
			Toast.makeText(BarcodeSaleActivity.this, "请设置邮费",
					Toast.LENGTH_LONG).show();
		} else {
			// The discount is truncated to whole tenths. With a list price of 25, a price of 8
			// gives (int) 3.2 = 3, which is accepted; a price of 10 gives 4, which a dividend
			// listing rejects.
			double a = Double.parseDouble(now_price) * 10;
			double pastprice = Double.parseDouble(price);
			int b = (int) (a / pastprice);
			if (goods_type.equals("2") && b > 3) {
				Toast.makeText(BarcodeSaleActivity.this, "分红交易为0-3折",
						Toast.LENGTH_LONG).show();
			} else {
				// The discount field itself is not sent. The server receives now_price and the
				// list price.
				HashMap<String, String> hp = new HashMap<String, String>();
				hp.put("book_id", book_id);
				hp.put("book_img_url", Book_img_url);
				hp.put("code", code);
				hp.put("author", author);
				hp.put("price", price);
				hp.put("book_name", book_name);
				hp.put("publish_date", publish_date);
				hp.put("banci", banci);
				hp.put("pages", pages);
				hp.put("format", format);
				hp.put("isbn", isbn);
				hp.put("goods_num", num);
				hp.put("goods_type", goods_type);
				hp.put("seller_note", seller_note);
				hp.put("address_id", address_id);
				hp.put("goods_desc", goods_desc);
				hp.put("now_price", now_price);
				hp.put("user_id", application.getUser_id());
				hp.put("token", application.getToken());
				hp.put("publisher", publisher);
				// On success, the server's message is shown and both this screen and the selection
				// screen, if it is still set, are closed. On error nothing happens, so the form
				// stays open for another try.
				httpUtil.httpPost(hp, "isbn_issue", true, new CallBack() {

					@Override
					public void execute(Object t) {

						Toast.makeText(BarcodeSaleActivity.this,
								httpUtil.getSuccessInfo(t), Toast.LENGTH_LONG)
								.show();
						BarcodeSaleActivity.this.finish();
						if (BarcodeSelectionActivity.instance != null)
							BarcodeSelectionActivity.instance.finish();
					}

					@Override
					public void error() {

					}
				}, list_filePath, 3, true);
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
