/*
 * Tests the course plans screen opened from the main screen's drawer, from the prices the backend
 * replacement serves, through the choice of a plan, to payment and the offline download. logIn and
 * atStart put the preferences into the state that a login and a course pick leave, so each test
 * calls one of them before it builds TelviVioActivity. ourCourses then opens the plans section and
 * returns only once it is visible. PaymentActivityTest builds its purchases on the same static
 * helpers.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.BackendServer;
import telvivio.sirez.com.telvivio.Activity.CcAvanueWebViewActivity;
import telvivio.sirez.com.telvivio.Activity.LoginActivity;
import telvivio.sirez.com.telvivio.Activity.SelectCourseActivityTest;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telvivio.sirez.com.telvivio.Payment.PaymentActivityTest.pictures;
import static telvivio.sirez.com.telvivio.Payment.PaymentActivityTest.removePictures;

/**
 * Our Courses: the plans from the server and the way to payment.
 */
public class SubscriptionFragmentTest extends AppTest {

    /**
     * The user the server knows, in the state a login leaves (which asks for the device's accounts
     * and finds the user's one there), with the country chosen at the start and course 1 active.
     */
    public static BackendServer.User logIn(BackendServer server, String country) {
        // Callers change the returned user directly, as the card test does when it sets its
        // credit.
        BackendServer.User user = server.addUser("Pat", "pat@example.com", "9800000001", "secret");
        user.country = country;
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric denies a permission that was not granted, so the app's account lookup needs
        // this grant to find the account added next.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account(user.email, "com.google"));
        // A finished login leaves these three preferences; the second test calls only atStart, so
        // the app treats that user as not logged in.
        AppPrefs.setisLogin(app, true);
        AppPrefs.setUserId(app, user.id);
        AppPrefs.setEmail(app, user.email);
        atStart(country);
        return user;
    }

    /**
     * Sets the country and course choice with no login at all. The Indian flag comes from the
     * country string: "India" gives true and any other country false.
     */
    private static void atStart(String country) {
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.setcountry(app, country);
        AppPrefs.setUserIndian(app, country.equals("India"));
        AppPrefs.setActiveCourseId(app, 1);
        AppPrefs.setCourseName(app, "Everyday English");
    }

    /**
     * Opens Our Courses from the drawer and waits for the plans.
     */
    public static void ourCourses(TelviVioActivity main) {
        // performIdentifierAction runs the drawer item's handler as a tap would; the idle lets the
        // fragment transaction and the plans request start before the wait.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_courses, 0);
        idle(500);
        // The offline plan's section becomes visible only once the plans have arrived, so it
        // serves as the sign that the prices and texts below are filled in.
        waitFor("the plans", () -> main.findViewById(R.id.ll_subscribedetailoffline).getVisibility() == View.VISIBLE);
    }

    @Test
    public void ourCoursesShowsTheServersPlansAtIndianPrices() {
        logIn(backend(), "India");
        TelviVioActivity main = Robolectric.buildActivity(TelviVioActivity.class).setup().get();
        ourCourses(main);
        assertEquals("Our Courses", main.getSupportActionBar().getTitle());
        assertEquals("Everyday English Vocabulary Course", text(main, R.id.txtcoursename));
        // Rupee prices follow from the Indian flag set in atStart; PaymentActivityTest checks that
        // the same views show USD for a user outside India.
        assertEquals("Rs 199", text(main, R.id.txtpriceol));
        assertEquals("Rs 399", text(main, R.id.txtpriceoffline));
        // The offline description is loaded into a WebView, so the test reads the data the shadow
        // last loaded instead of a text view.
        assertTrue(shadowOf((WebView) main.findViewById(R.id.txtofflinedesc)).getLastLoadData().data
                .contains("Download all 164 words of Everyday English"));
        assertEquals("Subscribe", text(main, R.id.onlineSubscribeTv));
        assertEquals("Subscribe", text(main, R.id.offlineSubscribeTv));
        // Only viewing the plans must leave the course unpaid.
        assertFalse(AppPrefs.getisCoursePaid(main));
    }

    @Test
    public void choosingAPlanOpensPaymentAndWithoutALoginTheLoginScreenFirst() {
        BackendServer server = backend();
        atStart("India");
        TelviVioActivity main = Robolectric.buildActivity(TelviVioActivity.class).setup().get();
        ourCourses(main);
        // No login preferences are set yet, so tapping the online plan starts LoginActivity
        // instead of payment.
        click(main, R.id.ll_subscribe_ol);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The login happens after the screen opened and the activity is not rebuilt, so the next
        // tap reaching payment shows that the screen checks the login state at each tap.
        logIn(server, "India");
        click(main, R.id.ll_subscribe_offline);
        Intent payment = shadowOf(main).getNextStartedActivity();
        assertEquals(CcAvanueWebViewActivity.class.getName(), payment.getComponent().getClassName());
        // The extras carry the offline plan the server offered: its id, the 399 shown as its rupee
        // price, and the offline flag that later leads to the download.
        assertEquals("c1-offline", payment.getStringExtra("subscriptionid"));
        assertEquals(399, payment.getIntExtra("total_amount", 0));
        assertTrue(payment.getBooleanExtra("is_offline", false));
    }

    @Test
    public void theOfflinePlanPaidByCardDownloadsPicturesSentWithoutALengthWhileTheScreenIsTurned() {
        BackendServer server = backend();
        // The server and the app's preference both hold 500 credit, so the card page's credit
        // checkbox works with a balance the server agrees with.
        logIn(server, "India").credit = 500;
        AppPrefs.setUserCredit(RuntimeEnvironment.getApplication(), 500);
        // The server sends the picture responses with no length, so the download must read each
        // body to its end.
        server.picturesWithoutLength = true;
        TelviVioActivity main = SelectCourseActivityTest.pickCourse(0);
        ourCourses(main);
        click(main, R.id.ll_subscribe_offline);
        // peek leaves the intent in the queue, so next can still open the card page from it, and
        // the intent is kept so the result can be handed back to main.
        Intent started = shadowOf(main).peekNextStartedActivity();
        CcAvanueWebViewActivity card = next(main, CcAvanueWebViewActivity.class);
        ((CheckBox) card.findViewById(R.id.useCreditCheckBox)).performClick();
        click(card, R.id.payBtn);
        // Robolectric does not pass an activity's result to its caller by itself, so once the card
        // page reports RESULT_OK, receiveResult delivers it to main by hand.
        waitFor("the purchase", () -> shadowOf(card).getResultCode() == Activity.RESULT_OK);
        // The folder is made just before the download, and the finally removes it even when an
        // assertion fails, so no files are left for the next test.
        File pictures = pictures();
        try {
            shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
            // Rebuilding main right after the result checks that the download still finishes when
            // the screen is recreated, as on a rotation.
            main.recreate();
            waitFor("the download", () -> AppPrefs.getIsOfflineDataFinished(card));
            // The test expects one picture per word: 164, the number the plan's description
            // promised.
            assertEquals(164, pictures.list().length);
        } finally {
            removePictures();
        }
    }
}
