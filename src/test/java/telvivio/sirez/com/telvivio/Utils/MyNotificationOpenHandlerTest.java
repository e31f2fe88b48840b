/*
 * Builds OneSignal open results by hand, passes them to OneSignal.openNotification so that they
 * reach the handler the app registered, and then reads the activities the application started. A
 * data id of "2" or action button "2" asks for sharing, which shows as the is_for_sharing extra.
 * In the data case it also shows as the static TelviVioActivity.SHARE flag, which the main screen
 * clears once it has moved on to ShareActivity. A plain tap or button "1" opens only the main
 * screen.
 */
package telvivio.sirez.com.telvivio.Utils;

import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import telvivio.sirez.com.telvivio.Activity.ShareActivity;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push notifications opened: the handler the app registers at its start opens the screen the
 * notification asks for.
 */
public class MyNotificationOpenHandlerTest extends AppTest {

    /** The flag is static: it would outlive the test. */
    @After
    public void forgetTheShareFlag() {
        TelviVioActivity.SHARE = false;
    }

    /**
     * A null actionId leaves action unset, as for a tap on the notification itself rather than on
     * a button; data may be null too.
     */
    private static OSNotificationOpenResult opened(JSONObject data, String actionId) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = data;
        if (actionId != null) {
            result.action = new OSNotificationAction();
            result.action.actionID = actionId;
        }
        return result;
    }

    /**
     * Takes the next started activity off the queue, so each call consumes one; it must be the
     * main screen, marked as opened from a notification.
     */
    private Intent started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TelviVioActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isfrom_notification", false));
        return intent;
    }

    @Test
    public void aShareNotificationOpensTheMainScreenWhichOpensSharing() throws Exception {
        backend();
        AppPrefs.setSelectedCourse(app, true);
        OneSignal.openNotification(opened(new JSONObject().put("id", "2"), null));
        assertTrue(TelviVioActivity.SHARE);
        Intent intent = started();
        assertNull("opened once", shadowOf(app).getNextStartedActivity());
        assertTrue(intent.getBooleanExtra("is_for_sharing", false));
        TelviVioActivity main = Robolectric.buildActivity(TelviVioActivity.class, intent).setup().get();
        next(main, ShareActivity.class);
        assertFalse(TelviVioActivity.SHARE);
    }

    @Test
    public void aPlainNotificationOrItsButtonsOpenTheMainScreenOrSharing() {
        backend();
        AppPrefs.setSelectedCourse(app, true);
        OneSignal.openNotification(opened(null, null));
        // This is checked without started(), so a plain tap is not required to carry
        // isfrom_notification.
        Intent plain = shadowOf(app).getNextStartedActivity();
        assertEquals(TelviVioActivity.class.getName(), plain.getComponent().getClassName());
        TelviVioActivity main = Robolectric.buildActivity(TelviVioActivity.class, plain).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());

        OneSignal.openNotification(opened(null, "1"));
        assertFalse(started().getBooleanExtra("is_for_sharing", false));
        OneSignal.openNotification(opened(null, "2"));
        assertTrue(started().getBooleanExtra("is_for_sharing", false));
    }
}
