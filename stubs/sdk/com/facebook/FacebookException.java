// Stand-in for the Facebook Android SDK's FacebookException: the error handed to a FacebookCallback
// when sign-in fails.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
