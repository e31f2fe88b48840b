/*
 * Drives the home's session-test tile of the first course through three flows. A single session's
 * test is played to its stored score and badges, the basic level's combined test is answered and
 * then analysed question by question, and the tests that end in a dialog show what happens with
 * too few sessions or no server. learnt() writes progress straight into the database instead of
 * playing sessions, and count() reads the stored results back. home() fills the static home
 * controller and basic word list that the tests and meaning() read afterwards, so it must be
 * called first; several helpers are shared with LevelTestFragmentTest.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import telvivio.sirez.com.telvivio.Activity.CombinedActivity;
import telvivio.sirez.com.telvivio.Activity.SelectCourseActivityTest;
import telvivio.sirez.com.telvivio.Activity.SessionTestActivity;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.Analyse.CombinedAnalysisActivity;
import telvivio.sirez.com.telvivio.Analyse.CombinedAnalysisDetailActivity;
import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.Played;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppVars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The session tests of the home's session-test tile: one session's test, the level's combined
 * test with its analysis, and the tests that have no questions to ask.
 */
public class SessionTestContainerFragmentTest extends AppTest {

    /**
     * The home's controller is kept so that a test can pause and resume the home, which makes it
     * reload its lists.
     */
    static ActivityController<TelviVioActivity> home;
    /**
     * The basic words of the last home built, in the order the home gives them; learnt() slices
     * sessions from this list by twenty, and meaning() looks words up in it.
     */
    static List<WordModel> basic;

    /**
     * The home of the first course, its words picked from the server; past its first session a
     * course is learnt only once it is paid.
     */
    static TelviVioActivity home(boolean paid) {
        backend();
        SelectCourseActivityTest.pickCourse(0);
        // The paid flag is set before the home is built, so the home reads it when it loads.
        AppPrefs.setisCoursePaid(RuntimeEnvironment.getApplication(), paid);
        // A fresh home is built even though picking the course returned one, so that its
        // controller can be kept.
        home = Robolectric.buildActivity(TelviVioActivity.class).setup();
        TelviVioActivity main = home.get();
        waitFor("the home", () -> !text(main, R.id.basic_mastered_wordsTV).equals("Loading..."));
        // Read only after the wait, once the word lists are loaded.
        basic = main.getWordsFromDb().get(AppVars.BASIC_WORD_LIST);
        return main;
    }

    /**
     * Session n of the level learnt, as the learning screens keep it: its completion, its words
     * learnt and the answers of its questions (the server's question of a word has the word's id).
     */
    static void learnt(List<WordModel> words, int level, int session) {
        // The database is opened once for all the inserts below and closed at the end.
        DbManager.getInstance().openDatabase();
        ContentValues complete = new ContentValues();
        complete.put("course_id", 1);
        complete.put("session_id", session);
        complete.put("typeid", level);
        DbManager.getInstance().insert("learning_complete", complete);
        ArrayList<ContentValues> learned = new ArrayList<>(), answers = new ArrayList<>();
        // Session n covers the words from (n − 1) × 20 up to n × 20, cut at the list's end: with
        // 82 basic words, session 5 is words 80 and 81. A session that starts past the end makes
        // subList throw.
        for (WordModel word : words.subList((session - 1) * 20, Math.min(words.size(), session * 20))) {
            ContentValues values = new ContentValues();
            values.put("id", word.getId());
            values.put("courseid", 1);
            learned.add(values);
            values = new ContentValues();
            values.put("course_id", 1);
            values.put("session_id", session);
            values.put("typeid", level);
            values.put("question_id", word.getId());
            // Every answer is stored as correct, with the question id equal to the word id.
            values.put("correct_incorrect", 1);
            values.put("option_id", 1);
            values.put("wordid", word.getId());
            answers.add(values);
        }
        // Both lists are written after the loop, while the database is still open.
        DbManager.getInstance().updateList("learned_word", learned);
        DbManager.getInstance().updateList("learning_session_test_detail", answers);
        DbManager.getInstance().closeDatabase();
    }

    static int count(String sql) {
        Cursor cursor = DbManager.getInstance().openDatabase().rawQuery(sql, null);
        // Only the number of matching rows is used, so callers pass a select of the rows they want
        // counted.
        int count = cursor.getCount();
        cursor.close();
        // The cursor is closed before the database so that none is left open between steps.
        DbManager.getInstance().closeDatabase();
        return count;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the option that is the answer, or one that is not.
     */
    static String choose(Activity test, String answer, boolean right) {
        for (int id : new int[]{R.id.option1Btn, R.id.option2Btn, R.id.option3Btn, R.id.option4Btn}) {
            // With right true this clicks the option that shows the answer; with right false it
            // clicks the first option that does not, so options A, B, C, D with answer C click A.
            // The clicked text is returned so a wrong choice can be checked later.
            if (text(test, id).equals(answer) == right) {
                click(test, id);
                return text(test, id);
            }
        }
        // Reached when no option fits, for example when right is true and no option shows the
        // answer.
        throw new AssertionError("no option to choose");
    }

    static String meaning(String wordId) {
        for (WordModel word : basic) {
            // Word ids are compared as text because the played tests hold them as strings.
            if (("" + word.getId()).equals(wordId)) {
                return word.getMeaning();
            }
        }
        throw new AssertionError("no word " + wordId);
    }

    /**
     * The rows of the level's list, once listed.
     */
    static RecyclerView sessionTests(TelviVioActivity main, int list) {
        RecyclerView rows = main.findViewById(list);
        // Waiting for an adapter and then idling lets the rows be laid out before they are read.
        waitFor("the session tests", () -> rows.getAdapter() != null);
        idle(500);
        return rows;
    }

    static View row(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows without a titleTV are matched on their testTypeTv instead. Only laid-out
            // children are searched, so a row off screen is not found.
            if (title.equals(text(rows.getChildAt(i), rows.getChildAt(i).findViewById(R.id.titleTV) == null ? R.id.testTypeTv : R.id.titleTV))) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void next(Activity test) {
        // Each question is moved past with the next button, and the half-second idle lets the
        // following one show.
        click(test, R.id.nextBtn);
        idle(500);
    }

    @Test
    public void aSessionsTestIsScoredStoredAndListed() {
        // The course is unpaid, yet the session test still plays once its subscription prompt is
        // dismissed.
        TelviVioActivity main = home(false);
        learnt(basic, 1, 1);
        click(main, R.id.sessionTestContainerRL);
        RecyclerView rows = sessionTests(main, R.id.basicSessionTestList);
        assertEquals("Session Test", main.getSupportActionBar().getTitle());
        assertEquals("Test yourself on all mastered sessions of Basic Level", text(row(rows, "Basic Level"), R.id.combineTestTxt));
        View second = row(rows, "Session 2");
        assertEquals(View.GONE, second.findViewById(R.id.actionBTN).getVisibility());
        assertEquals("Master Session 2 to unlock", text(second, R.id.sessionInfoTV));
        // Five session rows sit under the level header, as the 82 basic words give.
        assertEquals(5, rows.getAdapter().getItemCount() - 1);
        View demo = row(rows, "Demo Sess1");
        assertEquals("Test", text(demo, R.id.actionBTN));

        demo.findViewById(R.id.actionBTN).performClick();
        SessionTestActivity test = next(main, SessionTestActivity.class);
        waitFor("the questions", () -> test.findViewById(R.id.checkBtn) != null);
        // The prompt comes up over the questions; dismissing it lets them be answered.
        assertEquals("Please subscribe to use Session Test", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("Basic Demo Sess1 (1/20)", test.getSupportActionBar().getTitle());
        for (int i = 0; i < 20; i++) {
            String answer = test.mainQuestionArrayList.get(test.currentQuestionPageId).getAnswer();
            // The question at index 1 is answered wrongly and the rest rightly, so the score is 19
            // of 20, which is 95%.
            choose(test, answer, i != 1);
            click(test, R.id.checkBtn);
            // Only the first two feedback texts are checked: one for a right answer and one for a
            // wrong answer that names the right one.
            if (i < 2) {
                assertEquals(i == 0 ? "  Excellent" : "  Incorrect", text(test, R.id.statusTV));
                assertEquals(i == 0 ? "Your answer is correct" : "Correct answer is " + answer, text(test, R.id.answerDetailTV));
            }
            next(test);
        }
        assertEquals("You have completed Basic Demo Sess1\n Your score is 95% (19/20)", text(test, R.id.sessionresultTV));
        // The stored row holds the 95 score and three badges.
        assertEquals(1, count("select * from session_test_result where course_id = 1 and session_id = 1 and typeid = 1 and score = 95 and badges = 3"));
        click(test, R.id.startNextSessionBtn);
        assertTrue(test.isFinishing());

        // The old adapter is kept so that the reload after pause and resume can be told apart by
        // the arrival of a new adapter.
        RecyclerView.Adapter<?> listed = rows.getAdapter();
        home.pause().resume();
        waitFor("the list again", () -> rows.getAdapter() != listed);
        idle(500);
        demo = row(rows, "Demo Sess1");
        assertEquals("Test Again", text(demo, R.id.actionBTN));
        // The demo session now shows its third badge and hides the no-badge icon.
        assertEquals(View.VISIBLE, demo.findViewById(R.id.thirdBadge).getVisibility());
        assertEquals(View.GONE, demo.findViewById(R.id.monkey).getVisibility());
    }

    @Test
    public void aCombinedTestIsAnsweredAndAnalysed() {
        // A paid course with basic sessions 1 and 2 learnt, the two a combined test needs; session
        // 1 scored 20 with three badges and session 2 scored 9 with one.
        TelviVioActivity main = home(true);
        learnt(basic, 1, 1);
        learnt(basic, 1, 2);
        Played.insert("session_test_result", Played.values("course_id", 1, "session_id", 1, "typeid", 1, "score", 20, "badges", 3));
        Played.insert("session_test_result", Played.values("course_id", 1, "session_id", 2, "typeid", 1, "score", 9, "badges", 1));
        // the same sessions learnt in another course stay out of this course's test
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        // Without a column list, the values go in the table's column order, with 2 first as the
        // course.
        db.execSQL("insert into learning_complete select 2, session_id, typeid from learning_complete");
        db.execSQL("insert into learning_session_test_detail (course_id, session_id, typeid, question_id, correct_incorrect, option_id, wordid)"
                + " select 2, session_id, typeid, question_id, correct_incorrect, option_id, wordid from learning_session_test_detail");
        DbManager.getInstance().closeDatabase();
        click(main, R.id.sessionTestContainerRL);
        RecyclerView rows = sessionTests(main, R.id.basicSessionTestList);
        // the first session's row taken again for the second's, as scrolling does
        RecyclerView.ViewHolder reused = rows.getChildViewHolder(row(rows, "Demo Sess1"));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter()).bindViewHolder(reused, 2);
        // Binding session 2 into the holder that showed session 1's three badges must hide the
        // second and third badges, since session 2 has only one.
        assertEquals("Session 2", text(reused.itemView, R.id.titleTV));
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.secondBadge).getVisibility());
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.thirdBadge).getVisibility());
        row(rows, "Basic Level").findViewById(R.id.testAllSessionBtn).performClick();
        CombinedActivity test = next(main, CombinedActivity.class);
        String missed = null;
        for (int i = 0; i < 20; i++) {
            // Each question's title is awaited because it is filled in after the page changes.
            waitFor("the question", () -> test.findViewById(R.id.titleTV) != null && text(test, R.id.titleTV).length() > 0);
            assertEquals("Combined Test   (" + (i + 1) + "/20)", test.getSupportActionBar().getTitle());
            // The expected answer is the basic word's meaning for the question's word id, so every
            // question must come from the basic words.
            String answer = meaning(test.sessionTestDetails.get(i).getWORD_ID());
            // Only the first question is answered wrongly, and the option clicked there is kept as
            // missed for the analysis check.
            String chosen = choose(test, answer, i > 0);
            missed = i == 0 ? chosen : missed;
            click(test, R.id.checkBtn);
            next(test);
        }
        assertEquals("You have Completed Combined Test  \n Your score is 95% (19/20)", text(test, R.id.sessionresultTV));
        // Every question came from course 1, none from the rows copied to course 2.
        assertTrue(test.sessionTestDetails.stream().allMatch(detail -> detail.getCOURSE_ID().equals("1")));
        // A combined test that scores 95% keeps three badges and has level_result 0.
        assertEquals(1, count("select * from combined_test_result where typeid = 1 and score = 95 and badges = 3 and level_result = 0"));

        click(test, R.id.analyseBookmarkBtn);
        CombinedAnalysisActivity analysis = next(test, CombinedAnalysisActivity.class);
        RecyclerView answers = analysis.findViewById(R.id.learningSessionList);
        waitFor("the answers", () -> answers.getAdapter() != null);
        idle(500);
        // The question, correct and incorrect counts read 20, 19 and 1.
        assertEquals("20 19 1", text(analysis, R.id.questionsTV) + " " + text(analysis, R.id.correctQuestionsTV) + " " + text(analysis, R.id.incorrectQuestionsTV));
        // The row of the missed first answer has the red background.
        assertEquals(R.drawable.color_red, shadowOf(answers.getChildAt(0).findViewById(R.id.container).getBackground()).getCreatedFromResId());
        answers.getChildAt(0).findViewById(R.id.container).performClick();
        CombinedAnalysisDetailActivity detail = next(analysis, CombinedAnalysisDetailActivity.class);
        waitFor("the question", () -> detail.findViewById(R.id.titleTV) != null);
        assertEquals("Analysis - (1/20)", detail.getSupportActionBar().getTitle());
        // The first question has no previous button.
        assertEquals(View.GONE, detail.findViewById(R.id.previousBtn).getVisibility());
        String answer = meaning(test.sessionTestDetails.get(0).getWORD_ID());
        for (int id : new int[]{R.id.option1Btn, R.id.option2Btn, R.id.option3Btn, R.id.option4Btn}) {
            // On the first question only the missed option is selected, and the correct option's
            // text is white while the others are black.
            assertEquals(text(detail, id).equals(missed), detail.findViewById(id).isSelected());
            assertEquals(text(detail, id).equals(answer) ? 0xFFFFFFFF : 0xFF000000, ((TextView) detail.findViewById(id)).getCurrentTextColor());
        }

        // a rotation on the result keeps the result once
        test.recreate();
        idle(500);
        assertEquals(1, count("select * from combined_test_result"));
    }

    @Test
    public void testsWithoutQuestionsSaySoAndReturn() throws Exception {
        TelviVioActivity main = home(true);
        learnt(basic, 1, 1);
        // Only basic session 1 is learnt, one short of a combined test, while learning
        // intermediate session 2 opens that level's test for the steps at the end.
        learnt(main.getWordsFromDb().get(AppVars.INTERMEDIATE_WORD_LIST), 2, 2);
        click(main, R.id.sessionTestContainerRL);
        RecyclerView rows = sessionTests(main, R.id.basicSessionTestList);

        row(rows, "Basic Level").findViewById(R.id.testAllSessionBtn).performClick();
        CombinedActivity combined = next(main, CombinedActivity.class);
        // The combined screen answers with a dialog instead of questions, so the dialog is
        // awaited.
        waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("You need to complete at least 2 sessions to take a combined test", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The dialog's positive button finishes the combined screen.
        assertTrue(combined.isFinishing());

        // backend() returns the server so that it can be taken down and brought back up.
        BackendServer server = backend();
        server.down();
        // Clearing the last dialog makes the wait below see only a dialog shown after the server
        // went down.
        ShadowDialog.reset();
        try {
            row(rows, "Demo Sess1").findViewById(R.id.actionBTN).performClick();
            SessionTestActivity test = next(main, SessionTestActivity.class);
            waitFor("the failure", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            assertEquals("Please check your internet connection", dialogMessage());
            // No question page is built when the questions cannot be fetched.
            assertNull(test.findViewById(R.id.checkBtn));
            test.onBackPressed();
            assertTrue(test.isFinishing());
        } finally {
            // The server is brought back up in finally, so a failed assertion does not leave it
            // down for the steps and tests that follow.
            server.up();
        }

        main.onBackPressed();
        idle(500);
        waitFor("the home", () -> !text(main, R.id.basic_mastered_wordsTV).equals("Loading..."));
        click(main, R.id.levelTestContainerRL);
        // "New Test" on the intermediate button shows that the level checks have finished and that
        // level's test is open.
        waitFor("the levels", () -> text(main, R.id.intermediate_test_btn).equals("New Test"));
        server.down();
        ShadowDialog.reset();
        try {
            click(main, R.id.intermediate_test_btn);
            waitFor("the level's questions", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        } finally {
            server.up();
        }
        // A server failure here gives the general error message, not the connection message of the
        // session test.
        assertEquals("Some technical error occured. Please try later", dialogMessage());
        // With no active network, the same general message is shown.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowDialog.reset();
        click(main, R.id.intermediate_test_btn);
        waitFor("the level's questions", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Some technical error occured. Please try later", dialogMessage());
        // No activity is waiting to start after the failed attempts.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
