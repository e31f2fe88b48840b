/*
 * Delegates to NetworkConnection.post with the Api-Key header; the caller passes the key on each
 * call, so nothing here stores it.
 */
package telvivio.sirez.com.telvivio.network;

/**
 * Blocking call that reports a purchase to the app's backend, for PaymentAsyncTask.
 */
public class NetworkConnectionForPayment {

    /**
     * Posts the form-encoded data to the full URL, e.g. ServerVars.PRODUCTPURCHASE, with the API key
     * in the Api-Key header. Returns the response body, or "" when the call fails or the server
     * answers with an error status.
     */
    public static String serverRequest(String data, String url, String apiKey) {
        return NetworkConnection.post(url, data, "Api-Key", apiKey);
    }
}
