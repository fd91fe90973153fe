/*
 * Lets the user pick their industry from a server list and save it. initData requests the list
 * with tag "0", and onCallBack hands a successful reply to loadData. loadData fills the static
 * mData list of maps, attaches ContentLvAdapter, and takes the item flagged isChecked as the
 * starting choice. Each row click updates the flags in mData and copies that row's id and three
 * names into fields. The right-hand save button sends the id with tag "1"; on success onCallBack
 * writes the names into the loginInfo preferences and returns to SettingsActivity.
 */
package com.norvovex.app.hro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.GetAppInfo;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专业设置页面
 */
public class SettingsProfessionActivity extends BaseActivity implements
		OnCallBackListener {

	// data
	private static List<Map<String, Object>> mData;

	/**
	 * Created in loadData; it holds no data of its own and reads the static mData directly for
	 * counts, items and row state.
	 */
	private ContentLvAdapter adapter;// 自定义适配器

	private SharedPreferences spUserInfo;
	
	/**
	 * Id of the chosen industry, sent as industryId by click(). It starts empty and is set in
	 * loadData from the flagged item and again on each row click.
	 */
	private String profession = "";
	
	/**
	 * The three name fields are set only by row clicks, so saving the preselected item without
	 * clicking leaves them empty, and onCallBack then skips the preference write.
	 */
	private String industryNameChs = "";
	
	private String industryNameEn = "";
	
	private String industryNameCht = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
	        super.onCreate(savedInstanceState);
	
	        /*
	         * 设置标题
	         */
	        setContent(R.layout.activity_settings_profession);
	        setTitle(R.string.settings_profession);
	        /**
	         * 设置右侧按钮
	         */
	        setRight(R.string.save_profession, new View.OnClickListener() {
	
	            // Runs click() whatever the selection state, so with no flagged item and no click
	            // the request carries an empty industryId.
	            @Override
	            public void onClick(View arg0) {
	            	//点击完成按钮后提交所选专业
	            	click();	
	            	
	            }
	        });
		} catch (Exception ex){
		      //报错记录
			  EmptyUtils.saveCrashInfoToSdCard(ex); 
		} 
	}
	
	/**
	 *点击完成按钮后提交所选专业
	 */
	private void click() {
    	try{
			JSONObject signJson = new JSONObject();
    		try {
    			// 获取用户保存的sharedpreference
    			UserUtils userUtils = new UserUtils(this.getApplicationContext());
    			// 获取token
    			String token = userUtils
    					.getProperty("loginInfo", "accessToken");
    			// The token is read from the loginInfo preferences through UserUtils; the selected
    			// id comes from the profession field.
    			signJson.put("accessToken", token);
    			// The "1" tag passed below routes the reply to the save branch of onCallBack.
    			signJson.put("industryId", profession);

    			// 接口路径
    			String requestUrl = "/appUser/modifyIndustry";

    			// 获取助手类对象
    			CommonAsynTask cat = new CommonAsynTask(this,
    					requestUrl, signJson, SettingsProfessionActivity.this,
    					"1");

    			// 执行异步任务
    			cat.execute();
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	} catch (Exception ex) {
    	     //报错记录
    	     EmptyUtils.saveCrashInfoToSdCard(ex); 
    	}
    }
	/**
	 * 获取当前选中项id
	 * @param industryId
	 * 			专业id
	 */
	public String getText(String industryId) {
    	// Acts as a setter despite its name: it stores industryId as the current selection and
    	// returns the argument unchanged.
    	try{
	        profession = industryId;
    	} catch (Exception ex) {
    		industryId = "";
    	     //报错记录
    	     EmptyUtils.saveCrashInfoToSdCard(ex); 
    	}
        return industryId;
    }
	/**
	 * 获取繁体
	 */
	public String getIndustryNameCht(String mIndustryNameCht) {
    	// Stores the traditional-name text for the preference write in onCallBack and returns it
    	// unchanged; getIndustryNameEn and getIndustryNameChs follow the same pattern.
    	try{
	        industryNameCht = mIndustryNameCht;
    	} catch (Exception ex) {
    		mIndustryNameCht = "";
    	     //报错记录
    	     EmptyUtils.saveCrashInfoToSdCard(ex); 
    	}
        return mIndustryNameCht;
    }
	/**
	 * 获取英文
	 */
	public String getIndustryNameEn(String mIndustryNameEn) {
    	try{
	        industryNameEn = mIndustryNameEn;
    	} catch (Exception ex) {
    		mIndustryNameEn = "";
    	     //报错记录
    	     EmptyUtils.saveCrashInfoToSdCard(ex); 
    	}
        return mIndustryNameEn;
    }
	/**
	 * 获取简体
	 */
	public String getIndustryNameChs(String mIndustryNameChs) {
    	try{
	        industryNameChs = mIndustryNameChs;
    	} catch (Exception ex) {
    		mIndustryNameChs = "";
    	     //报错记录
    	     EmptyUtils.saveCrashInfoToSdCard(ex); 
    	}
        return mIndustryNameChs;
    }

	@Override
    protected void onResume() {
    	try {
	        super.onResume();
    	} catch (Exception ex) {
    	     //报错记录
    	     EmptyUtils.saveCrashInfoToSdCard(ex); 
    	}
    }
    
    /**
     * 初始化内容
     */
    @Override
    public void initData() {
    	try {
	        super.initData();
	
	        // Only the access token is sent; loadData expects the reply's result array to hold id,
	        // the three names and isChecked for each industry.
	        JSONObject signJson = new JSONObject();
	
	        try {
	            // 获取用户保存的sharedpreference
	            UserUtils userUtils = new UserUtils(this.getApplicationContext());
	            // 获取token
	            String token = userUtils
	                    .getProperty("loginInfo", "accessToken");
	            signJson.put("accessToken", token);
	            String url = "/appUser/getIndustries";
	
	            // 获取助手类对象
	            CommonAsynTask cat = new CommonAsynTask(this, url,
	                    signJson, this, "0");
	
	            // 执行异步任务
	            cat.execute();
	        } catch (JSONException e) {
	
	            e.printStackTrace();
	        }
    	} catch (Exception ex) {
    	     //报错记录
    	     EmptyUtils.saveCrashInfoToSdCard(ex); 
    	}
    }

    /**
     * 回调方法
     * 
     * @param result
     *            结果
     * @param flg
     *            标志
     */
    @Override
    public void onCallBack(JSONObject result, final String flg) {
    	try {
	        // 请求失败（如无网络）时结果为null：提示操作失败
	        if (result == null) {
	            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_code_0), Toast.LENGTH_SHORT).show();
	            return;
	        }
	        // 分类
	        if ("0".equals(flg)) {
	        	try {
	        		// 获取状态值
	        		int status = result.getInt("status");
	        		// For this endpoint a non-zero status means success; zero shows the message
	        		// mapped from statusCode and leaves the list empty.
	        		if (status != 0) {
	           			// 执行后续方法
	        			loadData(result);
	        		}
	        		else{
	        			 int statusCode = result.getInt("statusCode");

	 	                Toast.makeText(getApplicationContext(),
	 	                        getResources().getString(ErrorsMap.getInstance().get(statusCode)),
	 	                        Toast.LENGTH_SHORT).show();
	        		}
	        	} catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	        } 
	        //保存专业修改信息
	        else if ("1".equals(flg)) {
	        	try {
					int status = result.getInt("status");

					// Same status rule as the list request: non-zero saves locally and leaves the
					// screen, zero shows the mapped error.
					if (status != 0) {

						
						spUserInfo = getSharedPreferences("loginInfo", MODE_PRIVATE);
						SharedPreferences.Editor edit = spUserInfo.edit();
						
		            	// The loop writes the names once for each mData entry whose id equals
		            	// profession; if none matches, nothing is stored but commit still runs.
		            	if (!industryNameChs.equals("")){
		            		for(int i = 0; i < mData.size(); i++){
		            			if(profession.equals(mData.get(i).get("id"))){
				            		edit.putString("userIndustryEn", industryNameEn);
				            		edit.putString("userIndustryChs", industryNameChs);
				            		edit.putString("userIndustryCht", industryNameCht);
		            			}
		            		}
		            		edit.commit();
		            	}
	           			// 执行后续方法
		            	backToActivity(SettingsActivity.class);
	        		}
					else{
						int statusCode = result.getInt("statusCode");

		                Toast.makeText(getApplicationContext(),
		                        getResources().getString(ErrorsMap.getInstance().get(statusCode)),
		                        Toast.LENGTH_SHORT).show();
					}
	        	} catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	        } 
    	} catch (Exception ex) {
    	     //报错记录
    	     EmptyUtils.saveCrashInfoToSdCard(ex); 
    	}
        
    }

    /**
     * 加载数据
     * 
     * @param result
     * @throws JSONException
     */
    public void loadData(JSONObject result) throws JSONException {
    	// Each array element must carry id, the three names and isChecked as strings; a missing
    	// key throws, the catch only logs it, and mData is left partly filled with no adapter set.
    	try{
	        // 构造json数组
	        JSONArray retJSON = result.getJSONArray("result");
	        int len = retJSON.length();
	        // Replacing this static list changes what the adapter shows, and because it is static
	        // every instance of this screen shares it.
	        mData = new ArrayList<Map<String, Object>>();
	        for (int i = 0; i < len; i++) {
	            Map<String, Object> map = new HashMap<String, Object>();
	            map.put("id", retJSON.getJSONObject(i).getString("id"));
	            map.put("industryNameChs", retJSON.getJSONObject(i).getString("industryNameChs"));
	            map.put("industryNameEn", retJSON.getJSONObject(i).getString("industryNameEn"));
	            map.put("industryNameCht", retJSON.getJSONObject(i).getString("industryNameCht"));
	            map.put("isChecked", retJSON.getJSONObject(i).getString("isChecked"));
	
	            mData.add(map);
	        }
	
	        // 生成自定义列对象
	        ListView listview = (ListView) findViewById(R.id.settings_profession);
	        adapter = new ContentLvAdapter(this);
	        listview.setAdapter(adapter);
	        listview.setItemsCanFocus(false);
	
	        // 设置列表单选模式
	        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	
	        //设定初始选中项
	        for(int i = 0; i < mData.size(); i++){
	        	// isChecked is compared to the string "true"; if the server flags several items,
	        	// the last one becomes the selection.
	        	if("true".equals(mData.get(i).get("isChecked"))){
	        		getText((String)mData.get(i).get("id"));
	        	}
	        }
	
	        // 当列表项被点击后的响应事件
	        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	       
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					// The tag is the ViewHolder set in getView, so this cast depends on rows
					// coming from ContentLvAdapter.
					ContentLvAdapter.ViewHolder vHollder = (ContentLvAdapter.ViewHolder) view.getTag();
					
	                // 改变CheckBox的状态
					vHollder.cBox.toggle();
	                // Checking a row sets every flag to "false" and marks only this row;
	                // unchecking changes no flag, yet the four fields below are still set to this
	                // row.
	                if (vHollder.cBox.isChecked()) {
	                	// 重置，确保最多只有一项被选中
	    				for(int i = 0; i < mData.size(); i++){
	    					mData.get(i).put("isChecked", "false");
	    	            }

	            		// This stores a Boolean, not the string "true"; getView only tests for
	            		// "false", so the row still shows as checked.
	            		mData.get(position).put("isChecked", true);
	                }

	                getText((String) mData.get(position).get("id"));
	                getIndustryNameCht((String) mData.get(position).get("industryNameCht"));
	                getIndustryNameEn((String) mData.get(position).get("industryNameEn"));
	                getIndustryNameChs((String) mData.get(position).get("industryNameChs"));
				}
	          
	        });
    	} catch (Exception ex) {
    	     //报错记录
    	     EmptyUtils.saveCrashInfoToSdCard(ex); 
    	}
    }

	/**
	 * 自定义适配器
	 */
	public static class ContentLvAdapter extends BaseAdapter {

		private LayoutInflater mInflater;// 动态布局映射

		public ContentLvAdapter(Context context) {
			// The inflater comes from the activity passed in, so rows inflate with its theme.
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			int count = 0;
			try {
				// mData stays null until loadData runs; the resulting exception is caught and the
				// count stays 0, so the list shows no rows.
				count = mData.size();
			} catch (Exception ex) {
			     //报错记录
			     EmptyUtils.saveCrashInfoToSdCard(ex);
			}
			return count;
		}

		public Object getItem(int position) {
			Object obj = null;
			try {
				// A null list or an out-of-range position is caught, and the method returns null.
				obj = mData.get(position);
			} catch (Exception ex) {
			     //报错记录
			     EmptyUtils.saveCrashInfoToSdCard(ex);
			}
			return obj;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			try {
				ViewHolder holder = null;
				
				// A recycled row keeps its ViewHolder in its tag, so only a new row is inflated
				// and has its two views looked up.
				if (convertView == null) {
	
					holder = new ViewHolder();
	
					convertView = mInflater.inflate(R.layout.activty_settings_profession_list,
							null);
	
					holder.text = (TextView) convertView
							.findViewById(R.id.tv_profession);
	
					holder.cBox = (CheckBox) convertView
							.findViewById(R.id.ckb_profession);
					
	
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
	
				//根据当前语言切换行业名称显示
		        String language = GetAppInfo.getLanguage();
		        // "zh" shows the simplified name, "en" shows the English name, and any other
		        // language shows the traditional name.
		        if (language.equals("zh")) {
		        	// The language code picks the name: "zh" gives the simplified name and "en"
		        	// the English one.
		        	holder.text.setText(mData.get(position).get("industryNameChs").toString());
		        } else if (language.equals("en")) {
		        	holder.text.setText(mData.get(position).get("industryNameEn").toString());
		        } else {
		        	holder.text.setText(mData.get(position).get("industryNameCht").toString());
		        }
		        
	
	
				//加载数据
				if ("false".equals(mData.get(position).get("isChecked").toString())) {
					// Any isChecked value other than the string "false", including a stored
					// Boolean true, shows as checked.
					holder.cBox.setChecked(false);
				} else {
					holder.cBox.setChecked(true);
				}
				
				
	
				// Each bind sets a new listener; any check change calls notifyDataSetChanged,
				// which rebinds the visible rows from mData.
				holder.cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						notifyDataSetChanged();
					}
				});
				view = convertView;
			} catch (Exception ex) {
			     //报错记录
			     EmptyUtils.saveCrashInfoToSdCard(ex);
			}
			// Returns null if binding threw, for example when an expected key is missing from the
			// row's map.
			return view;
		}

		/**
		 * Holds a row's label and checkbox so recycled rows skip findViewById; onItemClick reads
		 * it back from the row tag.
		 */
		public final class ViewHolder {
	
			public TextView text;
			public CheckBox cBox;
	
		}

	}
}
