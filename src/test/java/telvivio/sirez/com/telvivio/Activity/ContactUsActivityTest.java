/*
 * Robolectric tests of ContactUsActivity opened from the payment screen's contact link. A
 * logged-in user's message is posted to the backend together with the user details stored in
 * AppPrefs; the reply is shown in a dialog whose OK button closes the screen. A logged-out user's
 * message instead goes out as a mail intent to Gmail. For an Indian user the screen also shows a
 * "Click here" link that places a phone call, and a cancelled mail result closes the screen.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.BackendServer;
import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.Payment.PaymentActivity;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contact us from the payment screen.
 */
public class ContactUsActivityTest extends AppTest {

    /**
     * Builds PaymentActivity on its own and follows its contact link, so both tests reach the form
     * the same way.
     */
    private ContactUsActivity openFromPayment() {
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        click(payment, R.id.contact_us);
        return next(payment, ContactUsActivity.class);
    }

    @Test
    public void aLoggedInUsersQueryReachesTheServerWhoseAnswerIsShown() {
        BackendServer server = backend();
        // The stored name, email and phone match the backend user. The posted form is checked
        // field by field against these stored values.
        BackendServer.User user = server.addUser("Asha", "asha@mail.example", "9876543210", "secret");
        AppPrefs.setisLogin(app, true);
        AppPrefs.setUserId(app, user.id);
        AppPrefs.setname(app, "Asha");
        AppPrefs.setEmail(app, "asha@mail.example");
        AppPrefs.setmobile(app, "9876543210");
        ContactUsActivity contact = openFromPayment();

        // With an empty message, the submit shows a dialog and posts nothing.
        click(contact, R.id.btnsubmit);
        assertEquals("Please enter message", dialogMessage());
        assertTrue(server.contacts().isEmpty());

        ((EditText) contact.findViewById(R.id.edtcontactmsg)).setText("My payment failed");
        click(contact, R.id.btnsubmit);
        // The form clears its message field once the server has answered, so an empty field marks
        // that the reply has arrived.
        waitFor("the server's answer", () -> text(contact, R.id.edtcontactmsg).isEmpty());
        assertEquals("Thank you for contacting us. We will get back to you soon.", dialogMessage());
        // The exact set of form fields posted: userid, message, name, email and phoneno.
        assertEquals(Map.of("userid", user.id, "message", "My payment failed", "name", "Asha",
                "email", "asha@mail.example", "phoneno", "9876543210"), server.contacts().get(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's OK only finishes the activity once the main looper runs.
        idle(0);
        assertTrue(contact.isFinishing());
    }

    @Test
    public void aLoggedOutUserWritesThroughGmailAndAnIndianUserMayCall() {
        // No login flag is set, so submit takes the mail route. Being Indian is what makes the
        // call link visible.
        AppPrefs.setUserIndian(app, true);
        ContactUsActivity contact = openFromPayment();
        ((EditText) contact.findViewById(R.id.edtcontactmsg)).setText("Hello");
        click(contact, R.id.btnsubmit);
        // The mail is started for a result, so the screen can react when the mail app returns.
        Intent mail = shadowOf(contact).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gm", mail.getPackage());
        assertArrayEquals(new String[]{"contact@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));

        TextView info = contact.findViewById(R.id.info);
        assertEquals(View.VISIBLE, info.getVisibility());
        Spanned link = (Spanned) info.getText();
        ClickableSpan call = link.getSpans(0, link.length(), ClickableSpan.class)[0];
        assertEquals("Click here", link.subSequence(link.getSpanStart(call), link.getSpanEnd(call)).toString());
        // With CALL_PHONE granted, the link starts ACTION_CALL directly rather than asking for the
        // permission first.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        call.onClick(info);
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+15550100123", dial.getDataString());

        // A cancelled result from the mail app finishes the contact screen.
        shadowOf(contact).receiveResult(mail, Activity.RESULT_CANCELED, null);
        assertTrue(contact.isFinishing());
    }
}
