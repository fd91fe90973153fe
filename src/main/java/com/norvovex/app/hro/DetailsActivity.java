/*
 * Loads one month of social security or salary detail records for the logged-in user and shows
 * them as a list. init chooses the endpoint from the action extra and sends the access token and
 * month. onCallBack turns each element of the reply's result array into a ListSalaryDetailsItem
 * for the adapter, or shows an error toast.
 */
package com.norvovex.app.hro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.adapters.ListSalaryDetailsAdapter;
import com.norvovex.app.adapters.ListSalaryDetailsItem;
import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.ListViewHeightBaseOnChildren;
import com.norvovex.app.utils.ohs.EmptyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends BaseActivity implements OnCallBackListener{
	private SharedPreferences spUser;
	private ListView lv_details;
	private ArrayList<ListSalaryDetailsItem> lsdItem;
	private ListSalaryDetailsAdapter lsdAdapter;
	private LinearLayout ll_tab;
	private TextView tv_bottom_show;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContent(R.layout.activity_details);
			setTitle(R.string.title_activity_details);
			
			init();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
	
	private void init() {
		try {
			Bundle bundle = getIntent().getExtras();
			String action = bundle.getString("action");
			String month = bundle.getString("month");
			
			spUser = getSharedPreferences("loginInfo", MODE_PRIVATE);
			// The default is null; org.json's put then leaves accessToken out of the request, and
			// a missing month is dropped in the same way.
			String accessToken = spUser.getString("accessToken", null);
			
			tv_bottom_show = hro.getTextView(R.id.tv_bottom_show);
			
			String apiUrl;
			// Only action "shebao" selects the social security endpoint; any other value,
			// including a missing one, requests salary details and hides tv_bottom_show.
			if("shebao".equals(action)) {
				apiUrl = "/socialSecurity/getDetails";
			} else {
				apiUrl = "/salary/getDetails";
				tv_bottom_show.setVisibility(View.GONE);
			}
			
			JSONObject json = new JSONObject();
			try {
				json.put("accessToken", accessToken);
				json.put("month", month);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			lv_details = (ListView) findViewById(R.id.lv_details);
			
			// onCallBack does not check the flag "0", since this screen sends only one request.
			CommonAsynTask cat = new CommonAsynTask(this, apiUrl, json, this, "0");
			cat.execute();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void onCallBack(JSONObject jsonResult, String flg) {
		try {
			JSONObject result = jsonResult; //从网络请求返回值
			try {
				int status = result.getInt("status");
				
				if(status !=0) { //status非0表示请求成功
					// Each element must carry companyLogo, companyName, month and items; a missing
					// key throws JSONException before the adapter is set, so no list is shown.
					JSONArray resultArray = result.getJSONArray("result");
					lsdItem = new ArrayList<ListSalaryDetailsItem>();
					
					for(int i=0; i<resultArray.length(); i++) {
						lsdItem.add(new ListSalaryDetailsItem(
								resultArray.getJSONObject(i).getString("companyLogo"),
								resultArray.getJSONObject(i).getString("companyName"),
								resultArray.getJSONObject(i).getString("month"),
								resultArray.getJSONObject(i).getJSONArray("items")
						));
					}
					if(lsdItem != null) {
						lsdAdapter = new ListSalaryDetailsAdapter(getApplicationContext(), lsdItem);
						lv_details.setAdapter(lsdAdapter);
						
						// Called after setAdapter so the height is worked out from the filled
						// rows.
						ListViewHeightBaseOnChildren.setListViewHeight(lv_details);
					}
				} else {
					int statusCode = result.getInt("statusCode");
					// ErrorsMap returns a string resource id, which makeText resolves to text.
					int statusMsg = ErrorsMap.getInstance().get(statusCode);
					Toast.makeText(getApplicationContext(), statusMsg, Toast.LENGTH_SHORT).show();
		        }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
}
