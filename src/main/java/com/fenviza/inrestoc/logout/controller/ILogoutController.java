/*
 * Operations for signing out: server logout, GCM unregistration, showing login, and error
 * feedback.
 */
package com.fenviza.inrestoc.logout.controller;

public interface ILogoutController {
    void handleLogout();

    void unregisterGcm();

    void displayLoginActivity();

    void showNoInternetToast();

    void dismissLogoutProgressDialog();
}
