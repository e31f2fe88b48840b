/*
 * Robolectric test of the route from a finished learning session's feedback button, through the
 * rating dialog's "needs improvement" choice, to FeedbackActivity. A blank message is refused with
 * a dialog; a real one is posted to the backend with the stored user id and email, after which a
 * toast thanks the user and the screen finishes.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendServer;
import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The feedback form the rating dialog opens after a session or a test.
 */
public class FeedbackActivityTest extends AppTest {

    @Test
    public void feedbackAfterASessionReachesTheServerAndTheScreenCloses() {
        BackendServer server = backend();
        // The feedback form sends these stored values, not anything typed into the form.
        AppPrefs.setUserId(app, "4");
        AppPrefs.setEmail(app, "asha@mail.example");
        // A session without words opens on its congratulations page.
        LearnSessionPlayActivity session = Robolectric.buildActivity(LearnSessionPlayActivity.class,
                new Intent(app, LearnSessionPlayActivity.class).putExtra("session_name", "Session 1")).setup().get();
        click(session, R.id.feedbackRL);
        // The rating dialog's "needs improvement" button is what opens FeedbackActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.needaImprovementBtn).performClick();
        FeedbackActivity feedback = next(session, FeedbackActivity.class);

        ((EditText) feedback.findViewById(R.id.edtfeedbackmsg)).setText("  ");
        click(feedback, R.id.btnsubmit);
        assertEquals("Please enter message", dialogMessage());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.edtfeedbackmsg)).setText("More words on finance, please");
        click(feedback, R.id.btnsubmit);
        // The screen finishes only after the post, so finishing marks that the feedback has
        // reached the backend.
        waitFor("the feedback to be sent", feedback::isFinishing);
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = server.feedback().get(0);
        assertEquals("4", sent.get("userid"));
        assertEquals("asha@mail.example", sent.get("email"));
        assertEquals("More words on finance, please", sent.get("message"));
    }
}
