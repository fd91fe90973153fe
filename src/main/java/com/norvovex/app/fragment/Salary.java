/*
 * Shows pay slip rows for a month range: the user picks start and end months or taps one of four
 * preset ranges, and the screen posts the range and the stored access token to the salary list
 * endpoint, then fills a list under a three-column header. onActivityCreated binds the views and,
 * when the user is logged in, queries the last three months at once. Every query ends in
 * myAsyncTask. It writes the range back into the two month fields, clears the old rows, runs the
 * request off the main thread and builds a new adapter from the reply. Tapping a row opens
 * DetailsActivity for that row's month.
 */
package com.norvovex.app.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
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

import com.norvovex.app.adapters.ListSalaryAdapter;
import com.norvovex.app.adapters.ListSalaryItem;
import com.norvovex.app.hro.DetailsActivity;
import com.norvovex.app.hro.R;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.SendData;
import com.norvovex.app.utils.ShowWaiting;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工资条查询
 *
 */
@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class Salary extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	// The two yyyyMM fields hold both the range on screen and the range the submit button sends;
	// the four recent* views are the preset range buttons.
	private TextView yyyymmStart, yyyymmEnd,recentOne,recentThree,recentSix,recentYear;
	private String startMonth, endMonth;
	private Button yyyymmSubmit;
	private SharedPreferences spUserInfo;
	private ListView lv_salaryList;
	private ListSalaryAdapter salaryAdapter;
	// Rows of the last reply, indexed by list position in onItemClick; replaced by salaryList and
	// cleared before each new query. Whenever it is non-null, salaryAdapter has been set too,
	// because salaryList is only called just before the adapter is built.
	private ArrayList<ListSalaryItem> salaryItems;
	private LinearLayout lv_title;
	// The four preset views, used by changeColor to highlight the one tapped.
	private List<TextView> timeList = null;
	private UserUtils uu;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_salary, null, false);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		yyyymmStart = (TextView) getView().findViewById(R.id.yyyymm_start);
		yyyymmEnd = (TextView) getView().findViewById(R.id.yyyymm_end);
		yyyymmStart.setOnClickListener(this);
		yyyymmEnd.setOnClickListener(this);

		yyyymmSubmit = (Button) getView().findViewById(R.id.yyyymm_submit);
		yyyymmSubmit.setOnClickListener(this);
		lv_salaryList = (ListView) getView().findViewById(R.id.salary_list);
		lv_salaryList.setOnItemClickListener(this);
		
		//最近一个月、最近三个月、最近六个月、最近一年
		recentOne=(TextView)getView().findViewById(R.id.recent_one_month);
		recentThree=(TextView)getView().findViewById(R.id.recent_three_month);
		recentSix=(TextView)getView().findViewById(R.id.recent_six_month);
		recentYear=(TextView)getView().findViewById(R.id.recent_one_year);
		
		timeList=new ArrayList<TextView>();
		timeList.add(recentOne);
		timeList.add(recentThree);
		timeList.add(recentSix);
		timeList.add(recentYear);
		
		recentOne.setOnClickListener(this);
		recentThree.setOnClickListener(this);
		recentSix.setOnClickListener(this);
		recentYear.setOnClickListener(this);
		
		GregorianCalendar g = new GregorianCalendar();
		int month = g.get(Calendar.MONTH)+1;
		int year = g.get(Calendar.YEAR);
		// 开始月份为当前月-2，跨年时年份随之变化
		GregorianCalendar start = new GregorianCalendar();
		start.add(Calendar.MONTH, -2);
		
		// Months are padded to two digits and years to four, so both ends are six-character yyyyMM
		// strings that checkMonth accepts; in January the range runs from November of the previous
		// year to January.
		String cm=StringUtils.leftPad(month+"", 2, "0");
		String sm=StringUtils.leftPad((start.get(Calendar.MONTH)+1)+"", 2, "0");
		String sy=StringUtils.leftPad(start.get(Calendar.YEAR)+"", 4, "0")+sm;
		String ey=StringUtils.leftPad(year+"", 4, "0")+cm;
		
		uu=new UserUtils(getActivity());
		// Without a login neither the header nor the first query is produced, and the list stays
		// empty.
		if(uu.isLogin()){
			addTitle();
			checkMonth(sy,ey);
		}
		
	}
	/**
	 * 类似表格的添加标题
	 */
	public void addTitle(){
		// The header is sized from the display width: a quarter for the month, half for the
		// company and a quarter for the total. On a 1080-pixel display that gives 270, 540 and
		// 270, with 21 pixels of top and bottom padding from 1080/50.
		WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
		lv_title=(LinearLayout)getView().findViewById(R.id.lv_title);
		lv_title.removeAllViews();//清空所有View，避免覆盖
		TextView tv_month=new TextView(getActivity());
		tv_month.setWidth(width/4);;
		tv_month.setGravity(Gravity.CENTER);
		tv_month.setText("月份");
		TextView tv_base=new TextView(getActivity());
		tv_base.setWidth(width/2);
		tv_base.setGravity(Gravity.CENTER);
		tv_base.setText("所在公司");
		TextView tv_amount=new TextView(getActivity());
		tv_amount.setWidth(width/4);
		tv_amount.setGravity(Gravity.CENTER);
		tv_amount.setText("合计");
		lv_title.addView(tv_month);
		lv_title.addView(tv_base);
		lv_title.addView(tv_amount);
		lv_title.setPadding(0, width/50, 0, width/50);
		lv_title.setBackgroundColor(0xFFf5f5f5);
	}

	@Override
	public void onClick(View v) {
		// Runs first for every click, but only the preset views change colour.
		changeColor(v);
		// All range starts are built from now and formatted as yyyyMM, and every preset ends at
		// the current month; st1 equals it because it moves by zero months. In May, st3 is March,
		// st6 is December of the previous year and st12 is June of the previous year, so the
		// presets cover 1, 3, 6 or 12 months inclusive.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMM");
		final String endTime = fmt.format(Calendar.getInstance().getTime());
		
		Calendar c1 = Calendar.getInstance();
		c1.add(Calendar.MONTH, 0);
		String st1=fmt.format(c1.getTime());
		
		Calendar c3 = Calendar.getInstance();
		c3.add(Calendar.MONTH, -2);
		String st3=fmt.format(c3.getTime());
		
		Calendar c6 = Calendar.getInstance();
		c6.add(Calendar.MONTH, -5);
		String st6=fmt.format(c6.getTime());
		
		Calendar c12 = Calendar.getInstance();
		c12.add(Calendar.MONTH, -11);
		String st12=fmt.format(c12.getTime());
		
		JSONObject salaryJSON = new JSONObject();
		// JSONObject.put with a null value removes the key, so a missing stored token leaves
		// accessToken out of the request.
		spUserInfo = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		String accessToken = spUserInfo.getString("accessToken", null);
		switch (v.getId()) {
		case R.id.yyyymm_end:
		case R.id.yyyymm_start:
			// The id is captured so the one picker listener knows which field to fill.
			final int id = v.getId();
			new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, hence the +1; the day is appended and then cut
					// off, leaving yyyyMM. The picker opens on today.
					String myTime = year + StringUtils.leftPad("" + (monthOfYear + 1), 2, "0") + StringUtils.leftPad("" + dayOfMonth, 2, "0");
					if (id == R.id.yyyymm_start) {
						yyyymmStart.setText(myTime.substring(0, 6));
					} else if (id == R.id.yyyymm_end) {
						yyyymmEnd.setText(myTime.substring(0, 6));
					}
				}
			}, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
					.show();
			break;
		case R.id.yyyymm_submit:
			addTitle();
			// Whatever the fields hold, set by the picker or by changeDatePickTime, is cut to six
			// characters and validated by checkMonth before any request.
			startMonth = yyyymmStart.getText().toString().substring(0, 6);
			endMonth = yyyymmEnd.getText().toString().substring(0, 6);
			Log.i("PrintInfo",startMonth+"~"+endMonth);
			checkMonth(startMonth,endMonth);
			break;
			
		// Preset ranges skip checkMonth: they are built from the current time and always end at
		// the current month.
		case R.id.recent_one_month://最近一个月，[当月,当月]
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
			
		case R.id.recent_three_month://最近三个月，[当前月-2月，当前月]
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
			
		case R.id.recent_six_month://最近六个月，[当前月-5月，当前月]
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
			
		case R.id.recent_one_year://最近一年，[当前月-11，当前月]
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

	/**
	 * 检查月份
	 * 
	 * @param startMonth
	 * @param endMonth
	 */
	private JSONObject checkMonth(String startMonth, String endMonth) {
		// Both values must be six characters long; other input only sets the message and returns,
		// with no toast and no request. yyyyMM strings compare correctly as integers because the
		// year leads: the last month of one year is below the first month of the next.
		JSONObject resJSON = new JSONObject();
		int status = 0;
		String statusMsg = null;
		if (startMonth.length() == 6 && endMonth.length() == 6) {
			int theStartDate = 0;
			int theEndDate = 0;
			// 字符串转int
			try {
				theStartDate = Integer.parseInt(startMonth);
				theEndDate = Integer.parseInt(endMonth);
			} catch (Exception e) {
				Log.i("PrintInfo","字符串转int异常");
			}
			// 获取当前的年月相关信息
			String currentYear = String.format("%d", Calendar.getInstance().get(Calendar.YEAR));
			String currentMonth = null;
			int intMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
			if (intMonth < 10) {// 判断当前月份是否是两位数
				currentMonth = String.format("0%d", intMonth);
			} else {// 带两位数直接赋值给currentMonth
				currentMonth = String.format("%d", intMonth);
			}
			// The current month is built the same zero-padded way, so a start month after it is
			// refused, while an end month in the future is allowed.
			int currentDate = Integer.parseInt(currentYear + currentMonth);
			// 对月份进行合法检查
			if (theStartDate> theEndDate) {
				statusMsg = "对不起，开始时间不能晚于结束时间";
			} else if (theStartDate> currentDate) {
				statusMsg = "对不起，开始时间不能比系统时间晚";
			} else {
				// 设置AsyncTask参数；发送数据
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
			// Only the two refusals set a message here, so a sent request shows no toast.
			if (!EmptyUtils.isEmpty(statusMsg)) {
				Toast.makeText(getActivity(), statusMsg, Toast.LENGTH_LONG).show();
			}
		} else {
			statusMsg = "^_^，请选择正确的时间！";
		}
		// status is always 0, and statusMsg is null when the request was sent.
		try {
			resJSON.put("status", status);
			resJSON.put("statusMsg", statusMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resJSON;
	}

	// Each element must carry month, companyName, companyAlias and total. The first element
	// missing one stops the loop, and the rows read before it are still returned. An empty array
	// gives an empty list.
	private ArrayList<ListSalaryItem> salaryList(JSONArray result) {
		try {
			salaryItems = new ArrayList<ListSalaryItem>();
			for (int i = 0; i < result.length(); i++) {
				salaryItems.add(new ListSalaryItem(result.getJSONObject(i).getString("month"), result.getJSONObject(i).getString("companyName"), result
						.getJSONObject(i).getString("companyAlias"), result.getJSONObject(i).getString("total")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return salaryItems;
	}

	/**
	 * 使用AsyncTask
	 * 
	 * @param jsonObject
	 */
	private void myAsyncTask(final JSONObject jsonObject) {

		// The range is written back first, so a preset tap also shows its months in the two
		// fields.
		try {
			changeDatePickTime(jsonObject.get("monthFrom").toString(), jsonObject.get("monthTo").toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		/**
		 * 清空上次查询的数据
		 */
		if (salaryItems != null) {
			// Clearing the list the adapter was built from and notifying the adapter removes the
			// old rows before the reply arrives.
			salaryItems.clear();
			salaryAdapter.notifyDataSetChanged();
		}
		//启动一个loading控件
		ShowWaiting sw = new ShowWaiting(getActivity());
		// 启动异步线程类
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected void onPreExecute() {
				//更改界面
				yyyymmSubmit.setText("查询中……");
				yyyymmStart.setEnabled(false);
				yyyymmEnd.setEnabled(false);
				// Only the month fields and submit are disabled; the preset views stay clickable
				// during a query.
				yyyymmSubmit.setEnabled(false);
				sw.show();
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				// The reply goes unchanged to onPostExecute, where a null reply is handled like an
				// unreadable status.
				return SendData.postData("/salary/getList", jsonObject);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				sw.hide();
				// The screen was left while the query ran: nothing is left to update.
				if (getActivity() == null) {
					return;
				}
				ArrayList<ListSalaryItem> lsi ;
				// statusCode keeps 900 when no reply came or its statusCode can't be read. It is
				// read first, so a failure reply without the array shows its own message.
				int statusCode=900;
				try {
					statusCode = result.getInt("statusCode");
					// A new adapter replaces the old one after every successful parse, including
					// an empty result.
					lsi = salaryList(result.getJSONArray("result"));
					if (lsi != null) {
						salaryAdapter = new ListSalaryAdapter(getActivity(), lsi);
						lv_salaryList.setAdapter(salaryAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(statusCode != 200){
			       	// ErrorsMap turns the status code into a string resource id, which is shown as
			       	// a short toast.
			       	Toast.makeText(getActivity(),getActivity().getApplicationContext().getResources().getString(ErrorsMap.getInstance().get(Integer.valueOf(statusCode)).intValue()), Toast.LENGTH_SHORT).show();
			    }
				// Controls are re-enabled on every path except the early return taken after the
				// fragment has left its activity.
				yyyymmSubmit.setText("工资查询");
                yyyymmStart.setEnabled(true);
                yyyymmEnd.setEnabled(true);
                yyyymmSubmit.setEnabled(true);
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		// 参数初始化
		spUserInfo = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		String accessToken = spUserInfo.getString("accessToken", null);
		// position indexes salaryItems, the list the current adapter was built from. The token and
		// the row's month go to DetailsActivity as extras, and the activity is not started when
		// either is null.
		String month = salaryItems.get(position).getMonth();
		if (accessToken != null && month != null) {
			Intent intent = new Intent(getActivity(), DetailsActivity.class);
			intent.putExtra("accessToken", accessToken);
			intent.putExtra("month", month);
			startActivity(intent);
		}
	}

	/**
	 * 更改时间显示
	 * 
	 * @param start
	 * @param end
	 */
	private void changeDatePickTime(String start, String end) {
		// Because the sent range is written here, a later submit repeats it unless the user picks
		// new months.
		yyyymmStart.setText(start);
		yyyymmEnd.setText(end);
	}
	/**
	 * 切换一个月、三个月、六个月、一年的颜色
	 * @param v
	 */
	private void changeColor(View v) {
	
		// Clicks on the date fields or on submit leave the current highlight alone; a preset click
		// highlights that view and resets the other three.
		if(timeList.contains(v)){
			for(TextView t: timeList){
				if(t==v){
					t.setBackgroundColor(getResources().getColor(R.color.salary_select_background));
					t.setTextColor(Color.WHITE);
				}else{
					t.setBackgroundColor(Color.TRANSPARENT);
					t.setTextColor(getResources().getColor(R.color.salary_unselect_textfont));
				}
			}
		}
	}
}
