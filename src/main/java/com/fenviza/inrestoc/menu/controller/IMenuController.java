/*
 * Contract between the menu screen and its controller. The UI is attached through setUI and
 * onCreate. The parsed category-to-items map flows in through setMenuResponse and out through
 * getMenuMap.
 */
package com.fenviza.inrestoc.menu.controller;

import com.fenviza.inrestoc.menu.view.IMenuUI;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.util.ArrayList;
import java.util.Map;

public interface IMenuController {

    void getDataFromServer();

    void notifyUI(ArrayList<UserTimeline> usertimelineItems);

    void setMenuResponse(Map<String, ArrayList<Menu>> successmap);

    Map<String, ArrayList<Menu>> getMenuMap();

    void onCreate();

    void setUI(IMenuUI iMenuUI);

    void setErrorValues();

    void setNetworkErrorMessafe();
}
