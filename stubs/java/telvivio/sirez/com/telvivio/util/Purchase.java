// Stand-in for the Google Play in-app billing helper's Purchase: no billing service here, so a
// purchase exists only when a test makes one and hands it to IabHelper.setPurchaseForTest.
package telvivio.sirez.com.telvivio.util;

public class Purchase {

    private final String sku;
    private final String orderId;
    private final String token;
    private final String developerPayload;

    /**
     * For tests (see IabHelper.setPurchaseForTest). A null sku or developerPayload is filled, when
     * the purchase flow answers, with the sku and the extra data the app launched the flow with,
     * as the store would.
     */
    public Purchase(String sku, String orderId, String token, String developerPayload) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
