/*
 * Holds the eight views of an order row, found once by ID when a row is first inflated and kept as
 * its tag. ContentOrderLvAdapter can then rebind a recycled row without searching the view tree
 * again.
 */
package com.norvovex.app.hro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvovex.app.hro.R;

class ViewOrderHolder {
	TextView tv_shop_name;
	TextView tv_status;
	ImageView iv_shop_image;
	TextView tv_order_ammount;
	TextView tv_order_time;
	TextView tv_express;
	TextView tv_order_id;
	TextView tv_order_url;

	public ViewOrderHolder(View view) {
		tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		tv_status = (TextView) view.findViewById(R.id.tv_status);
		iv_shop_image = (ImageView) view.findViewById(R.id.iv_shop_image);
		tv_order_ammount = (TextView) view.findViewById(R.id.tv_order_ammount);
		tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
		tv_express = (TextView) view.findViewById(R.id.tv_express);
		tv_order_id = (TextView) view.findViewById(R.id.tv_order_id);
		tv_order_url = (TextView) view.findViewById(R.id.tv_order_url);

	}
}
