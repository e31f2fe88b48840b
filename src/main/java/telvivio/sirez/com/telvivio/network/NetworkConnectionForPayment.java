package telvivio.sirez.com.telvivio.network;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import telvivio.sirez.com.telvivio.Utils.AppLogger;

/**
 * Blocking call that reports a purchase to the app's backend, for PaymentAsyncTask.
 */
public class NetworkConnectionForPayment {

    private static final String TAG = "NetworkConnectionForPayment";

    /**
     * Posts the form-encoded data to the full URL, e.g. ServerVars.PRODUCTPURCHASE, with the API key
     * in the Api-Key header. Returns the response body, or "" when the call fails or the server
     * answers with an error status.
     */
    public static String serverRequest(String data, String url, String apiKey) {
        try {
            HttpURLConnection connection = NetworkConnection.open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Api-Key", apiKey);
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
