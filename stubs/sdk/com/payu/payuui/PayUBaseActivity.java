// Stand-in for the PayU SDK's payment screen com.payu.payuui.PayUBaseActivity, started for a result
// with the payment's fields as intent extras. The buyer does not pay unless a test has set
// PayUBaseActivity.paid. Either way it finishes with a result intent whose "payu_response" extra is a
// JSON string: the payment's own fields (every String/number/boolean extra it was started with) plus
// txnid, mihpayid, status ("success" or "failure"), unmappedstatus and field9 (a message); "result"
// carries the same message. RESULT_OK when paid, RESULT_CANCELED otherwise.
package com.payu.payuui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class PayUBaseActivity extends Activity {

    /** Test switch: true makes the buyer pay; false (the default) makes the transaction fail. */
    public static boolean paid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecureRandom random = new SecureRandom();
        JSONObject response = new JSONObject();
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                        response.put(key, value);
                    }
                }
            }
            if (!response.has("txnid")) {
                response.put("txnid", "txn" + System.currentTimeMillis());
            }
            response.put("mihpayid", String.valueOf(100000000000L + (long) (random.nextDouble() * 899999999999L)));
            String message;
            if (paid) {
                response.put("status", "success");
                response.put("unmappedstatus", "captured");
                message = "Transaction Successful";
            } else {
                response.put("status", "failure");
                response.put("unmappedstatus", "userCancelled");
                message = "Transaction failed";
            }
            response.put("field9", message);
            Intent result = new Intent();
            result.putExtra("payu_response", response.toString());
            result.putExtra("result", message);
            setResult(paid ? RESULT_OK : RESULT_CANCELED, result);
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
