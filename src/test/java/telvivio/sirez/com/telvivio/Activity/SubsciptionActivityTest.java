/*
 * Follows a purchase that starts at a locked test tile. The lock's prompt leads to the
 * subscription screen, the offline plan opens the card page, and credit pays the whole price. The
 * backend records the purchase and the card page sets RESULT_OK. The test then hands that result
 * back to the plans screen. Its download first fails because there is no pictures folder, and it
 * succeeds on retry after pictures() is called. removePictures in the finally block keeps the
 * folder from reaching other tests.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.BackendServer;
import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telvivio.sirez.com.telvivio.Fragments.SubscriptionFragmentTest.logIn;
import static telvivio.sirez.com.telvivio.Payment.PaymentActivityTest.alert;
import static telvivio.sirez.com.telvivio.Payment.PaymentActivityTest.pictures;
import static telvivio.sirez.com.telvivio.Payment.PaymentActivityTest.removePictures;

/**
 * The subscription screen that a locked feature offers, with the card page's credit purchase.
 */
public class SubsciptionActivityTest extends AppTest {

    @Test
    public void aLockedTestOffersThePlansAndCreditCoveringTheOfflinePlanBuysAndDownloadsIt() {
        BackendServer server = backend();
        // Credit is set both on the server's user and in the local prefs, so the card page and the
        // backend agree on 500.
        logIn(server, "India").credit = 500;
        AppPrefs.setUserCredit(app, 500);
        TelviVioActivity main = SelectCourseActivityTest.pickCourse(0);
        click(main, R.id.testLockImg);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        SubsciptionActivity plans = next(main, SubsciptionActivity.class);
        // Prices load in the background, so the test polls until the offline price reads Rs 399.
        waitFor("the plans", () -> text(plans, R.id.txtpriceoffline).equals("Rs 399"));
        assertEquals("Subscription", plans.getSupportActionBar().getTitle());

        click(plans, R.id.ll_subscribe_offline);
        // The intent is peeked, not consumed, so next can still build the card page from it, and
        // it serves as the request when the result is handed back below.
        Intent started = shadowOf(plans).peekNextStartedActivity();
        CcAvanueWebViewActivity card = next(plans, CcAvanueWebViewActivity.class);
        ((CheckBox) card.findViewById(R.id.useCreditCheckBox)).performClick();
        // Using credit leaves 500 − 399 = Rs 101, and the pay button then reads Subscribe.
        assertEquals("(Remaining Balance: Rs 101)", text(card, R.id.currentBalanceTV));
        assertEquals("Subscribe", text(card, R.id.payBtn));
        click(card, R.id.payBtn);
        waitFor("the purchase", () -> shadowOf(card).getResultCode() == Activity.RESULT_OK);
        // The first recorded purchase carries the course-and-plan product id.
        assertEquals("c1-offline", server.purchases().get(0).productId);
        assertEquals("Your payment was successful. The course is now unlocked.", alert());

        // with no folder for the pictures the download fails, and Yes tries it again
        shadowOf(plans).receiveResult(started, Activity.RESULT_OK, null);
        waitFor("the failure", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Some error occured, please try again", alert());
        // pictures() is called only after the failure, so the first attempt found no folder.
        File pictures = pictures();
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("the download", () -> text(plans, R.id.offlineSubscribeTv).equals("Subscribed"));
            assertTrue(AppPrefs.getIsOfflineDataFinished(plans));
            // Every picture of the course is saved: 164 files are expected in the folder.
            assertEquals(164, pictures.list().length);
        } finally {
            removePictures();
        }
    }
}
