/*
 * Checks what the splash screen does when a logged-in user has an offline purchase flagged: it
 * prompts to resume the course download, a cancel part way still reaches the main screen, and a
 * picture that cannot be saved fails the download. resumeDownload is the setup the first two tests
 * share. It logs in through the backend, picks the first course, sets the purchase flag, builds
 * the splash and answers its prompt. The third test calls the splash's private static downloadFile
 * by reflection against a local HTTP server, and always removes the pictures folder afterwards.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telvivio.sirez.com.telvivio.Fragments.SubscriptionFragmentTest.logIn;
import static telvivio.sirez.com.telvivio.Payment.PaymentActivityTest.alert;
import static telvivio.sirez.com.telvivio.Payment.PaymentActivityTest.cancelPartWay;
import static telvivio.sirez.com.telvivio.Payment.PaymentActivityTest.pictures;
import static telvivio.sirez.com.telvivio.Payment.PaymentActivityTest.removePictures;
import static telvivio.sirez.com.telvivio.Payment.PaymentActivityTest.row;

/**
 * The splash resumes the download of an offline plan bought earlier.
 */
public class SplashCourseDownloadTest extends AppTest {

    /** The splash of a user whose offline plan's download was interrupted; Yes resumes it. */
    private SplashActivity resumeDownload() {
        logIn(backend(), "India");
        SelectCourseActivityTest.pickCourse(0);
        // Set after the course is picked and before the splash is built, so the splash finds an
        // offline purchase when it starts.
        AppPrefs.setIsOfflinePurchased(app, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The prompt comes after background work, so the main looper is polled rather than idled
        // once.
        waitFor("the prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Your course download was interrupted, would you like to continue now?", alert());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted, so the progress dialog is the latest dialog when the
        // caller reads it.
        idle(0);
        return splash;
    }

    @Test
    public void anInterruptedDownloadIsOfferedAgainAndCancellingItPartWayGoesOnToTheMainScreen() throws Exception {
        SplashActivity splash = resumeDownload();
        // The progress dialog is cancelled mid-download, and the splash must still move on to the
        // main screen.
        cancelPartWay((ProgressDialog) ShadowDialog.getLatestDialog());
        waitFor("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        next(splash, TelviVioActivity.class);
        // Rows written before the cancel are kept; the count is the one the backend's course data
        // yields.
        assertEquals("329", row("select count(*) from question"));
        // The download never completed, so the finished flag stays false.
        assertFalse(AppPrefs.getIsOfflineDataFinished(splash));
    }

    @Test
    public void aPictureThatCannotBeSavedFailsTheDownload() {
        SplashActivity splash = resumeDownload(); // with no folder for the pictures
        // The failed save must end in an error alert, not in a hang, which waitFor's timeout would
        // report.
        waitFor("the failure", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Some error occured, please try again", alert());
        assertFalse(AppPrefs.getIsOfflineDataFinished(splash));
    }

    @Test
    public void aPictureSentWithoutItsLengthIsSavedWhole() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked: no Content-Length
            exchange.getResponseBody().write(new byte[100]);
            exchange.close();
        });
        server.start();
        File file = new File(pictures(), "a.gif");
        try {
            // downloadFile is private and static, so it is reached by reflection and invoked with
            // a null receiver; it returns a Boolean success flag.
            Method download = SplashActivity.class.getDeclaredMethod("downloadFile", String.class, File.class);
            download.setAccessible(true);
            assertTrue((Boolean) download.invoke(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/a.gif", file));
            // All 100 bytes must land in the file, although no Content-Length told the client how
            // many to expect.
            assertEquals(100, file.length());
        } finally {
            // Stops the server at once and deletes the pictures folder, so later tests again start
            // with no folder, which the failure tests rely on.
            server.stop(0);
            removePictures();
        }
    }
}
