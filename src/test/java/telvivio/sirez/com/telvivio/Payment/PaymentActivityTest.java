/*
 * Tests paying through PaymentActivity, the in-app billing route, reached from Our Courses for a
 * user outside India and launched directly for the coupon cases. IabHelper.setPurchaseForTest
 * decides what the billing returns: with none set, paying fails as billing unavailable, and with a
 * Purchase set, paying completes with it. Each test builds its state with outsideIndia or logIn
 * and reaches the screen with payWithGooglePlay or payInIndia. It then checks the backend
 * replacement's recorded purchases, mails and redemptions against the app's preferences and
 * database rows. pictures and removePictures bracket every test that downloads.
 */
package telvivio.sirez.com.telvivio.Payment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import backend.BackendServer;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Fragments.LearningSessionListFragmentTest;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.util.IabHelper;
import telvivio.sirez.com.telvivio.util.Purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telvivio.sirez.com.telvivio.Activity.LoginTest.logInOutsideIndia;
import static telvivio.sirez.com.telvivio.Fragments.SubscriptionFragmentTest.logIn;
import static telvivio.sirez.com.telvivio.Fragments.SubscriptionFragmentTest.ourCourses;

/**
 * Paying for a plan through the in-app billing, as a user outside India does from the app's start.
 */
public class PaymentActivityTest extends AppTest {

    @After
    public void forgetThePurchase() {
        // The set purchase is static state of IabHelper, so without this reset a later test would
        // receive this test's purchase.
        IabHelper.setPurchaseForTest(null);
    }

    /**
     * A returning user from the United Kingdom, with the Google account that Google Play needs on
     * the device, logged in from the app's start: the main screen with the course (Exam
     * Vocabulary) and its words.
     */
    private static TelviVioActivity outsideIndia(BackendServer server) {
        BackendServer.User user = server.addUser("Pat", "pat@example.com", "9800000001", "secret");
        user.country = "United Kingdom";
        // The account is added before the login so that the billing, which needs a Google account
        // on the device, finds one.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(user.email, "com.google"));
        // logInOutsideIndia logs the user in through the app's start and leaves the main screen
        // open.
        return logInOutsideIndia(user);
    }

    /**
     * Chooses the plan on Our Courses, then Google Play among the payment options.
     */
    static PaymentActivity payWithGooglePlay(TelviVioActivity main, int plan) {
        ourCourses(main);
        // plan is the view id of the plan row to tap, R.id.ll_subscribe_ol or
        // R.id.ll_subscribe_offline here. Outside India the tap opens a dialog of payment options,
        // and the dialog's negative button is the Google Play choice.
        click(main, plan);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        PaymentActivity payment = next(main, PaymentActivity.class);
        // PaymentActivity shows a progress dialog while it loads the user's credit; the helper
        // returns only when no such dialog is showing, so the amounts and the pay button are
        // final.
        waitFor("the credit", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        return payment;
    }

    /**
     * The message of the alert shown last, past the progress dialogs shown after it.
     */
    public static String alert() {
        // The idle first lets any pending dialog show.
        idle(0);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The scan starts from the newest dialog, so an alert is still found when a progress
        // dialog opened after it, and alerts already dismissed are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return ((TextView) shown.get(i).findViewById(android.R.id.message)).getText().toString();
            }
        }
        // When no alert is showing, the test fails instead of getting null.
        throw new AssertionError("no alert shown");
    }

    /**
     * A relative path, resolved against the working folder of the test run.
     */
    private static final File PICTURES = new File("data/data/telvivio.sirez.com.telvivio");

    /**
     * The folder the downloads write the word pictures to: the app's data folder on a device, a
     * path under the working folder here, made for the test and removed after it.
     */
    public static File pictures() {
        // mkdirs returns false when the folder already exists, so a folder left by an earlier run
        // fails here; the picture counts only hold when each download starts from an empty folder.
        assertTrue(PICTURES.mkdirs());
        return PICTURES;
    }

    public static void removePictures() {
        // Deletes the files directly inside the folder, which is where the tests count the
        // pictures.
        for (File f : PICTURES.listFiles()) {
            f.delete();
        }
        // Walks up the relative path, deleting "data/data/telvivio.sirez.com.telvivio", then
        // "data/data", then "data", until getParentFile returns null; delete leaves any folder
        // that is not empty, so folders that hold other things survive.
        for (File dir = PICTURES; dir != null; dir = dir.getParentFile()) {
            dir.delete();
        }
    }

    @Test
    public void theBillingAnswersUnpaidSoThePurchaseFailsAndTheFailureMailIsAsked() {
        BackendServer server = backend();
        TelviVioActivity main = outsideIndia(server);
        ourCourses(main);
        // A user outside India sees the same plans priced in USD.
        assertEquals("USD 2", text(main, R.id.txtpriceol));
        assertEquals("USD 3", text(main, R.id.txtpriceoffline));
        PaymentActivity payment = payWithGooglePlay(main, R.id.ll_subscribe_ol);
        assertEquals("USD 2", text(payment, R.id.totalAmountTv));
        // On this route the payment screen offers neither the credit option nor the coupon link.
        assertEquals(View.GONE, payment.findViewById(R.id.useCreditCheckBox).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.applyCouponTV).getVisibility());

        // No purchase has been set for the billing, so paying fails with the billing-unavailable
        // message.
        click(payment, R.id.payBtn);
        assertEquals("Error purchasing: In-app billing is not available here", alert());
        waitFor("the failure mail", payment::isFinishing);
        // The failure leaves one mail request on the server, with the user's email and type "1",
        // and no purchase.
        assertEquals("pat@example.com", server.mails().get(0).get("email"));
        assertEquals("1", server.mails().get(0).get("type"));
        assertTrue(server.purchases().isEmpty());
        assertFalse(AppPrefs.getisCoursePaid(payment));
    }

    /**
     * Reads only the first column of the first row, or null when the query returns no row; a count
     * query, for example, gives its count as a string such as "0". The database is closed again
     * after each call.
     */
    public static String row(String query) {
        Cursor c = DbManager.getInstance().openDatabase().rawQuery(query, null);
        String row = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        DbManager.getInstance().closeDatabase();
        return row;
    }

    @Test
    public void aPurchaseTheBillingMakesIsPostedRecordedAndOpensTheLockedSessions() {
        BackendServer server = backend();
        TelviVioActivity main = outsideIndia(server);
        PaymentActivity payment = payWithGooglePlay(main, R.id.ll_subscribe_ol);

        // The Purchase carries an order id and a token; the test later looks for that order id
        // among the fields posted to the server.
        IabHelper.setPurchaseForTest(new Purchase(null, "GPA.0001", "token-1", null));
        click(payment, R.id.payBtn);
        // Once the paid flag is set, the server has recorded the purchase with the user's id, the
        // product c2-online and the order id.
        waitFor("the purchase", () -> AppPrefs.getisCoursePaid(payment));
        assertEquals("Thank you! Your subscription is now active.", alert());
        BackendServer.Purchase bought = server.purchases().get(0);
        assertEquals(server.user("pat@example.com").id, bought.userId);
        assertEquals("c2-online", bought.productId);
        assertTrue(bought.fields.containsValue("GPA.0001"));
        // course_paid marks course 2's online plan paid, and in_app_purchase, which keeps
        // purchases still waiting to be posted, is empty because the server took this one.
        assertEquals("1", row("select online_paid from course_paid where id = 2"));
        assertEquals("0", row("select count(*) from in_app_purchase"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The alert's positive button closes the payment screen.
        idle(0);
        assertTrue(payment.isFinishing());

        // Back on the main screen the test lock is hidden, and once the home has loaded, the
        // session row at position 3 of the basic level offers Start.
        main.onBackPressed();
        idle(500);
        assertEquals(View.GONE, main.findViewById(R.id.testLockImg).getVisibility());
        waitFor("the home", () -> !text(main, R.id.basic_mastered_wordsTV).equals("Loading..."));
        RecyclerView sessions = LearningSessionListFragmentTest.basicLevel(main);
        assertEquals("Start", ((Button) LearningSessionListFragmentTest.row(sessions, 3, R.id.actionBTN)).getText().toString());

        main.onBackPressed();
        idle(500);
        // After a further Back, Our Courses is opened again and must label the online plan
        // Subscribed.
        ourCourses(main);
        waitFor("the plans", () -> text(main, R.id.onlineSubscribeTv).equals("Subscribed"));
    }

    @Test
    public void aPurchaseTheServerDidNotGetIsKeptAndPostedWhenPaymentOpensAgain() throws Exception {
        BackendServer server = backend();
        TelviVioActivity main = outsideIndia(server);
        PaymentActivity payment = payWithGooglePlay(main, R.id.ll_subscribe_ol);
        IabHelper.setPurchaseForTest(new Purchase(null, "GPA.0004", "token-4", null));
        // With the server down the billing still completes but the post fails; the finally brings
        // the server back up even if the wait fails.
        server.down();
        try {
            click(payment, R.id.payBtn);
            // The post attempt is over when the latest dialog closes.
            waitFor("the report", () -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.up();
        }
        // The purchase stays in in_app_purchase, and the course stays unpaid until a post
        // succeeds.
        assertEquals("1", row("select count(*) from in_app_purchase"));
        assertFalse(AppPrefs.getisCoursePaid(payment));

        main.onBackPressed();
        idle(500);
        // Opening payment again posts the kept purchase without a tap on pay and empties the
        // table; the preferences are shared, so the old payment object reads the new flag.
        payWithGooglePlay(main, R.id.ll_subscribe_ol);
        waitFor("the purchase", () -> AppPrefs.getisCoursePaid(payment));
        assertEquals("Thank you! Your subscription is now active.", alert());
        assertTrue(server.purchases().get(0).fields.containsValue("GPA.0004"));
        assertTrue(AppPrefs.getisCoursePaid(payment));
        assertEquals("0", row("select count(*) from in_app_purchase"));
    }

    /**
     * Pays for the offline plan with a purchase the test's billing makes, and starts the download
     * that the purchase offers.
     */
    private static void buyOffline(PaymentActivity payment, String orderId) {
        // The token is built from the order id, so "GPA.0002" gives "token-GPA.0002".
        IabHelper.setPurchaseForTest(new Purchase(null, orderId, "token-" + orderId, null));
        click(payment, R.id.payBtn);
        // The offline flag, not the course-paid flag, marks this plan bought; the positive button
        // of the alert that follows starts the download.
        waitFor("the purchase", () -> AppPrefs.getIsOfflinePurchased(payment));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /**
     * Lets the download shown in the progress dialog store its first part (the questions), then
     * cancels it with the dialog's button.
     */
    public static void cancelPartWay(ProgressDialog progress) throws InterruptedException {
        // Polls every 5 ms while the download runs on other threads; the 20 second limit ends the
        // loop even if the progress never reaches 5, and the button is pressed either way.
        long end = System.currentTimeMillis() + 20000;
        while (progress.getProgress() < 5 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // The progress dialog's positive button cancels the download.
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void anOfflinePlanBoughtDownloadsTheCourseIntoTheDatabaseAndItsPictures() {
        BackendServer server = backend();
        TelviVioActivity main = outsideIndia(server);
        // pictures sent without their length are read to their end
        server.picturesWithoutLength = true;
        PaymentActivity payment = payWithGooglePlay(main, R.id.ll_subscribe_offline);
        // The folder exists before the purchase starts the download, and the finally removes it
        // even when an assertion fails.
        File pictures = pictures();
        try {
            buyOffline(payment, "GPA.0002");
            assertEquals("c2-offline", server.purchases().get(0).productId);
            // The payment screen closes when the download ends; the finished flag, the question
            // tables and the 165 pictures, one of them non-empty, then show a complete download.
            waitFor("the download", payment::isFinishing);
            assertTrue(AppPrefs.getIsOfflineDataFinished(payment));
            assertEquals("165", row("select count(*) from level_question"));
            assertEquals("329", row("select count(*) from question"));
            assertEquals(165, pictures.list().length);
            assertTrue(new File(pictures, "abate.gif").length() > 0);
        } finally {
            removePictures();
        }
    }

    @Test
    public void anOfflineDownloadCancelledPartWayIsLeftUnfinishedAndOurCoursesRestartsIt() throws Exception {
        BackendServer server = backend();
        TelviVioActivity main = outsideIndia(server);
        PaymentActivity payment = payWithGooglePlay(main, R.id.ll_subscribe_offline);
        File pictures = pictures();
        try {
            buyOffline(payment, "GPA.0005");
            // The download's progress dialog is the latest dialog after buyOffline.
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            cancelPartWay(progress);
            waitFor("the screen to close", payment::isFinishing);
            assertFalse(progress.isShowing());
            // A cancelled download leaves the finished flag false and fewer than 165 pictures on
            // disk.
            assertFalse(AppPrefs.getIsOfflineDataFinished(payment));
            assertTrue(pictures.list().length < 165);

            main.onBackPressed();
            idle(500);
            ourCourses(main);
            // Our Courses detects the unfinished download and labels the offline plan Restart
            // Download; tapping it runs the download again from main, and this time all 165
            // pictures arrive.
            waitFor("the plans", () -> text(main, R.id.offlineSubscribeTv).equals("Restart Download"));
            click(main, R.id.ll_subscribe_offline);
            waitFor("the download", () -> AppPrefs.getIsOfflineDataFinished(main));
            assertEquals(165, pictures.list().length);
        } finally {
            removePictures();
        }
    }

    /**
     * The payment screen with the plan an Indian user chose: the coupon row shows only for them,
     * and no screen of the app sends them here (Our Courses sends them to the card page).
     */
    private PaymentActivity payInIndia(int amount) {
        // The extras describe the plan directly: the product id, the rupee amount shown and a
        // purchase mode of 1.
        Intent plan = new Intent(app, PaymentActivity.class).putExtra("product_id", "c1-online")
                .putExtra("total_amount", amount).putExtra("purchase_mode", 1);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, plan).setup().get();
        // Waits for the credit-loading dialog to close, as payWithGooglePlay does.
        waitFor("the credit", () -> !ShadowDialog.getLatestDialog().isShowing());
        return payment;
    }

    /**
     * The negative button submits the code. An empty code returns at once, since its error shows
     * on the field in the same dialog. Any other code waits until the service has answered, shown
     * by a newer alert or by the redeem dialog closing.
     */
    private static void applyCoupon(PaymentActivity payment, String code) {
        click(payment, R.id.applyCouponTV);
        AlertDialog redeem = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = redeem.findViewById(R.id.redeemCodeEt);
        field.setText(code);
        redeem.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        if (!code.isEmpty()) {
            waitFor("the coupon service", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog() != redeem || !redeem.isShowing());
        }
    }

    @Test
    public void anEmptyCouponIsCaughtAndOneTheServiceDoesNotHoldIsRefusedWithItsMessage() {
        logIn(backend(), "India");
        PaymentActivity payment = payInIndia(199);
        // The empty code leaves the redeem dialog open with an error on its field, so the test
        // dismisses it by hand.
        applyCoupon(payment, "");
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.redeemCodeEt);
        assertEquals("Enter Coupon Code", field.getError().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // A code the server does not hold is refused, the total stays Rs 199, and the link keeps
        // its text.
        applyCoupon(payment, "SAVE50");
        assertEquals("This coupon code is not valid", alert());
        assertEquals("Rs 199", text(payment, R.id.totalpaidAmountTv));
        assertEquals("Apply coupon", text(payment, R.id.applyCouponTV));
    }

    @Test
    public void aCouponTheServiceHoldsLowersTheAmountAndIsRedeemedWithThePurchase() {
        BackendServer server = backend();
        BackendServer.User user = logIn(server, "India");
        // The coupon takes 99 off, so 199 becomes 100. The code is typed in lower case yet
        // accepted, and the purchase carries the code as it was stored.
        String coupon = server.addCoupon("SAVE99", 99, 5);
        PaymentActivity payment = payInIndia(199);
        applyCoupon(payment, "save99");
        assertEquals("Coupon applied", text(payment, R.id.applyCouponTV));
        assertEquals("Rs 100", text(payment, R.id.totalpaidAmountTv));

        IabHelper.setPurchaseForTest(new Purchase(null, "GPA.0003", "token-3", null));
        click(payment, R.id.payBtn);
        waitFor("the purchase", () -> AppPrefs.getisCoursePaid(payment));
        // The redemption names the coupon id that addCoupon returned and the user's id, and the
        // posted purchase holds the code and the paid amount of 100.
        assertEquals(coupon, server.redemptions().get(0).get("coupon_id"));
        assertEquals(user.id, server.redemptions().get(0).get("user_id"));
        assertTrue(server.purchases().get(0).fields.containsValue("SAVE99"));
        assertTrue(server.purchases().get(0).fields.containsValue("100"));
    }
}
