/*
 * Queries a housing-fund payment history for a month range and shows it as a table under a header
 * row. onActivityCreated wires the two month fields, the submit button and four quick-range
 * buttons, then runs a default three-month query when UserUtils reports a login. Every query ends
 * in myAsyncTask, whether it comes from initList, a quick range, or the submit path validated by
 * checkMonth. myAsyncTask posts monthFrom, monthTo and accessToken, then salaryList turns the
 * reply into rows and sets flg. flg then decides whether the header and the adapter include the
 * additional-amount column.
 */
package com.norvovex.app.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.adapters.ListGongjijinAdapter;
import com.norvovex.app.adapters.ListGongjijinItem;
import com.norvovex.app.hro.R;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.SendData;
import com.norvovex.app.utils.ShowWaiting;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公积金查询
 * 
 */
@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class GongJiJin extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView lv_salryList;
	private LinearLayout lv_title;
	private UserUtils uu;
	// tv_addon is replaced by showTitle on each call; addTitle uses its own local of the same name
	// instead.
	private TextView yyyymmStart, yyyymmEnd, tv_type, tv_addon, recentOne, recentThree, recentSix, recentYear;
	private Button yyyymmSubmit;
	private String startMonth, endMonth;
	private SharedPreferences spUserInfo;
	// The four quick-range buttons; changeColor highlights one of them and resets the others, but
	// only when the clicked view is in this list.
	private List<TextView> timeList = null;
	private ListGongjijinAdapter adapter;
	// Rows of the latest reply, filled by salaryList and handed to the adapter; myAsyncTask clears
	// it so old rows vanish before a new query returns.
	private ArrayList<ListGongjijinItem> lsi;
	// True when at least one row of the latest reply has additionalAmount above zero; read by
	// showTitle and passed to each new adapter.
	private boolean flg = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_salary, null, false);
	}  

	public void onStart() {
		super.onStart();
	}

	// Views are looked up here because getView() returns the layout only after onCreateView has
	// inflated it; the default query runs only for a logged-in user.
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		yyyymmStart = (TextView) getView().findViewById(R.id.yyyymm_start);
		yyyymmEnd = (TextView) getView().findViewById(R.id.yyyymm_end);
		yyyymmStart.setOnClickListener(this);
		yyyymmEnd.setOnClickListener(this);
		tv_type = (TextView) getView().findViewById(R.id.tv_type);
		tv_type.setText(R.string.showtext);
		yyyymmSubmit = (Button) getView().findViewById(R.id.yyyymm_submit);
		yyyymmSubmit.setText("公积金查询");
		yyyymmSubmit.setOnClickListener(this);
		lv_salryList = (ListView) getView().findViewById(R.id.salary_list);
		lv_salryList.setOnItemClickListener(this);
		recentOne = (TextView) getView().findViewById(R.id.recent_one_month);
		recentThree = (TextView) getView().findViewById(R.id.recent_three_month);
		recentSix = (TextView) getView().findViewById(R.id.recent_six_month);
		recentYear = (TextView) getView().findViewById(R.id.recent_one_year);
		timeList = new ArrayList<TextView>();
		timeList.add(recentOne);
		timeList.add(recentThree);
		timeList.add(recentSix);
		timeList.add(recentYear);

		recentOne.setOnClickListener(this);
		recentThree.setOnClickListener(this);
		recentSix.setOnClickListener(this);
		recentYear.setOnClickListener(this);
		uu = new UserUtils(getActivity());
		if (uu.isLogin()) {
			addTitle();
			initList();
		}
	}

	// Default range of three months inclusive, from two months back to the current month, both
	// written as yyyyMM. Example: for month index 0, adding -2 gives month index 10 of the year
	// before, which is formatted as "11".
	public void initList() {
		// start two months back, rolling over into the previous year when needed
		Calendar from = Calendar.getInstance();
		from.add(Calendar.MONTH, -2);
		// leftPad turns month 3 into "03", so the value always has six digits like the other
		// yyyyMM strings in this class.
		String monthFrom = String.format("%d%s", from.get(Calendar.YEAR),
				StringUtils.leftPad("" + (from.get(Calendar.MONTH) + 1), 2, "0"));
		String monthTo = String.format("%d%s", Calendar.getInstance().get(Calendar.YEAR),
				StringUtils.leftPad("" + (Calendar.getInstance().get(Calendar.MONTH) + 1), 2, "0"));
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("monthFrom", monthFrom);
			jsonData.put("monthTo", monthTo);
			jsonData.put("accessToken", new UserUtils(getActivity()).getProperty("loginInfo",
					"accessToken"));
			myAsyncTask(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Builds a five-column header (month, base, additional, total, status), each column a fifth of
	// the screen width; removeAllViews runs first so repeated calls don't stack headers. Example:
	// a width of 1080 gives 216-pixel columns and 21-pixel vertical padding from width / 50. It
	// runs before each query, and showTitle replaces it once a reply shows whether the additional
	// column is needed.
	public void addTitle() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		lv_title = (LinearLayout) getView().findViewById(R.id.lv_title);
		lv_title.removeAllViews();

		TextView tv_month = new TextView(getActivity());
		tv_month.setWidth(width / 5);
		tv_month.setGravity(Gravity.CENTER);
		tv_month.setText("月份");
		TextView tv_base = new TextView(getActivity());
		tv_base.setWidth(width / 5);
		tv_base.setGravity(Gravity.CENTER);
		tv_base.setText("基本");
		TextView tv_addon = new TextView(getActivity());
		tv_addon.setWidth(width / 5);
		tv_addon.setGravity(Gravity.CENTER);
		tv_addon.setText("补充");
		TextView tv_amount = new TextView(getActivity());
		tv_amount.setWidth(width / 5);
		tv_amount.setGravity(Gravity.CENTER);
		tv_amount.setText("合计");
		TextView tv_status = new TextView(getActivity());
		tv_status.setWidth(width / 5);
		tv_status.setGravity(Gravity.CENTER);
		tv_status.setText("状态");

		lv_title.addView(tv_month);
		lv_title.addView(tv_base);
		lv_title.addView(tv_addon);
		lv_title.addView(tv_amount);
		lv_title.addView(tv_status);
		lv_title.setPadding(0, width / 50, 0, width / 50);
		lv_title.setBackgroundColor(0xfff5f5f5);
	}

	// Same header as addTitle, but the additional column is inserted between base and total only
	// when flg is true. Without it four columns share the width, e.g. 1080 / 4 = 270 pixels
	// instead of 216.
	public void showTitle(boolean flg) {
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int colNum = 5;
		lv_title = (LinearLayout) getView().findViewById(R.id.lv_title);
		lv_title.removeAllViews();
		tv_addon = new TextView(getActivity());
		if (flg == false) {
			colNum = 4;
			tv_addon.setVisibility(View.GONE);
		}
		TextView tv_month = new TextView(getActivity());
		tv_month.setWidth(width / colNum);
		tv_month.setGravity(Gravity.CENTER);
		tv_month.setText("月份");
		TextView tv_base = new TextView(getActivity());
		tv_base.setWidth(width / colNum);
		tv_base.setGravity(Gravity.CENTER);
		tv_base.setText("基本");
		TextView tv_amount = new TextView(getActivity());
		tv_amount.setWidth(width / colNum);
		tv_amount.setGravity(Gravity.CENTER);
		tv_amount.setText("合计");
		TextView tv_status = new TextView(getActivity());
		tv_status.setWidth(width / colNum);
		tv_status.setGravity(Gravity.CENTER);
		tv_status.setText("状态");

		lv_title.addView(tv_month);
		lv_title.addView(tv_base);
		if (flg) {
			tv_addon.setVisibility(View.VISIBLE);
			tv_addon.setWidth(width / colNum);
			tv_addon.setGravity(Gravity.CENTER);
			tv_addon.setText("补充");
			lv_title.addView(tv_addon);
		}
		lv_title.addView(tv_amount);
		lv_title.addView(tv_status);
		lv_title.setPadding(0, width / 50, 0, width / 50);
		lv_title.setBackgroundColor(0xfff5f5f5);

	}

	// changeColor runs on every click but only affects the quick-range buttons. The start months
	// below count back from the current month, so each range includes it: offsets of 0, -2, -5 and
	// -11 months give ranges of 1, 3, 6 and 12 months ending now.
	@Override
	public void onClick(View v) {
		changeColor(v);
		String endTime = new SimpleDateFormat("yyyyMM").format(Calendar.getInstance().getTime());
		Calendar c1 = Calendar.getInstance();
		c1.add(Calendar.MONTH, 0);
		String st1 = new SimpleDateFormat("yyyyMM").format(c1.getTime());
		Calendar c3 = Calendar.getInstance();
		c3.add(Calendar.MONTH, -2);
		String st3 = new SimpleDateFormat("yyyyMM").format(c3.getTime());
		Calendar c6 = Calendar.getInstance();
		c6.add(Calendar.MONTH, -5);
		String st6 = new SimpleDateFormat("yyyyMM").format(c6.getTime());
		Calendar c12 = Calendar.getInstance();
		c12.add(Calendar.MONTH, -11);
		String st12 = new SimpleDateFormat("yyyyMM").format(c12.getTime());
		JSONObject salaryJSON = new JSONObject();
		// The token comes from the "loginInfo" preferences; when that entry is missing, null is
		// passed into the request.
		spUserInfo = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		String accessToken = spUserInfo.getString("accessToken", null);
		switch (v.getId()) {
		case R.id.yyyymm_start:
		case R.id.yyyymm_end:
			// The view id is copied into a final local so the anonymous listener can tell which
			// field to fill.
			final int id = v.getId();
			new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, hence the +1. The yyyyMMdd string is cut to its
					// first six characters, so only yyyyMM reaches the field; month index 2
					// becomes "03" after the year.
					String myTime = new StringBuilder().append(year)
							.append(StringUtils.leftPad("" + (monthOfYear + 1), 2, "0"))
							.append(StringUtils.leftPad("" + dayOfMonth, 2, "0")).toString();
					if (id == R.id.yyyymm_start) {
						yyyymmStart.setText(myTime.substring(0, 6));
					} else if (id == R.id.yyyymm_end) {
						yyyymmEnd.setText(myTime.substring(0, 6));
					}
				}
			}, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
					Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
			break;

		case R.id.yyyymm_submit:

			// The header is reset to five columns before checkMonth decides whether to query; both
			// fields must hold at least six characters for the substring calls below.
			addTitle();
			startMonth = yyyymmStart.getText().toString().substring(0, 6);
			endMonth = yyyymmEnd.getText().toString().substring(0, 6);
			Log.i("PrintInfo", startMonth + "~" + endMonth);
			checkMonth(startMonth, endMonth);
			break;

		case R.id.recent_one_month:
			addTitle();
			try {
				salaryJSON.put("monthFrom", st1);
				salaryJSON.put("monthTo", endTime);
				salaryJSON.put("accessToken", accessToken);
				myAsyncTask(salaryJSON);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.recent_three_month:
			addTitle();
			try {
				salaryJSON.put("monthFrom", st3);
				salaryJSON.put("monthTo", endTime);
				salaryJSON.put("accessToken", accessToken);
				myAsyncTask(salaryJSON);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.recent_six_month:
			addTitle();
			try {
				salaryJSON.put("monthFrom", st6);
				salaryJSON.put("monthTo", endTime);
				salaryJSON.put("accessToken", accessToken);
				myAsyncTask(salaryJSON);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.recent_one_year:
			addTitle();
			try {
				salaryJSON.put("monthFrom", st12);
				salaryJSON.put("monthTo", endTime);
				salaryJSON.put("accessToken", accessToken);
				myAsyncTask(salaryJSON);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	// Both values must be exactly six characters long. They are then compared as integers, which
	// orders yyyyMM values correctly because the width is fixed and the year digits come first. A
	// start after the end, or a start after the current month, shows a toast; otherwise the query
	// starts. The returned object always carries status 0, and the wrong-length message is only
	// stored in it, not toasted.
	private JSONObject checkMonth(String startMonth, String endMonth) {
		JSONObject resJSON = new JSONObject();
		int status = 0;
		String statusMsg = null;
		if (startMonth.length() == 6 && endMonth.length() == 6) {
			int theStartDate = Integer.parseInt(startMonth);
			int theEndDate = Integer.parseInt(endMonth);
			String currentYear = String.format("%d", Calendar.getInstance().get(Calendar.YEAR));
			// Calendar.MONTH is zero-based, and the manual zero padding matches the six-digit form
			// of the inputs.
			int intMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
			String currentMonth;
			if (intMonth < 10) {
				currentMonth = String.format("0%d", intMonth);
			} else {
				currentMonth = String.format("%d", intMonth);
			}
			int currentDate = Integer.parseInt(currentYear + currentMonth);

			// Only the start month is compared with the current month; an end month later than now
			// passes this check.
			if (theStartDate > theEndDate) {
				statusMsg = "对不起，开始时间不能晚于结束时间";
			} else if (theStartDate > currentDate) {
				statusMsg = "对不起，开始时间不能比系统时间晚";
			} else {
				spUserInfo = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
				String accessToken = spUserInfo.getString("accessToken", null);
				JSONObject salaryJSON = new JSONObject();
				try {
					salaryJSON.put("monthFrom", startMonth.substring(0, 6));
					salaryJSON.put("monthTo", endMonth.substring(0, 6));
					salaryJSON.put("accessToken", accessToken);
					myAsyncTask(salaryJSON);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			if (!EmptyUtils.isEmpty(statusMsg)) {
				Toast.makeText(getActivity(), statusMsg, Toast.LENGTH_LONG).show();
			}
		} else {
			statusMsg = "^_^，请选择正确的时间！";
		}
		try {
			resJSON.put("status", status);
			resJSON.put("statusMsg", statusMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resJSON;
	}

	// Replaces lsi with a new list holding one item per array entry and recomputes flg across all
	// entries before showTitle rebuilds the header. A missing key makes getString throw; the catch
	// then leaves lsi with the rows read so far and skips showTitle.
	private ArrayList<ListGongjijinItem> salaryList(JSONArray result) {
		try {
			flg = false;
			lsi = new ArrayList<ListGongjijinItem>();
			for (int i = 0; i < result.length(); i++) {
				lsi.add(new ListGongjijinItem(result.getJSONObject(i).getString("month"), result.getJSONObject(i)
						.getString("baseAmount"), result.getJSONObject(i).getString("additionalAmount"),
						result.getJSONObject(i).getString("total"), result.getJSONObject(i).getString("payStatus")));
				// An empty or non-numeric amount counts as none.
				if (result.getJSONObject(i).optDouble("additionalAmount", 0) > 0) {
					flg = true;
				}
			}
			showTitle(flg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lsi;
	}

	// Writes the requested range into the two month fields and empties the current list, then
	// posts the request off the main thread. onPreExecute and onPostExecute run on the main
	// thread, so all view changes happen there. The month fields and submit button stay disabled
	// until the reply has been handled.
	private void myAsyncTask(final JSONObject jsonObject) {
		try {
			changeDatePickTime(jsonObject.get("monthFrom").toString(), jsonObject.get("monthTo").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// lsi is null until a first reply has been parsed, so on the first query there is nothing
		// to clear.
		if (lsi != null) {
			lsi.clear();
			adapter.notifyDataSetChanged();
		}
		final ShowWaiting sw = new ShowWaiting(getActivity());
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected void onPreExecute() {
				yyyymmSubmit.setText("查询中……");
				yyyymmStart.setEnabled(false);
				yyyymmEnd.setEnabled(false);
				yyyymmSubmit.setEnabled(false);
				sw.show();
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				// Runs on a worker thread and touches no views; the reply of SendData.postData
				// goes straight to onPostExecute.
				return SendData.postData("/housingFund/getAll", jsonObject);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				sw.hide();
				// The screen was left while the query ran: nothing is left to update.
				if (getActivity() == null) {
					return;
				}
				int statusCode = 900;
				try {
					// statusCode is read first, so a failure reply without "result" shows its own
					// message; no reply at all leaves 900.
					statusCode = result.getInt("statusCode");
					// Rows are shown even when statusCode isn't 200, as long as the reply contains
					// a result array. This local lsi is the same list that salaryList stored in
					// the field.
					ArrayList<ListGongjijinItem> lsi = salaryList(result.getJSONArray("result"));
					if (lsi != null) {
						// A new adapter is built for each reply because flg is passed to it and
						// can differ between replies.
						adapter = new ListGongjijinAdapter(getActivity(), lsi, flg);
						lv_salryList.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Any status other than 200, including the 900 default, is shown as a short toast
				// with the string resource ErrorsMap gives for that code.
				if (statusCode != 200) {
					Toast.makeText(
							getActivity(),
							getActivity()
									.getApplicationContext()
									.getResources()
									.getString(
											ErrorsMap.getInstance().get(
													Integer.valueOf(statusCode))), Toast.LENGTH_SHORT).show();
				}
				// Once the activity check has passed, the label and controls are restored whether
				// the query succeeded or failed.
				yyyymmSubmit.setText("公积金查询");
				yyyymmStart.setEnabled(true);
				yyyymmEnd.setEnabled(true);
				yyyymmSubmit.setEnabled(true);
			}

		}.execute();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	// A quick-range query also leaves its range in these fields, so a later submit uses that range
	// unless it is edited.
	private void changeDatePickTime(String startText, String endText) {
		yyyymmStart.setText(startText);
		yyyymmEnd.setText(endText);
	}

	// The clicked quick-range button gets the selected background and white text; the others
	// become transparent with the unselected text color. Clicks on any other view leave the
	// highlighting as it was.
	private void changeColor(View v) {
		if (timeList.contains(v)) {
			for (TextView t : timeList) {
				if (t == v) {
					t.setBackgroundColor(getResources().getColor(R.color.salary_select_background));
					t.setTextColor(Color.WHITE);
				} else {
					t.setBackgroundColor(Color.TRANSPARENT);
					t.setTextColor(getResources().getColor(R.color.salary_unselect_textfont));
				}
			}
		}
	}
}
