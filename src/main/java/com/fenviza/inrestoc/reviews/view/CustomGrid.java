/*
 * Supplies a grid view with one cell per key, pairing each key, shown with its first letter
 * upper-cased, with its value string coloured by numeric band. The two arrays are read by the same
 * index, so values must be at least as long as keys and every value must parse as an integer;
 * getCount uses only the length of keys. getView reuses a recycled cell when one is passed in.
 */
package com.fenviza.inrestoc.reviews.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenviza.inrestoc.R;

public class CustomGrid extends BaseAdapter {
    private Context mContext;

    String[] keys;
    String[] values;
    /**
     * Static, so every instance shares it, and each constructor call replaces it with an inflater
     * from its own context.
     */
    private static LayoutInflater inflater = null;

    public CustomGrid(Context context, String[] keys, String[] values) {
        mContext = context;
        this.keys = keys;
        this.values = values;

        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return keys.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;

        // A recycled cell is reused as it is; both text views are rewritten below, so no earlier
        // row's text remains.
        if (convertView == null) {
            grid = inflater.inflate(R.layout.rating_item, null);
        } else {
            grid = convertView;
        }

        TextView rName = (TextView) grid.findViewById(R.id.rName);
        TextView rValue = (TextView) grid.findViewById(R.id.rValue);
        String key = keys[position];

        // Upper-cases only the first character, so a key "food" shows as "Food"; an empty key
        // makes substring(0, 1) throw.
        rName.setText((key.substring(0, 1).toUpperCase() + key.substring(1)));

        rValue.setText(values[position]);
        // parseInt throws NumberFormatException for a value such as "3.5" or "".
        rValue.setTextColor(color(Integer.parseInt(values[position])));
        return grid;
    }

    public int color(int val) {
        // For integer input, 0 or 1 is low, 2 or 3 is average, and 4 or more is high; negative
        // values also land in low.
        if (val < 2)
            return ContextCompat.getColor(mContext,R.color.low);
        else if (val > 1.9 && val < 4) {
            return ContextCompat.getColor(mContext,R.color.average);
        } else {
            return ContextCompat.getColor(mContext,R.color.high);
        }
    }
}
