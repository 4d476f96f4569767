/*
 * Contract for the timeline controller: onCreate starts loading and onDestroy ends its use, server
 * results and error text come in through notify and error methods, and updates reach registered
 * java.util.Observer objects.
 */
package com.fenviza.inrestoc.usertimeline.controller;

import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.util.ArrayList;
import java.util.Observer;

public interface IUserTimelineController {

    void onCreate();

    void getDataFromServer();

    void filterData(boolean rsrv, boolean walkin, boolean fb);

    void notifyDataFromServer(ArrayList<UserTimeline> arrayList);

    void setErrorResponse(String msg);

    void addDataChangeObserver(Observer observer);

    void removeObserver(Observer observer);

    void onDestroy();
}
