/*
 * Shows a screen where the user enters an email address to request a password reset. onCreate
 * makes the window fullscreen, inflates the layout, looks up views in initUI and only then
 * attaches the submit handler. A click with a non-empty address posts a JSON body to the server's
 * /client/forgotpassword path. The submit button stays disabled until
 * ForgotPasswordResponseListener calls displayThankYou or ForgotPasswordErrorListener calls
 * handleError.
 */
package com.fenviza.inrestoc.forgotpassword.view;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.forgotpassword.controller.ForgotPasswordErrorListener;
import com.fenviza.inrestoc.forgotpassword.controller.ForgotPasswordResponseListener;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ForgotPasswordActivity extends AppCompatActivity {

    private EditText mailID;
    private Button submit;
    private LinearLayout thankyouLayout;
    private LinearLayout mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.forgot_password_activity);

        initUI();
        // Must follow initUI, because the click handler is set on the submit button that initUI
        // looks up.
        initializeListeners();
    }

    private void initializeListeners() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, so any non-empty text is sent, whether or not it is a
                // well-formed address.
                if(mailID.getText() != null && mailID.getText().length() > 0) {
                    handleForgotPassword();
                    Utils.hideSoftKeyboard(mailID);
                }
                else {
                    Snackbar.make(findViewById(android.R.id.content), "Please enter proper Email ID", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void handleForgotPassword() {
        // Without a connection no request is made: a Snackbar appears and the button is left
        // enabled.
        if(Utils.isInternetAvailable(this)) {
            // Stays disabled until one of the two listeners calls back, so further taps do nothing
            // in the meantime.
            submit.setEnabled(false);
        String url = FenviZaConstant.serverURL +"/client/forgotpassword";

        //create request body
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("email", FenviZaConstant.RestaurantUniqueID+mailID.getText().toString());
            requestBody.put("rest_name",getResources().getString(R.string.app_name));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(url, requestBody,
                new ForgotPasswordResponseListener(this), new ForgotPasswordErrorListener(this));
        FenviZaNetworkReqManager.getInstance(this).sendRequest(request);
        }
        else {
            Snackbar.make(findViewById(android.R.id.content), R.string.could_not_connect,
                    Snackbar.LENGTH_SHORT).show();
            submit.setEnabled(true);
        }
    }

    private void initUI() {
        mailID = (EditText) findViewById(R.id.mail_comment);
        Bundle bundle = getIntent().getExtras();
        // An "email" extra, when present, pre-fills the field; without extras the field starts
        // empty.
        if(bundle!=null) {
            if (bundle.getString("email") != null) {
                mailID.setText(bundle.getString("email"));
            }
        }
        submit = (Button) findViewById(R.id.submit);
        thankyouLayout = (LinearLayout) findViewById(R.id.thankyouLayout);
        mContent = (LinearLayout) findViewById(R.id.editContentLayout);
        // The screen starts on the form; displayThankYou later swaps these two visibilities.
        mContent.setVisibility(View.VISIBLE);
        thankyouLayout.setVisibility(View.GONE);
    }

    public void displayThankYou() {
        submit.setEnabled(true);
        mContent.setVisibility(View.GONE);
        thankyouLayout.setVisibility(View.VISIBLE);
        // The button is hidden as well, so after a success the screen offers no way to submit
        // again.
        submit.setVisibility(View.GONE);
    }
    public void handleError() {
        submit.setEnabled(true);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper so that library can apply its
        // fonts to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
