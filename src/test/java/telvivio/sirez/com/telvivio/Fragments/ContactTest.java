/*
 * Tests the contact form on the main screen. It covers a logged-in user's message posted to the
 * backend and the answer shown, an answer that arrives after the activity is recreated, and a
 * logged-out Indian user's call link and Gmail hand-off. logIn adds a user to the backend and
 * copies its id, name, email and phone into AppPrefs, which the form sends with the message.
 * openFromTheDrawer and the home's contact tile both place Contact in the fragment container,
 * which shown reads.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.MySingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contact us on the main screen, from the drawer and from the course home.
 */
public class ContactTest extends AppTest {

    private static Fragment shown(TelviVioActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragentContainer);
    }

    private BackendServer.User logIn(BackendServer server) {
        // The same name, email and phone are stored locally below, so the server's record can be
        // compared field for field.
        BackendServer.User user = server.addUser("Asha", "asha@mail.example", "9876543210", "secret");
        AppPrefs.setisLogin(app, true);
        AppPrefs.setUserId(app, user.id);
        AppPrefs.setname(app, "Asha");
        AppPrefs.setEmail(app, "asha@mail.example");
        AppPrefs.setmobile(app, "9876543210");
        return user;
    }

    private static void openFromTheDrawer(TelviVioActivity main) {
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_contact, 0);
        // Gives the fragment transaction time to run before the container is checked.
        idle(500);
        assertTrue(shown(main) instanceof Contact);
    }

    @Test
    public void aQueryFromTheDrawerReachesTheServerWhoseAnswerIsShown() {
        BackendServer server = backend();
        BackendServer.User user = logIn(server);
        TelviVioActivity main = Robolectric.buildActivity(TelviVioActivity.class).setup().get();
        openFromTheDrawer(main);

        click(main, R.id.btnsubmit);
        // An empty message is refused with a dialog before any request is sent.
        assertEquals("Please enter message", dialogMessage());
        ((EditText) main.findViewById(R.id.edtcontactmsg)).setText("Add a course on idioms");
        click(main, R.id.btnsubmit);
        // The field is emptied once the answer arrives, so an empty field marks the end of the
        // request.
        waitFor("the server's answer", () -> text(main, R.id.edtcontactmsg).isEmpty());
        assertEquals("Thank you for contacting us. We will get back to you soon.", dialogMessage());
        // The server must hold exactly these six fields, with userid taken from the backend user.
        assertEquals(Map.of("userid", user.id, "message", "Add a course on idioms", "name", "Asha",
                "email", "asha@mail.example", "phoneno", "9876543210"), server.contacts().get(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertTrue(shown(main) instanceof CourseFragment);
    }

    @Test
    public void aQueryAnsweredAfterTheScreenIsTurnedLeavesTheTurnedScreen() {
        BackendServer server = backend();
        logIn(server);
        ActivityController<TelviVioActivity> controller = Robolectric.buildActivity(TelviVioActivity.class).setup();
        openFromTheDrawer(controller.get());
        ((EditText) controller.get().findViewById(R.id.edtcontactmsg)).setText("Hello");
        AtomicBoolean answered = new AtomicBoolean();
        // Fires when the request finishes, however it ends, so the wait does not depend on the
        // recreated screen's views.
        MySingleton.getInstance(app).getRequestQueue().addRequestFinishedListener(request -> answered.set(true));
        // the server, held, answers only after the screen is turned
        synchronized (server) {
            click(controller.get(), R.id.btnsubmit);
            controller.recreate();
        }
        waitFor("the answer", answered::get);
        // The message sent from the old screen still reaches the server.
        assertEquals("Hello", server.contacts().get(0).get("message"));
        // The turned screen keeps the form; the late answer does not switch it back to the home.
        assertTrue(shown(controller.get()) instanceof Contact);
    }

    @Test
    public void theCourseHomeOpensTheFormWhichALoggedOutUserSendsByGmail() {
        BackendServer server = backend();
        // No logIn here: the user is logged out but marked Indian.
        AppPrefs.setUserIndian(app, true);
        TelviVioActivity main = Robolectric.buildActivity(TelviVioActivity.class).setup().get();
        // Opened from the home's contact tile rather than from the drawer.
        click(main, R.id.contact_us);
        idle(500);
        assertTrue(shown(main) instanceof Contact);
        // an Indian user may call
        TextView info = main.findViewById(R.id.info);
        assertTrue(info.getMovementMethod() instanceof LinkMovementMethod);
        Spanned link = (Spanned) info.getText();
        // The permission is granted before the link is clicked, so that the click can start the
        // call.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The first clickable span of the info text is the phone link.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(info);
        assertEquals(Intent.ACTION_CALL, shadowOf(main).getNextStartedActivity().getAction());

        ((EditText) main.findViewById(R.id.edtcontactmsg)).setText("Hello");
        click(main, R.id.btnsubmit);
        // Logged out, submit starts Gmail for a result instead of posting, which is why the server
        // records nothing.
        ShadowActivity.IntentForResult mail = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.android.gm", mail.intent.getPackage());
        assertEquals("Hello", mail.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(server.contacts().isEmpty());
        // Even a cancelled mail returns the screen to the course home.
        shadowOf(main).receiveResult(mail.intent, Activity.RESULT_CANCELED, null);
        idle(500);
        assertTrue(shown(main) instanceof CourseFragment);
    }
}
