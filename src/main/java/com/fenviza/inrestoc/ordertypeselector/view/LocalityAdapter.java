/*
 * Plain list adapter that shows locality names and marks the selected one with an indicator.
 * setData must be called before the list draws, and setSelectedIndex records the selection and
 * redraws. getView inflates a fresh row on every call, ignoring convertView, and gives the last
 * row its own background.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviza.inrestoc.R;

import java.util.List;

public class LocalityAdapter extends BaseAdapter {
    Context context;
    List<String> localities;
    String selectedLocality = null;
    boolean popup=false;

    public LocalityAdapter(Context context) {
       this.context=context;
    }

    /**
     * Returns the chosen name; for example, index 1 of [A, B, C] selects and returns "B". The
     * index must lie within the current list.
     */
    public String setSelectedIndex(int selectedIndex) {
        selectedLocality = localities.get(selectedIndex);
        notifyDataSetChanged();
        return selectedLocality;
    }
    public void setPopup(boolean value){
        popup=value;
    }

    public void setData(List<String> localities) {
        // Keeps the caller's list itself and does not notify; a redraw needs notifyDataSetChanged
        // or setSelectedIndex.
        this.localities = localities;
    }


    @Override
    public int getCount() {
        return localities.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so names must be read through setSelectedIndex or from the caller's
        // own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChildHolder holder = new ChildHolder();

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.list_item_loc, parent, false);

            holder.titleView = (TextView) view.findViewById(R.id.textTitle);
        holder.indicatorView = (ImageView) view.findViewById(R.id.group_indicator);

        holder.iconView = (ImageView) view.findViewById(R.id.icon);


        holder.titleView.setText(localities.get(position));


        Drawable drawable =view.getContext().getResources().getDrawable(R.drawable.location_dim );
        holder.iconView.setBackground(drawable);

        // The placeholder row "No Localities Found" never shows the indicator, even when it is the
        // selected entry.
        if (localities.get(position).equals("No Localities Found")) {
            holder.indicatorView.setVisibility(View.INVISIBLE);
        } else if (localities.get(position).equals(selectedLocality)) {
            holder.indicatorView.setVisibility(View.VISIBLE);
        } else {
            holder.indicatorView.setVisibility(View.INVISIBLE);
        }

        // For example, with four localities only position 3 gets listview_bg; rows are never
        // reused, so the others keep the layout's background.
        if (position == getCount() - 1) {


            view.setBackgroundResource(R.drawable.listview_bg);
        }
        return view;
    }

    private static class ChildHolder {
        TextView titleView;
        ImageView indicatorView;
        ImageView iconView;
    }

}
