package com.fenviza.inrestoc;

import android.os.Looper;

import android.content.Intent;
import android.widget.EditText;

import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.directions.GMapV2Direction;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.loginriblet.LoginMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh back-end stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer server;

    @Before
    public void startBackend() {
        // The app keeps the parsed config in a static field: each test starts without one.
        FenviZaApplication.getInstance().setB2CCategoryData(null);
        server = BackendServer.start();
        FenviZaConstant.serverURL = server.url();
        GMapV2Direction.DIRECTIONS_URL = server.url() + "/maps/api/directions/xml";
    }

    /** Signs in from the launcher as a user does, and opens the home screen it starts. */
    protected HomeScreenActivity signInToHome() {
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        waitFor("the app config", () -> FenviZaApplication.getInstance().getB2cCategoryResult() != null);
        ((EditText) login.findViewById(R.id.email_id)).setText("asha@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret123");
        login.findViewById(R.id.sign_in_btn).performClick();
        waitFor("the sign-in", login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        while (!HomeScreenActivity.class.getName().equals(home.getComponent().getClassName())) {
            home = shadowOf(login).getNextStartedActivity();
        }
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The outlet picked in a test is app-wide state: the next test starts with none. */
    @After
    public void stopBackend() {
        server.stop();
        FenviZaConstant.RestaurantID = BuildConfig.REST_ID;
        FenviZaApplication.placeSpinner = -1;
        FenviZaApplication.citySpinnerPosition = -1;
    }

    /** The text of the snackbar an activity shows, or null. */
    protected static String snackbarText(android.app.Activity activity) {
        android.widget.TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Runs the main looper until the condition holds: Volley answers on its own threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }
}
