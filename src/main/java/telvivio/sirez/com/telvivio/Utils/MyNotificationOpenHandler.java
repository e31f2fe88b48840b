/*
 * Handles a tap on a OneSignal notification by opening TelviVioActivity with extras that tell it
 * how it was opened. It first checks the payload's additional data for an id of "2", then the
 * tapped action button's ID. A match on "2" sends both the notification and sharing flags, and
 * action "1" sends only the notification flag. With no action ID, the app is launched as from the
 * launcher with its task cleared. Any non-null result also sets the static TelviVioActivity.SHARE
 * to true before these checks.
 */
package telvivio.sirez.com.telvivio.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;

public class MyNotificationOpenHandler implements OneSignal.NotificationOpenedHandler {

    private static final String TAG = "MyNotificationOpenHandler";
    /**
     * Context used to start the activity; every launch path includes FLAG_ACTIVITY_NEW_TASK, which
     * lets a non-activity context start it.
     */
    private Context context;

    public MyNotificationOpenHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult notificationOpenedResult) {
        /*
            Add the following lines to trigger the intent to correct pane inside our app
         */
        Intent intent = new Intent(context, TelviVioActivity.class);

        if(notificationOpenedResult != null) {
            Bundle bundle = new Bundle();
            OSNotificationPayload payload = null;
            if(notificationOpenedResult.notification != null) {
                payload = notificationOpenedResult.notification.payload;
            }
            // Set for every non-null result, whichever branch follows, including when no activity
            // is started.
            TelviVioActivity.SHARE = true;
            JSONObject additionalData = payload != null ? payload.additionalData : null;

            if (additionalData != null && additionalData.has("id")) {
                try {
                    // equals against the String "2" matches only when the id in the payload is a
                    // JSON string; a numeric 2 does not match and falls through to the action
                    // checks.
                    if (additionalData.get("id").equals("2")) { // If the share option button is clicked
                        AppLogger.LogE(TAG, "ID: " + additionalData.get("id"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        bundle.putBoolean("isfrom_notification", true);
                        bundle.putBoolean("is_for_sharing", true);
                        intent.putExtras(bundle);
                        // setFlags replaces the flag added just above, so the intent ends with
                        // exactly these four flags.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                        return;
                    }
                } catch (JSONException e) {
                    // A failure reading the id falls through to the action-button checks below.
                    e.printStackTrace();
                }
            }
            if (notificationOpenedResult.action != null && notificationOpenedResult.action.actionID != null) {
                // An action ID other than "1" or "2" starts nothing.
                if (notificationOpenedResult.action.actionID.equals("1")) { //Action Performed where the action id is setup to 1
                    AppLogger.LogE(TAG, "Action Performed");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    bundle.putBoolean("isfrom_notification", true);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                } else if (notificationOpenedResult.action.actionID.equals("2")) { // If the share option button is clicked
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    bundle.putBoolean("isfrom_notification", true);
                    bundle.putBoolean("is_for_sharing", true);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }
            } else {
                // The bundle is empty here, so the activity gets neither extra and opens as a
                // fresh launcher start with its previous task cleared.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtras(bundle);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(intent);
            }

        } else {
            AppLogger.LogE(TAG, "OSNotificationOpenResult is null");
        }
    }
}
