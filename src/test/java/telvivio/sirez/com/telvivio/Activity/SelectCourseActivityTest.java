/*
 * Tests course selection under Robolectric against the test backend, which lists two courses. pick
 * waits until both are listed, clicks one and lets queued work run. pickCourse adds the wait for
 * the words download and returns the main screen it leads to. words() reads the local word table
 * straight from the database, so tests can tell which course's words are stored. The server-down
 * tests restore the server in finally blocks before checking anything.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.database.Cursor;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Course selection: the list from the server, the pick, its words and the way to the main screen.
 */
public class SelectCourseActivityTest extends AppTest {

    /**
     * Waits for the course list and picks the course at the position.
     */
    static void pick(SelectCourseActivity select, int position) {
        ListView list = select.findViewById(R.id.courseList);
        // The wait goes on until the adapter holds exactly the two courses the backend lists.
        waitFor("the course list", () -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(position);
        // idle(0) runs the work queued by the click before the caller checks its effects.
        idle(0);
    }

    /**
     * Picks a course on a new course list and follows the app to the main screen.
     */
    public static TelviVioActivity pickCourse(int position) {
        SelectCourseActivity select = Robolectric.buildActivity(SelectCourseActivity.class).setup().get();
        pick(select, position);
        // The select screen starts the main screen only after the words arrive, so that intent is
        // awaited first.
        waitFor("the words", () -> shadowOf(select).peekNextStartedActivity() != null);
        return next(select, TelviVioActivity.class);
    }

    private static String words() {
        // Returns the row count and the smallest name as one string, for example "165 abate"; the
        // cursor and the database are both closed again before returning.
        Cursor c = DbManager.getInstance().openDatabase().rawQuery("select count(*), min(name) from word", null);
        c.moveToFirst();
        String words = c.getInt(0) + " " + c.getString(1);
        c.close();
        DbManager.getInstance().closeDatabase();
        return words;
    }

    @Test
    public void indianUserPicksACourseFromTheServerAndLandsOnItsHome() {
        backend();
        AppPrefs.setcountry(app, "India");
        AppPrefs.setUserIndian(app, true);
        // For an Indian user the tutorial leads to course selection.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        click(tutorial, R.id.getStartedTV);
        SelectCourseActivity select = next(tutorial, SelectCourseActivity.class);
        // Position 1 is Exam Vocabulary, as the list check below confirms, and its id 2 becomes
        // the active course.
        pick(select, 1);
        ListView list = select.findViewById(R.id.courseList);
        assertEquals("Everyday English", list.getAdapter().getItem(0));
        assertEquals("Exam Vocabulary", list.getAdapter().getItem(1));

        waitFor("the words", () -> shadowOf(select).peekNextStartedActivity() != null);
        TelviVioActivity main = next(select, TelviVioActivity.class);
        assertEquals("Exam Vocabulary Vocabulary", main.getSupportActionBar().getTitle());
        waitFor("the home", () -> !text(main, R.id.basic_mastered_wordsTV).equals("Loading..."));
        assertEquals("0 of 83 words mastered", text(main, R.id.basic_mastered_wordsTV));
        assertEquals("165 abate", words());
        assertEquals(2, AppPrefs.getActiveCourseId(main));
    }

    @Test
    public void withTheServerDownPickingACourseSaysSoAndStays() throws Exception {
        BackendServer server = backend();
        SelectCourseActivity select = Robolectric.buildActivity(SelectCourseActivity.class).setup().get();
        ListView list = select.findViewById(R.id.courseList);
        waitFor("the course list", () -> list.getAdapter().getCount() == 2);
        // The list is loaded while the server is still up, so only the pick fails.
        server.down();
        try {
            pick(select, 0);
            // The failed pick leaves the selected-course flag false, which marks when the wait can
            // stop.
            waitFor("the failure", () -> !AppPrefs.getSelectedCourse(select));
        } finally {
            server.up();
        }
        assertEquals("Please check your internet connection.", dialogMessage());
        assertNull(shadowOf(select).getNextStartedActivity());
        assertFalse(select.isFinishing());
    }

    @Test
    public void withTheServerDownTheCourseListOffersToTryAgain() throws Exception {
        BackendServer server = backend();
        server.down();
        SelectCourseActivity select;
        try {
            // Built while the server is down, so the list request fails; the first dialog shown
            // ends the wait.
            select = Robolectric.buildActivity(SelectCourseActivity.class).setup().get();
            waitFor("the failure", () -> ShadowDialog.getLatestDialog() != null);
        } finally {
            server.up();
        }
        assertEquals("Please check internet connection!!", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pick(select, 0);
    }

    @Test
    public void aStartWithACourseChosenGoesFromTheSplashStraightToTheMainScreen() {
        backend();
        AppPrefs.setcountry(app, "India");
        // With a course already chosen, a later start goes from the splash straight to the main
        // screen without any selection.
        pickCourse(0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1200);
        TelviVioActivity main = next(splash, TelviVioActivity.class);
        assertEquals("Everyday English Vocabulary", main.getSupportActionBar().getTitle());
    }

    @Test
    public void pickingAnotherCourseReplacesTheWords() {
        backend();
        pickCourse(0);
        // Course 0 stores 164 words. Picking course 1 leaves 165, not their sum, so the second
        // download replaces the first.
        assertEquals("164 abrupt", words());
        pickCourse(1);
        assertEquals("165 abate", words());
    }
}
