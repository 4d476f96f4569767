/*
 * Holds one coupon as received, with its code and the discount percent, minimum bill and discount
 * amount kept as strings. CouponCodeAdapter treats null, empty or "null" in these fields as absent
 * when it builds labels. The checked flag starts false, and the adapter keeps its own selection
 * separately.
 */
package com.fenviza.inrestoc.order.controller;

public class CouponInfo {

    private String couponCode;
    private String discountPercent;
    private String minBillAmount;
    private String discountAmount;
    private boolean isChecked = false;

    public void setCouponCode(String couponCode){
        this.couponCode = couponCode;
    }
    public void setDiscountPercent(String discountPercent){
        this.discountPercent = discountPercent;
    }
    public void setMinBillAmount(String minBillAmount){
        this.minBillAmount = minBillAmount;
    }
    public void setDiscountAmount(String discountAmount){this.discountAmount = discountAmount;}
    public void setChecked(boolean isChecked){this.isChecked = isChecked; }


    public String getCouponCode(){
        return  couponCode;
    }
    public String getDiscountPercent(){
        return discountPercent;
    }
    public String getMinBillAmount(){
        return minBillAmount;
    }
    public String getDiscountAmount(){return discountAmount; }

    public boolean isChecked(){return isChecked;}
}
