/*
 * Runs the login screens: email and password sign-in, sign-up by phone number with a one-time
 * code, and Facebook login followed by a phone number step. The activity is the view half of
 * LoginPresenter. onCreate builds the presenter and lets it choose the first screen. The presenter
 * then calls back into display and error methods here, and user actions are forwarded to it
 * through handleLogin, getOTP, verifyOTP and registerAccount. Most view fields are filled only by
 * initUI (reached through showLoginScreen or initLoginForOtp), so callbacks that touch them rely
 * on one of those having run first. An SMS receiver, registered when the presenter asks, pulls the
 * code out of a matching message, hands it to the presenter and then unregisters itself.
 */
package com.fenviza.inrestoc.loginriblet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.fenviza.inrestoc.BuildConfig;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.util.IntentTools;
import com.fenviza.inrestoc.util.StringTools;
import com.fenviza.inrestoc.util.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements LoginPresenter.View, so the presenter drives which containers are visible, and
 * OnFocusChangeListener, so several input fields are validated when they lose focus.
 */
@SuppressWarnings("FieldCanBeLocal")
public class LoginMainActivity extends AppCompatActivity implements View.OnFocusChangeListener,
        LoginPresenter.View{

    /**
     * Created in initFacebookLogin; onActivityResult forwards results to it so the Facebook
     * callback registered there is invoked.
     */
    CallbackManager callbackManager;
    private LoginButton loginButton;
    private LoginPresenter mPresenter;
    private EditText emailId;
    private EditText mLoginEmail;
    private EditText mPassword;
    private EditText mConfirmPassword;
    private EditText otpEditText;
    private TextView phoneNumForOtp;
    private RelativeLayout userInfoLayout;
    private RelativeLayout progressBar;
    private EditText newEmailId;
    private TextView mSignIn;
    private TextView mSignup;
    private LinearLayout mSigninContainer;
    private LinearLayout mSignupContainer;
    private LinearLayout verifyOtpContainer;
    private LinearLayout buttonContainer;
    private LinearLayout getPhoneNoContainer;
    private TextView orText;
    private Button signupButton;
    private EditText mUserName;
    private EditText mPhoneNo;
    private EditText mFbPhoneNo;
    private Button sendOtpButton;
    private Button resendOtp;
    private Button mGetAuthCodeBtn;
    private TextInputLayout emailCont;
    private TextInputLayout setEmailCont;
    private TextInputLayout mPasswordConfirmCont;
    private TextInputLayout mPhoneNoCont;
    private TextView mCountryInfo;
    private RelativeLayout mContainerlayout;
    /**
     * Null whenever no receiver is registered; registerOtpReceiver creates it on demand and
     * unregisterOtpReceiver sets it back to null.
     */
    private OTPSMSListener mSmsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before its onCreate so that its callbacks into this view have a
        // target.
        mPresenter = new LoginPresenter(this);
        // No layout is set in onCreate itself; the screen is inflated only when the presenter
        // calls showLoginScreen or goes straight to the home screen.
        mPresenter.onCreate();
        getKeyHash();

    }

    /**
     * This logs the Base64 SHA digest of each signing certificate. "SHA" resolves to SHA-1, and
     * Base64.DEFAULT appends a line break to the output. All failures are only
     * logged, so onCreate carries on either way.
     */
    private void getKeyHash(){
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // One hash is logged per signing certificate, so an app signed with several
            // certificates prints several lines.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("keyhash", "keyhash= "+keyHash);
                System.out.println("keyhash= "+keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e){
            Log.e("exception", e.toString());
        }

    }


    @Override
    public void finishAndStartHomeScreen() {
        IntentTools.startHomeScreen(this);
        // Finishing removes the login activity from the back stack, so Back from the home screen
        // does not return here.
        finish();
    }

    @Override
    public void showLoginScreen() {
        // The fullscreen flag is set before setContentView so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login_screen);

        // Logout facebook
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        // The "fbphoneset" preference is reset to null each time the plain login screen is shown.
        FenviZaApplication.getInstance().setSharedPreferenceItem("fbphoneset", null);
        initUI();
        initFacebookLogin();
    }

    /**
     * Inflates the same layout as showLoginScreen but keeps the Facebook session and the
     * "fbphoneset" preference. displayGetPhoneNoScreen uses it when the views have not been built
     * yet.
     */
    private void initLoginForOtp() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login_screen);
        initUI();
        initFacebookLogin();
    }



    @Override
    public Context getContext() {
        return this;
    }


    public void onLoginAttemptFailed() {
        showProgressBar(false);
        Snackbar.make(findViewById(android.R.id.content), R.string.invalid_login, Snackbar.LENGTH_SHORT).show();
        // After a failed login the forgot-password button is made visible; it stays visible for
        // the rest of this layout's life.
        displayForgetPwd();
    }


    public void showNetworkError() {
        showProgressBar(false);
        Snackbar.make(findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
    }


    public void otherError() {
        showProgressBar(false);
        Snackbar.make(findViewById(android.R.id.content), R.string.other_error, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void registerOtpReceiver() {
        // An existing receiver instance is reused; a new one is made only after
        // unregisterOtpReceiver has cleared the field.
        if (mSmsReceiver == null) {
            mSmsReceiver = new OTPSMSListener();
        }
        registerReceiver(mSmsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    public void unregisterOtpReceiver() {
        // The null check lets this be called repeatedly, from onDestroy and from the receiver
        // itself; only the first call after a registration actually unregisters.
        if (mSmsReceiver != null) {
            unregisterReceiver(mSmsReceiver);
            mSmsReceiver = null;
        }
    }


    @Override
    public void displayHomeScreen() {
        IntentTools.startHomeScreen(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the SMS receiver before the activity is torn down, in case no matching message
        // ever arrived.
        unregisterOtpReceiver();
        super.onDestroy();
    }

    /**
     * Switches to code entry by hiding every other section. The number shown is copied from the
     * sign-up phone field mPhoneNo.
     */
    public void displayVerifyOtpScreen() {
        showProgressBar(false);
        verifyOtpContainer.setVisibility(View.VISIBLE);
        mSigninContainer.setVisibility(View.GONE);
        mSignupContainer.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);
        orText.setVisibility(View.GONE);
        phoneNumForOtp.setText(mPhoneNo.getText());
        getPhoneNoContainer.setVisibility(View.GONE);
    }


    /**
     * Moves from code entry to the account details section, where the signup button and
     * isAccountFieldsValid take over.
     */
    public void displaySetPasswordScreen() {
        showProgressBar(false);
        verifyOtpContainer.setVisibility(View.GONE);
        userInfoLayout.setVisibility(View.VISIBLE);
    }


    public void displayRegistrationError() {
        showProgressBar(false);
        Snackbar.make(findViewById(android.R.id.content), "Could not register. Please enter a new login credentials or please contact server admin.", Snackbar.LENGTH_SHORT).show();
    }


    public void showAlreadyRegisteredError() {
        showProgressBar(false);
        Snackbar.make(findViewById(android.R.id.content), R.string.email_registered, Snackbar.LENGTH_SHORT).show();
    }


    /**
     * Re-enables both code request buttons, which their click handlers disable before calling
     * getOTP so that a second request cannot be sent while one is pending.
     */
    public void enableRegisterButton() {
        mGetAuthCodeBtn.setEnabled(true);
        sendOtpButton.setEnabled(true);
    }


    public void showOtpRequestError() {
        showProgressBar(false);
        Utils.hideSoftKeyboard(otpEditText);
        Snackbar.make(findViewById(android.R.id.content), "Could not get OTP due to server issue.", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Each call creates a new CallbackManager and replaces the previous one, so the field always
     * matches the callback on the current button.
     */
    private void initFacebookLogin() {
        loginButton = (LoginButton) findViewById(R.id.fb_login_button);
        loginButton.setReadPermissions("email");
        callbackManager = CallbackManager.Factory.create();

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The progress bar stays up until the presenter answers through one of the display
                // or error callbacks.
                showProgressBar(true);
                String token = loginResult.getAccessToken().getToken();
                // Only the token string is passed on; the presenter does the server-side Facebook
                // login with it.
                mPresenter.onFacebookLoginSuccess(token);
            }

            // Cancelling shows nothing, and the progress bar needs no hiding because it is shown
            // only in onSuccess.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                onFacebookLoginFailed();
            }
        });
    }


    public void onFacebookLoginFailed() {
        showProgressBar(false);
        Snackbar.make(findViewById(android.R.id.content), R.string.facebook_login_failed, Snackbar.LENGTH_SHORT).show();
    }


    public void displayGetPhoneNoScreen(FenviZaJSONParser.FacebookData result) {
        // mUserName is null when initUI has not run yet, so the layout is inflated first;
        // otherwise the existing views are reused.
        if (mUserName == null) {
            initLoginForOtp();
        }
        // The name from the Facebook data prefills mUserName, which the send and resend handlers
        // later pass to getOTP together with mFbPhoneNo.
        mUserName.setText(result.name);

        showProgressBar(false);
        orText.setVisibility(View.GONE);
        verifyOtpContainer.setVisibility(View.GONE);
        mSigninContainer.setVisibility(View.GONE);
        mSignupContainer.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);
        getPhoneNoContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Writing the code fires the TextWatcher on otpEditText, so a four-character code starts
     * verification without the user typing it. Nothing is written if the field is missing or not
     * on screen.
     */
    public void setOtp(String otp) {
        if (otpEditText != null && otpEditText.isShown()) {
            otpEditText.setText(otp);
        }
    }

    /**
     * The same single length filter replaces any existing filters on both phone fields, capping
     * them at 10 characters.
     */
    public void onConfigReceived() {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(10);
        mPhoneNo.setFilters(filters);
        mFbPhoneNo.setFilters(filters);
        // Depending on Country Code
        if ("65".equals(BuildConfig.COUNTRY_CODE)) {
            mCountryInfo.setText("Singapore (+65)");
        } else if ("971".equals(BuildConfig.COUNTRY_CODE)) {
            mCountryInfo.setText("Dubai (+971)");
        } else if ("968".equals(BuildConfig.COUNTRY_CODE)) {
            mCountryInfo.setText("Oman (+968)");
        } else if ("60".equals(BuildConfig.COUNTRY_CODE)) {
            mCountryInfo.setText("Malaysia (+60)");
        } else if ("960".equals(BuildConfig.COUNTRY_CODE)) {
            mCountryInfo.setText("Maldives (+960)");
        } else if ("66".equals(BuildConfig.COUNTRY_CODE)) {
            mCountryInfo.setText("Thailand (+66)");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored "connect.sid" session value with no current Facebook token makes the activity
        // finish on resume. With a Facebook token present, or with no session stored, the screen
        // stays.
        String sessionId = FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid");
        if (sessionId != null) {
            if (AccessToken.getCurrentAccessToken() == null) {
                finish();
            }
        }
    }

    private void initUI() {
        Utils.checkForPermissions(this);

        emailId = (EditText) findViewById(R.id.email_id);
        // The last saved username and password are prefilled, and the cursor is moved to the end
        // of each.
        emailId.setText(FenviZaApplication.getInstance().getSharedPreferenceItem("username"));
        emailId.setSelection(emailId.getText().toString().length());
        ((EditText) findViewById(R.id.password)).setText(FenviZaApplication.getInstance().getSharedPreferenceItem("password"));
        ((EditText) findViewById(R.id.password)).setSelection(((EditText) findViewById(R.id.password)).getText().toString().length());
        // The click handlers below use fields such as progressBar that are assigned later in this
        // method; that works because clicks can only arrive after initUI has returned.
        findViewById(R.id.sign_in_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressBar(true);
                String emailVal = ((EditText) findViewById(R.id.email_id)).getText().toString();
                String passVal = ((EditText) findViewById(R.id.password)).getText().toString();
                // No format check is done here; the raw field values go straight to the presenter,
                // which reports back through onLoginAttemptFailed, showNetworkError or otherError.
                mPresenter.handleLogin(emailVal, passVal);
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.btn_forgotpwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentTools.startForgotScreen(view.getContext(), emailId.getText().toString());
            }
        });
        // The progress overlay starts hidden; it is the same view that the progressBar field
        // points to.
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        mSignIn = (TextView) findViewById(R.id.signin);
        mSignup = (TextView) findViewById(R.id.signup);
        mSigninContainer = (LinearLayout) findViewById(R.id.login_layout);
        mSignupContainer = (LinearLayout) findViewById(R.id.signup_layout);

        // The two tabs are toggled together: the selected one gets the filled background and white
        // text, its container is shown and the other container is hidden.
        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mSignIn.setBackgroundResource(R.drawable.signin_selected);
                mSignIn.setTextColor(Color.WHITE);
                mSignup.setTextColor(Color.BLACK);
                mSignup.setBackgroundResource(R.drawable.signup_bg_disabled);
                mSigninContainer.setVisibility(View.VISIBLE);
                mSignupContainer.setVisibility(View.GONE);
                Utils.hideSoftKeyboard(mSigninContainer);

            }
        });

        mSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignIn.setBackgroundResource(R.drawable.signin_disabled);
                mSignup.setBackgroundResource(R.drawable.signup_selected);
                mSignIn.setTextColor(Color.BLACK);
                mSignup.setTextColor(Color.WHITE);
                mSigninContainer.setVisibility(View.GONE);
                mSignupContainer.setVisibility(View.VISIBLE);
                Utils.hideSoftKeyboard(mSignupContainer);

            }
        });

        mGetAuthCodeBtn = (Button) findViewById(R.id.get_auth_code_btn);
        mUserName = (EditText) findViewById(R.id.user_name);
        mPhoneNo = (EditText) findViewById(R.id.phone_no);
        mGetAuthCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code is requested only when the name is non-empty and the phone number passes
                // StringTools.isValidPhoneNo; otherwise a snackbar explains the error and nothing
                // is sent.
                if (mUserName.getText().length() > 0
                        && mPhoneNo.getText().length() > 0
                        && StringTools.isValidPhoneNo(mPhoneNo.getText().toString())) {
                    showProgressBar(true);
                    // The button stays disabled until the presenter calls enableRegisterButton.
                    mGetAuthCodeBtn.setEnabled(false);
                    mPresenter.getOTP(mUserName.getText().toString(), mPhoneNo.getText().toString());
                } else {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.get_auth_error_msg), Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        verifyOtpContainer = (LinearLayout) findViewById(R.id.verify_otp);
        buttonContainer = (LinearLayout) findViewById(R.id.btn_container);
        orText = (TextView) findViewById(R.id.or_text);
        phoneNumForOtp = (TextView) findViewById(R.id.requestednumber);
        resendOtp = (Button) findViewById(R.id.resendotp);
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressBar(true);
                // Resend uses mFbPhoneNo in the Facebook flow and mPhoneNo otherwise, matching the
                // field that sent the first request. The button is not disabled between resends.
                if (mPresenter.isForFacebookLogin()) {
                    mPresenter.getOTP(mUserName.getText().toString(), mFbPhoneNo.getText().toString());
                } else {
                    mPresenter.getOTP(mUserName.getText().toString(), mPhoneNo.getText().toString());
                }
            }
        });
        otpEditText = (EditText) findViewById(R.id.otp_et);
        otpEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Verification fires when the text is exactly 4 characters. Typing 1, 2, 3, 4
                // triggers it on the fourth key, a fifth character does not trigger it again, and
                // clearing the field in displayOTPExpired gives length 0, so no call is made.
                if (otpEditText.getText().toString().length() == 4) {
                    progressBar.setVisibility(View.VISIBLE);
                    if (mPresenter.isForFacebookLogin()) {
                        mPresenter.verifyOTP(otpEditText.getText().toString(), mFbPhoneNo.getText().toString());
                    } else {
                        mPresenter.verifyOTP(otpEditText.getText().toString(), mPhoneNo.getText().toString());
                    }
                    // The keyboard is hidden once the code is sent, so the result snackbar is not
                    // covered.
                    Utils.hideSoftKeyboard(otpEditText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        userInfoLayout = (RelativeLayout) findViewById(R.id.userinfo);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        signupButton = (Button) findViewById(R.id.signupbtn);
        newEmailId = (EditText) findViewById(R.id.set_email_id);
        setEmailCont = (TextInputLayout) findViewById(R.id.text_input_layout_email_id);
        mPassword = (EditText) findViewById(R.id.set_password);
        mConfirmPassword = (EditText) findViewById(R.id.password_confirm);
        mPasswordConfirmCont = (TextInputLayout) findViewById(R.id.text_input_layout_pw_confirm);

        mLoginEmail = (EditText) findViewById(R.id.email_id);
        emailCont = (TextInputLayout) findViewById(R.id.text_input_layout_id);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration sends the new email, the password, the mPhoneNo number and the
                // name. Invalid input shows a general snackbar, on top of any field error that
                // isAccountFieldsValid sets.
                if (isAccountFieldsValid()) {
                    showProgressBar(true);
                    mPresenter.registerAccount(newEmailId.getText().toString(),
                            mPassword.getText().toString(),
                            mPhoneNo.getText().toString(),
                            mUserName.getText().toString());
                } else {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.reg_btn_error_msg_account_reg), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // These fields get the focus listener; onFocusChange acts only on the email_id, phone_no
        // and password_confirm ids.
        mPhoneNo.setOnFocusChangeListener(LoginMainActivity.this);
        newEmailId.setOnFocusChangeListener(LoginMainActivity.this);
        mLoginEmail.setOnFocusChangeListener(LoginMainActivity.this);
        mConfirmPassword.setOnFocusChangeListener(LoginMainActivity.this);

        mPhoneNoCont = (TextInputLayout) findViewById(R.id.text_input_layout_pn);
        CheckBox checkBox = (CheckBox) findViewById(R.id.show_password);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A null transformation shows both sign-up passwords as plain text, and a new
                // PasswordTransformationMethod masks them again.
                if (isChecked) {
                    mConfirmPassword.setTransformationMethod(null);
                    mPassword.setTransformationMethod(null);
                } else {
                    mConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());
                    mPassword.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });

        getPhoneNoContainer = (LinearLayout) findViewById(R.id.getotp);
        sendOtpButton = (Button) findViewById(R.id.sendotp);
        mFbPhoneNo = (EditText) findViewById(R.id.fb_phonenumber);
        mCountryInfo = (TextView) findViewById(R.id.countryInfo);
        mContainerlayout = (RelativeLayout) findViewById(R.id.container);
        mContainerlayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the background hides the keyboard. Returning false leaves the touch
                // unconsumed, so child views still receive it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Utils.hideSoftKeyboard(mContainerlayout);
                }
                return false;
            }
        });

        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Facebook step checks only the phone number, because the name was prefilled
                // from the Facebook data.
                if (mFbPhoneNo.getText().length() > 0 && StringTools.isValidPhoneNo(mFbPhoneNo.getText().toString())) {
                    showProgressBar(true);
                    sendOtpButton.setEnabled(false);
                    mPresenter.getOTP(mUserName.getText().toString(), mFbPhoneNo.getText().toString());
                } else {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.phone_number_error), Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.email_id:
                // Email and phone are checked only when focus leaves a non-empty field, so an
                // empty field never shows an error. A valid value clears a previous error.
                if (!TextUtils.isEmpty(emailId.getText().toString())
                        && !hasFocus) {
                    if (!StringTools.isValidEmail(emailId.getText().toString())) {
                        emailCont.setErrorEnabled(true);
                        emailCont.setError(getString(R.string.email_invalid_account_reg));
                    } else {
                        emailCont.setErrorEnabled(false);
                        emailCont.setError(null);
                    }
                }
                break;
            case R.id.phone_no:
                if (!hasFocus && !TextUtils.isEmpty(mPhoneNo.getText().toString())) {
                    if (!StringTools.isValidPhoneNo(mPhoneNo.getText().toString())) {
                        mPhoneNoCont.setErrorEnabled(true);
                        mPhoneNoCont.setError(getString(R.string.phone_no_invalid_account_reg));
                    } else {
                        mPhoneNoCont.setErrorEnabled(false);
                        mPhoneNoCont.setError(null);
                    }
                }
                break;
            case R.id.password_confirm:
                // Confirmation is checked on every focus loss, even when empty. For example, "abc"
                // against "abd" sets the mismatch error, and matching values clear it.
                if (!hasFocus) {
                    if (!mPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
                        mPasswordConfirmCont.setErrorEnabled(true);
                        mPasswordConfirmCont.setError(getString(R.string.password_different_account_reg));
                    } else {
                        mPasswordConfirmCont.setErrorEnabled(false);
                        mPasswordConfirmCont.setError(null);
                    }
                }
                break;
        }
    }

    /**
     * Returns true only when all three fields are non-empty, the trimmed email is valid and the
     * passwords match. If any field is empty it returns false without setting an error. Errors set
     * here are cleared only by onFocusChange.
     */
    private boolean isAccountFieldsValid() {
        boolean res = false;
        if (newEmailId.getText().length() != 0 && mPassword.getText().length() != 0 && mConfirmPassword.getText().length() != 0) {
            // Only the first failing check is reported: an invalid email hides any password
            // mismatch until the email is corrected.
            if (!StringTools.isValidEmail(newEmailId.getText().toString().trim())) {
                setEmailCont.setErrorEnabled(true);
                setEmailCont.setError(getString(R.string.email_invalid_account_reg));
            } else if (!mPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
                mPasswordConfirmCont.setErrorEnabled(true);
                mPasswordConfirmCont.setError(getString(R.string.password_different_account_reg));
            } else {
                res = true;
            }
        }
        return res;
    }

    public void showProgressBar(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * A null error falls back to the generic expired message; otherwise the server's text is
     * shown.
     */
    public void displayOTPExpired(String error) {
        showProgressBar(false);
        Utils.hideSoftKeyboard(otpEditText);
        if (error == null) {
            Snackbar.make(findViewById(android.R.id.content), R.string.otp_expired, Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(findViewById(android.R.id.content), error, Snackbar.LENGTH_SHORT).show();
        }
        // The code field is cleared for a new attempt. At length 0 the TextWatcher does not call
        // verifyOTP.
        otpEditText.setText("");
    }

    public void displayForgetPwd() {
        findViewById(R.id.btn_forgotpwd).setVisibility(View.VISIBLE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font handling apply to every view
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Kept as an inner class so that it can reach mPresenter and unregisterOtpReceiver of the
     * enclosing activity.
     */
    class OTPSMSListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                String phoneNumber, messageBody;
                if (bundle != null) {
                    try {
                        // The "pdus" extra holds one raw byte array per SMS part, and each is
                        // decoded separately. A missing extra throws inside the try and is only
                        // logged.
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        SmsMessage[] messages = new SmsMessage[pdus.length];
                        for (int i = 0; i < messages.length; i++) {
                            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                            phoneNumber = messages[i].getOriginatingAddress();
                            messageBody = messages[i].getMessageBody();
                            // Only messages whose sender address contains "DINOUT" and whose body
                            // contains "OTP" are used.
                            if (phoneNumber.contains("DINOUT") && messageBody.contains("OTP")) {
                                // Each non-digit becomes a space, and after trimming the first
                                // space-separated token is taken. For example, "Your OTP is 4821."
                                // becomes "4821". In "Step 1 OTP 4821" the first token is "1",
                                // because any earlier digits win.
                                messageBody = messageBody.replaceAll("[^0-9]", " ");
                                String[] stListOtp = messageBody.trim().split(" ");
                                if (stListOtp.length > 0) {
                                    mPresenter.onOtpReceived(stListOtp[0]);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d("Exception caught", e.getMessage());
                    }
                }
                // The receiver unregisters after any SMS_RECEIVED broadcast, matching or not, so
                // later codes arrive only if the presenter registers it again.
                unregisterOtpReceiver();
            }
        }
    }
}
