/*
 * Shows the user's avatar, name and balance above a list of merchants, and opens each merchant
 * when its row is tapped. onCreate reads the login preferences and intent extras, and picks the
 * title and layout from position. initUIS starts the avatar download, which comes back through
 * onCallBackBitmap. Each onResume runs initDatas. For a position other than 6, it requests the
 * payment account; the account reply in onCallBack sets related, isFrozen and strAccount, then
 * loadShops requests the merchant list. For position 6, the merchant list is requested directly.
 * onCallBack routes every reply by its flag string, and the merchant-list reply reaches loadData,
 * which builds the list and its click handler.
 */
package com.norvovex.app.hro.welfaremail.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.common.BaseLvAdapter;
import com.norvovex.app.consts.Constants;
import com.norvovex.app.hro.ProductListActivity;
import com.norvovex.app.hro.R;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.asyntask.CommonAsynTaskWithoutProgress;
import com.norvovex.app.hro.asyntask.CustomAsynTask;
import com.norvovex.app.hro.asyntask.DownImageAsynTask;
import com.norvovex.app.hro.listener.OnCallBackBitmapListener;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.hro.welfaremail.shoppinglist.ShoppingListActivity;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 福利商城详情
 */
public class WelfareMailHomeActivity extends BaseActivity implements View.OnClickListener,
	OnCallBackListener,OnCallBackBitmapListener{
	
	private ImageView ivWelHead = null;
	private TextView tvToRec;// 跳转帐变明细
	private TextView tvUserName;
	private TextView tvBalance;
	/**
	 * Avatar URL from the "loginInfo" preferences; when empty, initUIS shows the default avatar
	 * drawable instead of downloading.
	 */
	private String imgUrl;
	private SharedPreferences spUserInfo;
	/**
	 * Compared with the type_tourist and type_customers strings to choose between the formatted
	 * mobile number and cName; any other value leaves the name view unchanged.
	 */
	private String loginType;

	/**
	 * strURL, strShopName and shopName are copied from the tapped row's views in onItemClick;
	 * strShopName holds the row's tv_id text and is sent as merchantShortName.
	 */
	private String strURL;
	private String strShopName;
	private String shopName;
	/**
	 * Rebuilt by every loadData; the adapter reads row fields from it by position using the keys
	 * iv1shop, tvid, tvname, tvdescription, tvurl and tviskaiyi.
	 */
	private ArrayList<HashMap<String, Object>> listGlobal;// 全局
	private TextView tv_user_balance_lbl;//显示卡余额
	/**
	 * Last path segment of the merchant-list request: "1" for position 1, "5" for position 6, "8"
	 * otherwise.
	 */
	private String strTypeGlobal;
	private String strMoney = "";//钱
	/**
	 * Set from accountId in the account reply and sent in the "yhd" OAuth request; with position 6
	 * no account request is made, so it stays "".
	 */
	private String strAccount = "";//账户
	/**
	 * False until an account reply with status 1 sets it. It gates the product list and the
	 * account-change screen, so a tap before the reply gets the no-card dialogs.
	 */
	private boolean related = false;//是否有卡
	/**
	 * Replaced on every initDatas; it is not cancelable, so only onCallBack dismisses it.
	 */
	private ProgressDialog pd;
	/**
	 * Set by a WARNING_4601 account reply; while true, tapping the account-change link with no
	 * card shows nothing.
	 */
	private boolean isFrozen = false;
	/**
	 * Intent extra defaulting to 0; 1, 6 and any other value pick the title, the visible sections
	 * and the merchant-list type.
	 */
	private int position;
	/**
	 * Text of the row's hidden tv_iskaiyi view, "true" or "false" from String.valueOf of the
	 * stored Boolean.
	 */
	private String isKaiyi;
	/**
	 * When equal to "WUTONGLIAN", the "yhd" request is replaced by a nocard toast on the customer
	 * or position-6 path.
	 */
	private String strTongLian;
	
	/**
	 * Passed as 4601 by the home tile for a frozen account; initDatas still asks for the account, whose
	 * 4601 reply shows the notice and loads the shops.
	 */
	private int iWarning4601;

	/**
	 * Built once here and passed to ImageLoader.init on every row bind in the adapter.
	 */
	private ImageLoaderConfiguration configuration;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception in setup is only saved by saveCrashInfoToSdCard, leaving the screen with
		// whatever was set up before it.
		try {
			super.onCreate(savedInstanceState);
			setContent(R.layout.welfare_home_activity_layout);
			configuration = new ImageLoaderConfiguration.Builder(this).build();//获取图片的
			spUserInfo = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
			imgUrl = spUserInfo.getString("avatar","");
			loginType = spUserInfo.getString("LOGINTYPE", "");
			Intent intent=getIntent();
			position=intent.getIntExtra("position", 0);	
			iWarning4601  = intent.getIntExtra("warningCode", 0);	
			strTongLian = intent.getStringExtra("WUTONGLIAN");
			// Must run after imgUrl is read, because initUIS uses it to decide between the default
			// avatar and a download.
			initUIS();
			if(position==1){
				setTitle(R.string.welfare_shopping_mall);
			}else if(position==6){
				setTitle(R.string.shizheng_shbx);
				// Position 6 hides the account sections; initDatas also skips the account request
				// for it.
				findViewById(R.id.welfare_layout).setVisibility(View.GONE);
				findViewById(R.id.ll_wel_shop_det).setVisibility(View.GONE);
				
			}else{
				setTitle(R.string.action_to_more);
			}
			
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	public void initUIS() {
		try {
			tvUserName = hro.getTextView(R.id.tv_wel_tourist_phone_num);
			tvToRec = hro.getTextView(R.id.tv_wel_rec_right);
			tvToRec.setOnClickListener(this);
			tvBalance = hro.getTextView(R.id.tv_user_balance);
			ivWelHead = hro.getImageView(R.id.iv_welfare_head);
			tv_user_balance_lbl = hro.getTextView(R.id.tv_user_balance_lbl);
			//异步下载并加载图片
			if(EmptyUtils.isEmpty(imgUrl)){
				ivWelHead.setImageResource(R.drawable.default_avatar);
			}else{
				// The task reports back to onCallBackBitmap with the flag "bitmap", which is the
				// only flag that method handles.
				DownImageAsynTask di = new DownImageAsynTask(WelfareMailHomeActivity.this,ivWelHead, WelfareMailHomeActivity.this,"bitmap");
				di.execute(imgUrl,"1");
			}

		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}
	// 加载数据
	public void loadData(final JSONObject result) throws JSONException {
		// Failures are caught here and saved, so a reply that breaks parsing leaves the list with
		// its previous adapter.
		try {
			ListView listview = (ListView) findViewById(R.id.list_1shop);
			listGlobal = new ArrayList<HashMap<String, Object>>();
			JSONArray retJSON = result.getJSONArray("result");
			// Only entries that have an isInvalid key set to false become rows. For example,
			// entries {isInvalid:false}, {no key} and {isInvalid:true} give one row.
			for (int i = 0, len = retJSON.length(); i < len; i++) {
				if(retJSON.getJSONObject(i).has("isInvalid")){
					if(!retJSON.getJSONObject(i).getBoolean("isInvalid")){
					    HashMap<String, Object> map = new HashMap<String, Object>();
					    // getString throws if any merchant field is missing, which stops the whole
					    // loop before the adapter is set.
					    map.put("iv1shop", retJSON.getJSONObject(i).getString("merchantIcon"));
					    map.put("tvid", retJSON.getJSONObject(i).getString("merchantId"));
					    map.put("tvname", retJSON.getJSONObject(i).getString("merchantName"));
					    // Turns each literal two-character backslash-n in the memo into a real
					    // line break.
					    map.put("tvdescription", retJSON.getJSONObject(i).getString("merchantMemo").replace("\\n","\n"));
					    map.put("tvurl", retJSON.getJSONObject(i).getString("merchantLink"));
					    map.put("tviskaiyi", retJSON.getJSONObject(i).getBoolean("isKaiyiMerchant"));
					    listGlobal.add(map);
					}
				}
			}

				ContentLvAdapterShop adapter = new ContentLvAdapterShop(context,
						listGlobal, listview);
	
				listview.setAdapter(adapter);
				// Values are read back from the tapped row's views rather than from listGlobal, so
				// they depend on getView having filled the hidden TextViews.
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
	
						TextView tvTempName = (TextView) arg1
								.findViewById(R.id.tv_id);
						strShopName = String.valueOf(tvTempName.getText());
						TextView tvShopName = (TextView)arg1.findViewById(R.id.tv_name);
						shopName = String.valueOf(tvShopName.getText());
						TextView tvURL = (TextView) arg1
								.findViewById(R.id.tv_url);
						strURL = String.valueOf(tvURL.getText());
						TextView tvIsKaiyi = (TextView)arg1.findViewById(R.id.tv_iskaiyi);
						isKaiyi = String.valueOf(tvIsKaiyi.getText());
						
						String accessToken = spUserInfo.getString("accessToken", "");
	
						// The row whose id text is "yhd" needs an OAuth URL from the server; its
						// reply is handled in onCallBack under the same path flag.
						if("yhd".equals(strShopName)){
							JSONObject payJson = new JSONObject();
							try {
								payJson.put("accessToken", accessToken);
								payJson.put("accountId", strAccount);
								payJson.put("callbackUrl", strURL);
	
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							String type = spUserInfo.getString("LOGINTYPE", "");
							// 判断是否为游客
							if (!getResources().getString(R.string.type_customers).equals(type) && position != 6) {//游客
							CommonAsynTask cat = new CommonAsynTask(WelfareMailHomeActivity.this,
								"/appUser/getYHDOAuthUrl",
									payJson, WelfareMailHomeActivity.this,
									"/appUser/getYHDOAuthUrl");
							cat.execute();
						} else {
							//绑通联
							if("WUTONGLIAN".equals(strTongLian)){
								Toast.makeText(context, getResources().getString(R.string.nocard), Toast.LENGTH_SHORT).show();
							}else{
							CommonAsynTask cat = new CommonAsynTask(WelfareMailHomeActivity.this,
								"/appUser/getYHDOAuthUrl",
									payJson, WelfareMailHomeActivity.this,
									"/appUser/getYHDOAuthUrl");
							cat.execute();}
						}
					}else{
						//开益商户
						if("true".equals(isKaiyi)){  
							
							if(related){//有卡
							// 跳转到购物activity
							Bundle bundle = new Bundle();
							bundle.putString("shopName", shopName);
							bundle.putString("strShopName", strShopName);
							openActivity(ProductListActivity.class,bundle);
							}else{
								showDialog(R.string.tip, R.string.tourist_welfare_message,R.string.tourist_tip_button);
								
							}
							
						}else{
							
							// Other merchants send the short name with an empty accessToken, then
							// open strURL immediately without waiting for that task.
							JSONObject tempJson = new JSONObject();
							try {
								tempJson.put("accessToken", "");
								tempJson.put("merchantShortName", strShopName);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							CustomAsynTask cat = new CustomAsynTask(
									WelfareMailHomeActivity.this,tempJson);
							cat.execute();
							hro.openHtmlActivity(strURL);
						}
						
	
					}
					}
				});
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Runs on every resume, so coming back from a merchant or the product list refreshes
			// the balance and the list.
			initDatas();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
		
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
		} catch (Exception e) {
				EmptyUtils.saveCrashInfoToSdCard(e);
		}
		
	}

	@Override
	public void initValue() {
		try {
			super.initValue();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
		
	}

	@Override
	public void initWidget() {
		try {
			super.initWidget();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
		
	}

	public void initDatas() {
		try {

		//显示进度条
		// A resume while the last request is pending closes its dialog; the new request shows its own.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		// A fresh dialog is created each time, but it is shown only on the account-request path.
		pd = new ProgressDialog(context);
		pd.setMessage(context.getString(R.string.progress_bar_content));
		pd.setCancelable(false);

		JSONObject signJson = new JSONObject();
        try {
        	String token = new UserUtils(getApplicationContext()).getProperty("loginInfo", "accessToken");//获取token
            signJson.put("accessToken",token);
            // Re-read from the intent so initDatas uses the same position as onCreate.
            position = getIntent().getIntExtra("position", 0);//获取位置
            if (position != 6) {
	            		// Its reply returns to onCallBack flagged "/pay/getPaymentAccount"; the
	            		// dialog stays up through the following merchant-list request.
	            		CommonAsynTaskWithoutProgress catwp = new CommonAsynTaskWithoutProgress(WelfareMailHomeActivity.this, "/pay/getPaymentAccount", signJson, WelfareMailHomeActivity.this, "/pay/getPaymentAccount");
	            	
	            		pd.show();
	                    catwp.execute();
            } else {
                 // Requests list type 5 directly, but flags it without the 5 so the reply shares
                 // the branch used by loadShops.
                 CommonAsynTask cat = new CommonAsynTask(WelfareMailHomeActivity.this, "/appUser/getMerchantList/5", signJson, WelfareMailHomeActivity.this, "/appUser/getMerchantList/");
		    	 cat.execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	@Override
	public void updateviews() {
		try {
			super.updateviews();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			case R.id.tv_wel_rec_right:////点击帐变明细
				try {
					
					// With a card, the account-change screen opens; without one, a notice dialog
					// appears unless the account is frozen.
					if(related){
						//跳转到帐变明细
						openActivity(ShoppingListActivity.class);
						
					}else{
						if (!isFrozen) {
							new AlertDialog.Builder(WelfareMailHomeActivity.this).setTitle(R.string.tip)
							.setMessage(R.string.wei_tonglian_ka_hao)
							.setPositiveButton(getResources().getString(R.string.tourist_tip_button), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						}
					}
				} catch (Exception e) {
					EmptyUtils.saveCrashInfoToSdCard(e);
				}
				break;
			default:

			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	@Override
	public void onCallBack(JSONObject jsonResult, String flg) {
		try {
			// Each flag must equal the string given to the task's constructor; an unknown flag is
			// ignored.
			if("/pay/getPaymentAccount".equals(flg)){
		
				try {
					// Both keys must be present. A missing one, or no reply at all (null), throws an
					// exception, which is caught below and dismisses the dialog.
					int status = jsonResult.getInt("status");
					int statusCodeError = jsonResult.getInt("statusCode");
					// Only status 1 counts as success here, while the other two replies accept any
					// non-zero status.
					if (status == 1) {
						isFrozen = false;
						tv_user_balance_lbl.setVisibility(View.VISIBLE);
						JSONObject retJSON = jsonResult.getJSONObject("result");
						related = retJSON.getBoolean("related");//是不是有卡
						if(related){

							// The name display is chosen the same way whether or not the account
							// has a card; only the balance differs.
							if(getResources().getString(R.string.type_tourist).equals(loginType)){
								
								tvUserName.setTextSize(19);
								tvUserName.setText(EmptyUtils.formatPhoneNum(spUserInfo.getString("mobile", "")));
							}else if(getResources().getString(R.string.type_customers).equals(loginType)){
								tvUserName.setText(spUserInfo.getString("cName", ""));
							}
							strMoney = retJSON.getString("balance");
						}else{
							//游客
							if(getResources().getString(R.string.type_tourist).equals(loginType)){	
								tvUserName.setTextSize(19);
								tvUserName.setText(EmptyUtils.formatPhoneNum(spUserInfo.getString("mobile", "")));
							}else if(getResources().getString(R.string.type_customers).equals(loginType)){
								tvUserName.setText(spUserInfo.getString("cName", ""));
							}
							strMoney = "0";
						}
						// Read after both card branches, so accountId must be present even without
						// a card. Otherwise the catch below dismisses the dialog and no shops
						// load.
						strAccount = retJSON.getString("accountId");//获取卡号
						tvBalance.setText(EmptyUtils.formatCurrencyWithoutLabel(strMoney));//显示卡账户余额
						// Chains the merchant-list request; the progress dialog is dismissed when
						// that reply arrives.
						loadShops();//获取商铺内容
					} else if(status == 0 && statusCodeError == Constants.WARNING_4601) {// 4601金额有冻结，需要请求新的ui
						isFrozen = true;//金额冻结
						tv_user_balance_lbl.setVisibility(View.GONE);
						if(getResources().getString(R.string.type_tourist).equals(loginType)){	
							tvUserName.setTextSize(19);
							tvUserName.setText(EmptyUtils.formatPhoneNum(spUserInfo.getString("mobile", "")));
						}else if(getResources().getString(R.string.type_customers).equals(loginType)){
							tvUserName.setText(spUserInfo.getString("cName", ""));
						}
						tvBalance.setText(R.string.error_code_4601);
						
						loadShops();//获取商铺内容
					
					}else {
						// Any other status shows the message that ErrorsMap gives for the status
						// code, and loads no shops.
						pd.dismiss();
						Toast.makeText(getApplicationContext(),
								getResources().getString(ErrorsMap.getInstance().get(statusCodeError)), Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e) {
					pd.dismiss();
					e.printStackTrace();
				}
			}else if("/appUser/getMerchantList/".equals(flg)){
				
				// Checked because on the position-6 path the dialog was never shown.
				if (pd.isShowing()) {
					pd.dismiss();
				}
				try {
					// Any non-zero status counts as success and the rows are rebuilt; status 0
					// shows the mapped error toast.
					if (jsonResult.getInt("status") != 0) {
						
						loadData(jsonResult);

					} else {
						int statusCode = jsonResult.getInt("statusCode");
						Toast.makeText(getApplicationContext(),
								getResources().getString(ErrorsMap.getInstance().get(statusCode)), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if("/appUser/getYHDOAuthUrl".equals(flg)){
				try {
					// On success, the short name is reported through CustomAsynTask and the
					// server's oauthUrl is opened in the HTML activity.
					if (jsonResult.getInt("status") != 0) {
						String urlParam = jsonResult.getString("oauthUrl");
						spUserInfo = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
						String accessToken = spUserInfo.getString("accessToken", "");
						
						JSONObject payJson = new JSONObject();
						try {
							payJson.put("accessToken", accessToken);
							payJson.put("merchantShortName", strShopName);
				        } catch (JSONException e1) {
				            e1.printStackTrace();
				        }
						CustomAsynTask cat = new CustomAsynTask(WelfareMailHomeActivity.this,payJson);
						cat.execute();
						hro.openHtmlActivity(urlParam);
					} else {
						int statusCode = jsonResult.getInt("statusCode");
						Toast.makeText(getApplicationContext(),
								getResources().getString(ErrorsMap.getInstance().get(statusCode)), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	private void loadShops() {
		try {
			
		String accessToken = spUserInfo.getString("accessToken", "");

		JSONObject payJson = new JSONObject();
		try {
			payJson.put("accessToken", accessToken);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
		// Example: position 1 requests "/appUser/getMerchantList/1", and position 3 requests
		// ".../8".
		if (position == 1) {

			strTypeGlobal = "1";
		} else if (position == 6) {
			strTypeGlobal = "5";
		} else {
			strTypeGlobal = "8";
		}
		// 商铺
		String requestUrl = "/appUser/getMerchantList/" + strTypeGlobal;
		CommonAsynTaskWithoutProgress cat = new CommonAsynTaskWithoutProgress(
				WelfareMailHomeActivity.this, requestUrl,
				payJson, WelfareMailHomeActivity.this, "/appUser/getMerchantList/");
		cat.execute();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	private class ContentLvAdapterShop extends BaseLvAdapter {

		@SuppressLint("UseSparseArrays")
		private HashMap<Integer, View> hm = new HashMap<Integer, View>();

		public ContentLvAdapterShop(Context context, List data, View view) {
			super(context, data, view);
			res = R.layout.welfare_home_listview;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			try {
				View view;
				ViewHolderShop vhs;
	
				if (hm.get(position) == null) {
					view = inflater.inflate(res, null, false);
					vhs = new ViewHolderShop(view);
					hm.put(position, view);
					view.setTag(vhs);
				} else {
					view = hm.get(position);
					vhs = (ViewHolderShop) view.getTag();
				}
				
				// Runs on every row bind with the same configuration built in onCreate.
				ImageLoader.getInstance().init(configuration); //获取imageLoader实例
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(String.valueOf(listGlobal.get(position).get("iv1shop")), vhs.imgLogo);
				vhs.tvId.setText(String.valueOf(listGlobal.get(position).get("tvid")));
				vhs.tvName.setText(String.valueOf(listGlobal.get(position).get("tvname")));
				if(EmptyUtils.isEmpty(String.valueOf(listGlobal.get(position).get("tvdescription")))){
					vhs.tvDescription.setText("");
				}else{
					vhs.tvDescription.setText(String.valueOf(listGlobal.get(position).get("tvdescription")));
				}
				
				// These hidden fields carry the link and merchant flag that onItemClick reads back
				// from the tapped row.
				vhs.tvURL.setText(String.valueOf(listGlobal.get(position) .get("tvurl")));
				vhs.tvIsKaiyi.setText(String.valueOf(listGlobal.get(position).get("tviskaiyi")));
				
				return view;
			} catch (Exception e) {
				EmptyUtils.saveCrashInfoToSdCard(e);
			}
			// Returned only when binding throws.
			return null;
		}

	}

	/**
	 * Holds one row's views, looked up once when the row is inflated and stored as the row's tag.
	 */
	private class ViewHolderShop {
		// 1shop
		ImageView imgLogo;
		TextView tvId;
		TextView tvName;
		TextView tvDescription;
		TextView tvURL;
		TextView tvIsKaiyi;

		public ViewHolderShop(View convertView) {
			try {
				imgLogo = (ImageView) convertView.findViewById(R.id.iv_1shop);
				tvId = (TextView) convertView.findViewById(R.id.tv_id);
				tvName = (TextView) convertView.findViewById(R.id.tv_name);
				tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
				tvURL = (TextView) convertView.findViewById(R.id.tv_url);
				tvIsKaiyi = (TextView)convertView.findViewById(R.id.tv_iskaiyi);
			} catch (Exception e) {
				EmptyUtils.saveCrashInfoToSdCard(e);
			}
		}
	}

	@Override
	public void onCallBackBitmap(Bitmap bitmap, String flg) {
		try {
			if("bitmap".equals(flg)){
				// A failed download that gives null falls back to the default avatar.
				if(bitmap != null){
					ivWelHead.setImageBitmap(bitmap);
				}else{
					ivWelHead.setImageResource(R.drawable.default_avatar);
				}
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
}
