/*
 * Lists coupons as single-choice rows and keeps track of one selected coupon. Each row's label is
 * built from whichever of minimum bill and discount percent are present. A tap selects that row's
 * coupon, redraws all rows so the matching code shows the selected check box, and reports the code
 * through OfferCallback. setCouponInfoArrayList must be called before the list is laid out,
 * because getItemCount and binding read the list directly.
 */
package com.fenviza.inrestoc.order.controller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenviza.inrestoc.R;

import java.util.ArrayList;

public class CouponCodeAdapter extends RecyclerView.Adapter<CouponCodeAdapter.CouponViewHolder> {

    /**
     * Null until setCouponInfoArrayList runs; replacing it redraws every row.
     */
    private ArrayList<CouponInfo> couponInfoArrayList;
    /**
     * Set from outside through setSelectedCoupon or by a tap. Rows are drawn as selected when
     * their coupon code equals this coupon's code.
     */
    private CouponInfo selectedCoupon;
    private Context context;
    private IOrdersController.OfferCallback callback;

    public CouponCodeAdapter(Context context, IOrdersController.OfferCallback callback){

        this.context = context;
        this.callback = callback;
    }

    public void setCouponInfoArrayList(ArrayList<CouponInfo> couponInfoArrayList)
    {
        this.couponInfoArrayList = couponInfoArrayList;
        notifyDataSetChanged();
    }

    public void setSelectedCoupon(CouponInfo coupon)
    {
        selectedCoupon = coupon;
        notifyDataSetChanged();
    }
    public CouponInfo getSelectedCoupon(){
        return selectedCoupon;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.coupon_code_item, viewGroup, false);
        return new CouponViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CouponViewHolder couponViewHolder, final int position) {

        // set offer name
        if(couponInfoArrayList.get(position).getMinBillAmount() == null ||
                couponInfoArrayList.get(position).getMinBillAmount().isEmpty() ||
                couponInfoArrayList.get(position).getMinBillAmount().equals("null")){

            if(couponInfoArrayList.get(position).getDiscountPercent() == null ||
                    couponInfoArrayList.get(position).getDiscountPercent().isEmpty() ||
                    couponInfoArrayList.get(position).getDiscountPercent().equals("null")){
                //when both the cases are null then we will use discount amount

                couponViewHolder.offerName.setText( context.getString(R.string.Rs)
                        + couponInfoArrayList.get(position).getDiscountAmount()
                        + context.getString(R.string.offer_string_4));
            }
            else {
                //when discount percentage is specified
                couponViewHolder.offerName.setText( couponInfoArrayList.get(position).getDiscountPercent()
                        + context.getString(R.string.offer_string_3));
            }
        }
        else {
            //when minimum bill is specified
            if(couponInfoArrayList.get(position).getDiscountPercent() == null ||
                    couponInfoArrayList.get(position).getDiscountPercent().isEmpty() ||
                    couponInfoArrayList.get(position).getDiscountPercent().equals("null")){
                // when discount percent is null
                couponViewHolder.offerName.setText( context.getString(R.string.Rs)
                        + couponInfoArrayList.get(position).getDiscountAmount()
                        + context.getString(R.string.offer_string_2)
                        + context.getString(R.string.Rs)
                        + couponInfoArrayList.get(position).getMinBillAmount());
            }
            else{
                // when discount percent specified
                couponViewHolder.offerName.setText( couponInfoArrayList.get(position).getDiscountPercent()
                        + context.getString(R.string.offer_string_1)
                        + context.getString(R.string.Rs)
                        + couponInfoArrayList.get(position).getMinBillAmount());
            }
        }
        couponViewHolder.offerName.setSelected(true);

        // set selected offer
        if(selectedCoupon != null && selectedCoupon.getCouponCode().equals(couponInfoArrayList.get(position).getCouponCode()))
        {
            couponViewHolder.selectedCheckBox.setBackgroundResource(R.drawable.checkbox_selected);
        }
        else{
            couponViewHolder.selectedCheckBox.setBackgroundResource(R.drawable.checkbox_unselect);
        }

        // add click listener to offer container
        couponViewHolder.offerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row's coupon is compared by reference here, while drawing compares by code.
                // A tap on a row whose equal-coded coupon came from another object still reselects
                // it and fires the callback.
                if(couponInfoArrayList.get(position) == selectedCoupon)
                    return;

                selectedCoupon = couponInfoArrayList.get(position);
                // Redraws every row so the previously selected row switches back to the unselected
                // check box.
                notifyDataSetChanged();

                // The callback may be null; selection still changes without it.
                if(callback != null)
                    callback.onOfferChanged(selectedCoupon.getCouponCode());
            }
        });
    }

    @Override
    public int getItemCount() {
        return couponInfoArrayList.size();
    }

    /**
     * Looks up the label, the clickable container and the check box once per inflated row, so
     * binding only sets their content.
     */
    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        TextView offerName;
        RelativeLayout offerContainer;
        ImageView selectedCheckBox;

        CouponViewHolder(View itemView) {
            super(itemView);

            offerContainer = (RelativeLayout) itemView.findViewById(R.id.offer_container);
            offerName = (TextView) itemView.findViewById(R.id.offer_name);
            selectedCheckBox = (ImageView) itemView.findViewById(R.id.offer_selected_check_box);
        }
    }
}
