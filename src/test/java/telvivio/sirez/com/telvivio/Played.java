/*
 * Writes learning progress straight into the app's database through DbManager, in the rows the
 * learning screens store, so tests can start from sessions already played. mainScreen resets the
 * backend and picks course 1, and basicWords then reads that course's words back. questions and
 * session write rows keyed by course 1, a level and a session number. Every write opens the shared
 * database and closes it again afterwards.
 */
package telvivio.sirez.com.telvivio;

import android.content.ContentValues;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import telvivio.sirez.com.telvivio.Activity.BaseActivity;
import telvivio.sirez.com.telvivio.Activity.SelectCourseActivityTest;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppVars;

/**
 * What playing learning sessions leaves in the database, stored as the learning screens store it.
 */
public final class Played {

    /**
     * The main screen after course 1 ("Everyday English") is picked and its words loaded, as the
     * app does it, for a subscribed user or not.
     */
    public static TelviVioActivity mainScreen(boolean subscribed) {
        AppTest.backend();
        // The paid flag is set before the course is picked, so the main screen is built with it
        // already in place.
        AppPrefs.setisCoursePaid(RuntimeEnvironment.getApplication(), subscribed);
        TelviVioActivity main = SelectCourseActivityTest.pickCourse(0);
        // The mastered-words label reads "Loading..." until the words are loaded, and the helper
        // returns only after that.
        AppTest.waitFor("the home", () -> !AppTest.text(main, R.id.basic_mastered_wordsTV).equals("Loading..."));
        return main;
    }

    /**
     * The basic words, in session order.
     */
    public static List<WordModel> basicWords(BaseActivity activity) {
        // getWordsFromDb groups the database's words by list; the basic list is the one under
        // AppVars.BASIC_WORD_LIST.
        return activity.getWordsFromDb().get(AppVars.BASIC_WORD_LIST);
    }

    /**
     * The screen shown in the main screen's container.
     */
    public static Fragment shown(TelviVioActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragentContainer);
    }

    /**
     * The questions of a session started: one row per word (LearningSessionQuestionsActivity).
     */
    public static void questions(int level, int session, List<WordModel> words) {
        // Each word gives one row that uses its id as both question and word id, the level as
        // typeid, and fixed values of 0 for the result and 1 for the option.
        ArrayList<ContentValues> details = new ArrayList<>();
        for (WordModel word : words) {
            details.add(values("course_id", 1, "session_id", session, "question_id", word.getId(),
                    "correct_incorrect", 0, "typeid", level, "option_id", 1, "wordid", word.getId()));
        }
        DbManager.getInstance().openDatabase();
        // updateList writes the whole list in one call, between the open and the close.
        DbManager.getInstance().updateList("learning_session_test_detail", details);
        DbManager.getInstance().closeDatabase();
    }

    /**
     * A session played to its end: its questions, then its completion and its words learnt
     * (LearningSessionTextCompleteScreen).
     */
    public static void session(int level, int session, List<WordModel> words) {
        questions(level, session, words);
        ArrayList<ContentValues> learnt = new ArrayList<>();
        for (WordModel word : words) {
            learnt.add(values("id", word.getId(), "courseid", 1));
        }
        DbManager.getInstance().openDatabase();
        // One learning_complete row marks the session done, then every word of it goes into
        // learned_word for course 1.
        DbManager.getInstance().insert("learning_complete", values("course_id", 1, "session_id", session, "typeid", level));
        DbManager.getInstance().updateList("learned_word", learnt);
        DbManager.getInstance().closeDatabase();
    }

    /**
     * The tab of a level in a level container (revise, performance summary): shown, and its page.
     */
    public static View levelTab(Fragment container, int level) {
        ((ViewPager) container.getView().findViewById(R.id.levelViewPager)).setCurrentItem(level - 1);
        // The pager counts pages from 0 and levels from 1, so level 2 is page 1; the idle after
        // choosing the page lets the pager create that tab's fragment.
        AppTest.idle(0);
        for (Fragment page : container.getChildFragmentManager().getFragments()) {
            // Pages are matched by their session_name argument, which holds the level number; a
            // level with no page fails the test.
            if (page.getArguments().getInt("session_name") == level) {
                return page.getView();
            }
        }
        throw new AssertionError("no tab of level " + level);
    }

    public static void insert(String table, ContentValues row) {
        DbManager.getInstance().openDatabase();
        DbManager.getInstance().insert(table, row);
        DbManager.getInstance().closeDatabase();
    }

    /**
     * Takes keys and values in turn and stores every value as its string, so values("id", 7,
     * "courseid", 1) puts "7" and "1". An odd count ends with an index error on the last key.
     */
    public static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }
}
