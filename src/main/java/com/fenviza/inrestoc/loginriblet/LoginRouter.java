/*
 * Holds the current login flow and an object tied to it; setting a new state always discards that
 * object, so callers set the object afterwards.
 */
package com.fenviza.inrestoc.loginriblet;

public class LoginRouter {

    enum LOGIN_STATE {NORMAL_SIGNIN, SIGN_UP, FACEBOOK_SIGN_IN, LOGIN_COMPETE}
    private LOGIN_STATE mState;
    private Object stateObject;


    public LoginRouter() {
    }

    public LOGIN_STATE getCurrentState() {
        return mState;
    }
    public void setLoginState(LOGIN_STATE state) {
        mState = state;
        stateObject = null;
    }

    public void setStateObject(Object stateObject) {
        this.stateObject = stateObject;
    }

    public Object getStateObject() {
        return this.stateObject;
    }
}
