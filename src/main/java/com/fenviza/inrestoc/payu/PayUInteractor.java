package com.fenviza.inrestoc.payu;

import android.content.Intent;

import com.fenviza.inrestoc.fragments.MenuCartFragment;
import com.payu.payuui.PayUBaseActivity;

import java.util.Locale;

/**
 * Starts the PayU payment screen for the cart's total. The screen's answer comes back to
 * MenuCartFragment.onActivityResult with request code 100 and the "payu_response" extra.
 */
public class PayUInteractor {

    public static final int PAYU_REQUEST_CODE = 100;

    private MenuCartFragment mFragment;
    private double mAmount;
    private String mFirstName;
    private String mProductInfo;
    private String mEmail;
    private String mPhone;

    public PayUInteractor(MenuCartFragment fragment, double amount, String firstName, String productInfo,
                          String email, String phone) {
        this.mFragment = fragment;
        this.mAmount = amount;
        this.mFirstName = firstName;
        this.mProductInfo = productInfo;
        this.mEmail = email;
        this.mPhone = phone;
    }

    /**
     * Each payment gets its own transaction id; the amount is sent with two decimals, e.g. "250.00".
     */
    public void navigateToBaseActivity() {
        Intent intent = new Intent(mFragment.getActivity(), PayUBaseActivity.class);
        intent.putExtra("txnid", "txn" + System.currentTimeMillis());
        intent.putExtra("amount", String.format(Locale.US, "%.2f", mAmount));
        intent.putExtra("firstname", mFirstName);
        intent.putExtra("productinfo", mProductInfo);
        intent.putExtra("email", mEmail);
        intent.putExtra("phone", mPhone);
        mFragment.startActivityForResult(intent, PAYU_REQUEST_CODE);
    }
}
