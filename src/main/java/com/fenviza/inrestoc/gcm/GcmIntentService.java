/*
 * Handles Google Cloud Messaging intents that a wakeful broadcast receiver passes to this
 * IntentService. onHandleIntent classifies each intent by message type. Error and deleted types
 * pass a text to the String overload, and normal messages pass their extras to the Bundle
 * overload. The Bundle overload reacts to collapse_key: "b2c" refreshes the application's B2C
 * data, and "b2cwmsg" refreshes it and also posts a notification built from the title, message,
 * summary and bigpictureurl extras. After each intent the wake lock is released through
 * GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.fenviza.inrestoc.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    public static final String TAG = "Fenviza GCM";
    private ArrayList<String> mLinesArrayList;
    /**
     * Rebuilt for each "b2cwmsg" message, so no settings carry over between notifications.
     */
    NotificationCompat.Builder notificationBuilder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Intents with empty extras skip all handling and go straight to releasing the wake lock.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; any other message types
             * are ignored.
             **/
            if (GoogleCloudMessaging.
                    MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " +
                        extras.toString());
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                sendNotification(extras);
                Log.i(TAG, "GCM Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);

    }

    // Refreshes the B2C data when the message is "b2c"; nothing is posted.
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The refresh happens only when the whole text equals "b2c", ignoring case; this overload
        // never posts anything.
        if (msg.equalsIgnoreCase("b2c")) {
            FenviZaApplication.getInstance().refreshB2CData();
        }

    }

    // Put the message into a notification and post it.
    private void sendNotification(Bundle bundle) {

        // A missing collapse_key, or one that is neither "b2c" nor "b2cwmsg", leads to no action.
        if (bundle.getString("collapse_key") != null) {
            if (bundle.getString("collapse_key").equalsIgnoreCase("b2c")) {
                FenviZaApplication.getInstance().refreshB2CData();
            } else if (bundle.getString("collapse_key").equalsIgnoreCase("b2cwmsg")) {
                FenviZaApplication.getInstance().refreshB2CData();

                notificationBuilder = new NotificationCompat.Builder(FenviZaApplication.getInstance().getApplicationContext());
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                String title = bundle.getString("title");
                // A missing or empty title falls back to the app name; a missing message becomes
                // an empty string.
                if (title == null || title.isEmpty()) {
                    title = getString(R.string.app_name);
                }
                notificationBuilder.setContentTitle(title);
                String message = bundle.getString("message");
                if (message == null || message.isEmpty()) {
                    message = "";
                }
                notificationBuilder.setContentText(message);

                notificationBuilder.setAutoCancel(true);
                Bitmap logoImage = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                notificationBuilder.setLargeIcon(logoImage);
                notificationBuilder
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // With request code 0 and FLAG_CANCEL_CURRENT, each new notification cancels the
                // earlier pending intent and replaces it with a fresh one that opens
                // HomeScreenActivity.
                Intent resultIntent = new Intent(this, HomeScreenActivity.class);
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                notificationBuilder.setContentIntent(pendingIntent);
                // The default expanded style shows the full message; it is replaced below when a
                // picture URL or summary is given.
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

                // add big picture notification style
                String bigPictureUrl = bundle.getString("bigpictureurl");
                String summary = bundle.getString("summary");
                if (summary == null || summary.isEmpty()) {
                    summary = "";
                }

                // A non-empty URL selects the picture style with the summary as its caption; the
                // image is downloaded on this service's worker thread. Without a URL, a non-empty
                // summary replaces the message in the expanded text. With neither, the message
                // style from above is kept.
                if (bigPictureUrl != null && !bigPictureUrl.isEmpty()) {
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(getBitmapFromURL(bigPictureUrl))
                            .setSummaryText(summary));
                } else if (!summary.isEmpty()) {
                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(summary));
                }

                // White light blinking 1 ms on and 1 ms off. The fixed id 10 used below means each
                // new notification replaces the previous one.
                notificationBuilder.setLights(0xffffffff, 1, 1);
                // Get an instance of the NotificationManager service
                NotificationManager mNotifyMgr = (NotificationManager)
                        getSystemService(NOTIFICATION_SERVICE);

                // Builds the notification and issues it.
                mNotifyMgr.notify(10, notificationBuilder.build());
            }
        }
    }

    /**
     * Opens the URL, decodes the response body into a Bitmap and returns it, or returns null on
     * any IOException; the connection is closed in every case by the finally block.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
