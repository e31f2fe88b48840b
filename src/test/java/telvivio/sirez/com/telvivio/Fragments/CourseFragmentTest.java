/*
 * Tests the course home: each tile opens its fragment and Back returns, unpaid locks show pop-ups
 * and clear once the course is paid, and a saved session appears in a resume row that opens its
 * level's list. home clears the backend, marks the user Indian, picks the first course and waits
 * until the mastered-words count has loaded. A test that reloads the home waits for its background
 * work before it ends, so that work does not reach the next test's database.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import telvivio.sirez.com.telvivio.Activity.BookMarkWordsActivity;
import telvivio.sirez.com.telvivio.Activity.SelectCourseActivityTest;
import telvivio.sirez.com.telvivio.Activity.ShareActivity;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppVars;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The course home: its tiles, locks and resume row.
 */
public class CourseFragmentTest extends AppTest {

    private static Fragment shown(TelviVioActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragentContainer);
    }

    private TelviVioActivity home() {
        // The returned server is not needed; the call only clears it.
        backend();
        AppPrefs.setUserIndian(app, true);
        TelviVioActivity main = SelectCourseActivityTest.pickCourse(0);
        // The count reads Loading... until the home's background load ends.
        waitFor("the home", () -> !text(main, R.id.basic_mastered_wordsTV).equals("Loading..."));
        return main;
    }

    @Test
    public void tilesOpenTheirScreensAndBackReturnsHome() {
        TelviVioActivity main = home();
        int[] tiles = {R.id.basicLevelRL, R.id.intermediateLevelRL, R.id.advanceLevelRL, R.id.reviseRL,
                R.id.sessionTestContainerRL, R.id.levelTestContainerRL, R.id.contact_us};
        Class<?>[] screens = {LearningSessionListFragment.class, LearningSessionListFragment.class, LearningSessionListFragment.class,
                ReviseContainerFragment.class, SessionTestContainerFragment.class, LevelTestFragment.class, Contact.class};
        // Only the first three tiles are word lists; their LIST_TYPE arguments follow this order.
        String[] lists = {AppVars.BASIC_WORD_LIST, AppVars.INTERMEDIATE_WORD_LIST, AppVars.ADVANCE_WORD_LIST};
        for (int i = 0; i < tiles.length; i++) {
            click(main, tiles[i]);
            idle(500);
            assertEquals(screens[i], shown(main).getClass());
            if (i < lists.length) {
                // The three level tiles open the same fragment, told apart only by this argument.
                assertEquals(lists[i], shown(main).getArguments().getString(AppVars.LIST_TYPE));
            }
            if (screens[i] == LevelTestFragment.class) {
                // the level tiles' locks, loaded last, before the user goes Back
                waitFor("the level locks", () -> !text(main, R.id.advanced_btn).equals("Test"));
            }
            main.onBackPressed();
            idle(500);
            assertTrue(shown(main) instanceof CourseFragment);
            // Back rebuilds the home, so its load is awaited again before the next tile is
            // clicked.
            waitFor("the home", () -> !text(main, R.id.basic_mastered_wordsTV).equals("Loading..."));
        }
        click(main, R.id.bookmarkRL);
        next(main, BookMarkWordsActivity.class);
        // The home's fab starts the share screen.
        click(main, R.id.fab);
        next(main, ShareActivity.class);
    }

    private static String popUp() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dismissing the pop-up lets the next lock's pop-up become the latest dialog.
        String message = ((TextView) dialog.findViewById(R.id.popup_message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    @Test
    public void unpaidLocksOfferTheSubscriptionUntilThePurchase() {
        // With no course paid, both locks show.
        ActivityController<TelviVioActivity> controller = Robolectric.buildActivity(TelviVioActivity.class).setup();
        TelviVioActivity main = controller.get();
        idle(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.testLockImg).getVisibility());
        click(main, R.id.testLockImg);
        assertEquals("3 demo sessions (60 words) are available for free. Please purchase to unlock all other sessions", popUp());
        click(main, R.id.reviseLockImg);
        assertEquals("Please subscribe to unlock flashcards and get access to bookmark feature", popUp());

        // Pausing and resuming lets the home act on the paid flag when the user comes back.
        controller.pause();
        AppPrefs.setisCoursePaid(main, true);
        // Clearing the log leaves only entries written by the resume to count.
        ShadowLog.clear();
        controller.resume();
        idle(0);
        // The receiver's tag must appear exactly once after the resume, so the home does not
        // handle the course more than once.
        assertEquals("the home hears the course once", 1, ShadowLog.getLogsForTag("CourseFragment reciever2").size());
        assertEquals(View.GONE, main.findViewById(R.id.testLockImg).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.reviseLockImg).getVisibility());
        // the home's reload on resume ends before the test's database closes
        AtomicBoolean loaded = new AtomicBoolean();
        // SERIAL_EXECUTOR runs one task at a time in order, so this marker runs only after the
        // tasks already queued on it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded.set(true));
        waitFor("the home", loaded::get);
    }

    @Test
    public void resumeRowContinuesTheLevelOfTheSavedSession() {
        // Session 1 of level 2 is stored as the one to resume before the home is built.
        AppPrefs.setResumeSessionID(app, 1);
        AppPrefs.setResumeLevelID(app, 2);
        TelviVioActivity main = home();
        assertEquals(View.VISIBLE, main.findViewById(R.id.resumeLL).getVisibility());
        click(main, R.id.resumeLL);
        idle(500);
        // Level 2 resumes in the intermediate word list.
        assertEquals(AppVars.INTERMEDIATE_WORD_LIST, shown(main).getArguments().getString(AppVars.LIST_TYPE));
    }
}
