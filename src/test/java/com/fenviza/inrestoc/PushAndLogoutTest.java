/*
 * Checks GCM registration, the handling of push messages by collapse key, and logging out, against
 * the fake server. push builds a RECEIVE broadcast for the app's package category. It requires
 * exactly one receiver to resolve, sends the broadcast to that receiver, and then builds and
 * starts the GcmIntentService the receiver asked for, because Robolectric only records started
 * services. Tests then wait on the server account's gcmIds, the app's shared preferences, the
 * notification manager or the customer table.
 */
package com.fenviza.inrestoc;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import com.android.volley.Request;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.gcm.GcmIntentService;
import com.fenviza.inrestoc.loginriblet.LoginMainActivity;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages (GCM) and logging out. */
public class PushAndLogoutTest extends HomeTestBase {

    private List<?> gcmIds() {
        // The account map holds the registered ids as a list under "gcmIds". The cast is
        // unchecked.
        return (List<?>) server.account("asha@example.com").get("gcmIds");
    }

    private static String storedGcmId() {
        // Null if nothing was ever written. After logout the test expects an empty string, not
        // null.
        return RuntimeEnvironment.getApplication().getSharedPreferences("FenviZaApplication", Context.MODE_PRIVATE)
                .getString("YOUR_API_KEY", null);
    }

    /** Delivers a GCM data message as Google Play services does, to the receiver that resolves for the app's package, and runs the service it starts. */
    private static void push(String collapseKey, String title, String message) {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the sender permission on GCM broadcasts, so a receiver guarded by it accepts the
        // intent under Robolectric.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("collapse_key", collapseKey).putExtra("title", title).putExtra("message", message);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(push, 0);
        // Zero or several resolving receivers fail here, rather than the push going nowhere or
        // arriving twice.
        assertEquals("receivers for category " + app.getPackageName(), 1, receivers.size());
        ActivityInfo receiver = receivers.get(0).activityInfo;
        // An explicit component delivers the broadcast only to the receiver that was found.
        app.sendBroadcast(push.setComponent(new ComponentName(receiver.packageName, receiver.name)));
        settle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Runs the service with the same intent the receiver started it with (flags 0, startId 1).
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void homeRegistersForPushAndSendsTheIdInTheHeader() throws Exception {
        signInToHome();
        waitFor("the GCM id on the server", () -> !gcmIds().isEmpty());

        // Builds a request only to read its headers, without sending it. The gcm_id header must
        // equal the first id the server registered.
        String header = new FenviZaJsonObjectRequest(Request.Method.GET, server.url(), null, null, null).getHeaders().get("gcm_id");
        assertEquals(gcmIds().get(0), header);
    }

    @Test
    public void b2cPushFetchesTheConfigAgain() throws Exception {
        HomeScreenActivity home = signInToHome();
        JSONObject stale = new JSONObject(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.B2C_CATEGORY_JSON));
        // Empties the cached config's home banners and clears the in-memory data. The three URLs
        // expected afterwards can then only come from a fresh fetch that the push triggered.
        stale.getJSONObject(FenviZaConstant.B2CAPPCONFIG).put(FenviZaConstant.HOME_BANNERS, new JSONArray());
        FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.B2C_CATEGORY_JSON, stale.toString());
        FenviZaApplication.getInstance().setB2CCategoryData(null);

        push("b2c", null, null);

        waitFor("the fresh config", () -> FenviZaApplication.getInstance().getB2cCategoryResult().mUrls.size() == 3);
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // A "b2c" push with no title or message posts nothing.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void b2cwmsgPushPostsANotificationThatOpensHome() {
        HomeScreenActivity home = signInToHome();
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);

        push("b2cwmsg", "Monsoon menu", "Try our new masala chai");

        // The notification is looked up under id 10.
        waitFor("the notification", () -> shadowOf(notifications).getNotification(10) != null);
        Notification shown = shadowOf(notifications).getNotification(10);
        assertEquals("Monsoon menu", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try our new masala chai", shown.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent behind the notification's PendingIntent is what a tap would start.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HomeScreenActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void logOutEndsTheSessionClearsTheDataAndShowsLogin() {
        HomeScreenActivity home = signInToHome();
        waitFor("the GCM id on the server", () -> !gcmIds().isEmpty());
        // The session cookie is read before logout so the server can be asked afterwards whether
        // that session ended.
        String cookie = FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid");

        drawer(home, R.id.nav_item_logout);

        waitFor("the login screen", home::isFinishing);
        assertEquals(LoginMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A successful logout ends the server session, removes the GCM ids, drops the cookie,
        // empties the stored id and deletes every customer row.
        assertFalse(server.sessionActive(cookie));
        assertTrue(gcmIds().isEmpty());
        assertNull(FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid"));
        assertEquals("", storedGcmId());
        try (Cursor customers = DatabaseWrapper.getInstance(home).query("customer_table", null, null, null, null)) {
            assertEquals(0, customers.getCount());
        }
    }

    @Test
    public void failedLogOutKeepsTheUserSignedIn() {
        HomeScreenActivity home = signInToHome();
        waitFor("the GCM id on the server", () -> !gcmIds().isEmpty());
        // With the server stopped, the logout request fails.
        server.stop();

        drawer(home, R.id.nav_item_logout);

        waitFor("the error", () -> snackbarText(home) != null);
        assertEquals("Error in logging out!", snackbarText(home));
        // The latest dialog must exist and be dismissed; a null one would throw here. The activity
        // stays open and the cookie is kept.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.isFinishing());
        assertNotNull(FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid"));
    }
}
