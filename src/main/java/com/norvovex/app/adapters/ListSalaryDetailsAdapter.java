/*
 * Shows one card per ListSalaryDetailsItem: company name and month go in the inflated
 * list_salary_details row, followed by detail lines built in code from the item's JSONArray. Each
 * detail line is a horizontal LinearLayout holding a name TextView and a value TextView, each half
 * the display width. The ViewHolder keeps the inflated views, so a recycled row only needs its
 * texts set and its detail lines rebuilt.
 */
package com.norvovex.app.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvovex.app.hro.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * <br>类描述: 工资Adapter
 */
public class ListSalaryDetailsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ListSalaryDetailsItem> lki;
    
    public ListSalaryDetailsAdapter(Context context, ArrayList<ListSalaryDetailsItem> lki) {
        this.context = context;
        this.lki = lki;
    }
    
    @Override
	public int getCount() {
		return lki.size();
	}

    @Override
	public Object getItem(int position) {
		return lki.get(position);
	}

    @Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // 第一次加载时view为null，需要创建；否则复用已有的view
        ViewHolder vh = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_salary_details, null);
            vh = new ViewHolder();
            vh.company_name = (TextView) view.findViewById(R.id.company_name);
            vh.search_month = (TextView) view.findViewById(R.id.search_month);
            vh.mLayout = (LinearLayout) view.findViewById(R.id.search_data);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        
        vh.company_name.setText(lki.get(position).getCompany_name());
        vh.search_month.setText(lki.get(position).getSearch_month());
        
        //infoArray存放项目的明细，每一项为名称和值
        WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Read on every getView call. Both halves use width/2, so on a display 1080 pixels wide
        // each text view gets 540.
        int width = wm.getDefaultDisplay().getWidth();
        
        // 复用的view中可能残留上一项的明细行
        vh.mLayout.removeAllViews();
        JSONArray infoArray = lki.get(position).getSearch_data();
        // An empty array leaves the detail area empty after the removal above.
        for (int i = 0; i < infoArray.length(); i++) {
            TextView tvName = new TextView(context);
            TextView tvValue = new TextView(context);
            tvName.setWidth(width/2);
            tvValue.setWidth(width/2);
            tvName.setGravity(Gravity.CENTER);
            tvValue.setGravity(Gravity.CENTER);
            // These are opaque ARGB colours: names in grey, values in black.
            tvName.setTextColor(0xff696969);
            tvValue.setTextColor(0xff000000);
            // A failed lookup is only printed. If name fails, both texts stay empty; if only value
            // fails, the line shows the name alone. Either way the line is still added.
            try {
				tvName.setText(infoArray.getJSONObject(i).getString("name"));
				tvValue.setText(infoArray.getJSONObject(i).getString("value"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
            LinearLayout llLayout = new LinearLayout(context);
            llLayout.setGravity(Gravity.CENTER_VERTICAL);
            llLayout.addView(tvName);
            llLayout.addView(tvValue);
            llLayout.setBackgroundResource(R.drawable.lv_details_bg);
            vh.mLayout.addView(llLayout);
        }
        return view;
    }
    
    static class ViewHolder {
        TextView company_name, search_data, search_month;
        LinearLayout mLayout;
    }
}
