// Stand-in for the Facebook Android SDK's LoginButton: a "Continue with Facebook" button that, when
// clicked, signs in as the Facebook account of this device (deviceAccountToken), makes that token
// the current AccessToken and hands the registered callback a LoginResult carrying it. A device with
// no Facebook account (deviceAccountToken == null) makes the callback's onError run instead.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginButton extends Button {

    /** The access token of the Facebook account on this device; null means no account is signed in to Facebook. */
    public static String deviceAccountToken = "fb-token-default";

    private final Set<String> mReadPermissions = new LinkedHashSet<String>();
    private FacebookCallback<LoginResult> mCallback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setText("Continue with Facebook");
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        mReadPermissions.clear();
        mReadPermissions.addAll(Arrays.asList(permissions));
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    private void logIn() {
        String token = deviceAccountToken;
        if (token == null) {
            AccessToken.setCurrentAccessToken(null);
            if (mCallback != null) {
                mCallback.onError(new FacebookException("No Facebook account is signed in on this device"));
            }
            return;
        }
        AccessToken accessToken = new AccessToken(token, mReadPermissions);
        AccessToken.setCurrentAccessToken(accessToken);
        if (mCallback != null) {
            mCallback.onSuccess(new LoginResult(accessToken));
        }
    }
}
