/*
 * Home screen activity: on creation it marks the guide page as skipped, wires the tab bar and
 * shortcut tiles, and posts the stored access token to the home banner endpoint. Every server
 * reply arrives in onCallBack, tagged with the endpoint path used as its flag. The banner reply
 * builds up to four pager pages, then their dots, then their images, in that order. Tile and
 * banner taps either open screens directly or go through gotoWelfare, whose payment account reply
 * picks between pay password setup and the welfare mall home; selectPosition carries the chosen
 * position from request to reply.
 */
package com.norvovex.app.hro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.adapters.ViewPagerAdapter;
import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.consts.Constants;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.asyntask.CustomAsynTask;
import com.norvovex.app.hro.entities.BannerImage;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.hro.welfaremail.home.WelfareMailHomeActivity;
import com.norvovex.app.hro.welfaremail.paypass.SetPayPassActivity;
import com.norvovex.app.utils.CheckLoginStatus;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.TwiceClickToExit;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, page change and async callback listener, so every tile, pager and server
 * event is handled by the methods below.
 */
public class MainActivity extends BaseActivity implements OnClickListener,
		OnPageChangeListener, OnCallBackListener {
	private TextView main_username;
	private ViewPager viewPager;
	private ViewPagerAdapter vpAdapter;
	private UserUtils uu = null;
	/**
	 * Opened on the "loginInfo" file; holds "accessToken" and "LOGINTYPE", which onClick and
	 * gotoWelfare read to decide login and tourist handling.
	 */
	private SharedPreferences spUserInfo;

	/**
	 * One inflated page per banner, at most four, appended by initVP; its size fixes the lengths
	 * of the dots and vpsiv arrays.
	 */
	private List<View> views = new ArrayList<View>();
	private TextView tab_home, tab_settings, tab_salary, tab_user;
	private ImageView[] dots;
	private ImageView benifit_shop, item_deal, city_search, salary_search,
			more_surperise;
	/**
	 * Dot views, index-aligned with pager pages; the array length (4) caps how many dots
	 * onPageSelected updates.
	 */
	private int[] ids = { R.id.iv_dot_1, R.id.iv_dot_2, R.id.iv_dot_3,
			R.id.iv_dot_4 };
	private Bundle bundle;
	private TextView sliding_username;
	private SharedPreferences settingsSharedPreferences;

	/**
	 * Banners parsed from the home banner reply, cleared before each refill; entry i supplies the
	 * image and accessIndex for page i.
	 */
	private List<BannerImage> list = new ArrayList<BannerImage>();

	private ImageView[] vpsiv;
	/**
	 * Id of the image view inside each page layout; sivid[i] is looked up in views.get(i).
	 */
	private int[] sivid = { R.id.vp_1, R.id.vp_2, R.id.vp_3, R.id.vp_4 };
	/**
	 * Banner count seen by the last initVP, used to limit dot updates when fewer than four pages
	 * exist.
	 */
	private int listLen = 0;
	/**
	 * Welfare position remembered before a payment request so the reply handler can pass it on as
	 * the mall's "position" extra.
	 */
	private int selectPosition;
	/**
	 * Filled by loadData with the last merchant in the reply only.
	 */
	private String strShopName, strURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Requested before the content is set below, as Android requires for window features.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContent(R.layout.activity_main_new);
			initSkipLoadingPage();
			// Tabs and tiles are wired before the banner request so the screen is usable while the
			// reply is pending.
			initTabs();
			// An empty token is sent when none was ever stored.
			spUserInfo = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
			String accessToken = spUserInfo.getString("accessToken", "");
			JSONObject payJson = new JSONObject();
			try {
				payJson.put("accessToken", accessToken);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The endpoint path doubles as the flag handed back to onCallBack, which is how the
			// reply is routed to the banner branch.
			CommonAsynTask cat = new CommonAsynTask(this,
					"/appUser/getHomeBanner", payJson, this,
					"/appUser/getHomeBanner");
			cat.execute();
		} catch (Exception e) {
			// Any setup failure is written out through saveCrashInfoToSdCard instead of ending the
			// activity; the same pattern wraps every method here.
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * 初始化跳过引导页
	 */
	private void initSkipLoadingPage() {
		try {
			settingsSharedPreferences = getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			Editor editor = settingsSharedPreferences.edit();
			// Reaching this screen records skipLoadingPager = true in the "settings" file; commit
			// writes it synchronously.
			editor.putBoolean("skipLoadingPager", true);
			editor.commit();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * 初始化选项卡
	 */
	private void initTabs() {
		try {
			tab_home = (TextView) findViewById(R.id.tab_home);
			tab_salary = (TextView) findViewById(R.id.tab_salary);
			tab_user = (TextView) findViewById(R.id.tab_user);
			tab_settings = (TextView) findViewById(R.id.tab_settings);

			salary_search = (ImageView) findViewById(R.id.salary_search);
			city_search = (ImageView) findViewById(R.id.city_search);
			item_deal = (ImageView) findViewById(R.id.item_deal);
			benifit_shop = (ImageView) findViewById(R.id.benifit_shop);
			more_surperise = (ImageView) findViewById(R.id.more_surperise);

			tab_home.setOnClickListener(this);
			tab_salary.setOnClickListener(this);
			tab_user.setOnClickListener(this);
			tab_settings.setOnClickListener(this);
			salary_search.setOnClickListener(this);
			city_search.setOnClickListener(this);
			item_deal.setOnClickListener(this);
			benifit_shop.setOnClickListener(this);
			more_surperise.setOnClickListener(this);

			// Highlights the home tab: setCompoundDrawables draws using the drawable's own bounds,
			// so they must be set first or the icon would not show.
			Drawable dComment = getResources().getDrawable(
					R.drawable.tab_icon_home_selected);
			dComment.setBounds(0, 0, dComment.getMinimumWidth(),
					dComment.getMinimumHeight());
			tab_home.setCompoundDrawables(null, dComment, null, null);
			// Opaque red (ARGB) marks the home tab as the selected one.
			tab_home.setTextColor(0xffc41328);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Result code 200 is taken to carry a new display name in the "cName" extra, shown in
			// both name views.
			if (200 == resultCode) {
				String userName = data.getExtras().getString("cName");
				main_username.setText(userName);
				sliding_username.setText(userName);
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Compared with the type_tourist string; a match means a tourist account, which is
			// refused the salary and service screens.
			String type = spUserInfo.getString("LOGINTYPE", "");

			switch (v.getId()) {
			case R.id.tab_home:
				// Already on the home screen, so nothing happens.
				break;
			case R.id.tab_salary:
				openActivity(MyAccountActivity.class);
				break;

			case R.id.tab_user:
				openActivity(SettingsActivity.class);
				break;

			case R.id.tab_settings:
				openActivity(SettingsSystemActivity.class);
				break;

			case R.id.salary_search:
				// Logged in means a non-empty token; tourists get the dialog, others open
				// SalaryActivity with args "gongzi", and anyone without a token is sent to
				// LoginActivity with a toast.
				if (this.isLogined()) {
					if (this.getResources()
							.getString(R.string.type_tourist)
							.equals(type)) {
						this.showDialog();
						return;
					} else {
						bundle = new Bundle();
						bundle.putString("args", "gongzi");
						openActivity(SalaryActivity.class, bundle);
					}
				} else {
					openActivity(LoginActivity.class);
					Toast.makeText(getApplicationContext(),
							this.getResources().getString(R.string.need_login),
							Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.city_search:
				// Opens the mall at position 6 with no login check, unlike the other tiles.
				bundle = new Bundle();
				bundle.putInt("position", 6);
				openActivity(WelfareMailHomeActivity.class, bundle);
				break;
			case R.id.item_deal:
				if (this.isLogined()) {
					if (this.getResources()
							.getString(R.string.type_tourist)
							.equals(type)) {
						this.showDialog();
						return;
					} else {
						bundle = new Bundle();
						bundle.putString("args", "shixiangbanli");
						openActivity(ServicesActivity.class, bundle);
					}
				} else {
					openActivity(LoginActivity.class);
					Toast.makeText(getApplicationContext(),
							this.getResources().getString(R.string.need_login),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.benifit_shop:
				// Positions 1 and 10 go through gotoWelfare, which checks login and payment
				// account state before opening the mall.
				gotoWelfare(1);
				break;
			case R.id.more_surperise:
				gotoWelfare(10);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			this.removeAllActivity(getClass());
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * 判断是否游客的提示窗口
	 */
	public void showDialog() {
		try {
			// Shows a single-button notice telling a tourist the feature is unavailable; the
			// button only dismisses it.
			new AlertDialog.Builder(this)
					.setTitle(R.string.tip)
					.setMessage(R.string.tourist_tip_message)
					.setPositiveButton(
							getResources().getString(
									R.string.tourist_tip_button),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * 判断是否登录的方法
	 */
	private boolean isLogined() {
		// Starts false so an exception while reading the token also counts as not logged in.
		boolean isLogined = false;
		try {
			String accessToken = CheckLoginStatus
					.getAccessToken(getApplicationContext());
			if (!EmptyUtils.isEmpty(accessToken)) {
				isLogined = true;
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
		return isLogined;
	}

	/**
	 * Example: a logged-in non-tourist calling gotoWelfare(10) sets selectPosition to 10 through
	 * getItemId and requests /pay/getPaymentAccount; a reply with related "true" and passwordSet
	 * "true" then opens the mall with position 10.
	 */
	private void gotoWelfare(int position) {
		try {
			String type = spUserInfo.getString("LOGINTYPE", "");

			uu = new UserUtils(getApplicationContext());

			// Without a login, only position 6 reaches the mall; any other position leads to
			// LoginActivity and a toast.
			if (!uu.isLogin()) {
				if (position == 6) {
					bundle = new Bundle();
					bundle.putInt("position", 6);
					
					openActivity(WelfareMailHomeActivity.class, bundle);
					
				} else {
					openActivity(LoginActivity.class);
					Toast.makeText(getApplicationContext(),
							this.getResources().getString(R.string.need_login),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (!uu.isLogin() && position == 6) {
					bundle = new Bundle();
					bundle.putInt("position", 6);
					openActivity(WelfareMailHomeActivity.class, bundle);
				} else if (this.getResources()
						.getString(R.string.type_tourist).equals(type)
						&& position == 6) {
					bundle = new Bundle();
					bundle.putInt("position", 6);
					openActivity(WelfareMailHomeActivity.class, bundle);
				} else if (this.getResources()
						.getString(R.string.type_tourist).equals(type)) {
					// Stored before the request because onCallBack needs the position when the
					// status reply arrives.
					selectPosition = position;
					spUserInfo = getSharedPreferences("loginInfo",
							Context.MODE_PRIVATE);
					String accessToken = spUserInfo.getString("accessToken", "");
					JSONObject payJson = new JSONObject();
					try {
						payJson.put("accessToken", accessToken);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					CommonAsynTask cat1 = new CommonAsynTask(this,
							"/pay/getPaymentAccountStatus", payJson,
							this,
							"/pay/getPaymentAccountStatus");
					cat1.execute();
				} else {
					spUserInfo = getSharedPreferences("loginInfo",
							Context.MODE_PRIVATE);
					String accessToken = spUserInfo.getString("accessToken", "");
					JSONObject payJson = new JSONObject();
					try {
						payJson.put("accessToken", accessToken);
						// Called only for its side effect of storing position in selectPosition;
						// the returned id is discarded.
						this.getItemId(position);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					CommonAsynTask cat1 = new CommonAsynTask(this,
							"/pay/getPaymentAccount", payJson,
							this, "/pay/getPaymentAccount");
					cat1.execute();
				}
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * Stores position as selectPosition and returns the same value widened to long.
	 */
	public long getItemId(int position) {
		long id = 0;
		try {
			selectPosition = position;
			id = selectPosition;
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
		return id;
	}

	@Override
	public boolean onKeyDown(int kCode, KeyEvent kEvent) {
		try {
			// The back key is consumed and handed to TwiceClickToExit; returning true stops the
			// default finish of the activity.
			if (kCode == KeyEvent.KEYCODE_BACK) {
				new TwiceClickToExit().ExitStatus(getApplicationContext());
				return true;
			} else {
				return super.onKeyDown(kCode, kEvent);
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
		// Reached only when the block above threw.
		return false;
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * 初始化ViewPage，最多显示4个view
	 */
	@SuppressLint("InflateParams")
	private void initVP(List<BannerImage> list) {
		try {
			listLen = list.size();
			LayoutInflater inflater = LayoutInflater.from(this);
			if (listLen > 0) {
				views.add(inflater.inflate(R.layout.image_one, null));
			}
			if (listLen > 1) {
				views.add(inflater.inflate(R.layout.image_two, null));
			}
			if (listLen > 2) {
				views.add(inflater.inflate(R.layout.image_three, null));
			}
			if (listLen > 3) {
				views.add(inflater.inflate(R.layout.image_four, null));
			}
			vpAdapter = new ViewPagerAdapter(views, this);
			viewPager = (ViewPager) findViewById(R.id.viewpager);
			viewPager.setAdapter(vpAdapter);
			viewPager.setOnPageChangeListener(this);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * 初始化图片
	 */
	private void initSIV() {
		try {
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
					this).build();
			ImageLoader.getInstance().init(configuration);
			ImageLoader imageLoader = ImageLoader.getInstance();
			vpsiv = new ImageView[views.size()];

			// Bounded by views, not list, so at most four banners are shown even when the reply
			// holds more.
			for (int i = 0; i < views.size(); i++) {
				vpsiv[i] = (ImageView) views.get(i).findViewById(sivid[i]);
				vpsiv[i].setContentDescription(String.valueOf(list.get(i)
						.getIndex()));
				imageLoader
						.displayImage(String.valueOf(list.get(i).getUrl()),
								vpsiv[i]);
				vpsiv[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The click reads the index back from the view: "1" opens SalaryActivity,
						// "3" opens ServicesActivity, any other value n calls gotoWelfare(n - 1),
						// e.g. "7" gives gotoWelfare(6) and the mall at position 6.
						String strIndex = String.valueOf(v
								.getContentDescription());
						if ("1".equals(strIndex)) {
							openActivity(SalaryActivity.class);
						} else if ("3".equals(strIndex)) {
							openActivity(ServicesActivity.class);
						} else {
							gotoWelfare(Integer.valueOf(strIndex) - 1);
						}
					}
				});
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * 初始化底部小的圆点
	 */
	private void initDots() {
		try {
			// Makes one dot visible per page; dots for absent pages keep whatever visibility the
			// layout gives them.
			dots = new ImageView[views.size()];
			for (int i = 0; i < views.size(); i++) {
				dots[i] = (ImageView) findViewById(ids[i]);
				dots[i].setVisibility(View.VISIBLE);
			}
			// A single page needs no indicator, so its lone dot is hidden.
			if (views.size() == 1) {
				dots[0].setVisibility(View.GONE);
			}

		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		try {
			// Updates min(4, listLen) dots, e.g. listLen 2 touches only dots 0 and 1, lighting the
			// one equal to position.
			int count = ids.length;
			if (count > listLen) {
				count = listLen;
			}
			for (int i = 0; i < count; i++) {
				if (position == i) {
					dots[i].setImageResource(R.drawable.dot_light);
				} else {
					dots[i].setImageResource(R.drawable.dot_dark);
				}
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void onCallBack(JSONObject jsonResult, String flg) {
		try {
			int statusCode;
			if ("/pay/getPaymentAccount".equals(flg)) {
				try {
					if (jsonResult.getInt("status") != 0) {

						// This reply nests its fields under "result", unlike
						// /pay/getPaymentAccountStatus, which reads them at the top level.
						JSONObject retJSON = jsonResult.getJSONObject("result");

						if ("true".equals(retJSON.getString("related"))) {
							if ("false".equals(retJSON.getString("passwordSet"))) {
								// Without a pay password, position 6 still opens the mall; any
								// other position first goes to SetPayPassActivity with verifyCode
								// false.
								if (selectPosition != 6) {
									bundle = new Bundle();
									bundle.putBoolean("verifyCode", false);
									openActivity(SetPayPassActivity.class,
											bundle);
								} else {
									bundle = new Bundle();
									bundle.putInt("position", 6);
									openActivity(WelfareMailHomeActivity.class,
											bundle);
								}
							} else {
								bundle = new Bundle();
								bundle.putInt("position", selectPosition);
								openActivity(WelfareMailHomeActivity.class,
										bundle);
							}
						} else {
							bundle = new Bundle();
							bundle.putInt("position", selectPosition);
							// When the account is not related, the mall opens with the extra
							// "WUTONGLIAN" set in addition to the position.
							bundle.putString("WUTONGLIAN", "WUTONGLIAN");
							openActivity(WelfareMailHomeActivity.class, bundle);
						}
					} else {
						statusCode = jsonResult.getInt("statusCode");
						// Warning 4601 still opens the mall, passing the code as "warningCode";
						// other codes become a toast whose text ErrorsMap resolves from the status
						// code.
						if (statusCode == Constants.WARNING_4601) {
							bundle = new Bundle();
							bundle.putInt("position", selectPosition);
							bundle.putInt("warningCode", statusCode);
							openActivity(WelfareMailHomeActivity.class, bundle);
						} else {
							Toast.makeText(
									getApplicationContext(),
									MainActivity.this.getResources().getString(
											ErrorsMap.getInstance()
													.get(statusCode)),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if ("/appUser/getHomeBanner".equals(flg)) {
				try {
					if (jsonResult.getInt("status") != 0) {

						JSONArray itemArray = jsonResult.getJSONArray("result");
						list.clear();
						for (int i = 0, len = itemArray.length(); i < len; ++i) {
							BannerImage bi = new BannerImage();
							bi.setUrl(itemArray.getJSONObject(i).getString(
									"imageUrl"));
							bi.setIndex(itemArray.getJSONObject(i).getString(
									"accessIndex"));
							list.add(bi);
						}
						// Order matters: initDots and initSIV size their arrays from the pages
						// that initVP just created.
						this.initVP(list);
						this.initDots();
						this.initSIV();
					} else {
						statusCode = jsonResult.getInt("statusCode");
						Toast.makeText(
								getApplicationContext(),
								MainActivity.this.getResources().getString(
										ErrorsMap.getInstance().get(statusCode)),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("2".equals(flg)) {
				try {
					if (jsonResult.getInt("status") != 0) {
						// Successful "2" replies carry a merchant list handled by loadData.
						this.loadData(jsonResult);
					} else {
						statusCode = jsonResult.getInt("statusCode");
						Toast.makeText(
								getApplicationContext(),
								MainActivity.this.getResources().getString(
										ErrorsMap.getInstance().get(statusCode)),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("/pay/getPaymentAccountStatus".equals(flg)) {
				try {
					// Any status other than 1 is dropped with no message.
					if (jsonResult.getInt("status") == 1) {
						// Unlike the account reply, "related" is read as a JSON boolean here,
						// while "passwordSet" is still compared as the string "false".
						if (jsonResult.getBoolean("related")) {
							if ("false".equals(jsonResult
									.getString("passwordSet"))) {
								Bundle bundle = new Bundle();
								bundle.putBoolean("verifyCode", false);
								openActivity(SetPayPassActivity.class, bundle);
							} else {
								bundle = new Bundle();
								bundle.putInt("position", selectPosition);
								openActivity(WelfareMailHomeActivity.class,
										bundle);
							}
						} else {
							bundle = new Bundle();
							bundle.putInt("position", selectPosition);
							openActivity(WelfareMailHomeActivity.class, bundle);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	public void loadData(JSONObject result) throws JSONException {
		try {
			JSONArray retJSON = result.getJSONArray("result");
			// Each pass overwrites the two fields, so only the last merchant's id and link are
			// used; an empty array leaves the earlier values in place.
			for (int i = 0, len = retJSON.length(); i < len; i++) {
				strShopName = retJSON.getJSONObject(i)
						.getString("merchantId");
				strURL = retJSON.getJSONObject(i).getString("merchantLink");
			}
			spUserInfo = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
			String accessToken = spUserInfo.getString("accessToken", "");
			JSONObject tempJson = new JSONObject();
			try {
				tempJson.put("accessToken", accessToken);
				// The merchantId value is sent under the key merchantShortName.
				tempJson.put("merchantShortName", strShopName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The merchant request is started, then the link is opened at once without waiting for
			// its reply.
			CustomAsynTask customAsynTask = new CustomAsynTask(this, tempJson);
			customAsynTask.execute();
			hro.openHtmlActivity(strURL);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
}
