// Stand-in for the Facebook Android SDK's LoginManager: signs the app out of Facebook by clearing the
// current access token.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {

    private static LoginManager sInstance;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
