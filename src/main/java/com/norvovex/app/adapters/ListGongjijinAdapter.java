/*
 * Binds a list of ListGongjijinItem records to rows of the list_gongjijin layout, one row per
 * record. Each row shows month, personal amount, an optional company amount, total and a payment
 * status text. Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.norvovex.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvovex.app.hro.R;

import java.util.ArrayList;

public class ListGongjijinAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ListGongjijinItem> lsi;
    /**
     * Fixed at construction, so every row of one adapter takes the same branch in getView for the
     * company amount.
     */
    private boolean flg = false; // 判断单位缴存额框是否显示
    
    public ListGongjijinAdapter(Context context, ArrayList<ListGongjijinItem> lsi, boolean flg) {
        this.context = context;
        this.lsi = lsi;
        this.flg = flg;
    }

    @Override
    public int getCount() {
        return lsi.size();
    }

    @Override
    public Object getItem(int position) {
        return lsi.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh = null;

        // 第一次加载时view为null，需要创建；否则复用已有的view
        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.list_gongjijin, null);

            vh = new ViewHolder();
            vh.month = (TextView) view.findViewById(R.id.gongjijin_month);
            vh.amountPerson = (TextView) view.findViewById(R.id.gongjijin_person);
            vh.amountCompany = (TextView) view.findViewById(R.id.gongjijin_company);
            vh.total = (TextView) view.findViewById(R.id.gongjijin_total);
            vh.paystatus = (TextView) view.findViewById(R.id.gongjijin_status);

            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        vh.month.setText(lsi.get(position).getMonth());
        vh.amountPerson.setText(lsi.get(position).getAmountPerson());

        if (flg) {
            vh.amountCompany.setText(lsi.get(position).getAmountCompany());
        } else {
            // GONE hides the company amount and gives up its space. With flg true the view is
            // never hidden, so recycled rows need no reset.
            vh.amountCompany.setVisibility(View.GONE);
        }
        
        vh.total.setText(lsi.get(position).getTotal());

        String status = lsi.get(position).getStatus();
        // Status "0" and "1" map to their own strings; any other value, null included, shows
        // status_2.
        if ("0".equals(status)) {
            vh.paystatus.setText(context.getResources().getString(R.string.status_0));
        } else if ("1".equals(status)) {
            vh.paystatus.setText(context.getResources().getString(R.string.status_1));
        } else {
            vh.paystatus.setText(context.getResources().getString(R.string.status_2));
        }

        return view;
    }

    static class ViewHolder {
        TextView month, amountPerson, amountCompany, total, paystatus;
    }

}
