/*
 * Contract for an orders screen: it is built from a fragment's view, takes a controller, shows
 * accepted and completed order lists, and can be dismissed.
 */
package com.fenviza.inrestoc.order.view;

import android.view.View;

import com.fenviza.inrestoc.fragments.OrdersFragment;
import com.fenviza.inrestoc.order.controller.IOrdersController;

import java.util.ArrayList;

public interface IOrdersUI {
    void updateOrderList(ArrayList<Order> accepted, ArrayList<Order> completed);
    void onCreate(View view, OrdersFragment OrdersFragment);
    void attachController(IOrdersController ordersController);
    void dismiss();
}
