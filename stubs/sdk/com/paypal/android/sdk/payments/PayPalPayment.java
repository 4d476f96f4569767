// Stand-in for the PayPal Android SDK's PayPalPayment: the amount, currency, description and intent
// of one payment, handed to PaymentActivity in the intent.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Currency;

public final class PayPalPayment implements Parcelable {

    /**
     * Only the sale intent is defined here; PayPal's class also defines PAYMENT_INTENT_AUTHORIZE
     * and PAYMENT_INTENT_ORDER.
     */
    public static final String PAYMENT_INTENT_SALE = "sale";

    private final BigDecimal mAmount;
    private final String mCurrencyCode;
    private final String mShortDescription;
    private final String mPaymentIntent;

    public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
        mAmount = amount;
        mCurrencyCode = currencyCode;
        mShortDescription = shortDescription;
        mPaymentIntent = paymentIntent;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getShortDescription() {
        return mShortDescription;
    }

    public String getPaymentIntent() {
        return mPaymentIntent;
    }

    /** A payment can be processed with a positive amount, a known ISO currency, a description and an intent. */
    public boolean isProcessable() {
        if (mAmount == null || mAmount.signum() <= 0) {
            return false;
        }
        if (mShortDescription == null || mShortDescription.trim().length() == 0 || mPaymentIntent == null) {
            return false;
        }
        try {
            Currency.getInstance(mCurrencyCode);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAmount != null ? mAmount.toPlainString() : null);
        dest.writeString(mCurrencyCode);
        dest.writeString(mShortDescription);
        dest.writeString(mPaymentIntent);
    }

    public static final Creator<PayPalPayment> CREATOR = new Creator<PayPalPayment>() {
        @Override
        public PayPalPayment createFromParcel(Parcel in) {
            String amount = in.readString();
            return new PayPalPayment(amount != null ? new BigDecimal(amount) : null,
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public PayPalPayment[] newArray(int size) {
            return new PayPalPayment[size];
        }
    };
}
