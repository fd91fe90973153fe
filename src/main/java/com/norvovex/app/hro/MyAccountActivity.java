/*
 * Runs the account screen: it shows the user's avatar, name and balance, a paged list of recharge
 * records, and a field for redeeming a gift card number. Each time the screen resumes,
 * initTonglian requests the payment account. A successful reply sets the shared related,
 * passwordSet and isFrozen flags, fills the header, resets pageNumber to 1 and calls loadData to
 * fetch the first page of records. Each request carries its endpoint path as a tag, and onCallBack
 * branches on that tag. The "load more" footer and gift-card redemption reuse the same pageNumber
 * and goToTop state to decide whether rows are replaced or appended. The click handlers read the
 * flags to choose which screen to open.
 */
package com.norvovex.app.hro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.consts.Constants;
import com.norvovex.app.hro.adapter.MyAccountAdapter;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.asyntask.DownImageAsynTask;
import com.norvovex.app.hro.entities.MyAccountListViewItem;
import com.norvovex.app.hro.listener.OnCallBackBitmapListener;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.hro.welfaremail.home.WelfareMailHomeActivity;
import com.norvovex.app.hro.welfaremail.paypass.SetPayPassActivity;
import com.norvovex.app.hro.welfaremail.shoppinglist.ShoppingListActivity;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户界面
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener,
		OnCallBackListener, OnCallBackBitmapListener {

	//通过工具类获取界面控件
	private ImageView ivMyAccHead;
	private TextView tvUserName;
	private TextView tvUserAccount;
	private TextView tvWelLeft;
	private TextView tvRecRight;
	private TextView tvCardNumSubmit;
	private TextView tvLoadMore;
	private EditText etCardNum;
	private ListView lvAddSuccess;
	/**
	 * Footer row added under the list; it is hidden together with tvLoadMore once the server
	 * reports the last page.
	 */
	private View moreView;
	//设置ListView数据适配器
	private MyAccountAdapter maAdapter;
	//声明List集合
	private List<MyAccountListViewItem> maList;
	//声明客户端当前页数
	private int pageNumber = 1;
	//声明ListView加载数据后是否需要回到顶部的控制变量
	private boolean goToTop = true;
	//声明绑定状态
	private boolean related = false;
	//声明支付密码设置状态
	private boolean passwordSet = false;
	//声明账户冻结状态
	private boolean isFrozen = false;
	//声明登录用户的类型
	private String loginType;
	/**
	 * Bottom tab bar; tab_salary is drawn as the selected tab and gets no click listener, so
	 * tapping it does nothing here.
	 */
	private TextView tab_home;
	private TextView tab_salary;
	private TextView tab_user;
	private TextView tab_settings;
	//声明偏好设置对象
	private SharedPreferences userInfo;
	//声明用户头像的Url
	private String imgUrl;
	//声明控制客户账户标题问题的控件
	private TextView tv_user_accountlbl;

	/**
	 * Everything, including super.onCreate, sits inside the try, so any failure is only written to
	 * the crash log and the screen may stay partly built. The preferences and maList are prepared
	 * before initUI because initUI reads imgUrl and hands maList to the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		try {
			super.onCreate(savedInstanceState);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			setTitle(R.string.my_account_title);
			setContent(R.layout.activity_my_account);
			setLeft(" ", null);
			userInfo = getSharedPreferences("loginInfo",
					Activity.MODE_PRIVATE);
			imgUrl = userInfo.getString("avatar", "");
			loginType = userInfo.getString("LOGINTYPE", "");
			maList = new ArrayList<MyAccountListViewItem>();
			initUI();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}	
	}

	/** 初始化控件显示数据 */
	public void initUI() {
		
		try {
			// 通过工具类获取控件
			ivMyAccHead = hro.getImageView(R.id.iv_myacc_head);
			
			//显示用户头像
			if (EmptyUtils.isEmpty(imgUrl)) {
				ivMyAccHead.setImageResource(R.drawable.default_avatar);
			} else {
				// The download runs in the background and reports back through onCallBackBitmap
				// with the tag "bitmap", which sets the real image or falls back to the default
				// avatar.
				DownImageAsynTask di = new DownImageAsynTask(
						MyAccountActivity.this, ivMyAccHead, this, "bitmap");
				di.execute(imgUrl, "1");
			}
			
			tvUserAccount = hro.getTextView(R.id.tv_user_account);
			tvUserName = hro.getTextView(R.id.tv_tourist_phone_num);
			tvWelLeft = hro.getTextView(R.id.tv_wel_left);
			// 福利邮帐户点击事件
			tvWelLeft.setOnClickListener(this);
			tvRecRight = hro.getTextView(R.id.tv_rec_right);
			// 视购清单点击事件
			tvRecRight.setOnClickListener(this);
			etCardNum = hro.getEditText(R.id.et_add_card_num);
			tvCardNumSubmit = hro.getTextView(R.id.tv_add_card_num_submit);
			//添加福利卡点击事件
			tvCardNumSubmit.setOnClickListener(this);
	
			// 初始化ListView
			lvAddSuccess = hro.getListView(R.id.lv_add_success);
			// 设置客户资金变更记录数据适配器
			maAdapter = new MyAccountAdapter(maList, this);
			// The adapter wraps the same maList instance, so onCallBack changes the list in place
			// and then calls notifyDataSetChanged to redraw it.
			lvAddSuccess.setAdapter(maAdapter);
			//声明底部加载更多布局
			moreView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.activity_my_account_load_more, null);
			// 底部点击查看更多文本
			tvLoadMore = (TextView) moreView
					.findViewById(R.id.tv_myacc_load_more);
			// 底部加载更多文本默认不显示
			tvLoadMore.setVisibility(View.GONE);
			// 点击加载更多
			tvLoadMore.setOnClickListener(this);
			// The footer stays in the list permanently; only its visibility changes, depending on
			// the isEnd flag in each recharge-list reply.
			lvAddSuccess.addFooterView(moreView);
	
			tab_home = (TextView) findViewById(R.id.tab_home);
			tab_salary = (TextView) findViewById(R.id.tab_salary);
			tab_user = (TextView) findViewById(R.id.tab_user);
			tab_settings = (TextView) findViewById(R.id.tab_settings);
			//为Tabar添加点击监听事件
			tab_home.setOnClickListener(this);
			tab_user.setOnClickListener(this);
			tab_settings.setOnClickListener(this);
			//初始化查询按钮图片
			Drawable dComment = getResources().getDrawable(
					R.drawable.tab_icon_search_selected);
			//设置图片显示大小
			dComment.setBounds(0, 0, dComment.getMinimumWidth(),
					dComment.getMinimumHeight());
			//选中查询按钮
			tab_salary.setCompoundDrawables(null, dComment, null, null);
			// Marks the current tab as selected by its icon and text color, since no listener
			// toggles it.
			tab_salary.setTextColor(0xffc41328);
			
			tv_user_accountlbl = hro.getTextView(R.id.tv_user_accountlbl);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}	
	}

	/** 请求后台初始化界面显示信息 */
	public void initTonglian() {

		// Asks for the account summary; the reply drives the first branch of onCallBack, which in
		// turn starts the page-1 record load.
		try {
			// 初始化传入数据
			JSONObject signJosn = new JSONObject();
			// 获取客户接口调用凭证信息
			String token = new UserUtils(getApplicationContext()).getProperty(
					"loginInfo", "accessToken");
	
			try {
				//将客户接口调用凭证信息加入
				signJosn.put("accessToken", token);
				// 开启AsynTask访问后台
				CommonAsynTask cat = new CommonAsynTask(MyAccountActivity.this,
						"/pay/getPaymentAccount", signJosn, this,
						"/pay/getPaymentAccount");
				cat.execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}	
	}

	/** 加载数据 */
	public void loadData(String pageNum) {

		// Requests one page of recharge records; pageNum is sent as a string, and the reply is
		// merged into maList according to the current pageNumber.
		try {
			// 初始化传入数据
			JSONObject initJosn = new JSONObject();
			// 获取客户接口调用凭证信息
			String token = userInfo
					.getString("accessToken", "");
	
			try {
				//将客户接口调用凭证信息加入
				initJosn.put("accessToken", token);
				//将需要显示的第几页的页码加入
				initJosn.put("pageNum", pageNum);
				// 开启AsynTask访问后台
				CommonAsynTask cat = new CommonAsynTask(MyAccountActivity.this,
						"/pay/getRechargeList", initJosn, this,
						"/pay/getRechargeList");
				cat.execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}	
	}

	/** 添加ListView的数据 */
	public void addLvDate() {
		
		try {
			// 获取输入内容
			String cardNum = etCardNum.getText().toString().trim();
			// 判断是否为空
			if (cardNum == null || cardNum.equals("")) {
				// Blank or whitespace-only input is rejected locally with a toast and no request
				// is sent.
				Toast.makeText(
						MyAccountActivity.this,
						getResources().getString(
								R.string.please_input_card_num),
						Toast.LENGTH_LONG).show();
			} else {
				// 初始化传入数据
				JSONObject addJosn = new JSONObject();
				// 获取客户接口调用凭证信息
				String token = userInfo.getString("accessToken",
						"");
				// The typed card number goes out as giftCardNo; the reply is handled in the
				// giftExchange branch of onCallBack, which clears this field afterwards.
				try {
					//将客户接口调用凭证信息加入
					addJosn.put("accessToken", token);
					//将用输入的卡号加入
					addJosn.put("giftCardNo", cardNum);
					// 开启AsynTask访问后台
					CommonAsynTask cat = new CommonAsynTask(MyAccountActivity.this,
							"/pay/giftExchange", addJosn, this,
							"/pay/giftExchange");
					cat.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}	
	}
	
    
    @Override
    protected void onResume() {
    	
		// Refreshing on every resume, not only in onCreate, means the flags and balance are
		// re-read after returning from screens such as setting a pay password or redeeming a card.
		super.onResume();
		initTonglian();
    }

	@Override
	public void onClick(View v) {
		
		try {
			//初始化Util类实例对象
			UserUtils uu = new UserUtils(getApplicationContext());
			// 根据點選控件切换布局页面
			switch (v.getId()) {
			// 福利邮帐户
			case R.id.tv_wel_left:
				try {
					Bundle bundle = new Bundle();
					// 传入通过控件选取显示页面
					bundle.putInt("position", 1);

					// Decision order: if logged in and a password is set, open the mall home with
					// position 1. If linked but without a password, open the pay-password screen
					// with verifyCode false. If neither, customers go to the mall home and
					// tourists get a notice dialog; any other login type does nothing.
					if (uu.isLogin()) {
						if (passwordSet) {
							openActivity(WelfareMailHomeActivity.class, bundle);
						} else {
							if (related) {
								Bundle bundleCode = new Bundle();
								bundleCode.putBoolean("verifyCode", false);
								openActivity(SetPayPassActivity.class,
										bundleCode);
							} else {
								if (getResources().getString(
										R.string.type_customers).equals(
										loginType)) {
									openActivity(WelfareMailHomeActivity.class,
											bundle);
								} else if (getResources().getString(
										R.string.type_tourist).equals(loginType)) {
									// 游客登录时的提示框
									new AlertDialog.Builder(MyAccountActivity.this)
											.setTitle(R.string.tip)
											.setMessage(R.string.tourist_tip_message)
											.setPositiveButton(
													getResources()
															.getString(
																	R.string.tourist_tip_button),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													}).show();
								}
							}
						}
					} else {
						openActivity(LoginActivity.class);
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.need_login),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					EmptyUtils.saveCrashInfoToSdCard(e);
				}				
				break;

			// 视购清单
			case R.id.tv_rec_right:
				try {
					// Linked (or frozen, since frozen also sets related) accounts open the
					// shopping list. Unlinked, non-frozen accounts see the "no card linked"
					// dialog.
					if (uu.isLogin()) {
						if (related) {
							openActivity(ShoppingListActivity.class);
						} else {
							if (!isFrozen) {
								// 未绑定通联卡时的提示框
								new AlertDialog.Builder(MyAccountActivity.this)
										.setTitle(R.string.tip)
										.setMessage(R.string.wei_tonglian_ka_hao)
										.setPositiveButton(
												getResources()
														.getString(
																R.string.tourist_tip_button),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).show();
							}	
						}
					} else {
						openActivity(LoginActivity.class);
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.need_login),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					EmptyUtils.saveCrashInfoToSdCard(e);
				}		
				break;

			// 确定添加卡号按钮
			case R.id.tv_add_card_num_submit:
				// A card can only be redeemed while logged in; otherwise the user is sent to the
				// login screen with a toast.
				if (uu.isLogin()) {
					// 执行添加卡号数据
					addLvDate();
				} else {
					openActivity(LoginActivity.class);
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.need_login),
							Toast.LENGTH_SHORT).show();
				}
				break;

			// ListView加载更多
			case R.id.tv_myacc_load_more:
				// 第几页加1
				pageNumber++;
				// ListView加载完成后不需要定位到顶部
				goToTop = false;
				// 加载数据
				loadData(String.valueOf(pageNumber));
				break;
				
			case R.id.tab_home:
				// This screen is removed from the tracked activities before the target tab screen
				// is opened.
				removeActivity(this.getClass());
				openActivity(MainActivity.class);
				break;
			
			case R.id.tab_user:
				removeActivity(this.getClass());
				openActivity(SettingsActivity.class);
				break;
	
			case R.id.tab_settings:
				removeActivity(this.getClass());
				openActivity(SettingsSystemActivity.class);
				break;
			// 其他情况不执行
			default:
				break;
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/** 后台返回初始化跳转界面结果 */
	@Override
	public void onCallBack(JSONObject jsonResult, String flg) {
		
		try {		
			// 初始化或刷新账户信息
			if ("/pay/getPaymentAccount".equals(flg)) {
				try {
					// 获取后台返回参数
					int status = jsonResult.getInt("status");
					int statusCodeError = jsonResult.getInt("statusCode");
					// Only status 1 (normal account) and status 0 with code 4601 (frozen or
					// reported lost) change the screen; any other reply leaves the flags and
					// header as they were.
					if (status == 1) {
						isFrozen = false;
						//将群出客户账户标题控件显示出来
						tv_user_accountlbl.setVisibility(View.VISIBLE);
						//获得Result对象
						JSONObject retJSON = jsonResult.getJSONObject("result");
						//是否绑定通联 true 成功 false 失败
						related = retJSON.getBoolean("related");
						//是否设置支付密码 true 已设置 false 未设置
						passwordSet = retJSON.getBoolean("passwordSet");
						
						// Both branches set the name the same way, tourists showing the formatted
						// mobile number and customers their cName. They differ only in the
						// balance: linked accounts show the returned balance, unlinked ones a
						// formatted zero.
						if (related) {
							if (getResources().getString(R.string.type_tourist)
									.equals(loginType)) {
								tvUserName.setText(EmptyUtils
										.formatPhoneNum(userInfo
												.getString("mobile", "")));
								tvUserName.setTextSize(19);
							} else if (getResources().getString(
									R.string.type_customers).equals(loginType)) {
								tvUserName.setText(userInfo.getString("cName",
										""));
							}
							tvUserAccount.setText(EmptyUtils
									.formatCurrencyWithoutLabel(retJSON
											.getString("balance")));
						} else {
							if (getResources().getString(R.string.type_tourist)
									.equals(loginType)) {
								tvUserName.setText(EmptyUtils
										.formatPhoneNum(userInfo
												.getString("mobile", "")));
								tvUserName.setTextSize(19);
							} else if (getResources().getString(
									R.string.type_customers).equals(loginType)) {
								tvUserName.setText(userInfo.getString("cName",
										""));
							}
							tvUserAccount.setText(EmptyUtils
									.formatCurrencyWithoutLabel("0"));
						}
						//ListView加载完成后定位到顶部
						goToTop = true;
						// Resetting to page 1 before loading makes the recharge-list reply clear
						// maList and replace the rows rather than append them.
						pageNumber = 1;
						// 加载数据 默认1页开始
						loadData("1");
					} else if (status == 0 && statusCodeError == Constants.WARNING_4601) {
						//当客户账户已冻结、处于挂失状态时
						//假设已绑定，则设置绑定标签控制变量为true即绑定
						isFrozen = true;
						//将客户账户标题控件隐藏
						tv_user_accountlbl.setVisibility(View.GONE);
						// A frozen account is treated as linked with a password set, so the
						// account button opens the mall home directly and the shopping list opens;
						// this also makes the following if always take its first branch.
						related = true;
						passwordSet = true;
						if (related) {
							if (getResources().getString(R.string.type_tourist)
									.equals(loginType)) {
								tvUserName.setText(EmptyUtils
										.formatPhoneNum(userInfo
												.getString("mobile", "")));
								tvUserName.setTextSize(19);
							} else if (getResources().getString(
									R.string.type_customers).equals(loginType)) {
								tvUserName.setText(userInfo.getString("cName",
										""));
							}
						} else {
							if (getResources().getString(R.string.type_tourist)
									.equals(loginType)) {
								tvUserName.setText(EmptyUtils
										.formatPhoneNum(userInfo
												.getString("mobile", "")));
								tvUserName.setTextSize(19);
							} else if (getResources().getString(
									R.string.type_customers).equals(loginType)) {
								tvUserName.setText(userInfo.getString("cName",
										""));
							}
						}
						// The balance area shows the 4601 error text instead of an amount.
						tvUserAccount.setText(R.string.error_code_4601);
						//ListView加载完成后定位到顶部
						goToTop = true;
						pageNumber = 1;
						// 加载数据 默认1页开始
						loadData("1");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("/pay/getRechargeList".equals(flg)) {
				try {
					// 获取后台返回参数
					int status = jsonResult.getInt("status");
					if (status == 1) {
						JSONArray retArray = jsonResult.getJSONArray("result");
						int length = retArray.length();
						// An empty page leaves maList untouched, so an empty page 1 keeps the rows
						// already shown. A non-empty page 1 clears the list first; later pages
						// append.
						if (length != 0) {
							if (pageNumber == 1) {
								maList.clear();
							}
							for (int i = 0; i < length; i++) {
								MyAccountListViewItem macc = new MyAccountListViewItem();
								macc.setNumber(EmptyUtils
										.formatCurrencyWithoutLabel(retArray
												.getJSONObject(i).getString(
														"amount")));
								macc.setDate(EmptyUtils
										.formatDateTime14(retArray
												.getJSONObject(i).getString(
														"time")));								
								maList.add(macc);
							}
							// Each row holds the formatted amount and formatted 14-character time
							// from one result entry, in server order.
							maAdapter.notifyDataSetChanged();
						}

						// goToTop is true after an account refresh or redemption and false after
						// "load more", so only the load-more case keeps the current scroll
						// position.
						if (goToTop) {
							lvAddSuccess.setSelection(0);
						}

						// 接收是否为末页的参数
						boolean isEnd = jsonResult.getBoolean("isEnd");
						if (isEnd) {
							tvLoadMore.setVisibility(View.GONE);
							moreView.setVisibility(View.GONE);
						} else {
							moreView.setVisibility(View.VISIBLE);
							tvLoadMore.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("/pay/giftExchange".equals(flg)) {
				try {
					// 获取后台返回参数
					int status = jsonResult.getInt("status");
					if (status == 1) {
						// 先清空列表
						maList.clear();
						maAdapter.notifyDataSetChanged();
						pageNumber = 1;
						View dialogView = LayoutInflater.from(getApplicationContext()).inflate(
								R.layout.dialog_with_img_layout, null);
						TextView tvInDialog = (TextView) dialogView
								.findViewById(R.id.tv_in_dialog);
						tvInDialog
								.setText(getResources()
										.getString(
												R.string.exchange_success));

						new AlertDialog.Builder(MyAccountActivity.this)
								.setView(dialogView)
								.setPositiveButton(
										getResources().getString(
												R.string.tourist_tip_button),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Dismissing the dialog reloads page 1 with
												// scroll-to-top and re-reads the account summary, so
												// the new balance appears.
												dialog.dismiss();
												// ListView加载完成后定位到顶部
												goToTop = true;
												// 加载数据
												loadData("1");
												//加载客户账户简要信息
												initTonglian();
											}
										}).show();
					} else {
						// A failed redemption shows the message mapped from its statusCode through
						// ErrorsMap.
						int statusCode = jsonResult.getInt("statusCode");
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										ErrorsMap.getInstance().get(statusCode)),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The card field is cleared after every redemption reply, whether it succeeded,
				// failed or could not be parsed.
				etCardNum.setText("");
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}	
	}

	/** 下载图片功能 */
	@Override
	public void onCallBackBitmap(Bitmap bitmap, String flg) {
		
		try {
			// 判断事件标签
			if ("bitmap".equals(flg)) {
				// A failed download (null bitmap) falls back to the default avatar, the same image
				// used when no avatar URL is stored.
				if (bitmap != null) {
					ivMyAccHead.setImageBitmap(bitmap);
				} else {
					ivMyAccHead.setImageResource(R.drawable.default_avatar);
				}
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}	
	}
}
