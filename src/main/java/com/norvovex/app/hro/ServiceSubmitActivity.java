/*
 * Builds an application form for one service item from a template the server returns, then submits
 * it. onCreate reads customerNo, itemId and a JSON params string from the intent, finds the root
 * layout and requests the template. The reply comes back through onCallBack with flag "0", which
 * keeps it in getJSONData and has AddLayout inflate one row per element, hiding the elementList
 * rows and showing the expressData rows. The submit button calls Save, which reads the shown
 * express fields back by their tags, merges them with contents and attachment from the params
 * string, and posts the apply request whose reply returns with flag "1". On success the work
 * progress screen opens.
 */
package com.norvovex.app.hro;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.CheckBoxGroup;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.GetAppInfo;
import com.norvovex.app.utils.UITool;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSubmitActivity extends BaseActivity implements
		View.OnClickListener, OnCallBackListener {

	class ListItem {
		public String customerNo;
		public String itemId;
		public String itemTypeId;
		public String cItemName;
		public String eItemName;
		public String cItemTypeName;
		public String eItemTypeName;
		public String tItemName;
		public String tItemTypeName;
	}

	/**
	 * Taken from the intent extras and sent with both the template request and the apply request.
	 */
	private String customerNo;
	private String itemId;
	private LinearLayout rootLayout;
	/**
	 * Template reply from the "/items/getTemplateOfItem" call, set in onCallBack and read again by
	 * Save; it stays null until that reply arrives.
	 */
	private JSONObject getJSONData;
	/**
	 * JSON text from the "params" extra; Save parses it and needs "contents" and "attachment"
	 * objects in it, otherwise the parse or lookup throws and no apply request is sent.
	 */
	private String strParas;
	/**
	 * Holds only the extras for the work progress screen opened after a successful submit.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: InitValues must fill customerNo and itemId before InitUI sends them, and
		// initTabs must find rootLayout before the template reply adds rows to it.
		try {
			super.onCreate(savedInstanceState);
			setContent(R.layout.activity_service_submit);
			setTitle(R.string.express_title);

			InitValues();

			initTabs();
			InitUI();

		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	private void initTabs() {

		try {
			rootLayout = (LinearLayout) findViewById(R.id.rootLayout);

		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	private void InitValues() {
		try {

			// If the intent has no extras, bundle is null, the first getString throws, the catch
			// records it and all three fields stay null.
			Bundle bundle = this.getIntent().getExtras();
			customerNo = bundle.getString("customerNo");
			itemId = bundle.getString("itemId");
			strParas = bundle.getString("params");

		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	private void InitUI() {

		try { // 获取表单数据

			// Only starts the template request; the form itself is built later in onCallBack under
			// flag "0".
			JSONObject requestData = new JSONObject();

			try {
				String token = new UserUtils(getApplicationContext())
						.getProperty("loginInfo", "accessToken");
				requestData.put("accessToken", token);
				requestData.put("customerNo", customerNo);
				requestData.put("itemId", itemId);

				// The last argument "0" is the flag handed back to onCallBack, which uses it to
				// tell this reply from the apply reply tagged "1".
				CommonAsynTask cat = new CommonAsynTask(this,
						"/items/getTemplateOfItem", requestData,
						this, "0");
				cat.execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Inflates one form row for a template element and appends it to rootLayout; flg true means
	 * the element came from expressData and is shown, false means it is hidden. Any exception,
	 * including a missing key, is recorded and no row is added.
	 */
	private void AddLayout(JSONObject obj, boolean flg) throws JSONException {

		try {
			String elementType = obj.getString("elementType");

			String Cname;
			String InitValue;
			String Hint;
			String language = GetAppInfo.getLanguage();
			LinearLayout v = null;
			String elementId = null;

			// "zh" reads the c* keys, "en" reads the e* keys, and every other language reads the
			// t* keys. A missing key throws, the catch below records it, and this element is not
			// added.
			if (language.equals("zh")) {
				Cname = obj.getString("cName");
				InitValue = obj.getString("cInitValue");
				Hint = obj.getString("cHint");
			} else if (language.equals("en")) {
				Cname = obj.getString("eName");
				InitValue = obj.getString("eInitValue");
				Hint = obj.getString("eHint");
			} else {
				Cname = obj.getString("tName");
				InitValue = obj.getString("tInitValue");
				Hint = obj.getString("tHint");
			}
			
			// A shown express element without an elementId is tagged by its type, the E03 field
			// E001 and the E02 group E002, as Save looks them up whatever their order. Hidden
			// elements without an id get no tag, so they never shadow those.
			if (obj.has("elementId")) {
				elementId = obj.getString("elementId");
			} else if (flg) {
				if (elementType.equals("E03")) {
					elementId = "E001";
				} else if (elementType.equals("E02")) {
					elementId = "E002";
				}
			}
			
			if (elementType.equals("E01")) {

				v = (LinearLayout) getLayoutInflater().inflate(
						R.layout.submit_item_type_e01, null);
				RadioGroup RadioGroupSelect = (RadioGroup) v.findViewById(R.id.RadioGroupSelect);
				TextView txtName = (TextView) v.findViewById(R.id.txtName);

				txtName.setText(Cname);

				// Options are separated by "&&&": "Yes&&&No" gives two radio buttons, the second
				// padded 10 px on the left and top; an empty value gives one button with empty
				// text, since split keeps a single empty piece.
				String[] valArr = InitValue.split("&&&");

				for (int i = 0; i < valArr.length; i++) {
					RadioButton radio = new RadioButton(
							getApplicationContext());
					radio.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

					radio.setText(valArr[i]);

					radio.setTextColor(Color.BLACK);
					radio.setButtonDrawable(R.drawable.radio);
					if (i >= 1) {
						radio.setPadding(10, 10, 0, 0);
					}
					RadioGroupSelect.addView(radio);
				}
				RadioGroupSelect.setTag(elementId);

				// 非快递业务不需要放开启的部件这里先隐藏掉
				if (!flg) {
					v.setVisibility(View.GONE);
				}
			} else if (elementType.equals("E02")) {
				v = (LinearLayout) getLayoutInflater().inflate(
						R.layout.submit_item_type_e02, null);
				TextView txtName = (TextView) v.findViewById(R.id.txtName);
				txtName.setText(Cname);
				CheckBoxGroup CheckBoxGroup1 = (CheckBoxGroup) v
						.findViewById(R.id.CheckBoxGroup1);
				// 初始值用分隔符
				String arr[] = InitValue.split("&&&");
				CheckBoxGroup1.list = arr;

				CheckBoxGroup1.InitList();
				// Save finds this group by the tag E002 and sends its GetVal result as the
				// expressData value.
				CheckBoxGroup1.setTag(elementId);

				if (!flg) {
					v.setVisibility(View.GONE);
				}
			} else if (elementType.equals("E03")) {
				v = (LinearLayout) getLayoutInflater().inflate(
						R.layout.submit_item_type_e03, null);
				TextView txtName = (TextView) v.findViewById(R.id.txtName);
				EditText txtVal = (EditText) v.findViewById(R.id.edVal);

				// Without canModify the field keeps the enabled state from the layout; "1" enables
				// it and any other value, such as "0", disables it.
				if (obj.has("canModify")) {						
					String canModify = obj.getString("canModify");
					if (canModify.equals("1")) {
						txtVal.setEnabled(true);
					} else {
						txtVal.setEnabled(false);
					}
				}

				txtName.setText(Cname);

				// org.json turns a JSON null into the text "null", so that text and an empty
				// string both count as no value and show the hint instead.
				if ((InitValue.equals("") || InitValue == null || InitValue
						.equals("null"))) {
					txtVal.setHint(Hint);
				} else {
					txtVal.setText(InitValue);
				}

				txtVal.setTag(elementId);

				if (!flg) {
					v.setVisibility(View.GONE);
				} else {
					// Only shown E03 fields are limited to 20 characters; hidden ones get no
					// length limit.
					txtVal.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							20) });
				}

			} else if (elementType.equals("E04")) {
				v = (LinearLayout) getLayoutInflater().inflate(
						R.layout.submit_item_type_e04, null);

				TextView txtName = (TextView) v.findViewById(R.id.txtName);
				EditText txtVal = (EditText) v.findViewById(R.id.txtVal);

				txtName.setText(Cname);
				if ((InitValue.equals("") || InitValue == null || InitValue
						.equals("null"))) {
					txtVal.setHint(Hint);
				} else {
					txtVal.setText(InitValue);
				}

				// E04 is filled like E03 but has no canModify handling or length limit, and Save
				// does not read it back.
				txtVal.setTag(elementId);

				if (!flg) {
					v.setVisibility(View.GONE);
				}
			} else if (elementType.equals("E05")) {
				v = (LinearLayout) getLayoutInflater().inflate(
						R.layout.submit_item_type_e05, null);

				TextView txtName = (TextView) v.findViewById(R.id.txtName);
				txtName.setText(Cname);

				ImageView uploadBtn = (ImageView) v.findViewById(R.id.uploadBtn);
				uploadBtn.setOnClickListener(this);
				TextView txtValue = (TextView) v.findViewById(R.id.txtIMGValue);
				txtValue.setTag(elementId);

				// 非快递业务不需要放开启的部件这里先隐藏掉
				if (!flg) {
					v.setVisibility(View.GONE);
				}
			}
			// An elementType other than E01 to E05 leaves v null; addView then throws and the
			// catch records it, so the element is skipped.
			rootLayout.addView(v);

		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	/**
	 * Collects the shown express values and posts them with the params contents to
	 * "/appUser/apply"; failures are recorded by the catch rather than thrown.
	 */
	private void Save() throws JSONException, UnsupportedEncodingException {

		try { // 获取表单数据

			JSONObject paras = new JSONObject();
			JSONObject express = new JSONObject();
			String token = new UserUtils(getApplicationContext()).getProperty(
					"loginInfo", "accessToken");
			paras.put("accessToken", token);
			paras.put("itemId", itemId);
			paras.put("customerNo", customerNo);
			paras.put("entry", "android");

			// Reads the stored template reply again, so expressData here is the same array
			// AddLayout used for the shown rows.
			int status = getJSONData.getInt("status");
			int statusCode = getJSONData.getInt("statusCode");
			if (status == 0) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								ErrorsMap.getInstance().get(statusCode)),
						Toast.LENGTH_SHORT).show();
			} else if (status == 1) {

				JSONObject obj = getJSONData.getJSONObject("result");

				String needExpress = obj.getString("needExpress");
				// 获取JSONArray
				JSONArray expressData = null;

				// Must branch as onCallBack does: when needExpress is not "1" the array is empty
				// and express goes out as an empty object.
				if (needExpress.equals("1")) {
					expressData = obj.getJSONArray("expressData");

				} else {
					expressData = new JSONArray();
				}

				// 启的封装信息
				for (int i = 0; i < expressData.length(); i++) {
					JSONObject elementobj = expressData.getJSONObject(i);
					String elementType = elementobj.getString("elementType");
					String getVal;

					if (elementType.equals("E02")) {
						// Views are found by the fixed tags AddLayout set, not by position, so a
						// second E02 or E03 entry reads the same view and overwrites the same key.
						View view = UITool.findViewByTag(
								rootLayout, "E002");
						CheckBoxGroup checkBoxGroup = (CheckBoxGroup) view;
						getVal = checkBoxGroup.GetVal();
						express.put("expressData", getVal);
					} else if (elementType.equals("E03")) {
						View view = UITool.findViewByTag(rootLayout,
								"E001");
						EditText text = (EditText) view;
						getVal = text.getText().toString();
						express.put("expressNo", getVal);
					}
				}

				// 获取contents,attachment添加到paras中
				JSONObject jsonObj = new JSONObject(strParas);
				JSONObject contents = jsonObj.getJSONObject("contents");
				JSONObject attachment = jsonObj.getJSONObject("attachment");
				paras.put("contents", contents);
				paras.put("express", express);
				paras.put("attachment", attachment);

				// Flag "1" routes the reply to the submit branch of onCallBack.
				CommonAsynTask cat = new CommonAsynTask(this,
						"/appUser/apply", paras, this, "1");
				cat.execute();

			}

		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	protected void onDestroy() {

		// Only forwards to the base class; an exception is recorded instead of being thrown.
		try {
			super.onDestroy();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only forwards to the base class; an exception is recorded instead of being thrown.
		try {
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	// 分割线------------回调函数---begin-
	@Override
	public void onCallBack(JSONObject jsonResult, String flg) {

		JSONObject responseData;

		try {

			// flg is the tag given to CommonAsynTask: "0" for the template reply, "1" for the
			// apply reply; any other value is ignored.
			responseData = jsonResult;

			// 获取表单
			if ("0".equals(flg)) {
				// Only the template reply is kept here, and Save later reads needExpress and
				// expressData from it, so both methods must branch the same way.
				getJSONData = responseData;

				try {
					int status = responseData.getInt("status");
					int statusCode = responseData.getInt("statusCode");
					// statusCode 4401 is checked first, so it closes the screen even when status
					// is 1; status 0 closes it with the same message.
					if(statusCode == 4401){
						Toast.makeText(this, R.string.IsOperated,
								Toast.LENGTH_SHORT).show();
						this.finish();
					} else if (status == 0) {
						Toast.makeText(this, R.string.IsOperated,
								Toast.LENGTH_SHORT).show();
						this.finish();
					} else if (status == 1) {
						JSONObject obj = responseData.getJSONObject("result");
						String needExpress = obj.getString("needExpress");
						// 获取JSONArray
						JSONArray elementList = obj
								.getJSONArray("elementList");
						// 获取JSONArray
						JSONArray expressData = null;

						if (needExpress.equals("1")) {
							expressData = obj.getJSONArray("expressData");

						} else {
							expressData = new JSONArray();
						}

						// 动态增加表单元素
						// 未启的封装信息
						for (int i = 0; i < elementList.length(); i++) {
							JSONObject elementobj = elementList
									.getJSONObject(i);
							this.AddLayout(elementobj, false);
						}

						// 启的封装信息
						for (int i = 0; i < expressData.length(); i++) {
							JSONObject elementobj = expressData
									.getJSONObject(i);
							this.AddLayout(elementobj, true);
						}

						// The submit row is appended after all element rows so it sits at the
						// bottom, with 10 px side margins and 100 px above.
						LinearLayout btnSubmitLinearLayout = new LinearLayout(
								this);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						lp.setMargins(10, 100, 10, 10);
						btnSubmitLinearLayout.setLayoutParams(lp);
						btnSubmitLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
						btnSubmitLinearLayout.setPadding(80, 30, 80, 30);

						Button btnSubmit = new Button(this);
						btnSubmit.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						btnSubmit.setBackgroundResource(R.drawable.button_style);
						btnSubmit.setText(R.string.btn_submit);

						Resources resource = getBaseContext()
								.getResources();
						ColorStateList csl = resource
								.getColorStateList(R.color.white);
						btnSubmit.setTextColor(csl);

						btnSubmit.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								try {
									// Save catches its own exceptions, so these handlers only
									// satisfy its throws clause.
									Save();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

						btnSubmitLinearLayout.addView(btnSubmit);
						btnSubmitLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

						rootLayout.addView(btnSubmitLinearLayout);
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if ("1".equals(flg)) {

				try {
					int status = responseData.getInt("status");
					int statusCode = responseData.getInt("statusCode");
					// On failure the message comes from ErrorsMap keyed by statusCode and the
					// screen stays open, so the user can submit again.
					if (status == 0) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										ErrorsMap.getInstance().get(statusCode)),
								Toast.LENGTH_SHORT).show();
					} else if (status == 1) {
						Toast.makeText(this, R.string.submitSuccess,
								Toast.LENGTH_SHORT).show();

						// 傳遞參數
						bundle = new Bundle();
						bundle.putSerializable("todoItemId",
								responseData.getString("processingItemId"));
						bundle.putSerializable("status", "0");

						openActivity(WorkProgressActivity.class, bundle);

						// 完成操作關閉当前页
						removeActivity(ServiceSubmitActivity.class);
						removeActivity(ServiceFormActivity.class);
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	// 分割线------------回调函数---end -

}
