/*
 * Declares what a menu screen exposes to its controller: binding to a controller and activity,
 * taking menus grouped by string key, recalculating totals, setting a later order date, and
 * refreshing with timeline data.
 */
package com.fenviza.inrestoc.menu.view;

import android.support.v4.app.FragmentActivity;

import com.fenviza.inrestoc.menu.controller.IMenuController;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public interface IMenuUI {
    void attachController(IMenuController controller, FragmentActivity activity);

    void  onCreate(Map<String, ArrayList<Menu>> menuList);
    void calculateTotal();
    void setErrorSymbols();
    void setOrderForLaterTime(Date orderDate);
    void displayNoIternetText();
    void cartLayoutOnClick();
    void onResume();
    void notifyUI(ArrayList<UserTimeline> timelineList);
    void invalidateView();

}
