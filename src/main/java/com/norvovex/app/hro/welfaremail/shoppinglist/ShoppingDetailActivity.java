/*
 * Shows one order's details and, on demand, its parcel tracking. initValue reads the "orderCode"
 * extra, looks up the views, then loadData requests "/order/orderDetail" with the stored access
 * token. That reply fills the header fields, picks a status icon and inflates one row per entry in
 * goodsList. The title bar's right button requests express data for the same order, and that reply
 * opens a tracking page in the browser. Both replies return to onCallBack, which treats the
 * "/order/orderDetail" tag as the detail reply and any other tag as the express reply.
 */
package com.norvovex.app.hro.welfaremail.shoppinglist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.consts.Constants;
import com.norvovex.app.hro.R;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.ErrorsMap;
import com.norvovex.app.utils.ohs.EmptyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingDetailActivity extends BaseActivity implements View.OnClickListener,OnCallBackListener {
	
	private TextView tv_order_status, tvShopName, tvOrderNo, tvOrderConsignee,
	tvOrderDispatchingtype, tvOrderAddress, tvOrderDatetime,
	tvOrderPack, tvOrderTel, tvOrderPaytype,tvOrderPrices,tvOrderTotal;
	/**
	 * strOrderNo is set in initValue and read by both requests; strMerchantId is passed to
	 * loadData, which does not read that parameter.
	 */
	private String strOrderNo, strMerchantId;
	/**
	 * Built once in initValue and reused for every goods image.
	 */
	private ImageLoaderConfiguration configuration;
	private SharedPreferences spUserInfo;
	private LinearLayout ll_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
		super.onCreate(savedInstanceState);
		// 设置内容布局
		setContent(R.layout.welfare_shoppingdetail_activity_layout);
		setTitle(R.string.order_info);
		// Posts an empty body to a path with the order number appended; if tapped before initValue
		// sets strOrderNo, the path ends in "null". Its tag only matters because it differs from
		// "/order/orderDetail".
		setRight(R.string.order_search, new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				JSONObject jsonObj = new JSONObject();
				CommonAsynTask cat = new CommonAsynTask(ShoppingDetailActivity.this,
						"/order/getExpressData/" + strOrderNo,
						jsonObj, ShoppingDetailActivity.this, "/order/getOrderList");
				cat.execute();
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
    } catch (Exception e) {
        EmptyUtils.saveCrashInfoToSdCard(e);
    }
}


/**
 * The Activity has been finished.
 * <p>
 */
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
			Intent intent = getIntent();
			// If the extra is not a String, the cast throws and the catch logs it, leaving the
			// later views unassigned.
			strOrderNo = (String) intent.getExtras().getSerializable(
					"orderCode");
			tv_order_status = hro.getTextView(R.id.tv_order_status);
			tvShopName = this.hro.getTextView(R.id.tvShopName);
			tvOrderNo = this.hro.getTextView(R.id.tvOrderNo);
			tvOrderDatetime = this.hro.getTextView(R.id.tvOrderDatetime);
			tvOrderAddress = this.hro.getTextView(R.id.tvOrderAddress);
			tvOrderConsignee = this.hro.getTextView(R.id.tvOrderConsignee);
			tvOrderTel = this.hro.getTextView(R.id.tvOrderTel);
			tvOrderPack = this.hro.getTextView(R.id.tvOrderPack);
			tvOrderPaytype = this.hro.getTextView(R.id.tvOrderPaytype);
			tvOrderDispatchingtype = this.hro
					.getTextView(R.id.tvOrderDispatchingtype);
			ll_list = this.hro.getLinearLayout(R.id.ll_list);

			// 添加显示参数
			configuration = new ImageLoaderConfiguration.Builder(this).build();
			
			tvOrderPrices = this.hro.getTextView(R.id.tvOrderPrices);

			tvOrderTotal = this.hro.getTextView(R.id.tvOrderTotal);

			// Called last so every view is assigned before the reply can reach onCallBack.
			loadData(strOrderNo, strMerchantId);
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

	@Override
	public void initData() {
		try {
			super.initData();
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
			default:
				break;
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
	
	/**
	 * 加载订单详情信息
	 * 
	 * @param orderNo
	 * @param company
	 */
	public void loadData(String orderNo, String company) {
		// Both parameters go unused; the body uses the strOrderNo field, and the token falls back
		// to "" when none is stored.
		try {

			spUserInfo = getSharedPreferences("loginInfo",
					Context.MODE_PRIVATE);

			String accessToken = spUserInfo.getString(
					"accessToken", "");

			JSONObject payJson = new JSONObject();
			try {

				payJson.put("accessToken", accessToken);
				payJson.put("orderId", strOrderNo);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			/** 异步请求服务器数据 */
			CommonAsynTask cat = new CommonAsynTask(this,
					"/order/orderDetail", payJson, this, "/order/orderDetail");

			cat.execute();

		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}

	}

	/**
	 * 回调函数
	 */
	@Override
	public void onCallBack(JSONObject jsonResult, String flg) {

		try {
			try {

				if (flg.equals("/order/orderDetail")) {
					int status = jsonResult
							.getInt("status");
					// Here any nonzero status counts as success.
					if (status != 0) {
						JSONObject retJSON = jsonResult
								.getJSONObject("result");
						tv_order_status.setText(retJSON.getString("orderStatus"));
						//取得要显示的图片
						Resources res =  getResources();
						Drawable img_status =null;
						// Compares with localized strings from OrderState: the START text picks
						// the start icon, ONTHEWAY the on-the-way icon, and any other text,
						// including unknown states, the completed icon.
						if (getResources().getString(Constants.OrderState.START.getName()).equals(retJSON.getString("orderStatus"))) {
							img_status = res.getDrawable(R.drawable.order_start);
						} else if (getResources().getString(Constants.OrderState.ONTHEWAY.getName()).equals(retJSON.getString("orderStatus"))) {
							img_status = res.getDrawable(R.drawable.order_ontheway);
						}else{
							img_status = res.getDrawable(R.drawable.order_completed);
						}

						//调整图片大小
						img_status.setBounds(0, 0,
								img_status.getMinimumWidth(),
								img_status.getMinimumHeight());

						//将图片显示到右边
						tv_order_status.setCompoundDrawables(null, null, img_status, null);

						tvShopName.setText(retJSON.getString("shopName"));
						tvOrderNo.setText(retJSON.getString("orderId"));
						tvOrderDatetime.setText(EmptyUtils.formatDateTime14(retJSON
								.getString("orderDate")));
						tvOrderAddress.setText(retJSON.getString("address"));
						tvOrderConsignee.setText(retJSON.getString("contacts"));
						tvOrderTel.setText(retJSON.getString("tel"));
						tvOrderPack.setText(retJSON.getString("packageCount"));
						tvOrderPaytype.setText(retJSON.getString("payType"));
						tvOrderDispatchingtype.setText(retJSON.getString("sentType"));
						
						// Both the price and the total are formatted from productAmount.
						tvOrderPrices.setText(EmptyUtils.formatCurrency(retJSON
								.getString("productAmount")));
						tvOrderTotal.setText(EmptyUtils.formatCurrency(retJSON
								.getString("productAmount")));
						
						JSONArray itemArray = jsonResult.getJSONObject("result").getJSONArray("goodsList");
						
						int len = itemArray.length();
						// Each goods entry inflates a row and appends it to ll_list without
						// clearing it, so a repeated detail reply would add the rows again.
						for (int i = 0; i < len; i++) {
							RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.shopping_details_layout, null);
							
							// 商品图片
							ImageView iv_goods_image = (ImageView)rl.findViewById(R.id.iv_goods_image);
							// init runs on every iteration with the same configuration, then the
							// image loads by its URL into the row's ImageView.
							ImageLoader.getInstance().init(configuration);
							ImageLoader imageLoader = ImageLoader.getInstance();
							imageLoader.displayImage(itemArray.getJSONObject(i)
									.getString("goodsImage"), iv_goods_image);
							
							// 商品名
							TextView tv_goodes_name = (TextView)rl.findViewById(R.id.tv_goodes_name);
							tv_goodes_name.setText(itemArray.getJSONObject(i).getString("goodsName"));
							
							// 商品个数
							TextView tv_goodes_num = (TextView)rl.findViewById(R.id.tv_goodes_num);
							tv_goodes_num.setText("×" + itemArray.getJSONObject(i).getString("goodsCount"));
							
							// 商品价格
							TextView tv_goods_price = (TextView)rl.findViewById(R.id.tv_goods_price);
							tv_goods_price.setText(EmptyUtils.formatCurrency(itemArray.getJSONObject(i).getString("goodsPrice")));
							
							ll_list.addView(rl);
						}

					} else {
						// On failure, statusCode is mapped through ErrorsMap to a message shown as
						// a toast.
						int returnCodeInt = jsonResult
								.getInt("statusCode");

						Toast.makeText(getApplicationContext(),
								getResources().getString(ErrorsMap.getInstance().get(returnCodeInt)),
								Toast.LENGTH_SHORT).show();
					}

				} else {

					// Express reply: status 0 does nothing and shows no message.
					int status = jsonResult
							.getInt("status");
					if (status != 0) {
						String expressNo = jsonResult.getString("expressNo");
						// A non-empty expressNo opens a tracking web page for that number through
						// ACTION_VIEW; an empty one shows a long toast instead.
						if (!EmptyUtils.isEmpty(expressNo)){
							String uri = "http://m.kuaidi100.com/result.jsp?nu="
									+ expressNo;
	
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(uri);
							intent.setData(content_url);
							context.startActivity(intent);
						} else {
						    Toast.makeText(context, context.getResources().getString(R.string.noexpress),
						            Toast.LENGTH_LONG).show();
						}						
					} 					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
}
