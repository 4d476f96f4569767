/*
 * ArrayAdapter for the left-pane spinner that draws both the closed spinner and its drop-down rows
 * from one layout, filling a single name TextView from each SpinnerItem. Rows are bound from the
 * adapter's own items list. setSpinnerData replaces that list with a copy and mirrors it into the
 * base adapter's data before notifying the view.
 */
package com.fenviza.inrestoc.leftpanespinner;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenviza.inrestoc.R;

import java.util.ArrayList;
import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<SpinnerItem> {

    Context context;
    int layoutResId;
    /**
     * getCustomView reads rows from this list, so it must match the base adapter's contents in
     * size and order, or positions bind the wrong item.
     */
    List<SpinnerItem> items;

    public CustomSpinnerAdapter(Context context, int layoutResourceID, int textViewResourceId,
                                List<SpinnerItem> spinnerDataList) {
        super(context, layoutResourceID, textViewResourceId, spinnerDataList);
        this.context = context;
        this.layoutResId = layoutResourceID;
        this.items = spinnerDataList;
    }

    public CustomSpinnerAdapter(Context context, int layoutResourceID, List<SpinnerItem> spinnerDataList) {
        super(context, layoutResourceID, spinnerDataList);
        this.context = context;
        this.layoutResId = layoutResourceID;
        this.items = spinnerDataList;
    }

    public void setSpinnerData(List<SpinnerItem> spinnerData) {
        // Copies the caller's list so later changes to it cannot split items from the adapter's
        // data. Clearing and then calling addAll keeps the base count equal to items.size().
        this.items = new ArrayList<>(spinnerData);
        clear();
        addAll(this.items);
        notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        SpinnerHolder holder = null;

        if (convertView == null) {
            // The cast requires the constructor's context to be an Activity; any other Context
            // throws ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new SpinnerHolder();
            // The holder caches the TextView so recycled rows skip findViewById; the inflated
            // layout must contain text_main_name.
            holder.nameView = (TextView) convertView.findViewById(R.id.text_main_name);
            convertView.setTag(holder);
        } else {
            holder = (SpinnerHolder) convertView.getTag();
        }

        SpinnerItem item = items.get(position);
        holder.nameView.setText(item.getName());

        return convertView;
    }

    private static class SpinnerHolder {
        TextView nameView;
    }
}
