/*
 * Binds OrderInfo rows to order cards with merchant name, status, image, amount, time and code.
 * When an order has no order URL, a tappable express view is shown instead of the URL. A tap sends
 * a CommonAsynTask to the server with this adapter as its listener. The reply arrives in
 * onCallBack, which opens a tracking page in a browser or shows a toast.
 */
package com.norvovex.app.hro.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norvovex.app.common.BaseLvAdapter;
import com.norvovex.app.hro.R;
import com.norvovex.app.hro.asyntask.CommonAsynTask;
import com.norvovex.app.hro.entities.OrderInfo;
import com.norvovex.app.hro.listener.OnCallBackListener;
import com.norvovex.app.utils.ohs.EmptyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import org.json.JSONObject;

public class ContentOrderLvAdapter extends BaseLvAdapter implements
		OnCallBackListener {
	private List<OrderInfo> mlistInfo;
	private Context context;

	public ContentOrderLvAdapter(Context context, List data, View view) {
		super(context, data, view);
		mlistInfo = data;
		res = R.layout.welfare_shoplist_order_item;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewOrderHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(res, null, false);
			vh = new ViewOrderHolder(convertView);

			convertView.setTag(vh);
		} else {
			vh = (ViewOrderHolder) convertView.getTag();
		}

		vh.tv_shop_name.setText(mlistInfo.get(position).getMerchantName());
		vh.tv_status.setText(mlistInfo.get(position).getOrderStatus());
		// The shared ImageLoader singleton is initialised from this context before it loads the
		// merchant image into the row's ImageView.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				this.context).build();
		ImageLoader.getInstance().init(configuration);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(mlistInfo.get(position).getMerchantImage(),
				vh.iv_shop_image);
		vh.tv_order_ammount.setText(mlistInfo.get(position).getAmount());
		// The raw order time goes through EmptyUtils.formatDateTime14 before display.
		vh.tv_order_time.setText(EmptyUtils.formatDateTime14(mlistInfo.get(
				position).getOrderTime()));
		vh.tv_order_id.setText(mlistInfo.get(position).getOrderCode());
		// Both branches set the express view's visibility and the URL text, so a recycled row
		// never keeps the previous order's state.
		if (EmptyUtils.isEmpty(mlistInfo.get(position).getOrderUrl())) {
			vh.tv_express.setVisibility(View.VISIBLE);
			// position is final so the listener can read the order code of this row when the tap
			// happens.
			vh.tv_express.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject payJson = new JSONObject();
					// The request path ends with the order code and the JSON body is empty. The
					// last argument is a tag string that this adapter's onCallBack does not read.
					CommonAsynTask cat = new CommonAsynTask(context,
							"/order/getExpressData/"
									+ mlistInfo.get(position).getOrderCode(),
							payJson, ContentOrderLvAdapter.this,
							"/order/getOrderList");
					cat.execute();

				}
			});
			vh.tv_order_url.setText("");
		} else {
			vh.tv_express.setVisibility(View.GONE);
			vh.tv_order_url.setText(mlistInfo.get(position).getOrderUrl());
		}
		return convertView;
	}

	@Override
	public void onCallBack(JSONObject jsonResult, String flg) {
		try {
			// Only a non-zero status is acted on. A missing status, or no reply at all (null), is
			// only printed; a missing express number counts as none.
			if (jsonResult.getInt("status") != 0) {
				// optString returns an empty string when the key is absent, so the else branch
				// shows the no-express toast.
				String expressNo = jsonResult.optString("expressNo");
				if (!EmptyUtils.isEmpty(expressNo)) {
					// The express number is appended to the query as it is, with no encoding.
					String uri = "http://m.kuaidi100.com/result.jsp?nu="
							+ expressNo;
					// A VIEW intent with an http URI is handled by whichever app opens web links.
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(uri);
					intent.setData(content_url);
					context.startActivity(intent);// 启动浏览器
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(R.string.noexpress),
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
