// Stand-in for the PayPal Android SDK's PaymentActivity: the PayPal payment screen, started for a
// result with a PayPalPayment and a PayPalConfiguration. Without a valid payment and configuration it
// finishes with RESULT_EXTRAS_INVALID. Otherwise the buyer does not pay (RESULT_CANCELED) unless a
// test has set PaymentActivity.paid, in which case it finishes with RESULT_OK and an approved
// PaymentConfirmation under EXTRA_RESULT_CONFIRMATION.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PaymentActivity extends Activity {

    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT";
    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYPAL_CONFIGURATION";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = 2;

    /** Test switch: true makes the buyer approve the payment; false (the default) makes them cancel. */
    public static boolean paid = false;

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        PayPalPayment payment = intent.getParcelableExtra(EXTRA_PAYMENT);
        PayPalConfiguration configuration = intent.getParcelableExtra(EXTRA_PAYPAL_CONFIGURATION);
        if (payment == null || !payment.isProcessable() || configuration == null || !configuration.isValid()) {
            setResult(RESULT_EXTRAS_INVALID);
        } else if (!paid) {
            setResult(RESULT_CANCELED);
        } else {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            PaymentConfirmation confirmation = new PaymentConfirmation(configuration.getEnvironment(),
                    newPaymentId(), "approved", iso.format(new Date()), payment.getPaymentIntent());
            Intent result = new Intent();
            result.putExtra(EXTRA_RESULT_CONFIRMATION, confirmation);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private static String newPaymentId() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder("PAY-");
        for (int i = 0; i < 24; i++) {
            sb.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }
}
