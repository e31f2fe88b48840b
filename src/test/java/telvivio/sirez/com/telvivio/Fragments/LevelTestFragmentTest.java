/*
 * Plays the level test from the home's level-test tile, with sessions marked learnt straight in
 * the database. It checks which levels open, then plays the basic level's 51 questions with one
 * wrong answer and follows the stored result into its analysis and the level's history. It reuses
 * the home, learnt, choose, count and text helpers of SessionTestContainerFragmentTest and the
 * home of LearningSessionListFragmentTest. A second test backs out of the level test screen before
 * its background checks end and waits for them to finish.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.os.AsyncTask;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import telvivio.sirez.com.telvivio.Activity.LaunchTestActivity;
import telvivio.sirez.com.telvivio.Activity.LevelTestPlayActivity;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.Analyse.CombinedAnalysisActivity;
import telvivio.sirez.com.telvivio.Analyse.CombinedAnalysisDetailActivity;
import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppVars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static telvivio.sirez.com.telvivio.Fragments.SessionTestContainerFragmentTest.choose;
import static telvivio.sirez.com.telvivio.Fragments.SessionTestContainerFragmentTest.count;
import static telvivio.sirez.com.telvivio.Fragments.SessionTestContainerFragmentTest.learnt;
import static telvivio.sirez.com.telvivio.Fragments.SessionTestContainerFragmentTest.text;

/**
 * The level test of the home's level-test tile: which levels are open, the basic level's test
 * played to its result, its analysis and its history.
 */
public class LevelTestFragmentTest extends AppTest {

    @Test
    public void theBasicLevelTestIsPlayedToItsScoreAndKept() {
        TelviVioActivity main = SessionTestContainerFragmentTest.home(true);
        // A level's test opens once the session of its word count / 20 is mastered: 82 / 20 and 41 / 20.
        learnt(SessionTestContainerFragmentTest.basic, 1, 4);
        // The intermediate words come from the loaded home, so learnt() is called only after
        // home() has built it.
        learnt(main.getWordsFromDb().get(AppVars.INTERMEDIATE_WORD_LIST), 2, 2);
        click(main, R.id.levelTestContainerRL);
        // The advanced button reads "Test" until the level checks set it, so a changed text means
        // they have run.
        waitFor("the levels", () -> !text(main, R.id.advanced_btn).equals("Test"));
        assertEquals("Test New Test Locked", text(main, R.id.basic_btn) + " " + text(main, R.id.intermediate_test_btn) + " " + text(main, R.id.advanced_btn));
        assertFalse(main.findViewById(R.id.advanced_btn).isEnabled());
        // Session 4 of the basic words is the slice from 60 to 79, so 20 of the 82 words are
        // counted as mastered.
        assertEquals("20 of 82 words mastered", text(main, R.id.basic_question_text));

        click(main, R.id.basic_btn);
        // The launch screen is started after the questions are fetched, so its start is awaited
        // rather than assumed.
        waitFor("the questions", () -> shadowOf(main).peekNextStartedActivity() != null);
        LaunchTestActivity launch = next(main, LaunchTestActivity.class);
        assertEquals("Basic Level Test\n51 questions", text(launch, R.id.launchTestInfoTV));
        click(launch, R.id.startTestBtn);
        LevelTestPlayActivity test = next(launch, LevelTestPlayActivity.class);
        idle(500);
        assertEquals("Basic Level Test (1/51)", test.getSupportActionBar().getTitle());
        // While paused, an option click only shows the unpause prompt and leaves the option
        // unselected; the second menu click unpauses.
        shadowOf(test).clickMenuItem(R.id.action_pause);
        click(test, R.id.option1Btn);
        assertEquals("Please unpause to start", dialogMessage());
        assertFalse(test.findViewById(R.id.option1Btn).isSelected());
        shadowOf(test).clickMenuItem(R.id.action_pause);
        for (int i = 0; i < 51; i++) {
            // Only the first question is answered wrongly (i > 0 is false there), giving 50 of 51,
            // about 98.04%, which is shown as 98%.
            choose(test, test.questionModelArrayList.get(i).getAnswer(), i > 0);
            click(test, R.id.nextBtn);
            idle(500);
        }
        assertEquals("You have Completed Basic Level Test\n Your score is 98% (50/51)", text(test, R.id.sessionresultTV));
        // One result row is kept with three badges and a passed level result, and one detail row
        // per question.
        assertEquals(1, count("select * from combined_test_result where course_id = 1 and typeid = 1 and score = 98 and badges = 3 and level_result = 1"));
        assertEquals(51, count("select * from combined_test_detail"));

        click(test, R.id.analyseBookmarkBtn);
        CombinedAnalysisActivity analysis = next(test, CombinedAnalysisActivity.class);
        RecyclerView answers = analysis.findViewById(R.id.learningSessionList);
        waitFor("the answers", () -> answers.getAdapter() != null);
        idle(500);
        // The second answer row opens a detail screen for the question at index 1 of the played
        // list.
        answers.getChildAt(1).findViewById(R.id.container).performClick();
        CombinedAnalysisDetailActivity detail = next(analysis, CombinedAnalysisDetailActivity.class);
        waitFor("the question", () -> detail.findViewById(R.id.titleTV) != null);
        assertEquals(test.questionModelArrayList.get(1).getQuestion(), text(detail, R.id.titleTV));

        // Backing out returns the main activity to the home, whose labels reload before the tile
        // is opened again.
        main.onBackPressed();
        idle(500);
        waitFor("the home", () -> !text(main, R.id.basic_mastered_wordsTV).equals("Loading..."));
        click(main, R.id.levelTestContainerRL);
        // The history container gets a row once the stored result is read back, showing the test's
        // number and its score.
        waitFor("the history", () -> ((ViewGroup) main.findViewById(R.id.basicContainer)).getChildCount() > 0);
        assertEquals("Test 1 Score 98%", text(main, R.id.testName) + " " + text(main, R.id.pointsText));
    }

    @Test
    public void leavingBeforeTheLevelsAreCheckedIsSafe() {
        // No sessions are marked learnt here; only leaving the screen early is exercised.
        TelviVioActivity main = LearningSessionListFragmentTest.home();
        main.findViewById(R.id.levelTestContainerRL).performClick();
        // Runs the fragment change at once so the title can be checked without idling.
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Level Test", main.getSupportActionBar().getTitle());
        // Leaves while the level checks may still be running in the background.
        main.onBackPressed();
        // queued after the level test's own tasks, so it ends after them
        AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        // Waiting for the empty task to finish means the level checks queued before it have also
        // run, with their screen already gone.
        waitFor("the level checks", () -> after.getStatus() == AsyncTask.Status.FINISHED);
    }
}
