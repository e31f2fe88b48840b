/*
 * Robolectric test of the card payment screen reached from the courses page by a logged-in user
 * from India with a stored credit of 57. It checks the price lines before and after the credit is
 * used, then presses Pay. Pressing Pay should only load the gateway page in the screen's WebView:
 * the course stays unpaid and the backend records no purchase.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;
import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telvivio.sirez.com.telvivio.Fragments.SubscriptionFragmentTest.logIn;
import static telvivio.sirez.com.telvivio.Fragments.SubscriptionFragmentTest.ourCourses;

/**
 * The card route of a user in India: the amounts with their credit, then the gateway page.
 */
public class CcAvanueWebViewActivityTest extends AppTest {

    @Test
    public void theCardPageShowsTheAmountWithTheCreditAndOpensTheGateway() {
        BackendServer server = backend();
        // Logging in with the country India is what routes the subscribe button to
        // CcAvanueWebViewActivity and shows prices in Rs.
        logIn(server, "India");
        // Stored before the main screen is built, so the card screen reads a balance of 57 when it
        // opens.
        AppPrefs.setUserCredit(app, 57);
        TelviVioActivity main = Robolectric.buildActivity(TelviVioActivity.class).setup().get();
        ourCourses(main);
        click(main, R.id.ll_subscribe_ol);
        CcAvanueWebViewActivity card = next(main, CcAvanueWebViewActivity.class);
        assertEquals("Rs 199", text(card, R.id.totalAmountTv));
        assertEquals("Rs 199", text(card, R.id.totalpaidAmountTv));
        // Before the checkbox is ticked, the full 199 is due and the whole 57 shows as the current
        // balance.
        assertEquals("(Current Balance: Rs 57)", text(card, R.id.currentBalanceTV));

        CheckBox useCredit = card.findViewById(R.id.useCreditCheckBox);
        assertTrue(useCredit.isEnabled());
        useCredit.performClick();
        // Ticking the credit takes 50 of the 57. The remaining balance is 57 − 50 = 7 and the
        // amount due is 199 − 50 = 149.
        assertEquals("(Remaining Balance: Rs 7)", text(card, R.id.currentBalanceTV));
        assertEquals("- Rs 50", text(card, R.id.pauywithvocabCredit));
        assertEquals("Rs 149", text(card, R.id.totalpaidAmountTv));
        assertEquals("Pay", text(card, R.id.payBtn));

        click(card, R.id.payBtn);
        WebView gateway = card.findViewById(R.id.web_view);
        assertEquals(View.VISIBLE, gateway.getVisibility());
        // The gateway URL carries the user's email, the course's subscription id and
        // walletamount=57, the stored balance.
        assertEquals("https://www.payments.example/checkout/api?email=pat@example.com&subscriptionid=c1-online&walletamount=57",
                shadowOf(gateway).getLastLoadedUrl());
        // Loading the gateway neither marks the course as paid nor records a purchase on the
        // backend.
        assertFalse(AppPrefs.getisCoursePaid(card));
        assertTrue(server.purchases().isEmpty());
    }
}
