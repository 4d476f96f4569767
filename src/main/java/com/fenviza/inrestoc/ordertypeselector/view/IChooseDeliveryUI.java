/*
 * Contract for the order-type view: onCreate binds the root view, attachController supplies the
 * controller and activity, and the remaining methods refresh or hide parts of the screen.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenviza.inrestoc.fragments.ChooseDeliveryTypeFragment;
import com.fenviza.inrestoc.ordertypeselector.controller.IChooseDeliveryController;

public interface IChooseDeliveryUI {
	void onCreate(View rootView, ChooseDeliveryTypeFragment chooseDeliveryTypeFragment);
	void attachController(IChooseDeliveryController iSelectLocationController, FragmentActivity activity);
    void dismissProgressbar();
    void updateB2CList();
    void updateDeliveryTypeDetails();
    void setCateringEnabled(boolean enabled);
}
