/*
 * Contract between the future-reservations screen and its controller: lifecycle calls, fetching
 * and cancelling, observer registration, and the callbacks through which Volley listeners report
 * lists, errors and cancel results.
 */
package com.fenviza.inrestoc.futurereservation.controller;

import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;

import java.util.ArrayList;
import java.util.Observer;

public interface IFutureReservationController {
    void onCreate();

    void getDataFromServer();

    void notifyDataFromServer(ArrayList<FutureReservationItem> pData);

    void setErrorResponse(String pError);

    void setCancelResponse(String pMessage);

    void addDataChangeObserver(Observer pObserver);

    void handleDeleteItem(FutureReservationItem pItem,String pComments);

    void removeObserver(Observer pObserver);

    void onDestroy();
}
