package telvivio.sirez.com.telvivio.network;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import telvivio.sirez.com.telvivio.Utils.AppLogger;

/**
 * Blocking calls to the coupon service, for the coupon async tasks. Returns the response body, or
 * "" when the call fails or the service answers with an error status.
 */
public class NetworkConnectionForCoupons {

    private static final String TAG = "NetworkConnectionForCoupons";
    /**
     * The app's key for the coupon service, sent in the Authorization header.
     */
    static final String API_KEY = "COUPON_API_KEY_PLACEHOLDER";

    /**
     * Posts the form-encoded data to the full URL of a coupon service call, e.g. its coupons/validate.
     */
    public static String serverRequest(String data, String url) {
        try {
            HttpURLConnection connection = NetworkConnection.open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", API_KEY);
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            writer.write(data);
            writer.close();
            return NetworkConnection.read(connection);
        } catch (IOException e) {
            AppLogger.LogE(TAG, url + ": " + e);
            return "";
        }
    }
}
