/*
 * Binds a list of review records to a recycler view, one card per review showing customer name,
 * comment, overall rating with a coloured badge, and registration time, on alternating background
 * colours. Each card also keeps a per-criterion breakdown taken from the review's rating list, and
 * its details link opens that breakdown in a dialog backed by CustomGrid. A load-more button can
 * appear only on the last card; tapping it hides the button and asks the owning UI for more
 * reviews, which come back through setData and redraw every row.
 */
package com.fenviza.inrestoc.reviews.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.reviews.controller.ExpandableTextView;
import com.fenviza.inrestoc.reviews.controller.Reviews;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ViewHolder> {


    private List<Reviews> mData;
    private IReviewsUI mUi;
    private Context mContext;
    private FrameLayout layout_main_menu;
    /**
     * Gate for the load-more button; it starts true and this class never changes it.
     */
    private boolean mShowLoadMore = true;

    public ReviewsAdapter(Context mContext, List<Reviews> dataList, IReviewsUI iReviewsUI, FrameLayout mainMenuLayout) {
        layout_main_menu = mainMenuLayout;
        this.mData = dataList;
        this.mContext = mContext;
        this.mUi = iReviewsUI;
        // Needs mainMenuLayout to have a foreground drawable, since getForeground returns null
        // when there is none.
        layout_main_menu.getForeground().setAlpha(0);//hides cover
    }

    /**
     * Keeps the caller's list reference rather than a copy, then redraws every row.
     */
    public void setData(List<Reviews> reviewsList) {
        this.mData = reviewsList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
// A null list counts as zero rows, so the adapter can be attached before any data has arrived.
int count=0;
        if (mData != null) {
            Log.e("ReviewsLog","count : "+mData.size());
            count=mData.size();
        } else {
           Log.e("ReviewsLog","count 0: ");
            count=0;
        }
        return count;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reviews_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        Log.e("ReviewsLog","onBindViewHolder :::::::::: "+mShowLoadMore);
        // The holder is reused across rows, so every view set here must be set again on each bind.
        vh.customerName.setText(mData.get(position).getCustomerName());
        vh.comments.setText(mData.get(position).getReviewComments());
        vh.rating.setText(String.valueOf(mData.get(position).getOverAllRating()));
        // Sets both the badge drawable's colour and ratingColor, which the details dialog later
        // uses for its average text.
        vh.color(mData.get(position).getOverAllRating());

        vh.day.setText(String.valueOf(mData.get(position).getRegTime()));

        ArrayList<Map<String, Integer>> rating = mData.get(position).getRating();

        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<String> valueList = new ArrayList<>();

        // Reads the map at index position % 10 of this review's rating list, so row 13 uses index
        // 3, and splits its entries into key and value lists in the map's iteration order.
        for (Map.Entry<String, Integer> entry : rating.get(position % 10).entrySet()) {
            keyList.add(entry.getKey().toString());
            valueList.add(entry.getValue().toString());
        }

        // Even rows get list1 and odd rows list2, giving alternating stripes.
        if (position % 2 == 0)
            vh.set(ContextCompat.getColor(mContext,R.color.list1));
        else
            vh.set(ContextCompat.getColor(mContext,R.color.list2));

        // The arrays are rebuilt on every bind, so the dialog always shows the row most recently
        // bound to this holder.
        String[] key = new String[keyList.size()];
        keyList.toArray(key);
        String[] value = new String[valueList.size()];
        valueList.toArray(value);
        vh.setPopup(key, value, String.valueOf(mData.get(position).getOverAllRating()));

        // Only index size minus one can show the button; every other row hides it explicitly
        // because holders are recycled.
        if (mShowLoadMore && (position == mData.size() - 1))
            vh.loadMoreButton.setVisibility(View.VISIBLE);
        else
            vh.loadMoreButton.setVisibility(View.GONE);
    }

    /**
     * Caches one card's views and the popup data of the row currently bound to it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView viewDetails;
        TextView customerName, day;
        TextView rating;
        ExpandableTextView comments;
        View ratingView;
        Button loadMoreButton;
        /**
         * Replaced on each details tap; the close listener dismisses whichever dialog this holder
         * opened last.
         */
        private Dialog dialog;



        String avgRating;
        int backgroundColor;
        int ratingColor;
        String[] popupKeys, popupValues;
        //layout with popup
        CardView popupElement;
        TextView closePopupButton;
        private View.OnClickListener cancel_button_click_listener = new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        public ViewHolder(View itemView) {
            super(itemView);

            viewDetails = (TextView) itemView.findViewById(R.id.textView);
            customerName = (TextView) itemView.findViewById(R.id.customerName);
            rating = (TextView) itemView.findViewById(R.id.rating);
            comments = (ExpandableTextView) itemView.findViewById(R.id.comments);
            day = (TextView) itemView.findViewById(R.id.day);
            ratingView = itemView.findViewById(R.id.ratingView);
            loadMoreButton = (Button) itemView.findViewById(R.id.loadMoreButton);
            popupElement = (CardView) itemView.findViewById(R.id.popup_element);
            closePopupButton = (TextView) itemView.findViewById(R.id.btn_close_popup);


            viewDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initiatePopupWindow();
                }
            });

            loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hidden at once, so it cannot be tapped again until a later bind of the last
                    // row sets its visibility; in ReviewsBaseUI, getReviews shows a progress bar
                    // and asks the controller for more data.
                    view.setVisibility(View.INVISIBLE);
                    mUi.getReviews();
                }
            });
        }

        /**
         * Only stores the values; they are read when the details dialog is opened.
         */
        public void setPopup(String[] keys, String[] values, String avg) {
            popupKeys = keys;
            avgRating = avg;
            popupValues = values;
        }

        private void initiatePopupWindow() {
            // A new dialog is built on every tap, and the grid, average text and close button are
            // looked up in its rating_popup layout.
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.rating_popup);

            GridView gv = (GridView) dialog.findViewById(R.id.gridView);
            TextView avgRate = (TextView) dialog.findViewById(R.id.avg);
            avgRate.setText(avgRating);
            // ratingColor holds the value from the last color() call, which onBindViewHolder makes
            // before the link can be tapped.
            avgRate.setTextColor(ratingColor);

            gv.setAdapter(new CustomGrid(mContext, popupKeys, popupValues));

            Button cancel_button = (Button) dialog.findViewById(R.id.btn_close_popup);
            cancel_button.setOnClickListener(cancel_button_click_listener);

            dialog.show();

        }

        public void set(int color) {
            backgroundColor = color;
            itemView.setBackgroundColor(color);
        }

        /**
         * Uses the same bands as CustomGrid.color but for a double: 1.95 is low because it is
         * below 2, 3.95 is average, and 4.0 is high. The badge background must be a
         * GradientDrawable or the cast fails.
         */
        public void color(double rate) {
            GradientDrawable drawable = (GradientDrawable) ratingView.getBackground();
            if (rate < 2) {
                ratingColor = ContextCompat.getColor(mContext,R.color.low);
                drawable.setColor(ContextCompat.getColor(mContext,R.color.low));
            } else if (rate > 1.9 && rate < 4) {
                ratingColor = ContextCompat.getColor(mContext,R.color.average);
                drawable.setColor(ContextCompat.getColor(mContext,R.color.average));
            } else {
                ratingColor = ContextCompat.getColor(mContext,R.color.high);
                drawable.setColor(ContextCompat.getColor(mContext,R.color.high));
            }
        }
    }
}
