package telvivio.sirez.com.telvivio.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static telvivio.sirez.com.telvivio.Fragments.SubscriptionFragmentTest.logIn;
import static telvivio.sirez.com.telvivio.Payment.PaymentActivityTest.alert;
import static telvivio.sirez.com.telvivio.Payment.PaymentActivityTest.cancelPartWay;
import static telvivio.sirez.com.telvivio.Payment.PaymentActivityTest.row;

/**
 * The splash resumes the download of an offline plan bought earlier.
 */
public class SplashCourseDownloadTest extends AppTest {

    @Test
    public void anInterruptedDownloadIsOfferedAgainAndCancellingItPartWayGoesOnToTheMainScreen() throws Exception {
        logIn(backend(), "India");
        SelectCourseActivityTest.pickCourse(0);
        AppPrefs.setIsOfflinePurchased(app, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Your course download was interrupted, would you like to continue now?", alert());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        cancelPartWay((ProgressDialog) ShadowDialog.getLatestDialog());
        waitFor("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        next(splash, TelviVioActivity.class);
        assertEquals("329", row("select count(*) from question"));
        assertFalse(AppPrefs.getIsOfflineDataFinished(splash));
    }
}
