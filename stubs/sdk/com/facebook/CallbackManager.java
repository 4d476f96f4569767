// Stand-in for the Facebook Android SDK's CallbackManager: the object an activity hands to the login
// button and forwards its activity results to. Sign-in here finishes inside the button click, so no
// activity result ever belongs to it.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    CallbackManager() {
    }

    /** Returns whether the result was a Facebook one; the stand-in never starts an activity, so it is not. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
