/*
 * Common callback surface: a context for requests, plus network and other-failure notifications.
 */
package com.fenviza.inrestoc.loginriblet;

import android.content.Context;

public interface BaseCallback {
    Context getContext();
    void networkError();
    void otherError();
}
