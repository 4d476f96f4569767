/*
 * Checks what the login activity does at launch. With no saved session it shows the sign-in
 * button, stores the app config and stays open. A failed config request shows the general error,
 * and a saved connect.sid cookie makes it start HomeScreenActivity and finish.
 */
package com.fenviza.inrestoc;

import android.content.Intent;
import android.view.View;

import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.loginriblet.LoginMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher routes signed-out users to the login screen and saved sessions to home. */
public class StartTest extends AppTestBase {

    @Test
    public void signedOutShowsLoginAndStoresTheAppConfig() {
        LoginMainActivity activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_btn).getVisibility());
        // The raw config JSON is stored under B2C_CATEGORY_JSON, and the parsed result read back
        // must hold three restIds from the test server.
        waitFor("the app config", () -> FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.B2C_CATEGORY_JSON) != null);
        FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance().getB2cCategoryResult();
        assertEquals(3, config.restIds.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedAppConfigIsReported() {
        // Pointing the server URL at a path the test server does not serve makes the config
        // request fail.
        FenviZaConstant.serverURL = server.url() + "/unreachable";
        LoginMainActivity activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();

        waitFor("the error", () -> snackbarText(activity) != null);
        assertEquals(activity.getString(R.string.other_error), snackbarText(activity));
    }

    @Test
    public void savedSessionOpensTheHomeScreen() {
        // The saved value has the form of a Set-Cookie header and is the only difference from the
        // signed-out launch.
        FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", "connect.sid=s%3Asaved; Path=/; HttpOnly");

        LoginMainActivity activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();

        // No waiting is needed: the home intent is already queued by the time setup() returns.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
