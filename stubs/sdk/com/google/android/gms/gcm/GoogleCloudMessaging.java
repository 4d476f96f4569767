// Stand-in for Google Play services' GoogleCloudMessaging: the device's cloud-messaging client. It
// tells the kind of a received message from its "message_type" extra, and registers the app for
// messages: the registration id is generated once per app install, kept in the app's private
// storage and handed out again by every later register() for the same senders until unregister()
// drops it.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String PREFS = "com.google.android.gms.gcm.registration";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_SENDER_IDS = "sender_ids";

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /** Blocking, like the real call: run it off the main thread. Throws IOException when there is no network. */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        checkNetwork();
        SharedPreferences prefs = prefs();
        String registrationId = prefs.getString(KEY_REGISTRATION_ID, null);
        // A registration belongs to its set of senders; asking for other senders registers anew.
        if (registrationId == null || !join(senderIds).equals(prefs.getString(KEY_SENDER_IDS, null))) {
            byte[] random = new byte[105];
            new SecureRandom().nextBytes(random);
            registrationId = "APA91b" + Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            prefs.edit()
                    .putString(KEY_REGISTRATION_ID, registrationId)
                    .putString(KEY_SENDER_IDS, join(senderIds))
                    .commit();
        }
        return registrationId;
    }

    /** Drops the registration id, so the next register() makes a new one. Throws IOException when there is no network. */
    public synchronized void unregister() throws IOException {
        checkNetwork();
        prefs().edit().remove(KEY_REGISTRATION_ID).remove(KEY_SENDER_IDS).commit();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void checkNetwork() throws IOException {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }

    private static String join(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
