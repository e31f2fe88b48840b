/*
 * Every call opens a fresh HttpURLConnection through open, with 30-second connect and read
 * timeouts and no caching, then sends the request and hands it to read. read keeps only a 200
 * answer's body and always disconnects. Any IOException is logged and turned into "", so callers
 * cannot tell a failure from an empty answer.
 */
package telvivio.sirez.com.telvivio.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.ServerVars;

/**
 * Blocking calls to the app's backend, for the async tasks. Each returns the response body, or ""
 * when the call fails or the server answers with an error status.
 */
public class NetworkConnection {

    private static final String TAG = "NetworkConnection";
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Posts the form-encoded data to the API method, e.g. "getcourselist".
     */
    public static String serverRequest(String data, String method) {
        return post(ServerVars.BASE_URL + ServerVars.API + method, data, null, null);
    }

    /**
     * Posts the form-encoded data to the full URL, with one more request header when header is
     * not null.
     */
    static String post(String url, String data, String header, String value) {
        try {
            HttpURLConnection connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The coupon and payment classes use header for their key; serverRequest passes null
            // and sends no extra header.
            if (header != null) {
                connection.setRequestProperty(header, value);
            }
            // data must already be form-encoded; it is written as UTF-8 text with no further
            // encoding.
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            writer.write(data);
            // Closing the writer finishes the body before read asks for the response code.
            writer.close();
            return read(connection);
        } catch (IOException e) {
            AppLogger.LogE(TAG, url + ": " + e);
            return "";
        }
    }

    /**
     * Gets a path of the server outside the API, e.g. "paynow/mail.php?email=...".
     */
    public static String serverRequest(String path, boolean get) {
        try {
            HttpURLConnection connection = open(ServerVars.BASE_URL + path);
            // No body is written even when get is false, so a POST here carries none.
            connection.setRequestMethod(get ? "GET" : "POST");
            return read(connection);
        } catch (IOException e) {
            AppLogger.LogE(TAG, path + ": " + e);
            return "";
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setUseCaches(false);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try {
            // Any other status, 201 and 204 included, gives "" without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line ends, so each line gets a newline back; the result therefore
                // always ends with one, and carriage returns are gone.
                result.append(line).append("\n");
            }
            reader.close();
            return result.toString();
        } finally {
            connection.disconnect();
        }
    }
}
