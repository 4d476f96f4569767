/*
 * One-method callback interface; implementers receive notifyGetB2CDataFromServer notifications.
 */
package com.fenviza.inrestoc.fragments;

public interface IHomeScreenObserver {
    void notifyGetB2CDataFromServer();
}
