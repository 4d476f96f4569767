/*
 * Declares the lifecycle, loading and list-update calls of an orders controller, plus a nested
 * callback used by the coupon list.
 */
package com.fenviza.inrestoc.order.controller;

import com.fenviza.inrestoc.order.view.Order;

import java.util.ArrayList;

public interface IOrdersController {

    public void onCreate();
    public void getDataFromServer();
    public void updateOrderList(ArrayList<Order> newOrderList, ArrayList<Order> recentOrderList);
    public void setNetworkErrorMessafe();
    public void dismissProgress();

    /**
     * CouponCodeAdapter calls onOfferChanged with the newly selected coupon's code when a tap
     * picks a different coupon object.
     */
    interface OfferCallback
    {
        public void onOfferChanged(String couponCode);
    }
}
