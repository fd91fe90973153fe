/*
 * Base list adapter that holds a replaceable list and answers count, item and id queries from it,
 * leaving getView to subclasses; reSet swaps the list and tells the bound view to redraw.
 */
package com.norvovex.app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseLvAdapter<T> extends BaseAdapter {
	public int res;		//listviewのlayout
	public int resTag;	//tagのid
	public List<T> dataList;
	public View view;  
	public LayoutInflater inflater;
	
	public Context context;   
	
    public BaseLvAdapter(Context context, List<T> dataList,View view) {   
    	
    	this.context=context;
    	this.dataList=dataList;
        this.view=view;   
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }   
   
    @Override    
    public int getCount() {   
    	int cnt=0;
    	try{
    		// A null list counts as empty, so the list view shows no rows.
    		if(dataList!=null)cnt=dataList.size();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        return cnt;    
    }   
   
    @Override   
    public Object getItem(int position) {   
    	Object obj=null;
    	
    	try{
    		// An out-of-range position is caught and yields null instead of throwing.
    		if(dataList!=null)obj=dataList.get(position);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
        return obj;
    }   
   
    @Override   
    public long getItemId(int position) {   
    	long id=0;
    	
    	try{
    		// The id is simply the position, or 0 when the list is null.
    		if(dataList!=null)id=position;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        return id;
    }   

    public void reSet(List<T> dataList){
    	try{
	    	this.dataList=dataList;
	    	notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
    }
}
