/*
 * Binds each TradeInfo in the list to one trade row showing time, signed amount, memo and balance.
 * Rows are recycled: a new row is inflated from res, and its ViewHolder is stored as the view's
 * tag. A reused row gets its holder back from the tag.
 */
package com.norvovex.app.hro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norvovex.app.common.BaseLvAdapter;
import com.norvovex.app.hro.R;
import com.norvovex.app.hro.entities.TradeInfo;

import java.util.List;

public class ContentLvAdapter extends BaseLvAdapter {
	private List<TradeInfo> mlistInfo;

	public ContentLvAdapter(Context context, List data, View view) {
		super(context, data, view);
		mlistInfo = data;
		// getView inflates this layout for every new row, so it must be set before the list asks
		// for views.
		res = R.layout.welfare_shoppinglist_list_item;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(res, null, false);
			vh = new ViewHolder(convertView);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// "1".equals(type) tolerates a null type, which falls to the minus branch. For example,
		// amount "20" shows "+20" in red for type "1" and "-20" in dark green for any other type.
		String type = mlistInfo.get(position).getType();

		if ("1".equals(type)) {
			vh.tvOdAmount.setText("+" + mlistInfo.get(position).getAmount());
			vh.tvOdAmount
					.setTextColor(context.getResources().getColor(R.color.red));

			vh.tvOdMemo.setTextColor(context.getResources().getColor(
					R.color.red));
		} else {
			vh.tvOdAmount.setText("-" + mlistInfo.get(position).getAmount());
			vh.tvOdAmount.setTextColor(context.getResources().getColor(
					R.color.darkgreen));
			vh.tvOdMemo.setTextColor(context.getResources().getColor(
					R.color.red));
		}
		vh.tvOdTime.setText(mlistInfo.get(position).getTransDate());
		vh.tvOdMemo.setText(mlistInfo.get(position).getMemo());

		vh.tvBalance.setText(mlistInfo.get(position).getBalance());
		return convertView;
	}

}
