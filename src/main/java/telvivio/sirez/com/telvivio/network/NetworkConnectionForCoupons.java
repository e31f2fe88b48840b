/*
 * Adds nothing of its own but the header: the call goes through NetworkConnection.post, with its
 * timeouts and its "" on failure.
 */
package telvivio.sirez.com.telvivio.network;

/**
 * Blocking calls to the coupon service, for the coupon async tasks. Returns the response body, or
 * "" when the call fails or the service answers with an error status.
 */
public class NetworkConnectionForCoupons {

    /**
     * The app's key for the coupon service, sent in the Authorization header.
     */
    static final String API_KEY = "COUPON_API_KEY_PLACEHOLDER";

    /**
     * Posts the form-encoded data to the full URL of a coupon service call, e.g. its coupons/validate.
     */
    public static String serverRequest(String data, String url) {
        // API_KEY is sent as the whole Authorization value, with no scheme before it.
        return NetworkConnection.post(url, data, "Authorization", API_KEY);
    }
}
