/*
 * Drives the app's main screen through Robolectric to check the basic level's session list: which
 * rows open a session, which send the user to the subscription, and how a session left part way is
 * offered for resume. home() and basicLevel() are shared helpers, also called from other test
 * classes, that bring up the first course's home and open its level list. row() and label() then
 * read one list row back as text. Every test starts from home(), and the pictures left under the
 * working directory are removed after each one.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;

import java.io.File;

import telvivio.sirez.com.telvivio.Activity.LearnSessionPlayActivity;
import telvivio.sirez.com.telvivio.Activity.SelectCourseActivityTest;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A level's learning sessions, from the main screen.
 */
public class LearningSessionListFragmentTest extends AppTest {

    /** The word screens keep the pictures they download in data/data/... under the working directory, here the project. */
    @After
    public void removePictures() {
        // Runs after every test, whether it passed or not; if the folder was never made, nothing
        // is found and only a failed delete follows.
        deleteAll(new File("data"));
    }

    public static void deleteAll(File file) {
        // listFiles() gives null for a plain file or a missing path, which the loop guard treats
        // as having no children, so such a file is deleted directly.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        // Children are removed first because a directory can only be deleted once it is empty; the
        // boolean result of delete() is ignored.
        file.delete();
    }

    /** The main screen of the first course (82 basic words: 4 sessions of 20 and one of 2), loaded. */
    public static TelviVioActivity home() {
        backend();
        TelviVioActivity main = SelectCourseActivityTest.pickCourse(0);
        // The home is only returned once the basic mastered-words label no longer reads
        // "Loading...", so callers see its loaded values.
        waitFor("the home", () -> !text(main, R.id.basic_mastered_wordsTV).equals("Loading..."));
        return main;
    }

    /** Opens the basic level from the home and waits for its rows: the level, then its sessions. */
    public static RecyclerView basicLevel(TelviVioActivity main) {
        click(main, R.id.basicLevelRL);
        // Half a second of idling lets the click's work run before the list is looked up.
        idle(500);
        RecyclerView list = main.findViewById(R.id.learningSessionList);
        // Six rows are one level header and five sessions, since 82 words make four sessions of 20
        // and one of 2. Both the adapter count and the laid-out children are awaited, because
        // findViewHolderForAdapterPosition only finds rows that are laid out.
        waitFor("the sessions", () -> list.getAdapter().getItemCount() == 6 && list.getChildCount() == 6);
        return list;
    }

    public static View row(RecyclerView list, int position, int id) {
        // A position with no laid-out row throws a NullPointerException here, so callers wait for
        // the rows first.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Builds "title: " followed by the action button's text and the info text, each only when
     * visible; the level header, which shows neither, reads "Basic Level: ".
     */
    private static String label(RecyclerView list, int position) {
        Button button = (Button) row(list, position, R.id.actionBTN);
        TextView info = (TextView) row(list, position, R.id.sessionInfoTV);
        return ((TextView) row(list, position, R.id.titleTV)).getText() + ": "
                + (button.getVisibility() == View.VISIBLE ? button.getText() : "")
                + (info.getVisibility() == View.VISIBLE ? info.getText() : "");
    }

    @Test
    public void theBasicLevelOpensItsFreeSessionAndSendsLockedOnesToTheSubscription() {
        TelviVioActivity main = home();
        RecyclerView list = basicLevel(main);
        // The level header comes first, then the free demo session, then three sessions locked
        // behind a purchase, and last a session locked behind the one before it.
        String[] rows = {"Basic Level: ", "Demo Sess1: Start", "Session 2: Purchase to unlock", "Session 3: Purchase to unlock",
                "Session 4: Purchase to unlock", "Session 5: Complete session 4 to unlock"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], label(list, i));
        }
        assertEquals("Learn", main.getSupportActionBar().getTitle());

        // Starting the demo session opens the player on the first of its 20 words.
        row(list, 1, R.id.actionBTN).performClick();
        LearnSessionPlayActivity play = next(main, LearnSessionPlayActivity.class);
        assertEquals("Demo Sess1 (1/20)", play.getSupportActionBar().getTitle());

        // A locked session's button shows the subscription screen inside the same activity rather
        // than starting a new one, so the fragment container is checked after idling.
        row(list, 3, R.id.actionBTN).performClick();
        idle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragentContainer) instanceof SubscriptionFragment);
    }

    @Test
    public void aLevelOfFewerThanTwentyWordsHasOneOpenSession() {
        TelviVioActivity main = home();
        // Keeps only the first two basic words by display order, with id breaking ties, so the
        // level holds a single session of 2 words. The home is already loaded, so it is the level
        // list that reads the changed table.
        DbManager.getInstance().openDatabase().execSQL("delete from word where typeid = 1 and id not in"
                + " (select id from word where typeid = 1 order by displayorder, id limit 2)");
        // Closed to pair with openDatabase before the screens read the table again.
        DbManager.getInstance().closeDatabase();
        click(main, R.id.basicLevelRL);
        RecyclerView list = main.findViewById(R.id.learningSessionList);
        // With two words the list holds the header and one session row.
        waitFor("the session", () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("Session 1: Start", label(list, 1));
    }

    @Test
    public void aSessionLeftPartWayIsOfferedForResumeWhereItWasLeft() {
        TelviVioActivity main = home();
        row(basicLevel(main), 1, R.id.actionBTN).performClick();
        LearnSessionPlayActivity play = next(main, LearnSessionPlayActivity.class);
        // Two next-word clicks move the session from word 1 to word 3, which the title then shows
        // as 3/20.
        click(play, R.id.nextWord);
        click(play, R.id.nextWord);
        idle(500);
        assertEquals("Demo Sess1 (3/20)", play.getSupportActionBar().getTitle());
        play.onBackPressed();
        assertTrue(play.isFinishing());

        main.onBackPressed();
        idle(500);
        // The resume panel appears on the home once the player has been left part way.
        assertEquals(View.VISIBLE, main.findViewById(R.id.resumeLL).getVisibility());
        waitFor("the home", () -> !text(main, R.id.basic_mastered_wordsTV).equals("Loading..."));
        click(main, R.id.resumeLL);
        idle(500);
        // The resume click starts the player asynchronously, so the started activity is awaited
        // before it is taken.
        waitFor("the resumed session", () -> shadowOf(main).peekNextStartedActivity() != null);
        LearnSessionPlayActivity resumed = next(main, LearnSessionPlayActivity.class);
        assertEquals("Demo Sess1 (3/20)", resumed.getSupportActionBar().getTitle());
        RecyclerView list = main.findViewById(R.id.learningSessionList);
        // The demo session's row now offers Resume instead of Start.
        assertEquals("Demo Sess1: Resume", label(list, 1));
    }
}
