/*
 * Shows a logged-in user's social-security payment records for a range of months and lets them
 * open one month's details. On start it queries the last three months; after that a query comes
 * from the date fields plus the submit button, or from one of four preset range buttons.
 * checkMonth validates a typed range, and every query goes through myAsyncTask. That method writes
 * the range back into the date fields, posts it with the stored access token and fills the list
 * from the "result" array. The shebaoItems field is shared by salaryList, myAsyncTask and
 * onItemClick, so a tapped row's position indexes the rows last loaded.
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

import com.norvovex.app.adapters.ListShebaoAdapter;
import com.norvovex.app.adapters.ListShebaoItem;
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
 * @Package com.norvovex.app.fragment
 * @Description 社保查询
 */

@SuppressLint({"DefaultLocale", "SimpleDateFormat"}) @SuppressWarnings("unused")
public class SheBao extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView yyyymmStart;
    private TextView yyyymmEnd;
    private Button yyyymmSubmit;
    private ListView lv_salryList;
    private LinearLayout lv_title;

    // Rows of the last loaded result; salaryList replaces it and myAsyncTask clears it before each
    // new query. It is null until the first response has been parsed.
    private ArrayList<ListShebaoItem> shebaoItems;
    // Reopened from the "loginInfo" preferences before each use, so the stored token is read fresh
    // for every request.
    private SharedPreferences spUserInfo;
    private ListShebaoAdapter shebaoAdapter;
    // Month strings read from the date fields on submit, each cut to six characters.
    private String startMonth;
    private String endMonth;

    private UserUtils uu;
    private TextView recentOne;
    private TextView recentThree;
    private TextView recentSix;
    private TextView recentYear;
    // The four preset range views, in order; changeColor highlights one of them by comparing
    // against this list.
    private List<TextView> timeList = null;




    @Override
    @SuppressWarnings("unused")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override @SuppressLint({ "InflateParams", "ResourceAsColor" })
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the fragment's views exist only after this returns, which is
        // why lookups happen in onActivityCreated.
        return inflater.inflate(R.layout.fragment_salary, null, false);
    }

    @Override
    @SuppressWarnings("unused")
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        yyyymmStart = (TextView) getView().findViewById(R.id.yyyymm_start);
        yyyymmEnd = (TextView) getView().findViewById(R.id.yyyymm_end);
        yyyymmStart.setOnClickListener(this);
        yyyymmEnd.setOnClickListener(this);

        yyyymmSubmit = (Button) getView().findViewById(R.id.yyyymm_submit);
        // The layout's submit button gets this label here; onPostExecute restores the same label
        // after each query.
        yyyymmSubmit.setText("社保查询");
        yyyymmSubmit.setOnClickListener(this);

        lv_salryList = (ListView) getView().findViewById(R.id.salary_list);
        lv_salryList.setOnItemClickListener(this);

        recentOne = (TextView) getView().findViewById(R.id.recent_one_month);
        recentThree = (TextView) getView().findViewById(R.id.recent_three_month);
        recentSix = (TextView) getView().findViewById(R.id.recent_six_month);
        recentYear = (TextView) getView().findViewById(R.id.recent_one_year);
        recentOne.setOnClickListener(this);
        recentThree.setOnClickListener(this);
        recentSix.setOnClickListener(this);
        recentYear.setOnClickListener(this);





        timeList = new ArrayList<TextView>();
        timeList.add(recentOne);
        timeList.add(recentThree);
        timeList.add(recentSix);
        timeList.add(recentYear);



        //获取当前系统时间，开始月份为两个月前

        GregorianCalendar g = new GregorianCalendar();
        // Calendar months run from 0, so adding 1 gives 1 to 12 for the yyyyMM strings built
        // below.
        int month = g.get(Calendar.MONTH) + 1; //月从0开始
        int year = g.get(Calendar.YEAR);

        // 开始月份跨年时年份一并回退
        GregorianCalendar startCal = new GregorianCalendar();
        // Rolling a calendar back two months also moves the year when needed, so month 1 of year Y
        // becomes month 11 of year Y-1. The range therefore covers three months counting the
        // current one.
        startCal.add(Calendar.MONTH, -2);

        // Pads to two digits, so month 3 becomes "03" and each yyyyMM string has six characters.
        String cm = StringUtils.leftPad(month + "", 2, "0");
        String sm = StringUtils.leftPad(startCal.get(Calendar.MONTH) + 1 + "", 2, "0");
        String sy = StringUtils.leftPad(startCal.get(Calendar.YEAR) + "", 4, "0") + sm;
        String ey = StringUtils.leftPad(year + "", 4, "0") + cm;

        uu = new UserUtils(getActivity());
        // The initial query and the list header appear only for a logged-in user; otherwise the
        // list stays empty until a button is used.
        if (uu.isLogin()) {
            addTitle();
            checkMonth(sy, ey);
        }


    }

    @SuppressWarnings("unused")
    public void addTitle() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // For a 1080-pixel-wide display, each column is 360 pixels and the vertical padding is
        // 1080 / 50 = 21 pixels, after integer division.
        int width = wm.getDefaultDisplay().getWidth();

        lv_title = (LinearLayout) getView().findViewById(R.id.lv_title);
        // Clearing first stops repeated queries from stacking duplicate header rows.
        lv_title.removeAllViews();

        TextView tv_month = new TextView(getActivity());
        tv_month.setWidth(width / 3);
        tv_month.setGravity(Gravity.CENTER);
        tv_month.setText("月份");

        TextView tv_amount = new TextView(getActivity());
        tv_amount.setWidth(width / 3);
        tv_amount.setGravity(Gravity.CENTER);
        tv_amount.setText("金额");

        TextView tv_status = new TextView(getActivity());
        tv_status.setWidth(width / 3);
        tv_status.setGravity(Gravity.CENTER);
        tv_status.setText("状态");

        lv_title.addView(tv_month);
        lv_title.addView(tv_amount);
        lv_title.addView(tv_status);

        lv_title.setPadding(0, width / 50, 0, width / 50);
        lv_title.setBackgroundColor(0xfff5f5f5);
    }













    @Override
    @SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
    public void onClick(View v) {
        // Runs for every click, but only the four preset views change colour; the date fields and
        // the submit button are not in timeList.
        changeColor(v);

        // All the preset ranges end at the current month and are built as yyyyMM strings.
        final String endTime = new SimpleDateFormat("yyyyMM").format(Calendar.getInstance().getTime());
        Calendar c1 = Calendar.getInstance();
        c1.add(Calendar.MONTH, 0);
        // Adding 0 months leaves the current month, so the one-month preset asks for a single
        // month.
        final String st1 = new SimpleDateFormat("yyyyMM").format(c1.getTime());
        Calendar c3 = Calendar.getInstance();
        // The offsets are one less than the range length because both ends are inclusive. With a
        // current month of 5, the three-month preset runs from month 3 to month 5.
        c3.add(Calendar.MONTH, -2);
        final String st3 = new SimpleDateFormat("yyyyMM").format(c3.getTime());
        Calendar c6 = Calendar.getInstance();
        c6.add(Calendar.MONTH, -5);
        final String st6 = new SimpleDateFormat("yyyyMM").format(c6.getTime());
        Calendar c12 = Calendar.getInstance();
        c12.add(Calendar.MONTH, -11);
        final String st12 = new SimpleDateFormat("yyyyMM").format(c12.getTime());

        final JSONObject salaryJSON = new JSONObject();
        spUserInfo = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        final String accessToken = spUserInfo.getString("accessToken", null);
        // Kept final so the picker callback below can tell which field opened it.
        final int id = v.getId();
        switch (id){
            case R.id.yyyymm_start:
            case R.id.yyyymm_end:
                new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Builds yyyyMMdd from the picked date, adding 1 to the zero-based month.
                        // The substring below keeps only yyyyMM, dropping the day.
                        String myTime = year + StringUtils.leftPad(monthOfYear + 1 + "", 2, "0") + StringUtils.leftPad(dayOfMonth + "", 2, "0");
                        Log.i("PrintInfo", "选择了时间:" + myTime);
                        if (id == R.id.yyyymm_start) {
                            yyyymmStart.setText(myTime.substring(0, 6));
                        } else if (id == R.id.yyyymm_end) {
                            yyyymmEnd.setText(myTime.substring(0, 6));
                        }
                    }
                    // 设置初始日期
                    }, Calendar.getInstance().get(Calendar.YEAR),
                            Calendar.getInstance().get(Calendar.MONTH),
                            Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                    ).show();

                break;
            case R.id.yyyymm_submit:
                addTitle();
                // Expects the fields to hold yyyyMM text, as written by the picker or by
                // changeDatePickTime; the substring keeps the first six characters.
                startMonth = yyyymmStart.getText().toString().substring(0, 6);
                endMonth = yyyymmEnd.getText().toString().substring(0, 6);
                Log.i("PrintInfo", startMonth + "~" + endMonth);

                // Typed ranges go through validation, whereas the preset ranges below are built
                // from the calendar and go straight to myAsyncTask.
                checkMonth(startMonth, endMonth);
                break;
            case R.id.recent_one_month:
                addTitle();
                try {
                    salaryJSON.put("monthFrom", st1);
                    salaryJSON.put("monthTo", endTime);
                    salaryJSON.put("accessToken", accessToken);
                    myAsyncTask(salaryJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.recent_three_month:
                addTitle();
                try {
                    salaryJSON.put("monthFrom", st3);
                    salaryJSON.put("monthTo", endTime);
                    salaryJSON.put("accessToken", accessToken);
                    myAsyncTask(salaryJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.recent_six_month:
                addTitle();
                try {
                    salaryJSON.put("monthFrom", st6);
                    salaryJSON.put("monthTo", endTime);
                    salaryJSON.put("accessToken", accessToken);
                    myAsyncTask(salaryJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.recent_one_year:
                addTitle();
                try {
                    salaryJSON.put("monthFrom", st12);
                    salaryJSON.put("monthTo", endTime);
                    salaryJSON.put("accessToken", accessToken);
                    myAsyncTask(salaryJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }





    }

    @SuppressWarnings("unused")
    private JSONObject checkMonth(String startMonth, String endMonth) {
        int status = 0;
        String statusMsg = null;
        JSONObject resJSON = new JSONObject();

        // A string of any other length skips the query. Its message is only stored in the returned
        // object, and no toast appears.
        if (startMonth.length() == 6 && endMonth.length() == 6) {
            // 字符串转换为数字
            int theStartDate = Integer.parseInt(startMonth);
            int theEndDate = Integer.parseInt(endMonth);

            // 获取本机当前时间
            String currentYear = String.format("%d", Calendar.getInstance().get(Calendar.YEAR));

            int intMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
            String currentMonth;
            // Zero-pads so that month 3 gives "03" and currentDate has the same six-digit shape as
            // the inputs.
            if(intMonth < 10) {
                currentMonth = String.format("0%d", intMonth);
            } else {
                currentMonth = String.format("%d", intMonth);
            }

            // 本地当前年月数字
            int currentDate = Integer.parseInt(currentYear + currentMonth);

            if (theStartDate > theEndDate) {
                statusMsg = "对不起，开始时间不能晚于结束时间";
            } else if (theStartDate > currentDate) {
                statusMsg = "对不起，开始时间不能比系统时间晚";
            } else {
                spUserInfo = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
                String accessToken = spUserInfo.getString("accessToken", null);
                JSONObject salaryJSON = new JSONObject();

                // 获取历史记录

                try {
                    salaryJSON.put("monthFrom", startMonth.substring(0, 6));
                    salaryJSON.put("monthTo", endMonth.substring(0, 6));
                    salaryJSON.put("accessToken", accessToken);
                    myAsyncTask(salaryJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // A toast appears only when one of the two range checks failed; a query that was
            // started leaves statusMsg null.
            if(!EmptyUtils.isEmpty(statusMsg)){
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


    @SuppressWarnings("unused")
    private ArrayList<ListShebaoItem> salaryList(JSONArray result) {
        try {
            // Assigning the field here is what lets onItemClick map a tapped position back to its
            // month.
            shebaoItems = new ArrayList<ListShebaoItem>();
            for (int i = 0; i < result.length(); i++) {
                shebaoItems.add(new ListShebaoItem(result.getJSONObject(i).getString("month"),
                        result.getJSONObject(i).getString("total"),
                        result.getJSONObject(i).getString("payStatus")
                        ));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return shebaoItems;
    }


    @SuppressWarnings("unused")
    private void myAsyncTask(final JSONObject jsonObject){

        try {
            // Writes the requested range back into the date fields, so a preset query also shows
            // the months it used.
            changeDatePickTime(jsonObject.get("monthFrom").toString(), jsonObject.get("monthTo").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 清除ListView数据
        if (shebaoItems != null){
            // Empties the previous result and notifies the adapter built from it, so old rows are
            // not shown under the new query.
            shebaoItems.clear();
            shebaoAdapter.notifyDataSetChanged();
        }

        final ShowWaiting sw = new ShowWaiting(getActivity());

        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPreExecute() {
                // The preset range views are not disabled here, only the date fields and the
                // submit button.
                yyyymmSubmit.setText("查询中……");
                yyyymmStart.setEnabled(false);
                yyyymmEnd.setEnabled(false);
                yyyymmSubmit.setEnabled(false);
                // 菊花
                sw.show();
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                // Runs off the main thread; the request body carries monthFrom, monthTo and
                // accessToken.
                return SendData.postData("/socialSecurity/getList", jsonObject);
            }

            @Override
            protected void onPostExecute(JSONObject result) {

                // 菊花
                sw.hide();
                // The screen was left while the query ran: nothing is left to update.
                if (getActivity() == null) {
                    return;
                }
                // 900 remains the status when no response came or it lacks "statusCode". The
                // error toast then looks up 900 in ErrorsMap.
                int statusCode = 900;
                try {
                    // statusCode is read before the rows, so a failure response without "result"
                    // shows its own message; a non-200 response still displays any "result" rows.
                    statusCode = result.getInt("statusCode");
                    // A missing or unreadable "result" array jumps to the catch, leaving the list
                    // as cleared before the request.
                    ArrayList<ListShebaoItem> lsi = salaryList(result.getJSONArray("result"));
                    if (lsi != null) {
                        // A new adapter is built for each response rather than reusing the earlier
                        // one.
                        shebaoAdapter = new ListShebaoAdapter(getActivity(), lsi);
                        lv_salryList.setAdapter(shebaoAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (statusCode != 200) {
                    Toast.makeText(
                            getActivity(),
                            getActivity().getApplicationContext().getResources()
                                    .getString(ErrorsMap.getInstance().get(statusCode).intValue())
                            , Toast.LENGTH_SHORT).show();
                }
                // Restores the controls locked in onPreExecute; this is skipped when the screen
                // was already gone.
                yyyymmSubmit.setText("社保查询");
                yyyymmStart.setEnabled(true);
                yyyymmEnd.setEnabled(true);
                yyyymmSubmit.setEnabled(true);
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        spUserInfo = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        String accessToken = spUserInfo.getString("accessToken", null);

        // Positions match shebaoItems because the shown adapter was built from the list salaryList
        // last returned.
        String month = shebaoItems.get(position).getMonth();
        if (accessToken != null && month != null) {

            Intent intent = new Intent(getActivity(), DetailsActivity.class);
            intent.putExtra("action", "shebao");
            intent.putExtra("accessToken", accessToken);
            intent.putExtra("month", month);
            startActivity(intent);

        }
    }


    // Sets the start and end fields directly, with no check of format.
    private void changeDatePickTime(String s, String e) {
        yyyymmStart.setText(s);
        yyyymmEnd.setText(e);
    }



    private void changeColor(View v){

        // Only a click on a preset view changes colours: that view becomes white text on the
        // selected background, and the other three go back to transparent with the unselected text
        // colour.
        if(timeList.contains(v)) {
            for(TextView t : timeList) {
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
