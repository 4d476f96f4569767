/*
 * Shows the flat timeline list in a RecyclerView. Each Integer in the list is drawn as a year
 * header and each UserTimeline as an entry row. Both kinds use one inflated layout, and
 * onBindViewHolder hides one section and shows the other. For a row, binding fills each optional
 * part and sets its visibility. It builds the order sub-rows through buildOrderItemsView and
 * colors the badges through buildTimelineItemColorConfig and setRatingView. Because holders are
 * recycled, each bind resets every view it touches. A click on a row expands or collapses its
 * order list.
 */
package com.fenviza.inrestoc.usertimeline.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;
import com.fenviza.inrestoc.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class UserTimelineAdapter extends RecyclerView.Adapter<UserTimelineAdapter.UserTimelineViewHolder>{

    /**
     * Holds Integer years, each followed by that year's UserTimeline rows. It stays null until
     * setItems is called, and getItemCount depends on it.
     */
    private ArrayList<Object> mItems;
    /**
     * Used for resources, and cast to HomeScreenActivity in buildOrderItemsView, so it must be
     * that activity.
     */
    private Context mContext;

    public UserTimelineAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * There is a single view type: the same layout carries both the year header and the row, and
     * binding picks which one to show.
     */
    @Override
    public UserTimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.timeline_item, parent, false);
        return new UserTimelineViewHolder(view);
    }

    /**
     * Keeps the caller's list object itself and redraws every position.
     */
    public void setItems(ArrayList<Object> items){
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final UserTimelineViewHolder userTimelineViewHolder, int position) {

        // Any item that is not a UserTimeline is treated as a year header and shown through
        // String.valueOf.
        if(mItems.get(userTimelineViewHolder.getAdapterPosition()) instanceof UserTimeline) {
            final UserTimeline timeline = (UserTimeline) mItems.get(userTimelineViewHolder.getAdapterPosition());
            //Make the item layout visible and year layout gone for year separator
            userTimelineViewHolder.mTimelineItemLayout.setVisibility(View.VISIBLE);
            userTimelineViewHolder.mTimelineYearLayout.setVisibility(View.GONE);
            //Show the number of guests only when group count is more than 0
            if (timeline.getGroupCount() > 0) {
                userTimelineViewHolder.mTimelinePaxCount.setVisibility(View.VISIBLE);
                userTimelineViewHolder.mTimelinePaxCount.setText(mContext.getResources().getString(R.string.pax) + timeline.getGroupCount());
            } else {
                userTimelineViewHolder.mTimelinePaxCount.setVisibility(View.GONE);
            }
            // A null name and an empty name both hide the outlet line.
            if(timeline.getRestaurantName()!=null && ! timeline.getRestaurantName().equals("")) {
                userTimelineViewHolder.mTimelineOutlet.setVisibility(View.VISIBLE);
                userTimelineViewHolder.mTimelineOutlet.setText(timeline.getRestaurantName());
            }else{
                userTimelineViewHolder.mTimelineOutlet.setVisibility(View.GONE);
            }
            if(timeline.getTableNames()!=null && ! timeline.getTableNames().equals("")) {
                userTimelineViewHolder.mTimelineTableLayout.setVisibility(View.VISIBLE);
                userTimelineViewHolder.mTimelineTableNumber.setText(timeline.getTableNames());
                userTimelineViewHolder.mTimelineTableNumber.setSelected(true);
            }else{
                userTimelineViewHolder.mTimelineTableLayout.setVisibility(View.GONE);
            }

            // The orders header shows when there is at least one menu item. The item rows
            // themselves are built hidden and open only on click.
            if( timeline.getBriefMenu()!=null && timeline.getBriefMenu().size()>0 ){
                userTimelineViewHolder.mTimelineOrdersTextLayout.setVisibility(View.VISIBLE);
                buildOrderItemsView(userTimelineViewHolder,timeline.getBriefMenu());
            }else{
                userTimelineViewHolder.mTimelineOrdersTextLayout.setVisibility(View.GONE);
                userTimelineViewHolder.mTimelineOrdersLayout.setVisibility(View.GONE);
                userTimelineViewHolder.mTimelineTotalCostLayout.setVisibility(View.GONE);
            }
            // The total cost is set on every bind, a zero bill too, but hidden until the row is
            // expanded.
            userTimelineViewHolder.mTimelineTotalCost.setText(mContext.getResources().getString(R.string.Rs)
                +new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(timeline.getBill()));
            userTimelineViewHolder.mTimelineTotalCostLayout.setVisibility(View.GONE);
            // Any nonzero bill, including a negative one, sets and shows the bill text.
            if(timeline.getBill()!=0){
                userTimelineViewHolder.mTimelineBill.setVisibility(View.VISIBLE);
                userTimelineViewHolder.mTimelineBill.setText(mContext.getResources().getString(R.string.bill)
                    +mContext.getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(timeline.getBill()));
            }else{
                userTimelineViewHolder.mTimelineBill.setVisibility(View.GONE);
            }
            // The bill's parent row needs both menu items and a nonzero bill. So a bill of 250
            // with no menu items gets its text set above, but nothing is shown.
            if(timeline.getBriefMenu()!=null && timeline.getBriefMenu().size()>0 && timeline.getBill()!=0){
                ((LinearLayout) userTimelineViewHolder.mTimelineBill.getParent()).setVisibility(View.VISIBLE);
            }else{
                ((LinearLayout) userTimelineViewHolder.mTimelineBill.getParent()).setVisibility(View.GONE);
            }
            // Status 3 marks a cancelled entry. The comments text becomes the delete reason unless
            // delType is -2 (none given), in which case it is the entry's own comments.
            if(timeline.getStatus() == 3){
                if(timeline.getDelType()!=-2){
                    userTimelineViewHolder.mTimelineComments.setText(Utils.getDeleteReason(timeline.getDelType(),
                            timeline.getSeatDateText(),
                            timeline.getSeatTimeText(),
                            timeline.getComments()));
                }else{
                    userTimelineViewHolder.mTimelineComments.setText(timeline.getComments());
                }
                userTimelineViewHolder.mTimelineCancelled.setVisibility(View.VISIBLE);
            }else{
                userTimelineViewHolder.mTimelineCancelled.setVisibility(View.GONE);
                userTimelineViewHolder.mTimelineComments.setText(timeline.getComments());
            }

            // INVISIBLE, unlike GONE, keeps the rating's space, so rows with and without a rating
            // keep the same layout.
            if(timeline.getOverAllRating()>0){
                userTimelineViewHolder.mTimelineRatingLayout.setVisibility(View.VISIBLE);
                setRatingView(userTimelineViewHolder,timeline.getOverAllRating());
            }else{
                userTimelineViewHolder.mTimelineRatingLayout.setVisibility(View.INVISIBLE);
            }

            // The prepaid block shows when either the amount or the payment id is present. For
            // example, a payment id with a zero amount still shows the block, with the amount
            // formatted as zero.
            if(timeline.getPrepaidAmt().doubleValue() == 0 && timeline.getPaymentId() == null){
                userTimelineViewHolder.mPrepaidInfoLayout.setVisibility(View.GONE);
            }else{
                userTimelineViewHolder.mPrepaidAmount.setText(mContext.getResources().getString(R.string.prepaid_amount,
                        mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(timeline.getPrepaidAmt())));
                userTimelineViewHolder.mPaymentId.setText(mContext.getResources().getString(R.string.payment_id,timeline.getPaymentId()));
                userTimelineViewHolder.mPrepaidInfoLayout.setVisibility(View.VISIBLE);
            }
            userTimelineViewHolder.mTimelineDate.setText(timeline.getResDateText());
            userTimelineViewHolder.mTimelineTime.setText(timeline.getResTimeText());

            // A recycled holder may have been left expanded. The arrow is reset to down to match
            // the order list, which was hidden above.
            userTimelineViewHolder.mTimelineOrderArrow.setImageResource(R.drawable.arrow_black_down);

            // The listener is set on every bind so it refers to this row's timeline and not to one
            // the holder showed earlier.
            userTimelineViewHolder.mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expands only from the collapsed state and only when there are menu items.
                    // Every other click, including any click on a row without items, takes the
                    // collapse path and hides the total cost.
                    if(userTimelineViewHolder.mTimelineOrdersLayout.getVisibility() == View.GONE
                        && timeline.getBriefMenu()!=null && timeline.getBriefMenu().size()>0) {
                        userTimelineViewHolder.mTimelineTotalCostLayout.setVisibility(View.VISIBLE);
                        userTimelineViewHolder.mTimelineOrderArrow.setImageResource(R.drawable.arrow_black_up);
                        Utils.expandView(userTimelineViewHolder.mTimelineOrdersLayout);
                    }else{
                        userTimelineViewHolder.mTimelineTotalCostLayout.setVisibility(View.GONE);
                        userTimelineViewHolder.mTimelineOrderArrow.setImageResource(R.drawable.arrow_black_down);
                        Utils.collapseView(userTimelineViewHolder.mTimelineOrdersLayout);
                    }
                }
            });
            userTimelineViewHolder.mTimelineSource.setText(timeline.getSourceText());

            //Building color config for timeline items
            buildTimelineItemColorConfig(userTimelineViewHolder,timeline);

        }else{
            // Year header: the row section is hidden and the Integer year is shown as text.
            userTimelineViewHolder.mTimelineItemLayout.setVisibility(View.GONE);
            userTimelineViewHolder.mTimelineYearLayout.setVisibility(View.VISIBLE);
            userTimelineViewHolder.mTimelineYear.setText(String.valueOf(mItems.get(userTimelineViewHolder.getAdapterPosition())));
        }

    }

    private void buildTimelineItemColorConfig(UserTimelineViewHolder userTimelineViewHolder, UserTimeline item){
        // Casts assume the layout backgrounds are shape drawables. Each is mutated so its color is
        // its own and not shared with the other badges and rows drawn from the same resource.
        GradientDrawable typeColor = (GradientDrawable)userTimelineViewHolder.mTimelineType.getBackground().mutate();
        GradientDrawable paxColor= (GradientDrawable)userTimelineViewHolder.mTimelinePaxCount.getBackground().mutate();
        GradientDrawable tableColor= (GradientDrawable)userTimelineViewHolder.mTimelineTableLayout.getBackground().mutate();
        // Takes a fresh mutated copy of the timeline_item_arrow drawable, expected to hold a
        // RotateDrawable layer wrapping a GradientDrawable. The copy is colored below and set as
        // this row's arrow background at the end.
        LayerDrawable itemArrow = (LayerDrawable) ContextCompat.getDrawable(mContext, R.drawable.timeline_item_arrow).mutate();
        RotateDrawable arrowArrow = (RotateDrawable)itemArrow.findDrawableByLayerId(R.id.timeline_item_arrow);
        GradientDrawable arrowColor = (GradientDrawable) arrowArrow.getDrawable();
        // The table badge gets the same color whatever the type.
        tableColor.setColor(mContext.getResources().getColor(R.color.table_info_color));
        // Types 2, 3 and 4 share del_color and differ only in their label. Any other type value
        // changes no label or color here.
        switch (item.getType()){
            case 0: //Walk-in
                userTimelineViewHolder.mTimelineType.setText(mContext.getResources().getString(R.string.walkin_text));
                typeColor.setColor(mContext.getResources().getColor(R.color.walk_in_color));
                paxColor.setColor(mContext.getResources().getColor(R.color.walk_in_color));
                arrowColor.setColor(mContext.getResources().getColor(R.color.walk_in_color));
                userTimelineViewHolder.mTimelineInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.walk_in_color));
                break;
            case 1: //Reservation
                userTimelineViewHolder.mTimelineType.setText(mContext.getResources().getString(R.string.rsrv_text));
                typeColor.setColor(mContext.getResources().getColor(R.color.rsrv_color));
                paxColor.setColor(mContext.getResources().getColor(R.color.rsrv_color));
                arrowColor.setColor(mContext.getResources().getColor(R.color.rsrv_color));
                userTimelineViewHolder.mTimelineInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.rsrv_color));
                break;
            case 2: //Take Away
                userTimelineViewHolder.mTimelineType.setText(mContext.getResources().getString(R.string.take_text));
                typeColor.setColor(mContext.getResources().getColor(R.color.del_color));
                paxColor.setColor(mContext.getResources().getColor(R.color.del_color));
                arrowColor.setColor(mContext.getResources().getColor(R.color.del_color));
                userTimelineViewHolder.mTimelineInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.del_color));
                break;
            case 3: //Home Delivery
                userTimelineViewHolder.mTimelineType.setText(mContext.getResources().getString(R.string.home_text));
                typeColor.setColor(mContext.getResources().getColor(R.color.del_color));
                paxColor.setColor(mContext.getResources().getColor(R.color.del_color));
                arrowColor.setColor(mContext.getResources().getColor(R.color.del_color));
                userTimelineViewHolder.mTimelineInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.del_color));
                break;
            case 4: //HomeCat
                userTimelineViewHolder.mTimelineType.setText(mContext.getResources().getString(R.string.cat_text));
                typeColor.setColor(mContext.getResources().getColor(R.color.del_color));
                paxColor.setColor(mContext.getResources().getColor(R.color.del_color));
                arrowColor.setColor(mContext.getResources().getColor(R.color.del_color));
                userTimelineViewHolder.mTimelineInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.del_color));
                break;
            case 100: //Feedback
                userTimelineViewHolder.mTimelineType.setText(mContext.getResources().getString(R.string.fb_text));
                typeColor.setColor(mContext.getResources().getColor(R.color.fb_color));
                paxColor.setColor(mContext.getResources().getColor(R.color.fb_color));
                arrowColor.setColor(mContext.getResources().getColor(R.color.fb_color));
                userTimelineViewHolder.mTimelineInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.fb_color));
                // This runs after the status branch in onBindViewHolder, so for feedback the
                // feedback comments replace the comments text set there.
                userTimelineViewHolder.mTimelineComments.setText(item.getFeedbackComments());
                break;
        }
        userTimelineViewHolder.mTimelineItemArrow.setBackgroundDrawable(itemArrow);

    }

    /**
     * Clearing comes first because a recycled holder still holds the previous row's sub-rows;
     * without it, the rows would pile up on each bind.
     */
    private void buildOrderItemsView(UserTimelineViewHolder userTimelineViewHolder, ArrayList<FenviZaUtility.BriefMenu> items){
        //Remove all existing items and data between calls to this method
        userTimelineViewHolder.mTimelineOrdersLayout.removeAllViews();
        for(int i=0;i<items.size();i++){
            FenviZaUtility.BriefMenu menuItem = items.get(i);
            // The context is cast to HomeScreenActivity to get its inflater. Inflating with a null
            // parent means the root's layout_ attributes from the XML are not applied.
            LayoutInflater allInflater = ((HomeScreenActivity)mContext).getLayoutInflater();
            View currentItem = allInflater.inflate(R.layout.brief_menu_item, null);

            TextView mMenuNumber = (TextView)currentItem.findViewById(R.id.menu_item_number);
            TextView mMenuName = (TextView)currentItem.findViewById(R.id.menu_item_name);
            TextView mMenuQuantity = (TextView)currentItem.findViewById(R.id.menu_item_quantity);
            TextView mTotalItemCost = (TextView)currentItem.findViewById(R.id.menu_item_cost);

            // Numbering starts at 1, so the first item shows "1.".
            mMenuNumber.setText((i+1)+".");
            mMenuName.setText(menuItem.itemName);
            mMenuQuantity.setText("x"+menuItem.quantity);
            // The line cost is unit cost times quantity; for example, cost 120 and quantity 3 give
            // 360, formatted with DECIMAL_FORMAT.
            mTotalItemCost.setText(mContext.getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(menuItem.cost*menuItem.quantity));

            userTimelineViewHolder.mTimelineOrdersLayout.addView(currentItem);
        }
        // The list is left hidden; the row's click listener opens it.
        userTimelineViewHolder.mTimelineOrdersLayout.setVisibility(View.GONE);
    }

    // Setting up the rating view/text color based on the rating value
    private void setRatingView(UserTimelineViewHolder userTimelineViewHolder, double overallRating) {
        // Mutated so each row's rating badge keeps its own color instead of sharing one with other
        // rows.
        GradientDrawable ratingColor = (GradientDrawable) userTimelineViewHolder.mTimelineRating.getBackground().mutate();
        // Ratings from 0.1 to 1.0 take rating_1, and so on in bands up to 3.1 to 4.0. Any value
        // outside these bands, such as 4.5, takes rating_5. For example, 2.7 falls in 2.1 to 3.0
        // and takes rating_3.
        if (overallRating >= 0.1 && overallRating <= 1.0) {
            ratingColor.setColor(mContext.getResources().getColor(R.color.rating_1));
        } else if (overallRating >= 1.1 && overallRating <= 2.0) {
            ratingColor.setColor(mContext.getResources().getColor(R.color.rating_2));
        } else if (overallRating >= 2.1 && overallRating <= 3.0) {
            ratingColor.setColor(mContext.getResources().getColor(R.color.rating_3));
        } else if (overallRating >= 3.1 && overallRating <= 4.0) {
            ratingColor.setColor(mContext.getResources().getColor(R.color.rating_4));
        } else {
            ratingColor.setColor(mContext.getResources().getColor(R.color.rating_5));
        }
        // The text is Java's default double form, so a rating of 4 shows as 4.0.
        userTimelineViewHolder.mTimelineRating.setText(""+overallRating);
    }

    @Override
    public int getItemCount() {
        // Reads mItems directly, so setItems must have run before the list asks for its size.
        return mItems.size();
    }

    /**
     * Looks up every child view once per inflated layout, for both the year section and the row
     * section.
     */
    public static class UserTimelineViewHolder extends RecyclerView.ViewHolder{
        private View mItemView;
        private View mTimelineItemArrow;
        private LinearLayout mTimelineYearLayout;
        private LinearLayout mTimelineInfoLayout;
        private LinearLayout mTimelineOrdersTextLayout;
        private LinearLayout mTimelineTableLayout;
        private LinearLayout mTimelineOrdersLayout;
        private LinearLayout mTimelineRatingLayout;
        private LinearLayout mTimelineTotalCostLayout;
        private LinearLayout mTimelineItemLayout;
        private RelativeLayout mPrepaidInfoLayout;

        private TextView mTimelineYear;
        private TextView mTimelineType;
        private TextView mTimelinePaxCount;
        private TextView mTimelineSource;
        private TextView mTimelineOutlet;
        private TextView mTimelineTableNumber;
        private TextView mTimelineTotalCost;
        private TextView mTimelineDate;
        private TextView mTimelineTime;
        private TextView mTimelineRating;
        private TextView mTimelineComments;
        private TextView mTimelineBill;
        private TextView mTimelineCancelled;
        private TextView mPrepaidAmount;
        private TextView mPaymentId;

        private ImageView mTimelineOrderArrow;


        UserTimelineViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            // A plain View whose background is replaced with a freshly colored arrow on each bind.
            mTimelineItemArrow = itemView.findViewById(R.id.timeline_item_arrow);
            mTimelineYearLayout = (LinearLayout)itemView.findViewById(R.id.timeline_year_layout);
            mTimelineInfoLayout = (LinearLayout)itemView.findViewById(R.id.timeline_info_layout);
            // timeline_orders_layout is the orders header toggled in onBindViewHolder.
            // order_items_layout, below, holds the sub-rows built by buildOrderItemsView.
            mTimelineOrdersTextLayout = (LinearLayout)itemView.findViewById(R.id.timeline_orders_layout);
            mTimelineTableLayout = (LinearLayout)itemView.findViewById(R.id.timeline_table_layout);
            mTimelineOrdersLayout = (LinearLayout)itemView.findViewById(R.id.order_items_layout);
            mTimelineRatingLayout = (LinearLayout)itemView.findViewById(R.id.timeline_rating_layout);
            mTimelineTotalCostLayout = (LinearLayout)itemView.findViewById(R.id.timeline_total_cost_layout);
            mTimelineItemLayout = (LinearLayout)itemView.findViewById(R.id.timeline_item_layout);
            // Holds the prepaid amount and payment id, which are shown together or hidden
            // together.
            mPrepaidInfoLayout = (RelativeLayout)itemView.findViewById(R.id.future_rsrv_prepaid_info_layout);

            mTimelineYear = (TextView)itemView.findViewById(R.id.timeline_year);
            mTimelineType = (TextView)itemView.findViewById(R.id.timeline_type_text);
            mTimelinePaxCount = (TextView)itemView.findViewById(R.id.timeline_pax_count);
            mTimelineSource = (TextView)itemView.findViewById(R.id.timeline_source);
            mTimelineOutlet = (TextView)itemView.findViewById(R.id.timeline_outlet_name);
            mTimelineTableNumber = (TextView)itemView.findViewById(R.id.timeline_table_number);
            mTimelineTotalCost = (TextView)itemView.findViewById(R.id.timeline_total_cost);
            mTimelineDate = (TextView)itemView.findViewById(R.id.timeline_date_text);
            mTimelineTime = (TextView)itemView.findViewById(R.id.timeline_time_text);
            mTimelineRating = (TextView)itemView.findViewById(R.id.timeline_rating);
            mTimelineComments = (TextView)itemView.findViewById(R.id.timeline_comments);
            mTimelineBill = (TextView)itemView.findViewById(R.id.timeline_bill_amount);
            mTimelineCancelled = (TextView)itemView.findViewById(R.id.timeline_cancelled);
            mPrepaidAmount = (TextView)itemView.findViewById(R.id.future_rsrv_prepaid_amount);
            mPaymentId = (TextView)itemView.findViewById(R.id.future_rsrv_payment_id);

            mTimelineOrderArrow = (ImageView)itemView.findViewById(R.id.arrow_icon);

        }
    }

}
