/*
 * Static helpers that build and start intents from any Context: the home, login and
 * forgot-password screens, and the phone dialer.
 */
package com.fenviza.inrestoc.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenviza.inrestoc.forgotpassword.view.ForgotPasswordActivity;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.loginriblet.LoginMainActivity;

public class IntentTools {
    public static void startHomeScreen(Context c) {
        c.startActivity(new Intent(c, HomeScreenActivity.class));
    }

    public static void startCallScreen(Context context, String phno) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // A '+' is put in front of the number, so phno should hold the country code without a
        // plus. ACTION_DIAL only fills in the dialer; it does not place the call.
        intent.setData(Uri.parse("tel:+" + phno));
        context.startActivity(intent);
    }

    public static void startLoginScreen(Context context) {
        Intent intent = new Intent(context, LoginMainActivity.class);
        context.startActivity(intent);
    }

    public static void startForgotScreen(Context context, String email) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        // The forgot-password screen reads the address under the extra key "email".
        intent.putExtra("email", email);
        context.startActivity(intent);
    }
}
