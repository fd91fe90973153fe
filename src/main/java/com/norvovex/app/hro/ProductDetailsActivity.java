/*
 * Loads and shows one product's details. onCreate reads goodsNo and shopName from the intent and
 * sends an async request for "goods/detail/<goodsNo>" with the stored access token. onCallBack
 * parses the reply into fields, and initProductData then fills the text views, the two attribute
 * grids and the image pager. Grid taps set goodsValues1/goodsValues2, which onClick checks before
 * opening ConfirmOrderActivity with a bundle. Page changes light the matching dot, and most
 * methods pass any exception to EmptyUtils.saveCrashInfoToSdCard.
 */
package com.norvovex.app.hro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.adapters.ViewPagerAdapter;
import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.adapter.ProductDetailsColorAdapter;
import com.norvovex.app.hro.adapter.ProductDetailsItem;
import com.norvovex.app.hro.adapter.ProductDetailsTasteAdapter;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.entities.BannerImage;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.UserUtils;
import com.norvovex.app.utils.ohs.EmptyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CommitPrefEdits")
public class ProductDetailsActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnCallBackListener, ViewPager.OnPageChangeListener {

	private Button btn_product_service, btn_product_buy, btn_product_detail;
	private GridView colorGridview, tasteGridview;
	/**
	 * Grid items for the first and second attribute, rebuilt by initList from the attribute value
	 * lists, one item per value.
	 */
	private ArrayList<ProductDetailsItem> colorGridList, tasteGridList;
	private ProductDetailsColorAdapter colorAdapter;
	private ProductDetailsTasteAdapter tasteAdapter;
	private TextView tv_goodsRemark, tv_goodsName, tv_marketPrice, tv_goodsPrice, product_taste, product_color;
	private View vi;
	private String goodsNo, remarkUrl, goodsRemark, shopName, goodsName, marketPrice, goodsPrice, shopContact,
			goodsAttributesId1, goodsAttributesId2, goodsAttributesName1, goodsAttributesName2;
	/**
	 * Values of the first and second attribute, in the order the JSON keys iterator yields them.
	 * onCallBack creates both lists fresh before initProductData or onClick read them.
	 */
	private ArrayList<String> goodsAttributesValues1, goodsAttributesValues2;
	/**
	 * The current selection per attribute. initProductData presets both to the first values only
	 * when both lists are non-empty, and onItemClick overwrites them with the tapped cell's text.
	 */
	private String goodsValues1 = null, goodsValues2 = null;
	private JSONArray goodsImages, goodsAttributes;

	/**
	 * Pager pages. initVP appends without clearing, so only one call per screen keeps pages and
	 * dots in step.
	 */
	private List<View> views = new ArrayList<>();
	private ViewPagerAdapter vpAdapter;
	private ViewPager viewPager;
	private ImageView[] vpsiv, dots;

	/**
	 * Both arrays have four entries, so at most four pages exist. Page i uses image id sivid[i]
	 * and dot id ids[i].
	 */
	private int[] sivid = { R.id.vp_1, R.id.vp_2, R.id.vp_3, R.id.vp_4 }, ids = { R.id.iv_dot_1, R.id.iv_dot_2,
			R.id.iv_dot_3, R.id.iv_dot_4 };
	private List<BannerImage> list = new ArrayList<>();
	/**
	 * Image count stored by initVP; onPageSelected lights at most min(len, 4) dots.
	 */
	private int len = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Buttons and views are bound before the request starts, because onCallBack writes to
			// them when the reply arrives.
			setContent(R.layout.welfaer_product_details);

			// 设置Title
			setTitle(R.string.title_product_details);

			// 初始化化按钮
			initButtons();
			// 初始化参数
			goodsNo = this.getIntent().getExtras().getString("goodsNo");
			shopName = this.getIntent().getExtras().getString("shopName");

			// 网络请求所需参数
			String requestUrl = "goods/detail/" + goodsNo;

			// 从本地缓存中获取登录信息
			org.json.JSONObject Json = new org.json.JSONObject();
			UserUtils userUtils = new UserUtils(getApplicationContext());
			String token = userUtils.getProperty("loginInfo", "accessToken");
			try {
				Json.put("accessToken", token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The tag "product" comes back as flg in onCallBack, which uses it to route this
			// reply.
			CommonAsynTask act = new CommonAsynTask(ProductDetailsActivity.this, requestUrl, Json,
					ProductDetailsActivity.this, "product");
			act.execute();
		} catch (Exception e) {
			// 保存到sdcard
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
		} catch (Exception e) {
			// 保存到sdcard
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/**
	 * Called only from initProductData, after onCallBack has created both value lists. Both grids
	 * use this activity as their item listener, and onItemClick tells them apart by parent id.
	 */
	private void initList() {
		try {
			colorGridList = new ArrayList<ProductDetailsItem>();
			for (int i = 0; i < goodsAttributesValues1.size(); i++) {
				colorGridList.add(new ProductDetailsItem(this, goodsAttributesValues1.get(i)));
			}
			tasteGridList = new ArrayList<ProductDetailsItem>();
			for (int i = 0; i < goodsAttributesValues2.size(); i++) {
				tasteGridList.add(new ProductDetailsItem(this, goodsAttributesValues2.get(i)));
			}
			colorAdapter = new ProductDetailsColorAdapter(ProductDetailsActivity.this, colorGridList);
			tasteAdapter = new ProductDetailsTasteAdapter(ProductDetailsActivity.this, tasteGridList);
			colorGridview.setAdapter(colorAdapter);
			colorGridview.setOnItemClickListener(this);
			tasteGridview.setAdapter(tasteAdapter);
			tasteGridview.setOnItemClickListener(this);
		} catch (Exception e) {
			// 保存到sdcard
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	/*************************************
	 * 初始化按钮
	 *******************************************/
	private void initButtons() {
		try {
			// 客服按钮
			btn_product_service = (Button) this.findViewById(R.id.btn_product_service);
			btn_product_service.setOnClickListener(this);
			// 替换背景色的方式
			btn_product_service.getBackground().setAlpha(180);
			// 购买小窗
			btn_product_buy = (Button) this.findViewById(R.id.btn_product_buy);
			btn_product_buy.setOnClickListener(this);
			// 商品详情
			btn_product_detail = (Button) this.findViewById(R.id.btn_product_detail);
			btn_product_detail.setOnClickListener(this);
			// 商品描述
			tv_goodsRemark = (TextView) this.findViewById(R.id.tv_product_name_detail);
			// 商品名
			tv_goodsName = (TextView) this.findViewById(R.id.tv_product_name);
			// 市场价格
			tv_marketPrice = (TextView) this.findViewById(R.id.tv_product_price2);
			// 商品价格
			tv_goodsPrice = (TextView) this.findViewById(R.id.tv_product_price);
			product_color = (TextView) this.findViewById(R.id.product_color);
			product_taste = (TextView) this.findViewById(R.id.product_taste);
			colorGridview = (GridView) this.findViewById(R.id.product_color_girdview);
			tasteGridview = (GridView) this.findViewById(R.id.product_taste_girdview);
			vi = this.findViewById(R.id.vi);
		} catch (Exception e) {
			// 保存到sdcard
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/*****************************************
	 * 初始化商品信息
	 * 
	 ****************************************/
	private void initProductData() {
		// Each text field falls back to an empty string when its value is empty.
		try {
			// 商品价格
			if (EmptyUtils.isEmpty(goodsPrice) == false) {// 是否为空
				tv_goodsPrice.setText(goodsPrice);
			} else {
				tv_goodsPrice.setText("");
			}
			// 市场价格
			if (EmptyUtils.isEmpty(marketPrice) == false) {// 是否为空
				tv_marketPrice.setText(marketPrice);
				// OR-ing in the strike-through flag keeps the paint's other flags and crosses out
				// the market price.
				tv_marketPrice.getPaint().setFlags(tv_marketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				tv_marketPrice.setText("");
			}
			// 商品名
			if (EmptyUtils.isEmpty(goodsName) == false) {// 是否为空
				tv_goodsName.setText(goodsName);
			} else {
				tv_goodsName.setText("");
			}

			// 商品简述--描述
			if (EmptyUtils.isEmpty(goodsRemark) == false) {// 是否为空
				tv_goodsRemark.setText(goodsRemark);
			} else {
				tv_goodsRemark.setText("");
			}
			product_color.setText(goodsAttributesName1);
			product_taste.setText(goodsAttributesName2);
			// Both defaults need both lists non-empty. With only one attribute, goodsValues1 stays
			// null until a tap, so onClick shows the "choose" toast until the user picks a value.
			if (goodsAttributesValues1.size() > 0 && goodsAttributesValues2.size() > 0) {
				goodsValues1 = goodsAttributesValues1.get(0);
				goodsValues2 = goodsAttributesValues2.get(0);
			}
			// 加入arrayList
			initList();

			// Image errors are only printed here; prices, names and grids are already set by then.
			try {
				list.clear();
				// This local len shadows the field; the field is set inside initVP.
				int len = goodsImages.length();
				for (int i = 0; i < len; i++) {
				    BannerImage bi = new BannerImage();
				    bi.setUrl(String.valueOf(goodsImages.get(i)));
			        // The position is kept as a string and later becomes the image view's content
			        // description.
			        bi.setIndex(String.valueOf(i));
				    list.add(bi);
				}

				// initVP must run first, since initDots and initSIV size their arrays from the
				// views it fills.
				initVP(list);
				initDots();
				initSIV();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			// 保存到sdcard
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	/*************************************
	 * 监听
	 *******************************************/
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// 客服
			case R.id.btn_product_service:
				// Dials the shop contact from the reply. resolveActivity skips the start when no
				// app handles ACTION_DIAL.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + shopContact));
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
				break;
			case R.id.btn_product_buy:
				// 传给确认订单页面的参数
				Bundle bundle = new Bundle();
				bundle.putString("goodsNo", goodsNo);
				bundle.putString("marketPrice", marketPrice);
				bundle.putString("remarkUrl", remarkUrl);
				bundle.putString("goodsRemark", goodsRemark);
				bundle.putString("goodsPrice", goodsPrice);
				bundle.putString("goodsName", goodsName);
				bundle.putString("shopName", shopName);
				// Only the first image URL goes to the order screen.
				if (goodsImages.length() > 0) {
					try {
						bundle.putString("goodsImagesForOrder", String.valueOf(goodsImages.get(0)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Attribute extras are added when the product has attributes and each attribute with
				// values has a non-empty selection whose adapter reports isFlg(). Otherwise a toast
				// names the first missing attribute and the screen stays.
				if (goodsAttributesValues1.size() > 0) {
					if (!EmptyUtils.isEmpty(goodsValues1) && colorAdapter.isFlg()) {
						// && binds tighter than ||, so this reads: no second attribute, or a
						// non-empty second selection whose adapter reports isFlg(). Example: one
						// attribute with "Red" picked passes, and goodsValues2 is put as null.
						if (goodsAttributesValues2.size() == 0 || !EmptyUtils.isEmpty(goodsValues2) && tasteAdapter.isFlg()) {
							bundle.putString("goodsAttributesId1", goodsAttributesId1);
							bundle.putString("goodsAttributesId2", goodsAttributesId2);
							bundle.putString("goodsAttributesName1", goodsAttributesName1);
							bundle.putString("goodsAttributesName2", goodsAttributesName2);
							bundle.putString("goodsValues1", goodsValues1);
							bundle.putString("goodsValues2", goodsValues2);
						} else {
							Toast.makeText(
									this,
									getResources().getString(R.string.product_choose)
											+ goodsAttributesName2,
									Toast.LENGTH_SHORT).show();
							// Leaves the switch, so openActivity below is skipped.
							break;
						}
					} else {
						Toast.makeText(
								this,
								getResources().getString(R.string.product_choose) + goodsAttributesName1,
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
				// A product without attributes reaches here with no attribute extras in the
				// bundle.
				openActivity(ConfirmOrderActivity.class, bundle);
				break;
			case R.id.btn_product_detail:
				// 商品详情
				hro.openHtmlActivity(remarkUrl, "productdetail");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// 保存到sdcard
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	/*********************************
	 * list 监听
	 **************************************************/
	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			switch (parent.getId()) {
			case R.id.product_color_girdview:
				// The selection is taken from the tapped cell's text, not from the value list.
				// setNotifyDataChange records the position and notifyDataSetChanged redraws the
				// grid.
				TextView tv_c = (TextView) view.findViewById(R.id.tv_product_color);
				goodsValues1 = String.valueOf(tv_c.getText());
				colorAdapter.setNotifyDataChange(position);
				colorAdapter.notifyDataSetChanged();
				break;
			case R.id.product_taste_girdview:
				TextView tv_t = (TextView) view.findViewById(R.id.tv_product_taste);
				goodsValues2 = String.valueOf(tv_t.getText());
				tasteAdapter.setNotifyDataChange(position);
				tasteAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// 保存到sdcard
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	// 设置ViewPager内部的子view
	@SuppressLint("InflateParams")
	private void initVP(final List<BannerImage> list) {
		try {
			len = list.size();
			// 初始化List
			LayoutInflater inflater = LayoutInflater.from(this);
			// The first page is always added, so the pager has one page even with no images.
			// Examples: 0 or 1 image gives one page, 3 give three, 6 give four.
			if (len >= 0) {
				views.add(inflater.inflate(R.layout.one, null));
			}
			if (len > 1) {
				views.add(inflater.inflate(R.layout.two, null));
			}
			if (len > 2) {
				views.add(inflater.inflate(R.layout.three, null));
			}
			if (len > 3) {
				views.add(inflater.inflate(R.layout.four, null));
			}

			vpAdapter = new ViewPagerAdapter(views, this);
			viewPager = (ViewPager) findViewById(R.id.viewpager);
			viewPager.setAdapter(vpAdapter);
			viewPager.setOnPageChangeListener(this);
		} catch (Exception e) {
			// 保存到sdcard
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	private void initDots() {
		try {
			// One dot per page. When there is a single page, its dot is hidden.
			dots = new ImageView[views.size()];
			for (int i = 0; i < views.size(); i++) {
				dots[i] = (ImageView) findViewById(ids[i]);
				dots[i].setVisibility(View.VISIBLE);
			}
			if (views.size() == 1) {
				dots[0].setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// 保存到sdcard
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	private void initSIV() {
		try {
			// The global ImageLoader is configured on each call, before its instance is used.
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).build();
			ImageLoader.getInstance().init(configuration);
			ImageLoader imageLoader = ImageLoader.getInstance();
			// With no images, the single page shows the placeholder drawable instead of a loaded
			// picture.
			if (list.size() == 0) {
				vpsiv = new ImageView[1];
				vpsiv[0] = (ImageView) views.get(0).findViewById(sivid[0]);
				vpsiv[0].setBackgroundResource(R.drawable.no_image_big);
			} else {
				// views.size() here is min(list.size(), 4), so list.get(i) stays in range.
				vpsiv = new ImageView[views.size()];
				for (int i = 0; i < views.size(); i++) {
					vpsiv[i] = (ImageView) views.get(i).findViewById(sivid[i]);
					vpsiv[i].setContentDescription(String.valueOf(list.get(i).getIndex()));
					imageLoader.displayImage(String.valueOf(list.get(i).getUrl()), vpsiv[i]);
					vpsiv[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 图片下标保存在contentDescription中，点击暂无处理
							String strIndex = String.valueOf(v.getContentDescription());
							if ("0".equals(strIndex)) {

							} else if ("1".equals(strIndex)) {

							} else if ("2".equals(strIndex)) {

							}
						}
					});
				}
			}

		} catch (Exception e) {
			// 保存到sdcard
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
	public void onPageSelected(int index) {
		try {
			int count = ids.length;
			// Lights only the selected dot among the first min(4, len). Example: len 3, index 1
			// gives dot 1 light and dots 0 and 2 dark. With len 0 no dot changes.
			int shown = (count > len) ? len : count;
			for (int i = 0; i < shown; i++) {
				if (index == i) {
                    dots[i].setImageResource(R.drawable.dot_light);
				} else {
                    dots[i].setImageResource(R.drawable.dot_dark);
				}
			}
		} catch (Exception e) {
			// 保存到sdcard
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	@Override
	public void onCallBack(JSONObject jsonResult, String flg) {
		try{
			// Only replies tagged "product" are handled; others are ignored.
			if (("product").equals(flg)) {

				try {
					// A non-zero status takes the success branch; zero goes to the error toast.
					if (jsonResult.getInt("status") != 0) {
						JSONObject jsonProduct = jsonResult.getJSONObject("result");
						// The contact comes from the top-level reply, under the key "shopConcact",
						// not from "result".
						shopContact = jsonResult.getString("shopConcact");
						goodsNo = jsonProduct.getString("goodsNo");
						// 商品链接
						remarkUrl = jsonProduct.getString("remarkUrl");
						// Without a detail URL, the detail button is hidden.
						if (EmptyUtils.isEmpty(remarkUrl) == true) {
							btn_product_detail.setVisibility(View.GONE);
						}
						// 商品简述
						goodsRemark = jsonProduct.getString("goodsRemark");// 备考
						// Prices are trimmed, then formatted by
						// EmptyUtils.formatCurrencyWithoutLabel.
						goodsPrice = EmptyUtils.formatCurrencyWithoutLabel(jsonProduct.getString("goodsPrice")
								.trim());
						marketPrice = EmptyUtils.formatCurrencyWithoutLabel(jsonProduct.getString("marketPrice")
								.trim());
						goodsName = jsonProduct.getString("goodsName");
						goodsImages = jsonProduct.getJSONArray("goodsImages");
						// jsonArray 属性列表--有颜色，口味
						goodsAttributes = jsonProduct.getJSONArray("goodsAttributes");
						int attributeCount = goodsAttributes.length();
						goodsAttributesValues1 = new ArrayList<String>();
						goodsAttributesValues2 = new ArrayList<String>();
						// Only attributes 0 and 1 are kept; later ones are iterated but store
						// nothing. Example: attribute 0 with values {a: "Red", b: "Blue"} gives
						// goodsAttributesValues1 = [Red, Blue] and its id and name.
						if (attributeCount != 0) {
							for (int i = 0; i < attributeCount; i++) {
								Iterator it = goodsAttributes.getJSONObject(i).getJSONObject("values").keys();
								while (it.hasNext()) {
									String gKey = it.next().toString();
									String gValue = goodsAttributes.getJSONObject(i).getJSONObject("values")
											.getString(gKey);
									if (i == 0) {
										goodsAttributesValues1.add(gValue);
										// Id and name are reassigned for each value, each time to
										// the same entry's fields. An attribute with empty values
										// leaves its id and name unset.
										goodsAttributesId1 = goodsAttributes.getJSONObject(i).getString("id");
										goodsAttributesName1 = goodsAttributes.getJSONObject(i).getString("name");
									} else if (i == 1) {
										goodsAttributesValues2.add(gValue);
										goodsAttributesId2 = goodsAttributes.getJSONObject(i).getString("id");
										goodsAttributesName2 = goodsAttributes.getJSONObject(i).getString("name");
									}
								}
							}

						} else {
							// With no attributes, both labels, both grids and the view vi are
							// hidden, and initProductData finds both value lists empty.
							product_color.setVisibility(View.GONE);
							colorGridview.setVisibility(View.GONE);
							product_taste.setVisibility(View.GONE);
							tasteGridview.setVisibility(View.GONE);
							vi.setVisibility(View.GONE);
						}
						// Runs only after every field above is filled, since it reads them all.
						initProductData();
					} else {
						// 获取错误信息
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
			}
		}catch(Exception e){
			// 保存到sdcard
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
		
	}

}
