package com.fenviza.inrestoc.paypal;

import com.fenviza.inrestoc.BuildConfig;
import com.paypal.android.sdk.payments.PayPalConfiguration;

/**
 * PayPal settings handed to PaymentActivity. The "test" build environment uses PayPal's offline
 * (no network) environment; other builds use the live one with the merchant's client id.
 */
public class PayPalConfig {

    /**
     * The merchant's PayPal client id for live payments; none is configured in this build.
     */
    private static final String PAYPAL_CLIENT_ID = "";

    public static PayPalConfiguration config = new PayPalConfiguration()
            .environment("test".equals(BuildConfig.ENVIRONMENT)
                    ? PayPalConfiguration.ENVIRONMENT_NO_NETWORK
                    : PayPalConfiguration.ENVIRONMENT_PRODUCTION)
            .clientId(PAYPAL_CLIENT_ID);
}
