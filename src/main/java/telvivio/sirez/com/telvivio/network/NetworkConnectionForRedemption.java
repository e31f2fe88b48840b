/*
 * Hands the redemption post to the coupon request code, so redemption shares that call's request
 * building, response reading and failure handling.
 */
package telvivio.sirez.com.telvivio.network;

/**
 * Blocking call that redeems a coupon at the coupon service, for DoCouponRedemptionAsyncTask. It is
 * the same kind of call as the coupon validation: a form post with the service key.
 */
public class NetworkConnectionForRedemption {

    /**
     * Posts the form-encoded data to the redemptions URL of a coupon. Returns the response body, or
     * "" when the call fails or the service answers with an error status.
     */
    public static String serverRequest(String data, String url) {
        // Any change to NetworkConnectionForCoupons.serverRequest, such as its headers or error
        // handling, changes redemption too.
        return NetworkConnectionForCoupons.serverRequest(data, url);
    }
}
