/*
 * Stateless static helpers, except for one shared interstitial ad that createInterStialAd loads
 * and showInterStitial later shows, so the two must be called in that order. Analytics goes
 * through the tracker that MySingleton holds.
 */
package telvivio.sirez.com.telvivio.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import telvivio.sirez.com.telvivio.Activity.LearningSessionQuestionsActivity;

/**
 * Small helpers shared by the screens and the async tasks.
 */
public class AppUtils {

    private static InterstitialAd interstitialAd;

    /**
     * False when the connectivity service is unavailable, when there is no active network, and
     * when the active one is not connected.
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True for null and for text that is blank once trimmed.
     */
    public static boolean isStringEmpty(String text) {
        // Example: "  " gives true, " a " gives false.
        return text == null || text.trim().length() == 0;
    }

    /**
     * Reads the stream to its end, whatever length the server announced, and closes it.
     */
    public static ByteArrayOutputStream readToEnd(InputStream stream) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try {
            // Reads up to 8192 bytes at a time until read returns -1, so a stream of any length
            // ends up whole in content.
            byte[] chunk = new byte[8192];
            for (int read; (read = stream.read(chunk)) != -1; ) {
                content.write(chunk, 0, read);
            }
        } finally {
            // Closes the input even when a read throws; the returned ByteArrayOutputStream needs
            // no closing.
            stream.close();
        }
        return content;
    }

    /**
     * A plain message with an OK button.
     */
    public static void openUtilityDialog(Context context, String message) {
        // The context must be able to show a window, such as an activity; the OK button has no
        // listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Sends a screen view for the screen, then the event with its category and action.
     */
    public static void sendGoogleAnalytics(Context context, String screenName, String category, String action) {
        AppLogger.LogE("SendDataToGoogleAnalytics: ", "CAT " + category + "Action: " + action);
        // The screen name is set on the shared tracker before the screen view is sent, so that hit
        // and the event after it both carry it.
        MySingleton.getInstance(context).getDefaultTracker().setScreenName("Screen Name: " + screenName);
        MySingleton.getInstance(context).getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
        MySingleton.getInstance(context).getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    /**
     * Loads the full-screen ad that a session's test shows when it ends.
     */
    public static void createInterStialAd(Context context, String screenName, LearningSessionQuestionsActivity activity) {
        AppLogger.LogE("InterstitialAd", screenName);
        // Replaces any earlier ad; context and screenName are used only for the log line.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID_INTERSTITIAL");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the loaded full-screen ad; nothing when none has loaded.
     */
    public static void showInterStitial(Context context, LearningSessionQuestionsActivity activity) {
        // While the ad is still loading, isLoaded is false, so a call too soon after
        // createInterStialAd shows nothing; context and activity are unused.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
