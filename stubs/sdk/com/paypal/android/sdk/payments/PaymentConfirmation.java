// Stand-in for the PayPal Android SDK's PaymentConfirmation: proof of an approved payment, returned
// by PaymentActivity. toJSONObject() gives {client:{environment,paypal_sdk_version,platform,
// product_name}, response:{id,state,create_time,intent}, response_type:"payment"}.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This stub offers only toJSONObject(); PayPal's class also has getters such as getEnvironment(),
 * getPayment() and getProofOfPayment().
 */
public final class PaymentConfirmation implements Parcelable {

    private final String mEnvironment;
    private final String mPaymentId;
    private final String mState;
    private final String mCreateTime;
    private final String mIntent;

    PaymentConfirmation(String environment, String paymentId, String state, String createTime, String intent) {
        mEnvironment = environment;
        mPaymentId = paymentId;
        mState = state;
        mCreateTime = createTime;
        mIntent = intent;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            JSONObject client = new JSONObject();
            client.put("environment", mEnvironment);
            // The SDK version is a fixed string in this stub, where PayPal's class reports its own
            // SDK version.
            client.put("paypal_sdk_version", "stand-in");
            client.put("platform", "Android");
            client.put("product_name", "PayPal-Android-SDK");
            JSONObject response = new JSONObject();
            response.put("id", mPaymentId);
            response.put("state", mState);
            response.put("create_time", mCreateTime);
            response.put("intent", mIntent);
            json.put("client", client);
            json.put("response", response);
            json.put("response_type", "payment");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEnvironment);
        dest.writeString(mPaymentId);
        dest.writeString(mState);
        dest.writeString(mCreateTime);
        dest.writeString(mIntent);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
