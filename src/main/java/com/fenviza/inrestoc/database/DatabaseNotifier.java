/*
 * Singleton Handler that turns message code 100, sent when data arrives from the server, into a
 * callback on one registered home-screen observer; other codes are ignored. The observer is held
 * in a static field, so a message that arrives after unRegisterHomeScreen is dropped. The
 * no-argument Handler constructor binds it to the Looper of the thread that first calls
 * getInstance.
 */
package com.fenviza.inrestoc.database;

import android.os.Handler;
import android.os.Message;

import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.IHomeScreenObserver;

public class DatabaseNotifier extends Handler {
    private static DatabaseNotifier notifier = null;
    private static IHomeScreenObserver mHomeScreenObserver = null;

    public static DatabaseNotifier getInstance() {
        if (notifier == null)
            notifier = new DatabaseNotifier();
        return notifier;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            // B2C data fetched from the server
            case 100:
                notifyB2CObserver(msg);
                break;

            default:
                break;
        }
        super.handleMessage(msg);
    }

    public void notifyB2CObserver(Message msg) {
        // Without a registered screen the notification is discarded, not queued for later.
        if (mHomeScreenObserver == null)
            return;
        mHomeScreenObserver.notifyGetB2CDataFromServer();
    }

    public void registerHomeScreen(HomeScreenActivity homeScreenActivity) {
        this.mHomeScreenObserver = homeScreenActivity;
    }

    public void unRegisterHomeScreen() {
        this.mHomeScreenObserver = null;
    }
}
