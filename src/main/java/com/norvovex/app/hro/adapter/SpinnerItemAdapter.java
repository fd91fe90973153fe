/*
 * Feeds CardTypeItem entries to a spinner, showing the card type on the left and the user type on
 * the right. getView inflates a fresh layout on every call and never reuses convertView.
 */
package com.norvovex.app.hro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvovex.app.hro.R;
import com.norvovex.app.hro.entities.CardTypeItem;

import java.util.List;

public class SpinnerItemAdapter extends BaseAdapter {
	
	private Context context;
	private List<CardTypeItem> cardTypeList;
	
	public SpinnerItemAdapter(Context context,List<CardTypeItem> cardTypeList) {
		this.context = context;
		this.cardTypeList = cardTypeList;
	}

	@Override
	public int getCount() {
		
		return cardTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		
		// A position at or past the end returns null instead of throwing; a negative position
		// still throws.
		return  position< cardTypeList.size()? cardTypeList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {  
		
		// The inflated layout replaces any passed-in view.
		convertView=LayoutInflater.from(context).inflate(R.layout.spinner_item_layout, null);
		if(convertView!=null){
			TextView tv_left=(TextView) convertView.findViewById(R.id.tv_spinner_item_left);
			TextView tv_right=(TextView) convertView.findViewById(R.id.tv_spinner_item_right);
			tv_left.setText(cardTypeList.get(position).getCardType());
			tv_right.setText(cardTypeList.get(position).getUserType());
		}
		return convertView;
    
	}

	

}
