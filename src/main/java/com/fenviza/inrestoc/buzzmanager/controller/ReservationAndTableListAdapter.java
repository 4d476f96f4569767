/*
 * RecyclerView adapter that shows a list of names, each with a restaurant icon or a table icon
 * depending on one flag, and marks the row whose text equals the selected item. Selection is
 * tracked by value, not by position. setData, getSelectedIndex and setSeletedItem together decide
 * which row shows the indicator.
 */
package com.fenviza.inrestoc.buzzmanager.controller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviza.inrestoc.R;

import java.util.ArrayList;
import java.util.List;

public class ReservationAndTableListAdapter extends
		RecyclerView.Adapter<ReservationAndTableListAdapter.ViewHolder> {

	private String selectedItem = null;
	private boolean isRestaurant = false;
	private List<String> names = new ArrayList<>();
	private Context mContext;

	public ReservationAndTableListAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Keeps the given list reference as is, without copying, and redraws every row.
	 */
	public void setData(List<String> list) {
		names = list;
		notifyDataSetChanged();
	}

	/**
	 * Records the entry at selectedIndex as the selection and returns that name; an out-of-range
	 * index throws from List.get. It does not redraw rows, so the adapter must be notified for the
	 * indicator to move.
	 */
	public String getSelectedIndex(int selectedIndex) {
		selectedItem = names.get(selectedIndex);
		return selectedItem;
	}

	public void setSeletedItem(String selectedItem) {
		this.selectedItem = selectedItem;
	}
	
	public void setIsRestaurant(boolean isRestaurant) {
		this.isRestaurant = isRestaurant;
	}
	
	public boolean isRestaurant() {
		return isRestaurant;
	}
	
	@Override
	public ReservationAndTableListAdapter.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.rsrv_and_table_item, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public int getItemCount() {
		return names.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		String title = names.get(position);
		holder.title.setText(title);
		// The flag applies to the whole list, so every row gets the same icon.
		if(isRestaurant) {
			holder.icon.setBackground(mContext.getResources().getDrawable(R.drawable.restaurant_icon));
		} else {
			holder.icon.setBackground(mContext.getResources().getDrawable(R.drawable.table_icon));
		}
		// With no selection, the indicator keeps whatever visibility the layout or a recycled row
		// left it with. Once a selection exists, rows are matched by string equality, so duplicate
		// names all show it.
		if (selectedItem != null) {
			if (title.equals(selectedItem)) {
				holder.groupIndicator.setVisibility(View.VISIBLE);
			} else {
				holder.groupIndicator.setVisibility(View.INVISIBLE);
			}
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView title;
		ImageView icon;
		ImageView groupIndicator;
		ViewHolder(View v) {
			super(v);
			title = (TextView) v.findViewById(R.id.textTitle);
			icon = (ImageView) v.findViewById(R.id.icon);
			groupIndicator = (ImageView) v.findViewById(R.id.group_indicator);
		}
	}

	
}
