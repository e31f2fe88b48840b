/*
 * Tests the share-and-earn screen under Robolectric. openFromCourseHome marks the user as Indian,
 * builds the course home and opens the screen from its floating button. The logged-out test checks
 * the login prompt and both of its buttons. The logged-in test seeds a server user whose referral
 * code is also in AppPrefs and checks the shared text, then checks that the remaining share
 * actions leave no dialog, snackbar, server share or credit behind.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share and Earn.
 */
public class ShareActivityTest extends AppTest {

    /** The course home's share button opens the screen for an Indian user. */
    private ShareActivity openFromCourseHome() {
        AppPrefs.setUserIndian(app, true);
        // The main screen is built directly, without the splash or a login, so the state the test
        // put in AppPrefs decides what it shows.
        TelviVioActivity main = Robolectric.buildActivity(TelviVioActivity.class).setup().get();
        click(main, R.id.fab);
        return next(main, ShareActivity.class);
    }

    @Test
    public void aLoggedOutUserIsAskedToLogInFirst() {
        backend();
        ShareActivity share = openFromCourseHome();
        // Without a login, the screen asks before doing anything else.
        assertEquals("Please login to generate your referral code, share with your friends and earn Credits. Do you "
                + "want to continue?", dialogMessage());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // "Yes" is the negative button here, and clicking it starts the login screen.
        assertEquals("Yes", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(LoginActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());

        // A second share screen shows the same prompt; its positive button finishes that screen.
        ShareActivity other = Robolectric.buildActivity(ShareActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(other.isFinishing());
    }

    @Test
    public void aLoggedInUserSharesTheReferralCodeAndTheFacebookShareIsNotDone() {
        BackendServer server = backend();
        BackendServer.User user = server.addUser("Asha", "asha@mail.example", "9876543210", "secret");
        AppPrefs.setisLogin(app, true);
        AppPrefs.setUserId(app, user.id);
        // The referral code in AppPrefs is the one the server gave the seeded user.
        AppPrefs.setRefferalCode(app, user.referralCode);
        ShareActivity share = openFromCourseHome();
        // The two spaces in "Referral  code" are part of the expected text.
        assertTrue(text(share, R.id.referralinfotv).endsWith("Referral  code - " + user.referralCode));

        click(share, R.id.rl_whatsappcall);
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does; the inner
        // intent targets a single package and carries the referral code in its text.
        Intent whatsApp = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).contains("my referral code - " + user.referralCode));

        TextView info = share.findViewById(R.id.info);
        Spanned text = (Spanned) info.getText();
        // The first clickable span in the info text is the "Share Now" link, as its span bounds
        // confirm.
        ClickableSpan shareNow = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("Share Now", text.subSequence(text.getSpanStart(shareNow), text.getSpanEnd(shareNow)).toString());
        shareNow.onClick(info);
        click(share, R.id.rl_facebookinvite);
        // idle(500) gives any follow-up time to appear before the checks that nothing did: no
        // dialog, no snackbar, no share on the server and a credit still at 0.
        idle(500);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(snackbar(share));
        assertTrue(server.shares().isEmpty());
        assertEquals(0.0, server.user(user.id).credit, 0);
    }
}
