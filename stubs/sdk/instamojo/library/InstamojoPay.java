// Stand-in for the Instamojo SDK's InstamojoPay: the payment client. The app registers it as a
// receiver for the action "ai.devsupport.instamojo" and calls start() with the order (email, phone,
// purpose, amount, name, env). The payment's outcome comes back as that broadcast (sent within this
// app) and is handed to the listener: onFailure(code, reason) for an incomplete order or an unpaid
// one, which is the answer unless a test has set InstamojoPay.paid; when paid, onSuccess with
// "status=success:orderId=...:txnId=...:paymentId=MOJO..." (the payment id follows the last '=').
package instamojo.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.security.SecureRandom;

public class InstamojoPay extends BroadcastReceiver {

    /** Test switch: true makes the buyer pay; false (the default) makes the payment fail. */
    public static boolean paid = false;

    private static final String ACTION = "ai.devsupport.instamojo";
    private static final String EXTRA_CODE = "code";
    private static final String EXTRA_RESPONSE = "response";
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_INVALID_ORDER = 1;
    private static final int CODE_NOT_PAID = 4;
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final String[] REQUIRED = {"email", "phone", "purpose", "amount", "name"};

    private InstapayListener mListener;

    public InstamojoPay() {
    }

    public void start(Activity activity, JSONObject pay, InstapayListener listener) {
        mListener = listener;
        Intent outcome = new Intent(ACTION);
        outcome.setPackage(activity.getPackageName());
        String missing = firstMissing(pay);
        if (missing != null) {
            outcome.putExtra(EXTRA_CODE, CODE_INVALID_ORDER);
            outcome.putExtra(EXTRA_RESPONSE, "Invalid order: " + missing + " is missing");
        } else if (!paid) {
            outcome.putExtra(EXTRA_CODE, CODE_NOT_PAID);
            outcome.putExtra(EXTRA_RESPONSE, "Payment was not completed");
        } else {
            outcome.putExtra(EXTRA_CODE, CODE_SUCCESS);
            outcome.putExtra(EXTRA_RESPONSE, "status=success:orderId=" + newId("", 32)
                    + ":txnId=" + newId("", 16) + ":paymentId=" + newId("MOJO", 16));
        }
        activity.sendBroadcast(outcome);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        InstapayListener listener = mListener;
        if (listener == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        mListener = null;
        int code = intent.getIntExtra(EXTRA_CODE, CODE_NOT_PAID);
        String response = intent.getStringExtra(EXTRA_RESPONSE);
        if (code == CODE_SUCCESS) {
            listener.onSuccess(response);
        } else {
            listener.onFailure(code, response);
        }
    }

    private static String firstMissing(JSONObject pay) {
        if (pay == null) {
            return "order";
        }
        for (String key : REQUIRED) {
            if (pay.optString(key, "").trim().length() == 0) {
                return key;
            }
        }
        try {
            if (Double.parseDouble(pay.getString("amount").replace(',', '.')) <= 0) {
                return "a positive amount";
            }
        } catch (Exception e) {
            return "a valid amount";
        }
        return null;
    }

    private static String newId(String prefix, int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < length; i++) {
            sb.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }
}
