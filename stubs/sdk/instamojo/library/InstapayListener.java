// Stand-in for the Instamojo SDK's InstapayListener: receives the outcome of an Instamojo payment.
package instamojo.library;

public interface InstapayListener {
    void onSuccess(String response);

    void onFailure(int code, String reason);
}
