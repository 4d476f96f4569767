/*
 * Shows future reservations in a RecyclerView, one row per item, with the party size, date, time
 * and a coloured status badge. Prepaid rows also show the amount and the payment id, plus an order
 * list that opens and closes when the row is tapped. setItems supplies the list and redraws every
 * row, and onBindViewHolder fills each recycled holder from its item. The cancel button opens a
 * DeleteReservationDialog, which reports the deletion back through the shared controller; prepaid
 * rows only get an error toast. Each item is looked up by the holder's current adapter position,
 * so click handlers act on the row as it stands when clicked.
 */
package com.fenviza.inrestoc.futurereservation.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.futurereservation.controller.IFutureReservationController;
import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;
import com.fenviza.inrestoc.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FutureReservationAdapter extends RecyclerView.Adapter<FutureReservationAdapter.FutureReservationViewHolder> {
    /**
     * Held as passed to setItems, with no copy; getItemCount reads it directly, so setItems has to
     * run before the list is shown.
     */
    private ArrayList<FutureReservationItem> mItems;
    private Context mContext;
    private IFutureReservationController mIFutureReservationController;

    public FutureReservationAdapter(Context context, IFutureReservationController iFutureReservationController) {
        mContext = context;
        mIFutureReservationController = iFutureReservationController;
    }

    @Override
    public FutureReservationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.future_reservation_item, viewGroup, false);
        return new FutureReservationViewHolder(v);
    }

    /**
     * Replaces the whole list and refreshes every row, with no per-item change tracking.
     */
    public void setItems(ArrayList<FutureReservationItem> list) {
        this.mItems = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final FutureReservationViewHolder futureReservationViewHolder, int position) {
        // The party size is joined with "" to make it a String, because setText with a plain int
        // would treat the number as a resource id.
        futureReservationViewHolder.mPaxCount.setText(mItems.get(futureReservationViewHolder.getAdapterPosition()).getPax() + "");
        futureReservationViewHolder.mDate.setText(mItems.get(futureReservationViewHolder.getAdapterPosition()).getDateText());
        futureReservationViewHolder.mTime.setText(mItems.get(futureReservationViewHolder.getAdapterPosition()).getTimeText());
        futureReservationViewHolder.mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling is allowed only when the prepaid amount is 0 and there is no payment
                // id. For example, an amount of 0 with a payment id present still shows the
                // cancel_error toast.
                if (mItems.get(futureReservationViewHolder.getAdapterPosition()).getPrepaidAmt() == 0 && mItems.get(futureReservationViewHolder.getAdapterPosition()).getPaymentId() == null) {
                    DeleteReservationDialog dialog = new DeleteReservationDialog(mContext, mIFutureReservationController);
                    dialog.setData(mItems.get(futureReservationViewHolder.getAdapterPosition()));
                    dialog.show();
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.cancel_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The same prepaid test decides whether the payment section appears. Holders are recycled,
        // so both branches set the visibility explicitly.
        if (mItems.get(futureReservationViewHolder.getAdapterPosition()).getPrepaidAmt() == 0 && mItems.get(futureReservationViewHolder.getAdapterPosition()).getPaymentId() == null) {
            futureReservationViewHolder.mPrepaidDetailsLayout.setVisibility(View.GONE);
        } else {
            futureReservationViewHolder.mPrepaidDetailsLayout.setVisibility(View.VISIBLE);
            // The total and the prepaid amount show the same value, getPrepaidAmt, formatted with
            // DECIMAL_FORMAT after the currency string.
            futureReservationViewHolder.mTotalCost.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(mItems.get(futureReservationViewHolder.getAdapterPosition()).getPrepaidAmt()));
            futureReservationViewHolder.mPrepaidAmount.setText(mContext.getResources().getString(R.string.prepaid_amount, mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(mItems.get(futureReservationViewHolder.getAdapterPosition()).getPrepaidAmt())));
            futureReservationViewHolder.mPaymentId.setText(mContext.getResources().getString(R.string.payment_id, mItems.get(futureReservationViewHolder.getAdapterPosition()).getPaymentId()));
            // Each bind resets the row to its collapsed state, so a recycled holder that was
            // expanded for another item does not stay open.
            futureReservationViewHolder.mArrow.setImageResource(R.drawable.arrow_black_down);
            futureReservationViewHolder.mPrepaidItemsLayout.setVisibility(View.GONE);
            // The order rows are rebuilt on every bind from this item's brief menu.
            buildOrderItemsView(futureReservationViewHolder, mItems.get(futureReservationViewHolder.getAdapterPosition()).getBriefMenu());
            futureReservationViewHolder.mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping toggles the list. It opens only when the list is collapsed and the
                    // menu has at least one entry; otherwise it collapses, so a row with an empty
                    // or null menu keeps its down arrow.
                    if (futureReservationViewHolder.mPrepaidItemsLayout.getVisibility() == View.GONE && mItems.get(futureReservationViewHolder.getAdapterPosition()).getBriefMenu() != null && mItems.get(futureReservationViewHolder.getAdapterPosition()).getBriefMenu().size() > 0) {
                        futureReservationViewHolder.mArrow.setImageResource(R.drawable.arrow_black_up);
                        Utils.expandView(futureReservationViewHolder.mPrepaidItemsLayout);
                    } else {
                        futureReservationViewHolder.mArrow.setImageResource(R.drawable.arrow_black_down);
                        Utils.collapseView(futureReservationViewHolder.mPrepaidItemsLayout);
                    }
                }
            });
        }
        // The status text and badge colours are set for every row, prepaid or not.
        setStatusAndColor(futureReservationViewHolder, mItems.get(futureReservationViewHolder.getAdapterPosition()).getStatus());
    }

    private void setStatusAndColor(FutureReservationViewHolder futureReservationViewHolder, int status) {
        // Both backgrounds are cast to GradientDrawable, so the layout must give these views shape
        // drawables or this cast throws.
        GradientDrawable cubePaxDrawable = (GradientDrawable) futureReservationViewHolder.mPaxCount.getBackground();
        GradientDrawable cubeCancelDrawable = (GradientDrawable) futureReservationViewHolder.mCancel.getBackground();
        // The cancel badge gets the same colour whatever the status.
        cubeCancelDrawable.setColor(mContext.getResources().getColor(R.color.cancel_color));
        // Only 0 and 2 have their own labels. Any other value, such as 1 or 5, is shown as
        // confirmed.
        switch (status) {
            case 0: //pending
                futureReservationViewHolder.mStatus.setText(mContext.getResources().getString(R.string.future_rsrv_pending));
                futureReservationViewHolder.mStatus.setTextColor(mContext.getResources().getColor(R.color.pending_color));
                cubePaxDrawable.setColor(mContext.getResources().getColor(R.color.pending_color));
                break;
            case 2: //waitlisted
                futureReservationViewHolder.mStatus.setText(mContext.getResources().getString(R.string.future_rsrv_waitlisted));
                futureReservationViewHolder.mStatus.setTextColor(mContext.getResources().getColor(R.color.waitlisted_color));
                cubePaxDrawable.setColor(mContext.getResources().getColor(R.color.waitlisted_color));
                break;
            default: //confirmed
                futureReservationViewHolder.mStatus.setText(mContext.getResources().getString(R.string.future_rsrv_confirmed));
                futureReservationViewHolder.mStatus.setTextColor(mContext.getResources().getColor(R.color.confirmed_color));
                cubePaxDrawable.setColor(mContext.getResources().getColor(R.color.confirmed_color));
                break;
        }
    }

    /**
     * Convenient method to build view for order item if any
     *
     * @param items the ordered menu items to show
     */
    private void buildOrderItemsView(FutureReservationViewHolder futureReservationViewHolder, ArrayList<FenviZaUtility.BriefMenu> items) {
        // Clears the rows from an earlier bind first, so a recycled holder does not pile up items.
        futureReservationViewHolder.mPrepaidOrderItemsLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            FenviZaUtility.BriefMenu menu = items.get(i);
            // Casts the adapter's context to HomeScreenActivity, so the adapter has to be built
            // with that activity as its context.
            View menuItemView = ((HomeScreenActivity) mContext).getLayoutInflater().inflate(R.layout.brief_menu_item, null);
            TextView menuNumberView = menuItemView.findViewById(R.id.menu_item_number);
            TextView menuNameView = menuItemView.findViewById(R.id.menu_item_name);
            TextView menuQuantityView = menuItemView.findViewById(R.id.menu_item_quantity);
            TextView menuCostView = menuItemView.findViewById(R.id.menu_item_cost);
            // Numbering starts at one: index 0 is shown as "1.".
            menuNumberView.setText((i + 1) + ".");
            menuNameView.setText(menu.itemName);
            menuQuantityView.setText("x" + menu.quantity);
            // The line cost is the unit cost times the quantity. A cost of 120 with a quantity of
            // 3 shows as 360 in DECIMAL_FORMAT.
            menuCostView.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(menu.cost * menu.quantity));
            futureReservationViewHolder.mPrepaidOrderItemsLayout.addView(menuItemView);
        }
        // Only this inner layout is made visible; whether the rows can be seen depends on the
        // outer items layout, which the row click opens and closes.
        futureReservationViewHolder.mPrepaidOrderItemsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Looks up each child view once when the holder is created, so binding never has to search the
     * layout again.
     */
    public static class FutureReservationViewHolder extends RecyclerView.ViewHolder {
        private View mItemView;
        private TextView mPaxCount;
        private TextView mStatus;
        private TextView mDate;
        private TextView mTime;
        private TextView mCancel;
        private TextView mPrepaidAmount;
        private TextView mPaymentId;
        private TextView mTotalCost;
        private LinearLayout mPrepaidDetailsLayout;
        /**
         * The container that the row click expands or collapses.
         */
        private LinearLayout mPrepaidItemsLayout;
        /**
         * Holds the order rows built by buildOrderItemsView.
         */
        private LinearLayout mPrepaidOrderItemsLayout;
        private ImageView mArrow;

        FutureReservationViewHolder(final View itemView) {
            super(itemView);
            mItemView = itemView;
            mPaxCount = itemView.findViewById(R.id.future_rsrv_pax_count);
            mStatus = itemView.findViewById(R.id.future_rsrv_status_text);
            mDate = itemView.findViewById(R.id.future_rsrv_date_text);
            mTime = itemView.findViewById(R.id.future_rsrv_time_text);
            mCancel = itemView.findViewById(R.id.future_rsrv_cancel_text);
            mPrepaidAmount = itemView.findViewById(R.id.future_rsrv_prepaid_amount);
            mPaymentId = itemView.findViewById(R.id.future_rsrv_payment_id);
            mTotalCost = itemView.findViewById(R.id.future_rsrv_total_cost);
            mPrepaidDetailsLayout = itemView.findViewById(R.id.future_rsrv_prepaid_details_layout);
            mPrepaidItemsLayout = itemView.findViewById(R.id.future_rsrv_prepaid_items_layout);
            mPrepaidOrderItemsLayout = itemView.findViewById(R.id.future_rsrv_prepaid_order_items_layout);
            mArrow = itemView.findViewById(R.id.future_rsrv_arrow_icon);
        }
    }
}
