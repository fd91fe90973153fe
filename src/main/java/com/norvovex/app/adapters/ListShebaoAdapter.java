/*
 * Binds ListShebaoItem records to rows of the list_shebao layout, one row per record, showing
 * month, amount and a status text. Rows are recycled through a ViewHolder kept as the view tag.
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

public class ListShebaoAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ListShebaoItem> lsi;

    public ListShebaoAdapter(Context context, ArrayList<ListShebaoItem> lsi) {
        this.context = context;
        this.lsi = lsi;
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
        // Ids equal positions, so they change when items are inserted or removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder vh = null;

        // 第一次加载时view为null，需要创建；否则复用已有的view
        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.list_shebao, null);

            vh = new ViewHolder();
            vh.month = (TextView) view.findViewById(R.id.shebao_month);
            vh.amount = (TextView) view.findViewById(R.id.shebao_amount);
            vh.status = (TextView) view.findViewById(R.id.shebao_status);

            // The tag lets the else branch get the same three TextViews back without another
            // findViewById.
            view.setTag(vh);

        } else {
            vh = (ViewHolder) view.getTag();
        }

        vh.month.setText(lsi.get(position).getMonth());
        // Each TextView is set on every call, so a recycled row never keeps the previous record's
        // text.
        vh.amount.setText(lsi.get(position).getAmount());

        String status = lsi.get(position).getStatus();
        // "0" and "1" get their own strings; every other value, including null, falls to status_2.
        if ("0".equals(status)) {
            vh.status.setText(context.getResources().getString(R.string.status_0));
        } else if ("1".equals(status)) {
            vh.status.setText(context.getResources().getString(R.string.status_1));
        } else {
            vh.status.setText(context.getResources().getString(R.string.status_2));
        }
        
        return view;
    }

    static class ViewHolder {
        TextView month, amount, status;
    }
}
