/*
 * Lets the current user edit profile details and avatar: intent extras fill the form, and a chain
 * of spinners picks a region down to a school campus. Each spinner's selection listener posts a
 * get_area request for the children of the chosen id and fills the next spinner. When an area_id
 * preset arrives in the intent, each level selects its matching child, which fires the next
 * listener in turn. The listeners share the per-level lists, ids and names and the running
 * area_id/area_name, which submitClick sends with the form to set_user_info. Tapping the avatar
 * takes or picks a photo, crops it into imageUri and uploads it through avatar_setting.
 */
package com.mellevia.tsg123;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.adapter.SpinnerAdapter;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.AddressModel;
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

public class PersonalInfoEditActivity extends BaseActivity {

	private Spinner spinnerIdentities;
	private Spinner spinnerProvince; // 省
	private Spinner spinnerCity; // 市/县
	private Spinner spinnerZone; // 地区
	private Spinner spinnerSchool; // 学校
	private Spinner spinnerSchoolZone; // 学校校区

	ImageView userPhotoImg;

	/**
	 * Holds the list parsed from the latest get_area response; each ShowNext callback copies it
	 * into the list for its own level.
	 */
	List<AddressModel> list = new ArrayList<AddressModel>();
	/**
	 * Per-level adapter data; listeners map a selected position to an id through these, so each
	 * must stay the same list its spinner shows.
	 */
	List<AddressModel> list_province = new ArrayList<AddressModel>();
	List<AddressModel> list_city = new ArrayList<AddressModel>();
	List<AddressModel> list_zone = new ArrayList<AddressModel>();
	List<AddressModel> list_school = new ArrayList<AddressModel>();
	List<AddressModel> list_school_zone = new ArrayList<AddressModel>();

	String province_name;
	String city_name;
	String zone_name;
	String school_name;
	String schoolzone_name;

	/**
	 * Ids and names of the current pick at each level; the deeper listeners join the names into
	 * area_name.
	 */
	String province_id;
	String city_id;
	String zone_id;
	String school_id;
	String schoolzone_id;
	String area_id;
	String area_name;

	HttpUtil httpUtil;
	Gson gson = new Gson();
	ResultUtil rmsult;
	/**
	 * Identity code ("1" student, "2" other) sent as the status parameter of every get_area
	 * request, so it decides which area tree is loaded.
	 */
	String status = "1";

	TextView nickNameTv, emailTv;
	EditText trueNameEt;
	RadioGroup radioGroup;
	RadioButton manBtn;
	RadioButton womanBtn;
	EditText landlineEt;
	EditText qqEt;
	EditText addressEt;
	TsgApplication application;
	InputMethodManager manager;
	/**
	 * Pads a number to two digits, e.g. 1 becomes "01"; used to derive a default school-zone id.
	 */
	DecimalFormat df = new DecimalFormat("00");

	String nickname = "";
	String email = "";
	String truename = "";
	String gender = "";
	String landline = "";
	String qq = "";
	/**
	 * Arrives as a label from the intent and is turned into its code by initSpinnerView.
	 */
	String is_stu = "";
	String address = "";
	String area_desc = "";	
	String imgurl = "";
	/**
	 * Preset area id from the intent, or null when it was empty; addresses holds its two-character
	 * prefixes, one per level.
	 */
	String temparea_id = null;
	String[] addresses;
	FinalBitmap fb;
	

	/**
	 * Request codes that tell onActivityResult which step of the photo flow has returned.
	 */
	private static final int TAKE_BIG_PICTURE = 1;
	private static final int CROP_BIG_PICTURE = 3;
	private static final int CHOOSE_BIG_PICTURE = 5;
	/**
	 * Target file for the captured, picked or cropped photo; replaced with a fresh path each time
	 * the photo dialog is used.
	 */
	private Uri imageUri;
	/**
	 * Files handed to httpPost by uploadUserImg; cleared before each new photo and after a
	 * successful upload.
	 */
	List<String> list_filePath=new ArrayList<String>();

	/**
	 * Widgets must be found before initSpinnerView writes into them, and the intent values must be
	 * read first because initSpinnerView and the preset selection use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getApplication();
		initContent(R.layout.activity_personal_info_edit, null, true,
				R.string.title_activity_personal_info_edit);
		httpUtil = new HttpUtil(this);
		fb=FinalBitmap.create(this);
		getWidget(); // 获取spinner组件
		getIntentValue();
		initSpinnerView(); // 加载spinner

		// onTouchEvent relies on this field.
		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

	}

	/**
	 * Any click routed here closes the screen without saving.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * Touches that reach the activity itself land outside the input views, so a touch-down there
	 * hides the keyboard of the focused view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((event.getAction() == MotionEvent.ACTION_DOWN)
				&& (getCurrentFocus() != null)
				&& (getCurrentFocus().getWindowToken() != null)) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Identity choices; the code sits in the area_id slot of AddressModel so the same
	 * SpinnerAdapter can show them, and listener_Identities reads it back as status.
	 */
	public List<AddressModel> getList_Identities() {
		List<AddressModel> list = new ArrayList<AddressModel>();
		list.add(new AddressModel("1", "学生"));
		list.add(new AddressModel("2", "其他"));

		return list;
	}

	/**
	 * A list holding only the "-1" placeholder, used to reset lower spinners and as each level's
	 * list before its data loads.
	 */
	public List<AddressModel> getInitList() {
		List<AddressModel> list = new ArrayList<AddressModel>();
		list.add(new AddressModel("-1", "请选择"));

		return list;
	}

	/**
	 * Pushes the field values into the widgets and turns label fields into codes. resetClick calls
	 * it again after restoring saved values.
	 */
	public void initSpinnerView() {
		spinnerIdentities.setAdapter(new SpinnerAdapter(
				getList_Identities(), this));
		// Setting the identity selection fires listener_Identities, which starts the province
		// load; a label other than the two known ones leaves is_stu and status unchanged.
		if (is_stu.equals("学生")) {
			spinnerIdentities.setSelection(0);
			is_stu = "1";
			status = is_stu;
		} else if (is_stu.equals("其他")) {
			spinnerIdentities.setSelection(1);
			is_stu = "2";
			status = is_stu;
		}
		// Shows imgurl and falls back to the bundled default avatar.
		fb.display(userPhotoImg, imgurl,
				null, BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar));
								
		
		nickNameTv.setText("昵称：" + nickname);

		emailTv.setText("邮箱：" + email);

		trueNameEt.setText(truename);

		landlineEt.setText(landline);

		qqEt.setText(qq);

		// The address box is filled from area_desc, not from address.
		addressEt.setText(area_desc);

		// Maps "男" to "1" and "女" to "0"; anything else becomes "-1", which submitClick rejects
		// until a button is checked.
		if (gender.equals("男")) {
			manBtn.setChecked(true);
			womanBtn.setChecked(false);
			gender = "1";
		} else if (gender.equals("女")) {
			manBtn.setChecked(false);
			womanBtn.setChecked(true);
			gender = "0";

		} else {
			gender = "-1";
			manBtn.setChecked(false);
			womanBtn.setChecked(false);

		}

		// Keeps the gender code in step with the radio buttons after the form is shown.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						switch (checkedId) {
						case R.id.radio0:
							manBtn.setChecked(true);
							womanBtn.setChecked(false);
							gender = "1";
							break;
						case R.id.radio1:
							manBtn.setChecked(false);
							womanBtn.setChecked(true);
							gender = "0";
							break;
						default:
							break;
						}
					}

				});

	}

	/**
	 * Posts get_area for the children of area_id under the given status and, on success, prepends
	 * the "-1" placeholder, sets the list on spinner and passes it to showNext. An empty result
	 * hides the spinner and skips showNext, so no preset selection happens below it. Callers
	 * ignore the returned value and use the list given to execute.
	 */
	private List<AddressModel> initSpinner(String status, String area_id,
			final Spinner spinner, boolean isDismiss, final ShowNext showNext) {
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("status", status);
		hp.put("area_id", area_id);
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		httpUtil.httpPost(hp, "get_area", isDismiss,
				new HttpUtil.CallBack() {

					@Override
					public void execute(Object result) {
						rmsult = new ResultUtil(result.toString());
						// The children are read from the response's "address" entity as a JSON
						// array of AddressModel.
						list = gson.fromJson(rmsult.getEntityString("address"),
								new TypeToken<List<AddressModel>>() {
								}.getType());
						if (list.size() != 0) {
							list.add(0, new AddressModel("-1", "请选择"));
							spinner.setAdapter(new SpinnerAdapter(list,
									PersonalInfoEditActivity.this));
							showNext.execute(list);
						} else
							spinner.setVisibility(View.INVISIBLE);
					}

					@Override
					public void error() {
						showNext.error();
					}
				}, null, 0, true);
		return list;
	}

	/**
	 * Seeds every level with the placeholder list so positions can be resolved before any response
	 * arrives, then finds the views and attaches the cascade listeners.
	 */
	private void getWidget() {

		list_province = getInitList();
		list_city = getInitList();
		list_zone = getInitList();
		list_school = getInitList();
		list_school_zone = getInitList();

		spinnerIdentities = (Spinner) this.findViewById(R.id.sp_Identities);
		spinnerIdentities.setOnItemSelectedListener(listener_Identities);

		spinnerProvince = (Spinner) this.findViewById(R.id.sp_Province);
		spinnerProvince.setOnItemSelectedListener(listener_Province);

		spinnerCity = (Spinner) this.findViewById(R.id.sp_City);
		spinnerCity.setOnItemSelectedListener(listener_City);

		spinnerZone = (Spinner) this.findViewById(R.id.sp_1);
		spinnerZone.setOnItemSelectedListener(listener_Zone);

		spinnerSchool = (Spinner) this.findViewById(R.id.sp_2);
		spinnerSchool.setOnItemSelectedListener(listener_School);

		spinnerSchoolZone = (Spinner) this.findViewById(R.id.sp_3);
		spinnerSchoolZone.setOnItemSelectedListener(listener_School_Zone);

		userPhotoImg = (ImageView) findViewById(R.id.imageView_default_avatar);
		userPhotoImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Offers a camera shot or a gallery pick; both write to the new imageUri.
				new AlertDialog.Builder(
						PersonalInfoEditActivity.this)
						.setTitle("选项")
						.setItems(new String[] { "拍照", "相册" },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
						                     // Fresh file name per choice, so a new photo does not
						                     // overwrite the previous one.
						                     imageUri=getImgUri();
											switch (which) {
											case 0:

												if (imageUri == null) {
													Log.e("", "image uri can't be null");
												}
												Intent captureIntent = new Intent(
														MediaStore.ACTION_IMAGE_CAPTURE);

												captureIntent.putExtra(
														MediaStore.EXTRA_OUTPUT,
														imageUri);

												startActivityForResult(
														captureIntent,
														TAKE_BIG_PICTURE);
												break;

											case 1:

												// The gallery request carries the crop extras and
												// EXTRA_OUTPUT, so its result is read from imageUri,
												// not from the returned intent.
												Intent cropIntent = new Intent(
														Intent.ACTION_GET_CONTENT,
														null);

												cropImageUri(cropIntent,
														CHOOSE_BIG_PICTURE,
														false, 1);
												break;
											}
										}
								}).show();
				
			}
		});
		nickNameTv = (TextView) findViewById(R.id.textView_nickname);
		emailTv = (TextView) findViewById(R.id.textView_email);
		trueNameEt = (EditText) findViewById(R.id.editText_truename);
		landlineEt = (EditText) findViewById(R.id.editText_landline);
		qqEt = (EditText) findViewById(R.id.editText_qq);
		addressEt = (EditText) findViewById(R.id.editText_adress_detail);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		manBtn = (RadioButton) findViewById(R.id.radio0);
		womanBtn = (RadioButton) findViewById(R.id.radio1);

	}

	/**
	 * Starts the chain: stores the chosen identity code and loads the top level under it.
	 */
	AdapterView.OnItemSelectedListener listener_Identities = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			status =getList_Identities().get(position).getArea_id();
			is_stu = status;
			
			// Area id "0" asks for the top level, the provinces.
			initSpinner(status, "0", spinnerProvince,
					false, new ShowNext() {
					@Override
					public void execute(List<AddressModel> list) {
						list_province = list;
						// With a preset, selects the province whose id equals the first prefix;
						// setSelection(i, true) fires listener_Province, which continues one level
						// down.
						if (temparea_id!=null)
						{
							for (int i = 0; i < list_province.size(); i++) {
								if (list_province.get(i).getArea_id()
										.equals(addresses[0]))
									spinnerProvince.setSelection(i, true);
							}
						}
					}
					@Override
					public void error() {

					}
				});

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	/**
	 * A placeholder pick clears all lower levels; a real pick records the province and loads its
	 * cities.
	 */
	AdapterView.OnItemSelectedListener listener_Province = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			if (list_province.get(position).getArea_id().toString()
					.equals("-1")) {
				spinnerCity.setAdapter(new SpinnerAdapter(getInitList(),
						PersonalInfoEditActivity.this));
				spinnerZone.setAdapter(new SpinnerAdapter(getInitList(),
						PersonalInfoEditActivity.this));
				spinnerSchool.setAdapter(new SpinnerAdapter(
						getInitList(), PersonalInfoEditActivity.this));
				spinnerSchoolZone.setAdapter(new SpinnerAdapter(
						getInitList(), PersonalInfoEditActivity.this));
				// This branch starts no request, so it closes the progress dialog itself.
				httpUtil.getProgressDialog().dismiss();
			} else {
				province_id = list_province.get(position).getArea_id();
				province_name = list_province.get(position).getArea_name();
				initSpinner(status, province_id, spinnerCity,
						false, new ShowNext() {

							@Override
							public void execute(List<AddressModel> list) {
								list_city = list;
								// Province and city prefixes are indexed without a length check,
								// while the lower levels check addresses.length first.
								if (temparea_id!=null)
								{
									for (int i = 0; i < list_city.size(); i++) {
										if (list_city.get(i).getArea_id()
												.equals(addresses[1]))
											spinnerCity.setSelection(i, true);
									}
								}
							}

							// A failed load hides every level below the province.
							@Override
							public void error() {
								spinnerCity.setVisibility(View.INVISIBLE);
								spinnerZone.setVisibility(View.INVISIBLE);
								spinnerSchool.setVisibility(View.INVISIBLE);
								spinnerSchoolZone.setVisibility(View.INVISIBLE);
							}
						});
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	/**
	 * Same pattern one level down; picking a city is the first point where area_id gets a value.
	 */
	AdapterView.OnItemSelectedListener listener_City = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			if (list_city.get(position).getArea_id().toString().equals("-1")) {
				spinnerZone.setAdapter(new SpinnerAdapter(getInitList(),
						PersonalInfoEditActivity.this));
				spinnerSchool.setAdapter(new SpinnerAdapter(
						getInitList(), PersonalInfoEditActivity.this));
				spinnerSchoolZone.setAdapter(new SpinnerAdapter(
						getInitList(), PersonalInfoEditActivity.this));
				area_id = null;
				area_name = null;
				httpUtil.getProgressDialog().dismiss();
			} else {
				city_id = list_city.get(position).getArea_id();
				city_name = list_city.get(position).getArea_name();
				// area_id always holds the deepest level picked so far, and area_name joins the
				// names of all levels down to it. It stays null until a city is chosen, and a lower
				// placeholder takes both back to its chosen parent.
				area_id = city_id;
				area_name=province_name + city_name;
				
				spinnerZone.setVisibility(View.VISIBLE);
				initSpinner(status, city_id, spinnerZone, false,
						new ShowNext() {

							@Override
							public void execute(List<AddressModel> list) {
								list_zone = list;
							
								// A preset shorter than three levels stops the automatic selection
								// here, e.g. a four-character preset fills only province and city.
								if (temparea_id!=null && addresses.length>2)
								{
									for (int i = 0; i < list_zone.size(); i++) {
										if (list_zone.get(i).getArea_id()
												.equals(addresses[2]))
											spinnerZone.setSelection(i, true);
									}
									
								}
							}

							@Override
							public void error() {
								spinnerZone.setVisibility(View.INVISIBLE);
								spinnerSchool.setVisibility(View.INVISIBLE);
								spinnerSchoolZone.setVisibility(View.INVISIBLE);
							}
						});

			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	/**
	 * Zone level; a placeholder pick takes area_id and area_name back to the city when a city is
	 * selected.
	 */
	AdapterView.OnItemSelectedListener listener_Zone = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (list_zone.get(position).getArea_id().toString().equals("-1")) {
				spinnerSchool.setAdapter(new SpinnerAdapter(getInitList(),
						PersonalInfoEditActivity.this));
				spinnerSchoolZone.setAdapter(new SpinnerAdapter(
						getInitList(), PersonalInfoEditActivity.this));
				if (spinnerCity.getSelectedItemPosition() > 0) {
					area_id = city_id;
					area_name = province_name + city_name;
				}
				httpUtil.getProgressDialog().dismiss();
			} else {
				zone_id = list_zone.get(position).getArea_id();
				zone_name = list_zone.get(position).getArea_name();
				area_id = zone_id;
				area_name = province_name + city_name+ zone_name;
				
				spinnerSchool.setVisibility(View.VISIBLE);
				initSpinner(status, zone_id, spinnerSchool,
						false, new ShowNext() {

							@Override
							public void execute(List<AddressModel> list) {
								list_school = list;
								
								if (temparea_id!=null && addresses.length>3)
								{
									for (int i = 0; i < list_school.size(); i++) {
										if (list_school.get(i).getArea_id()
												.equals(addresses[3]))
											spinnerSchool.setSelection(i, true);
									}
									
								}
							}

							@Override
							public void error() {
								spinnerSchool.setVisibility(View.INVISIBLE);
								spinnerSchoolZone.setVisibility(View.INVISIBLE);
							}
						});

			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	/**
	 * School level; a placeholder pick takes area_id and area_name back to the zone when a zone is
	 * selected.
	 */
	AdapterView.OnItemSelectedListener listener_School = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			if (list_school.get(position).getArea_id().toString().equals("-1")) {
				spinnerSchoolZone.setAdapter(new SpinnerAdapter(
						getInitList(), PersonalInfoEditActivity.this));
				if (spinnerZone.getSelectedItemPosition() > 0) {
					area_id = zone_id;
					area_name = province_name + city_name + zone_name;
				}
				httpUtil.getProgressDialog().dismiss();
			} else {
				school_id = list_school.get(position).getArea_id();
				school_name = list_school.get(position).getArea_name();
				area_id = school_id;
				area_name = province_name + city_name + zone_name+ school_name;
				
				spinnerSchoolZone.setVisibility(View.VISIBLE);
				initSpinner(status, school_id, spinnerSchoolZone,
						false, new ShowNext() {

							@Override
							public void execute(List<AddressModel> list) {
								list_school_zone.clear();
								list_school_zone = list;
								
								if (list_school_zone.size() > 0) {

									// Default campus id before any campus is picked: the school id
									// with "01" appended, e.g. school "0312" gives "031201".
									schoolzone_id = school_id
											+ df.format(1);
									schoolzone_name = list_school_zone
											.get(0).toString();
									
								}
								
								if (temparea_id!=null && addresses.length>4)
								{
									for (int i = 0; i < list_school_zone.size(); i++) {
										if (list_school_zone.get(i).getArea_id()
												.equals(addresses[4]))
											spinnerSchoolZone.setSelection(i, true);
									}
									
								}

							}

							@Override
							public void error() {
								spinnerSchoolZone.setVisibility(View.INVISIBLE);
							}
						});
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	/**
	 * Last level, so no request follows; it always closes the progress dialog.
	 */
	AdapterView.OnItemSelectedListener listener_School_Zone = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			httpUtil.getProgressDialog().dismiss();
			
			// A failure while reading the pick is printed and leaves area_id and area_name as they
			// were.
			try {
				if (list_school_zone.get(position).getArea_id().equals("-1")) {
					if (spinnerSchool.getSelectedItemPosition() > 0) {
						area_id = school_id;
						area_name = province_name + city_name + zone_name + school_name;
					}
					return;
				}
				schoolzone_id = list_school_zone.get(position).getArea_id();
				schoolzone_name = list_school_zone.get(position)
						.getArea_name();
				area_id = schoolzone_id;
				// The campus name is separated from the school name by a space, unlike the other
				// levels.
				area_name = province_name+ city_name + zone_name
						+ school_name + " " + schoolzone_name;
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	
	/**
	 * Fills intent with crop settings and starts it. Type 0 crops the existing file at imageUri;
	 * any other type only sets the MIME type so a gallery picker opens.
	 */
	private void cropImageUri(Intent intent, int requestCode, boolean noFaceDetection,
			int type) {
		if (type == 0)
			intent.setDataAndType(imageUri, "image/*");
		else
			intent.setType("image/*");
		
		// Asks for a square 100 by 100 JPEG written to imageUri instead of returned in the result
		// intent.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());

		intent.putExtra("noFaceDetection", noFaceDetection);

		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Builds a file URI in the SD card folder named from the current time and user id, as
	 * yyyyMMdd_HHmmss_<user_id>.jpg.
	 */
	private Uri getImgUri() {
		Date date=new Date();	
		SimpleDateFormat df=new SimpleDateFormat("yyyyMMdd_HHmmss");
		
		String imgname=df.format(date)+"_"+application.getUser_id()+".jpg";
		return Uri.fromFile(new File(SDCardUtil.getSdurl()+imgname));
	}

	/**
	 * Cancelled or failed results are ignored. A camera shot is sent on to the crop step; a
	 * gallery pick or a finished crop is shown and uploaded from imageUri.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode != RESULT_OK) { // if somethings is wrong, end this
			return;
		}

		switch (requestCode) {

		// The camera wrote to imageUri, so type 0 makes the crop read that file, and the crop
		// writes back to the same URI.
		case TAKE_BIG_PICTURE:
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropImageUri(cropIntent, CROP_BIG_PICTURE,
				                     true , 0);
			break;

		case CHOOSE_BIG_PICTURE:		
				
				if (imageUri != null)
				{
					list_filePath.clear();
					fb.display(userPhotoImg, imageUri.getPath());
					list_filePath.add(imageUri.getPath());	
					uploadUserImg();				
				}
				break;
	    
		case CROP_BIG_PICTURE:
			
			 if (imageUri != null)
			{
				 list_filePath.clear();
				 fb.display(userPhotoImg, imageUri.getPath());				
				 list_filePath.add(imageUri.getPath());
				 uploadUserImg();
						
				
			}
			break;
		}
	}
	
	/**
	 * Reads the profile from the intent, splits the preset area id into one prefix per level, and
	 * saves the editable values in the per_info preferences for resetClick. The intent is expected
	 * to carry an area_id extra; an empty one means no preset.
	 */
	public void getIntentValue()
	{
		temparea_id = getIntent().getStringExtra("area_id");
		if (temparea_id.equals(""))
		{
			temparea_id=null;
		}
		if (temparea_id!=null)
		{
			// Each level adds two characters: "110105" gives 3 prefixes, "11", "1101" and
			// "110105"; an odd trailing character is dropped.
			int address_count=temparea_id.length()/2;
			addresses=new String[address_count];
			for ( int i=0; i<address_count;i++)
			{
				addresses[i]=temparea_id.substring(0,(i+1)*2);
			}
			
		}
		nickname = getIntent().getStringExtra("nickname");
		email = getIntent().getStringExtra("email");
		truename = getIntent().getStringExtra("true_name");		
		gender = getIntent().getStringExtra("gender");
		landline = getIntent().getStringExtra("telephone");
		qq = getIntent().getStringExtra("qq");
		is_stu = getIntent().getStringExtra("is_stu");
		address = getIntent().getStringExtra("address");
		imgurl=getIntent().getStringExtra("imgurl");
		area_desc=getIntent().getStringExtra("area_desc");

		SharedPreferences perInfo = getSharedPreferences("per_info", MODE_PRIVATE);
		perInfo.edit().clear();
		perInfo.edit().commit();
		perInfo.edit().putString("truename", truename).commit();
		perInfo.edit().putString("gender", gender).commit();
		perInfo.edit().putString("landline", landline).commit();
		perInfo.edit().putString("qq", qq).commit();
		perInfo.edit().putString("is_stu", is_stu).commit();
		perInfo.edit().putString("address", address).commit();

	}

	/**
	 * Restores the saved editable values and redraws the form; nickname, email, imgurl and
	 * area_desc keep their current field values.
	 */
	public void resetClick(View v) {
		SharedPreferences userInfo = getSharedPreferences("per_info", MODE_PRIVATE);
		truename = userInfo.getString("truename", "");
		gender = userInfo.getString("gender", "");
		landline = userInfo.getString("landline", "");
		qq = userInfo.getString("qq", "");
		is_stu = userInfo.getString("is_stu", "");
		address = userInfo.getString("address", "");
		initSpinnerView();
	}
	
	/**
	 * Posts the path in list_filePath to avatar_setting with the user credentials, and on success
	 * shows a toast and empties the list.
	 */
	public void uploadUserImg()
	{
		HashMap<String, String> hashMap=new HashMap<String, String>();
		hashMap.put("user_id",application.getUser_id());
		hashMap.put("token", application.getToken());	
		httpUtil.httpPost(
				hashMap,
				"avatar_setting", 
				true, 
				new HttpUtil.CallBack() {				
					@Override
					public void execute(Object result) {
						                     
							Toast.makeText(PersonalInfoEditActivity.this, "Success", Toast.LENGTH_LONG)
							.show();	
						
						list_filePath.clear();
					}
				
					@Override
					public void error() {
						
					}
				},
				list_filePath,
				100,
				true);
	}

	
	/**
	 * Checks the fields in order (true name, gender, qq, address), stopping at the first empty one
	 * with a toast; on success it posts the form and closes the screen.
	 */
	public void submitClick(View v) {
		truename = trueNameEt.getText().toString().trim();
		if (truename.equals("")) {
			Toast.makeText(PersonalInfoEditActivity.this, "请输入真实姓名",
					Toast.LENGTH_LONG).show();
			return;
		}

		if (gender.equals("-1")) {
			Toast.makeText(PersonalInfoEditActivity.this, "请选择性别",
					Toast.LENGTH_LONG).show();
			return;
		}

		// The landline is optional and is sent untrimmed.
		landline = landlineEt.getText().toString();

		qq = qqEt.getText().toString().trim();
		if (qq.equals("")) {
			Toast.makeText(PersonalInfoEditActivity.this, "请选择qq号",
					Toast.LENGTH_LONG).show();
			return;
		}

		address = addressEt.getText().toString().trim();
		if (address.equals("")) {
			Toast.makeText(PersonalInfoEditActivity.this, "请输入地址",
					Toast.LENGTH_LONG).show();
		} else {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("true_name", truename);
			hashMap.put("gender", gender);
			hashMap.put("telephone", landline);
			hashMap.put("qq", qq);
			hashMap.put("is_stu", is_stu);
			// area_id is null when no city has been picked, because the city placeholder clears
			// it.
			hashMap.put("area_id", area_id);
			hashMap.put("area_desc", address);
			hashMap.put("user_id", application.getUser_id());
			hashMap.put("token", application.getToken());
			httpUtil.httpPost(hashMap, "set_user_info", true, new HttpUtil.CallBack() {

						@Override
						public void execute(Object result) {
							Toast.makeText(PersonalInfoEditActivity.this,
									httpUtil.getSuccessInfo(result), Toast.LENGTH_LONG)
									.show();
							finish();
						}

						@Override
						public void error() {

						}

					}, null, 0, true);

		}
	}

	/**
	 * Callback for initSpinner: execute receives the loaded list with the placeholder at index 0,
	 * and error runs when the request fails.
	 */
	public interface ShowNext {
		public void execute(List<AddressModel> list);

		public void error();
	}

}
