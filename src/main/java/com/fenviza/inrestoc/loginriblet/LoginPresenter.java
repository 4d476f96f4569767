/*
 * Coordinates the sign-in screens: the view forwards user actions here, each action builds a new
 * interactor with this presenter as its callback, and the interactor's results come back through
 * the callback methods, which choose the next screen. A LoginRouter records which flow is running
 * and, for Facebook, the pending profile data, and several callbacks branch on that state.
 * Completed sign-in, sign-up and Facebook paths end in onAccountCreated, which marks the flow
 * complete and fetches the app configuration, so that onConfigReceived then opens the home screen.
 */
package com.fenviza.inrestoc.loginriblet;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseWrapper;

public class LoginPresenter implements
        AppConfigInteractor.Callback,
        FacebookLoginInteractor.Callback,
        LoginInteractor.Callback,
        UserRegistrationInteractor.Callback
{
    private static final String TAG = "LoginPresenter";
    /**
     * Screen operations the presenter drives; getContext is also handed to interactors for network
     * and database access.
     */
    interface View {

        void showProgressBar(boolean isVisible);

        void showLoginScreen();

        void displayHomeScreen();

        void finishAndStartHomeScreen();

        void showNetworkError();

        void otherError();

        void onConfigReceived();

        void onLoginAttemptFailed();

        Context getContext();

        void onFacebookLoginFailed();

        void displayGetPhoneNoScreen(FenviZaJSONParser.FacebookData facebookData);

        void setOtp(String otp);

        void unregisterOtpReceiver();

        void showAlreadyRegisteredError();

        void showOtpRequestError();

        void enableRegisterButton();

        void registerOtpReceiver();

        void displayVerifyOtpScreen();

        void displaySetPasswordScreen();

        void displayOTPExpired(String message);

        void displayRegistrationError();
    }
    private View mView;
    /**
     * Created empty, so its state is null until the first setLoginState call.
     */
    private LoginRouter mRouter;

    public LoginPresenter(View view){
        mView = view;
        mRouter = new LoginRouter();
    }

    /**
     * A session id with a Facebook token and an unfinished Facebook login resumes phone-number
     * collection. Any other session id goes straight to home. No session id shows the login screen
     * and requests the app configuration.
     */
    public void onCreate() {
        String sessionId = FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid");
        if(sessionId != null && AccessToken.getCurrentAccessToken() != null && FenviZaApplication.isFBLoginComplete() == false){
            // Facebook sign-in was started but no phone number was collected yet
            FenviZaJSONParser.FacebookData facebookData = new FenviZaJSONParser.FacebookData();
            facebookData.name = FenviZaApplication.getInstance().getSharedPreferenceItem("fbusername");
            // The email is read from the first row of customer_table, so with no rows it is not
            // filled in.
            Cursor c = DatabaseWrapper.getInstance(getContext()).query("customer_table", null, null, null, null);
            if(c != null && c.moveToFirst()) {
                facebookData.email = c.getString(c.getColumnIndex("vUserName"));
            }
            if(c != null)
                c.close();
            // The state must be set before the state object, because setLoginState discards any
            // stored object.
            mRouter.setLoginState(LoginRouter.LOGIN_STATE.FACEBOOK_SIGN_IN);

            mRouter.setStateObject(facebookData);
            mView.displayGetPhoneNoScreen(facebookData);
            return;
        }

        if(sessionId != null) {
            mView.finishAndStartHomeScreen();
        } else {
            mView.showLoginScreen();

            // With the router state still null, the configuration result lands in the else branch
            // of onConfigReceived.
            AppConfigInteractor appConfigInteractor = new AppConfigInteractor(this);
            appConfigInteractor.getAppConfig();
        }
    }

    /**
     * Only the username is trimmed; an empty or null username skips trimming and the password is
     * passed on as typed.
     */
    public void handleLogin(String username, String password) {
        mRouter.setLoginState(LoginRouter.LOGIN_STATE.NORMAL_SIGNIN);
        LoginInteractor loginInteractor = new LoginInteractor(this);
        if(!TextUtils.isEmpty(username))
            username = username.trim();
        loginInteractor.handleLogin(username, password);
    }

    @Override
    public void onConfigReceived() {
        // The state is LOGIN_COMPETE only after onAccountCreated; any other state, including null,
        // clears the stored session id before the view is told.
        if(mRouter.getCurrentState() == LoginRouter.LOGIN_STATE.LOGIN_COMPETE) {
            mView.displayHomeScreen();
        } else {

            FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);

            mView.onConfigReceived();
        }
    }

    @Override
    public Context getContext() {
        return mView.getContext();
    }

    @Override
    public void invalidLogin() {
        mView.onLoginAttemptFailed();
    }

    @Override
    public void networkError() {
        mView.showNetworkError();
    }

    @Override
    public void otherError() {
        mView.otherError();
    }

    @Override
    public void onErrorReceived() {
        mView.showProgressBar(false);
    }

    /**
     * Asks the server to send a one-time code; success leads to onOtpRequested and the verify
     * screen.
     */
    public void getOTP(String username, String phoneno) {
        UserRegistrationInteractor userRegistrationInteractor = new UserRegistrationInteractor(this);
        userRegistrationInteractor.getAuthCodeFromServer(username, phoneno);
    }

    @Override
    public void onOtpRequested() {
        mView.displayVerifyOtpScreen();
    }

    @Override
    public void alreadyRegistered() {
        mView.showAlreadyRegisteredError();
    }

    @Override
    public void onRegistrationError() {
        mView.enableRegisterButton();
    }

    @Override
    public void otpServerError() {
        mView.showOtpRequestError();
    }

    @Override
    public void otpExpired(String clientMessage) {
        mView.displayOTPExpired(clientMessage);
    }



    @Override
    public void onOtpVerificationSuccess(String phoneNumber) {
        // In the Facebook flow the state object is the FacebookData saved before the phone screen,
        // so the cast relies on setStateObject having followed setLoginState. Its email and name
        // are stored with the verified number and the flow completes without a password; otherwise
        // the user goes on to set a password.
        if(mRouter.getCurrentState() == LoginRouter.LOGIN_STATE.FACEBOOK_SIGN_IN) {
            UserRegistrationInteractor userRegistrationInteractor = new UserRegistrationInteractor(this);
            FenviZaJSONParser.FacebookData facebookData = (FenviZaJSONParser.FacebookData) mRouter.getStateObject();
            FenviZaApplication.getInstance().setSharedPreferenceItem("fbusername", null);
            userRegistrationInteractor.storeCustomerDataToDB(facebookData.email, facebookData.name, phoneNumber);
            onAccountCreated();
        } else {
            mView.displaySetPasswordScreen();
        }
    }

    /**
     * The state is set before the configuration request because onConfigReceived reads it to
     * decide on the home screen.
     */
    @Override
    public void onAccountCreated() {
        mRouter.setLoginState(LoginRouter.LOGIN_STATE.LOGIN_COMPETE);
        AppConfigInteractor appConfigInteractor = new AppConfigInteractor(this);
        appConfigInteractor.getAppConfig();
    }

    @Override
    public void onLoginSuccess() {
        onAccountCreated();
    }

    @Override
    public void onFacebookLoginFailed() {

        mView.onFacebookLoginFailed();
    }

    @Override
    public void fbLoginSuccess(FenviZaJSONParser.FacebookData facebookData) {
        // A null result is only logged, and the view gets no update.
        if(facebookData == null) {
            Log.i(TAG, "fbLoginSuccess, result is null");
            return;
        }
        // With no phone number, the name is also kept in preferences so onCreate can rebuild the
        // FacebookData later; with one, the customer is stored and the flow completes at once.
        if(facebookData.phoneNumber == null || TextUtils.isEmpty(facebookData.phoneNumber)) {
            FenviZaApplication.getInstance().setSharedPreferenceItem("fbusername", facebookData.name);
            mRouter.setLoginState(LoginRouter.LOGIN_STATE.FACEBOOK_SIGN_IN);
            mRouter.setStateObject(facebookData);
            mView.displayGetPhoneNoScreen(facebookData);
        } else {
            UserRegistrationInteractor userRegistrationInteractor = new UserRegistrationInteractor(this);
            userRegistrationInteractor.storeCustomerDataToDB(facebookData.email, facebookData.name, facebookData.phoneNumber);
            onAccountCreated();
        }
    }

    @Override
    public void registerError() {
        mView.displayRegistrationError();
    }

    @Override
    public void onOtpReceived(String otp) {
        mView.setOtp(otp);
    }

    @Override
    public void registerOtpReceiver() {
        mView.registerOtpReceiver();
    }

    public void verifyOTP(String otp, String phoneNumber) {
        UserRegistrationInteractor userRegistrationInteractor = new UserRegistrationInteractor(this);
        userRegistrationInteractor.verifyOTP(otp, phoneNumber);
    }

    /**
     * Setting SIGN_UP also discards any Facebook data held by the router.
     */
    public void registerAccount(String username, String password, String phno, String cust_name) {
        mRouter.setLoginState(LoginRouter.LOGIN_STATE.SIGN_UP);
        UserRegistrationInteractor userRegistrationInteractor = new UserRegistrationInteractor(this);
        userRegistrationInteractor.registerAccount(username, password, phno, cust_name);
    }

    public void onFacebookLoginSuccess(String fbAccessToken) {
        FacebookLoginInteractor fbLoginInteractor = new FacebookLoginInteractor(this);
        fbLoginInteractor.onFacebookLogin(fbAccessToken);
    }

    /**
     * False while no state has been set, since a null state matches nothing.
     */
    public boolean isForFacebookLogin() {
        if(mRouter.getCurrentState() == LoginRouter.LOGIN_STATE.FACEBOOK_SIGN_IN)
            return true;
        return false;
    }
}
