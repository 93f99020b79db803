/*
 * Loads the user's postage settings from the server, fills the form from the first returned
 * record, and lets the user edit them before posting the result back. The editable settings are
 * self-pickup permission, short and long delivery fees, and an optional free-shipping rule based
 * on either a trade amount or a purchase quantity. The radio-group and checkbox listeners keep the
 * mode strings allow_self and is_free in step with the widgets and enable or clear the matching
 * input fields. confirmClick then validates the form, derives key and value, and sends everything
 * with the stored user id and token. getWidget has to run before the first request, because the
 * response callback writes into the widgets.
 */
package com.mellevia.tsg123;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.PostageInfo;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;

import java.util.HashMap;
import java.util.List;

public class PostageSetingActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener,
		CompoundButton.OnCheckedChangeListener {
	private RadioGroup radioGroup, radioGroupFree;
	private RadioButton allowBtn, notallowBtn, moneyBtn, amountBtn;
	private EditText shortEt, longEt, freeWayEt_money, freeWayEt_amount;
	private CheckBox freeCheckBox;
	InputMethodManager manager;
	HttpUtil httpUtil;
	TsgApplication application;
	ResultUtil rmsult;
	Gson gson = new Gson();
	List<PostageInfo> list;
	/**
	 * Holds "1" when self pickup is allowed and "0" when it is not. Both radio buttons and initUI
	 * update it, and confirmClick sends it as is, so an untouched form sends "1".
	 */
	String allow_self = "1";
	/**
	 * Both initUI and the checkbox listener overwrite this. confirmClick recomputes it from the
	 * checkbox before sending.
	 */
	String is_free = "1";
	/**
	 * key is "1" for the money threshold, "2" for the purchase-quantity threshold and "0" for no
	 * free shipping. value is the matching field's trimmed text, or "0".
	 */
	String shortFee, longFee, key, value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getApplication();
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initContent(R.layout.activity_postage_seting, null, true,
				R.string.title_activity_postage_seting);
		getWidget();
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		httpUtil = new HttpUtil(this);
		// The callback parses the "address" entity as a list of PostageInfo. An empty list leaves
		// the layout's defaults in place, and the empty error callback leaves the form as it is.
		httpUtil.httpPost(hp, "get_postage_info", true, new HttpUtil.CallBack() {

			@Override
			public void execute(Object result) {
				rmsult = new ResultUtil(result.toString());
				list = gson.fromJson(rmsult.getEntityString("address"),
						new TypeToken<List<PostageInfo>>() {
						}.getType());
				if (list.size() > 0) {
					initUI();
				}
			}

			@Override
			public void error() {

			}
		}, null, 0, true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (PostageSetingActivity.this.getCurrentFocus() != null) {
				if (PostageSetingActivity.this.getCurrentFocus()
						.getWindowToken() != null) {
					manager.hideSoftInputFromWindow(
							PostageSetingActivity.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Only the first record is used. Setting checked states here fires the listeners, so order
	 * matters. With "2", checking the box (if its state changes) selects money mode through the
	 * box listener. Checking amountBtn then clears money mode through the group listener. The
	 * amount text is written last so neither listener wipes it.
	 */
	public void initUI() {
		allow_self = list.get(0).getIs_allow_self();
		if (allow_self.equals("1")) {
			allowBtn.setChecked(true);
		} else {
			notallowBtn.setChecked(true);
		}
		shortEt.setText(list.get(0).getShort_delivery());
		longEt.setText(list.get(0).getLong_delivery());
		is_free = list.get(0).getIs_assume_postage();
		if (is_free.equals("1")) {
			freeCheckBox.setChecked(true);
			String value_1 = list.get(0).getAssume_value_1();
			moneyBtn.setChecked(true);
			freeWayEt_money.setText(value_1);
		} else if (is_free.equals("2")) {
			freeCheckBox.setChecked(true);
			amountBtn.setChecked(true);
			String value_2 = list.get(0).getAssume_value_2();
			freeWayEt_amount.setText(value_2);
		} else {
			// Any value other than "1" or "2", including "0", lands here and locks the
			// free-shipping controls.
			moneyBtn.setEnabled(false);
			amountBtn.setEnabled(false);
			freeCheckBox.setChecked(false);
			freeWayEt_amount.setEnabled(false);
			freeWayEt_money.setEnabled(false);
		}

	}

	@Override
	public void onClick(View v) {
		// Any click delivered to this handler simply closes the screen.
		finish();
	}

	/**
	 * This activity is the listener for both radio groups and the checkbox. The two
	 * onCheckedChanged overloads are told apart by parameter type.
	 */
	public void getWidget() {
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		allowBtn = (RadioButton) findViewById(R.id.radio_allow);
		notallowBtn = (RadioButton) findViewById(R.id.radio_not_allow);
		radioGroupFree = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroupFree.setOnCheckedChangeListener(this);
		moneyBtn = (RadioButton) findViewById(R.id.radio_money);
		amountBtn = (RadioButton) findViewById(R.id.radio_amount);
		shortEt = (EditText) findViewById(R.id.editText_short);
		longEt = (EditText) findViewById(R.id.editText_long);
		freeCheckBox = (CheckBox) findViewById(R.id.checkBox_free_shipping);
		freeCheckBox.setOnCheckedChangeListener(this);
		freeWayEt_money = (EditText) findViewById(R.id.editText_money);
		freeWayEt_amount = (EditText) findViewById(R.id.editText_amount);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One switch serves both groups by button id. An id that matches no case, such as -1 after
		// a group is cleared, is ignored.
		switch (checkedId) {
		case R.id.radio_allow:
			allow_self = "1";
			break;
		case R.id.radio_not_allow:
			allow_self = "0";
			break;
		// Clearing and disabling the other field means only one threshold value is ever entered at
		// a time.
		case R.id.radio_money:
			freeWayEt_amount.setEnabled(false);
			freeWayEt_amount.setText("");
			moneyBtn.setChecked(true);
			amountBtn.setChecked(false);
			freeWayEt_money.setEnabled(true);
			break;
		case R.id.radio_amount:
			moneyBtn.setChecked(false);
			amountBtn.setChecked(true);
			freeWayEt_money.setEnabled(false);
			freeWayEt_money.setText("");
			freeWayEt_amount.setEnabled(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order, and the first gap shows a toast and stops. Fees and thresholds are only
	 * checked for being non-empty after trimming, not for number format.
	 */
	public void confirmClick(View v) {
		shortFee = shortEt.getText().toString().trim();
		longFee = longEt.getText().toString().trim();
		if (shortFee.equals("")) {
			Toast.makeText(this, "请设置短途邮费", Toast.LENGTH_LONG).show();
		} else if (longFee.equals("")) {
			Toast.makeText(this, "请设置长途邮费", Toast.LENGTH_LONG).show();
		} else {
			if (freeCheckBox.isChecked()) {
				// is_free is "1" for both free-shipping modes, and the chosen mode travels in key.
				is_free = "1";
				if (moneyBtn.isChecked()) {
					key = "1";
					value = freeWayEt_money.getText().toString().trim();
					if (value.equals("")) {
						Toast.makeText(this, "请设置交易金额", Toast.LENGTH_LONG)
								.show();
						return;
					}
				} else if (amountBtn.isChecked()) {
					key = "2";
					value = freeWayEt_amount.getText().toString().trim();
					if (value.equals("")) {
						Toast.makeText(this, "请设置购买数量", Toast.LENGTH_LONG)
								.show();
						return;
					}
				} else {
					// The box is checked but neither mode is selected, so nothing is sent.
					Toast.makeText(this, "请选择包邮方式", Toast.LENGTH_LONG).show();
					return;
				}
			} else {
				// Without free shipping, key and value are sent as zeros.
				is_free = "0";
				key = "0";
				value = "0";
			}
			HashMap<String, String> hp = new HashMap<String, String>();
			hp.put("allow_self", allow_self);
			hp.put("short", shortFee);
			hp.put("long", longFee);
			hp.put("is_free", is_free);
			hp.put("key", key);
			hp.put("value", value);
			hp.put("user_id", application.getUser_id());
			hp.put("token", application.getToken());
			// On success the server's message is shown and the screen closes. On error the form
			// stays open so it can be resent.
			httpUtil.httpPost(hp, "postage_setting", true, new HttpUtil.CallBack() {

				@Override
				public void execute(Object result) {
					Toast.makeText(PostageSetingActivity.this,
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

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking the box preselects money mode. Unchecking it clears both fields and both radio
		// selections, so a later re-check starts from money mode with empty fields.
		if (isChecked) {
			is_free = "1";
			moneyBtn.setEnabled(true);
			amountBtn.setEnabled(true);
			moneyBtn.setChecked(true);
			freeWayEt_money.setEnabled(true);
			freeWayEt_amount.setEnabled(false);
		} else {
			is_free = "0";
			moneyBtn.setEnabled(false);
			amountBtn.setEnabled(false);
			moneyBtn.setChecked(false);
			amountBtn.setChecked(false);
			freeWayEt_money.setEnabled(false);
			freeWayEt_money.setText("");
			freeWayEt_amount.setEnabled(false);
			freeWayEt_amount.setText("");
		}
	}

}
