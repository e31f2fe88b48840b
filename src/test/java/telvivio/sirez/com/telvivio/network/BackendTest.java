/*
 * Starts the test backend and runs the app's own async tasks and NetworkConnection.serverRequest
 * against it, with a CountryActivity as their context, waiting for each callback before checking
 * the parsed answers. Courses, words and level-test questions come from the backend's data file.
 * Coupons and users exist only when a test adds them through the BackendServer handle, which also
 * records sent mails and can be taken down.
 */
package telvivio.sirez.com.telvivio.network;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import telvivio.sirez.com.telvivio.Activity.CountryActivity;
import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.AsycTask.CourseListAsync;
import telvivio.sirez.com.telvivio.AsycTask.GetCouponsAsyncTask;
import telvivio.sirez.com.telvivio.AsycTask.PaymentFailSendMailToUserAsync;
import telvivio.sirez.com.telvivio.Model.GetCouponsModel;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The backend replacement answers the app's own network classes as the app parses them.
 */
public class BackendTest extends AppTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own fully set-up screen.
     */
    private final CountryActivity screen = Robolectric.buildActivity(CountryActivity.class).setup().get();

    @Test
    public void coursesWordsAndLevelQuestionsComeFromTheDataFile() throws Exception {
        BackendServer server = backend();
        List<String> answer = new ArrayList<>();
        // The callback stores the raw response string, and the next line waits for it, since the
        // task answers asynchronously.
        new CourseListAsync(screen, (message, result) -> answer.add(result)).execute();
        waitFor("the course list", () -> !answer.isEmpty());
        JSONArray courses = new JSONObject(answer.get(0)).getJSONArray("courselist");
        assertEquals(2, courses.length());

        int course = courses.getJSONObject(0).getInt("id");
        // Calls the endpoint directly with a form-encoded body and the endpoint name, and returns
        // the response text.
        JSONObject words = new JSONObject(NetworkConnection.serverRequest("courseid=" + course, "wordlist"));
        assertEquals(200, words.getInt("code"));
        JSONObject word = words.getJSONArray("wordlist").getJSONObject(0);
        assertTrue(word.getString("imagefilename").endsWith(".gif"));

        JSONObject level = new JSONObject(NetworkConnection.serverRequest("courseid=" + course + "&coursetypeid=1", "leveltestquestion"));
        JSONObject question = level.getJSONArray("learnquestions").getJSONObject(0);
        boolean answerIsAnOption = false;
        JSONArray options = question.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            // The |= keeps a single match across all options, so the answer may be any option, not
            // just the first.
            answerIsAnOption |= question.getString("answer").equals(options.getJSONObject(i).getString("options"));
        }
        assertTrue(answerIsAnOption);
        server.down();
        // With the server down, the call gives the empty string instead of throwing.
        assertEquals("", NetworkConnection.serverRequest("courseid=" + course, "wordlist"));
        server.up();
    }

    @Test
    public void couponServiceHoldsOnlyTheCouponsATestAdds() {
        BackendServer server = backend();
        // The new user's id becomes the app's user id, which is sent with each coupon request.
        AppPrefs.setUserId(screen, server.addUser("Asha", "asha@example.com", "9876543210", "secret").id);
        List<Object[]> answers = new ArrayList<>();
        GetCouponsAsyncTask.GetCouponsAsyncTaskListener listener =
                (model, message, code, dialog) -> answers.add(new Object[]{model, message, code});

        new GetCouponsAsyncTask(screen, AppPrefs.getUserId(screen), listener, null, "WELCOME10").execute();
        waitFor("the unknown coupon", () -> answers.size() == 1);
        // Before any coupon is added the code is unknown: there is no model, only a non-empty
        // message.
        assertNull(answers.get(0)[0]);
        assertTrue(((String) answers.get(0)[1]).length() > 0);

        server.addCoupon("WELCOME10", 10, 5);
        new GetCouponsAsyncTask(screen, AppPrefs.getUserId(screen), listener, null, "WELCOME10").execute();
        // Waiting for two answers makes this the reply to the second request.
        waitFor("the added coupon", () -> answers.size() == 2);
        assertEquals("WELCOME10", ((GetCouponsModel) answers.get(1)[0]).getCOUPON_CODE());
    }

    @Test
    public void paymentFailureMailReachesTheUser() {
        BackendServer server = backend();
        server.addUser("Asha", "asha@example.com", "9876543210", "secret");
        AppPrefs.setEmail(screen, "asha@example.com");
        List<String> answer = new ArrayList<>();
        // The mail goes to the email saved in preferences; the server answers "200" and records a
        // mail addressed to it.
        new PaymentFailSendMailToUserAsync(screen, 2, answer::add).execute();
        waitFor("the mail call", () -> !answer.isEmpty());
        assertEquals("200", answer.get(0));
        assertEquals("asha@example.com", server.mails().get(0).get("email"));
    }
}
