/*
 * Feeds a ListView from a list of salary items. getCount and getItem read the list directly, and
 * getView inflates the list_salary row only when no recycled view is offered, caches its three
 * TextViews in a ViewHolder kept as the view's tag, and then fills month, company name and total
 * for the requested position.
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

/**
 * Rows of ListSalaryItem showing month, company and total.
 */
public class ListSalaryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so changes to the caller's list show up the next time the
     * list view asks for counts or rows.
     */
    private ArrayList<ListSalaryItem> lsi;

    public ListSalaryAdapter(Context context, ArrayList<ListSalaryItem> lsi) {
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
        // The position doubles as the row id, so an id follows the slot and not the item when
        // items are inserted or removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh = null;

        // 第一次加载时view为null，需要创建；否则复用已有的view
        if (view == null) {
            // Inflated with a null parent, which the InflateParams suppression above covers;
            // layout params from the row's root element are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.list_salary, null);

            vh = new ViewHolder();
            vh.month = (TextView) view.findViewById(R.id.salary_month);
            vh.companyName = (TextView) view.findViewById(R.id.salary_companyName);
            vh.salary = (TextView) view.findViewById(R.id.salary_salary);

            // The holder travels with the view, so a recycled view skips the findViewById lookups
            // on later calls.
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        vh.month.setText(lsi.get(position).getMonth());
        vh.companyName.setText(lsi.get(position).getCompanyName());
        vh.salary.setText(lsi.get(position).getTotal());

        return view;
    }

    static class ViewHolder {
        TextView month, companyName, salary;
    }
}
