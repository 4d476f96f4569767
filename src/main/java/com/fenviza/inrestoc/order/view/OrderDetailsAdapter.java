/*
 * Shows the flattened rows that OrderAdapter builds for one card's nested list. Every row prints
 * its name, a separator and a line total of cost times quantity. Main rows show the quantity in
 * its own column with "x"; sub-rows, flagged by sethyphen, put the quantity inside the name and
 * show "-" instead. The activity is captured once when the adapter is built and is used for the
 * currency text on every row.
 */
package com.fenviza.inrestoc.order.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.OrdersFragment;

import java.text.DecimalFormat;
import java.util.List;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.MenuViewHolder> {

    /**
     * Held by reference; setItems swaps it without notifying, so the caller must notify the
     * adapter before the list redraws.
     */
    List<RefinedOrderItems> items;
    private Activity mActivity;
    private OrdersFragment ordersFragment;
    public static class MenuViewHolder extends RecyclerView.ViewHolder {

        TextView itemName;
        TextView itemCost;
        TextView itemQuantity;
        TextView separator;


        MenuViewHolder(View itemView) {
            super(itemView);
            itemName = (TextView)itemView.findViewById(R.id.name);
            itemCost = (TextView)itemView.findViewById(R.id.cost);
            itemQuantity = (TextView)itemView.findViewById(R.id.quantity);
            separator = (TextView)itemView.findViewById(R.id.x);

        }
    }

    /**
     * The fragment must be attached at this point, because getActivity() is read only here and
     * every bind uses the result for its resources.
     */
    public OrderDetailsAdapter(List<RefinedOrderItems> menuCart, OrdersFragment orderDetailsFragment) {
        this.items = menuCart;
        this.ordersFragment = orderDetailsFragment;
        mActivity = ordersFragment.getActivity();
    }
    public void setItems(List<RefinedOrderItems> items) {
        this.items = items;
    }
    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.orderdetails_items, viewGroup, false);
        return new MenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int i) {
        // Example: an add-on Cheese with quantity 2 and cost 30 shows "Cheese(Qty:2)", a blank
        // quantity, "-" and 60. A main row Pizza with quantity 2 and cost 200 shows Pizza, 2, "x"
        // and 400.
        if (items.get(i).sethyphen) {
            holder.itemName.setText(items.get(i).menuItem + "(Qty:" + Integer.toString(items.get(i).quantity) + ")");
            // Spaces rather than an empty string keep the quantity column filled on sub-rows.
            holder.itemQuantity.setText("   ");
            holder.separator.setText("-");
            holder.itemCost.setText(mActivity.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(items.get(i).cost * items.get(i).quantity));

        } else {

            holder.itemName.setText(items.get(i).menuItem);
            holder.itemQuantity.setText(Integer.toString(items.get(i).quantity));
            holder.separator.setText("x");
            holder.itemCost.setText(mActivity.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(items.get(i).cost * items.get(i).quantity));
        }
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

}
