/*
 * A LinearLayout that turns a string array into one CheckBox per entry and tracks which entries
 * are ticked. Callers set list and then call InitList. GetVal returns the ticked values in the
 * order they were ticked, joined by "&&&".
 */
package com.norvovex.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxGroup extends LinearLayout{
	public CheckBoxGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CheckBoxGroup(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
	/**
	 * list must be filled before InitList is called; null or empty makes InitList add nothing.
	 */
	public String[] list;
	
	private List<String> listArr;
	
	@Override
	protected void onFinishInflate ()
	{
		super.onFinishInflate();
		// listArr is created only when the view is inflated from XML. If the group is built in
		// code, it stays null, and ticking a box would throw.
		listArr = new ArrayList<String>();
		
		
	}
	
	public void InitList()
	{
		if(list==null||list.length<=0)return ;
		for(int i=0;i<list.length;i++)
		{
			final CheckBox  radio = new CheckBox(getContext());
			radio.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			radio.setPadding(10,0,0,0);
			final String val = list[i];
			radio.setText(val);
			radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(radio.isChecked())
					{
						listArr.add(val);
					}
					else{
						if(listArr.contains(val))
						{
							// val is a String, so this calls remove(Object) and drops the first
							// equal entry. Two entries with the same text share one value in
							// listArr.
							listArr.remove(val);
						}
					}
				}
			});
			addView(radio);
		}
	}
	
	public String GetVal()
	{
		StringBuilder strBuilder = new StringBuilder();
		if(listArr==null||listArr.size()<=0)return strBuilder.toString();
		int listLenth = listArr.size();
		for(int i=0;i<listArr.size();i++)
		{
			strBuilder.append(listArr.get(i));
			if(i<listLenth-1){
				// The separator goes only between values: ticking "a" then "b" gives "a&&&b", and
				// nothing ticked gives "".
				strBuilder.append("&&&");
			}
			
		}
		return strBuilder.toString();
		
	}
}
