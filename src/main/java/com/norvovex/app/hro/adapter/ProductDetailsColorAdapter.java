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
 * Shows color choices with at most one highlighted. Nothing is highlighted before the first tap;
 * selectItem starts at 0, so a first tap on the first item highlights it.
 */
public class ProductDetailsColorAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ProductDetailsItem> pdci;
	private int selectItem = 0;
	private boolean flg = false;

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
	 * Records the tapped position and redraws; a tap on the selected position takes the choice back.
	 */
	public void setNotifyDataChange(int id) {
		setFlg(id == selectItem ? !flg : true);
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
		holder.textView.setText(pdci.get(position).getName());
		// The selected position shows flg, which only a tap changes, so binding it again keeps it.
		if (position == selectItem) {
			holder.textView.setSelected(flg);
			convertView.setBackgroundResource(flg ? R.drawable.product_details_shape_select: R.drawable.product_details_shape_unselect);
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
