package com.norvovex.app.hro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvovex.app.hro.R;

import java.util.ArrayList;

/**
 * Shows color choices with at most one highlighted. selectItem starts at 0, so the first item is
 * the target before any tap.
 */
public class ProductDetailsColorAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ProductDetailsItem> pdci;
	private int selectItem = 0;
	private boolean flg = true;

	public ProductDetailsColorAdapter(Context context,
			ArrayList<ProductDetailsItem> pdci) {
		this.context = context;
		this.pdci = pdci;
	}

	@Override
	public int getCount() {

		return pdci.size();
	}

	@Override
	public Object getItem(int position) {

		return pdci.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	/**
	 * Records the tapped position and redraws; the highlight itself toggles in getView.
	 */
	public void setNotifyDataChange(int id) {
		this.selectItem = id;
		super.notifyDataSetChanged();
	}

	public boolean isFlg() {
		return flg;
	}

	public void setFlg(boolean flg) {
		this.flg = flg;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.product_color_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.tv_product_color);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name=pdci.get(position).getName();
		holder.textView.setText(name);
		// Each bind of the selected position flips the TextView state, starting from whatever the
		// reused view carries, so passing the same id twice clears it. flg keeps the result.
		if (position == selectItem) {
			holder.textView.setSelected(!holder.textView.isSelected());
			convertView.setBackgroundResource(holder.textView.isSelected() ? R.drawable.product_details_shape_select: R.drawable.product_details_shape_unselect);
			setFlg(holder.textView.isSelected() ? true : false);
		}else {
			holder.textView.setSelected(false);
			convertView.setBackgroundResource(R.drawable.product_details_shape_unselect);
		}
		return convertView;

	}

	static class ViewHolder {
		TextView textView;
	}

}
