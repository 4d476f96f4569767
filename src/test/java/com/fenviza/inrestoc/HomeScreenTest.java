package com.fenviza.inrestoc;

import com.fenviza.inrestoc.fragments.HomeScreenActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

/** J8: the home screen after sign-in. */
public class HomeScreenTest extends AppTestBase {

    @Test
    public void homeShowsAfterSignIn() {
        HomeScreenActivity home = signInToHome();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT_TAG"));
    }
}
