/*
 * Shows a list of MyAccountListViewItem entries, each as a money number and a date, in a plain
 * BaseAdapter. Item IDs are just positions. Each new row is inflated once, and its two TextViews
 * are cached in a ViewHolder set as the view's tag. A recycled row reuses that holder, so only the
 * text is rebound.
 */
package com.norvovex.app.hro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvovex.app.hro.R;
import com.norvovex.app.hro.entities.MyAccountListViewItem;

import java.util.List;

public class MyAccountAdapter extends BaseAdapter {
	private List<MyAccountListViewItem> maList;
	private Context context;
	
	public MyAccountAdapter(List<MyAccountListViewItem> maList, Context context) {
		super();
		this.maList = maList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return maList.size();
	}

	@Override
	public Object getItem(int position) {
		return maList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a null convertView is inflated; any view passed back by the list must carry a
		// ViewHolder tag.
		if(convertView==null){
			holder=new ViewHolder();
			View itemView=new View(context);
			itemView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.activity_my_account_listview_item, null);
			holder.tvMoneyNumber = (TextView) itemView.findViewById(R.id.tv_money_number);
			holder.tvAddDate = (TextView) itemView.findViewById(R.id.tv_add_date);
			convertView=itemView;
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// getNumber and getDate are set as text directly, so they are shown exactly as stored.
		holder.tvMoneyNumber.setText(maList.get(position).getNumber());
		holder.tvAddDate.setText(maList.get(position).getDate());
		return convertView;
	}
	
	static class ViewHolder{
		TextView tvMoneyNumber,tvAddDate;
	}

}
