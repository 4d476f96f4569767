// Stand-in for the PayPal Android SDK's PayPalConfiguration: the merchant's PayPal environment and
// client id, handed to PaymentActivity in the intent.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public final class PayPalConfiguration implements Parcelable {

    public static final String ENVIRONMENT_PRODUCTION = "live";
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_NO_NETWORK = "mock";

    private String mEnvironment = ENVIRONMENT_PRODUCTION;
    private String mClientId;

    public PayPalConfiguration() {
    }

    public PayPalConfiguration environment(String environment) {
        mEnvironment = environment;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        mClientId = clientId;
        return this;
    }

    public String getEnvironment() {
        return mEnvironment;
    }

    public String getClientId() {
        return mClientId;
    }

    /** A configuration is usable with a known environment and, outside the offline one, a client id. */
    boolean isValid() {
        if (ENVIRONMENT_NO_NETWORK.equals(mEnvironment)) {
            return true;
        }
        return (ENVIRONMENT_PRODUCTION.equals(mEnvironment) || ENVIRONMENT_SANDBOX.equals(mEnvironment))
                && mClientId != null && mClientId.trim().length() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the environment and client id go into the parcel; PayPal's class also carries its
        // other settings, such as the merchant name, which this stub lacks.
        dest.writeString(mEnvironment);
        dest.writeString(mClientId);
    }

    public static final Creator<PayPalConfiguration> CREATOR = new Creator<PayPalConfiguration>() {
        @Override
        public PayPalConfiguration createFromParcel(Parcel in) {
            return new PayPalConfiguration().environment(in.readString()).clientId(in.readString());
        }

        @Override
        public PayPalConfiguration[] newArray(int size) {
            return new PayPalConfiguration[size];
        }
    };
}
