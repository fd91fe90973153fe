/*
 * Holds the four TextViews of a trade row, found once by ID. The amount comes from tv_pay and the
 * memo from tv_type.
 */
package com.norvovex.app.hro.adapter;

import android.view.View;
import android.widget.TextView;

import com.norvovex.app.hro.R;

class ViewHolder {
	TextView tvOdTime;
	TextView tvOdAmount;
	TextView tvOdMemo;
	TextView tvBalance;

	public ViewHolder(View view) {
		tvOdTime = (TextView) view.findViewById(R.id.tv_order_time);
		tvOdAmount = (TextView) view.findViewById(R.id.tv_pay);
		tvOdMemo = (TextView) view.findViewById(R.id.tv_type);
		tvBalance = (TextView) view.findViewById(R.id.tv_balance);
	}
}
