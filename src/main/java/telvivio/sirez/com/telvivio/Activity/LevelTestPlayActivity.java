/*
 * Holds the shared state of one level test while the question fragments replace each other in a
 * single container. onCreate reads the level and questions and shows the first
 * LevelTestQuestionFragment. Later pages come in through replaceFragment and set the toolbar
 * suffix through setTitle. The fragments read and write the public fields directly, and isPlaying
 * is flipped by the pause item.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Fragments.LevelTestQuestionFragment;
import telvivio.sirez.com.telvivio.Model.CombinedTestModel;
import telvivio.sirez.com.telvivio.Model.QuestionModel;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.MySingleton;

/**
 * Plays a level test (the questions in "levelTestList", the level in "levelType") one
 * LevelTestQuestionFragment per question, to LevelTestCompleteFragment. The pages keep the test's
 * state here: the current question, the right answers, the answers given and the words missed.
 * Pause in the toolbar stops the test taking answers until it is resumed.
 */
public class LevelTestPlayActivity extends BaseActivity {
    /**
     * Indexed by levelType - 1. LaunchTestActivity reads these same names.
     */
    public static final String[] LEVELS = {"Basic", "Intermediate", "Advanced"};
    /**
     * Replaced in onCreate by the list from the intent.
     */
    public ArrayList<QuestionModel> questionModelArrayList = new ArrayList<>();
    public ArrayList<CombinedTestModel> combinedQuestionModel = new ArrayList<>();
    public ArrayList<WordModel> incorrectWordList = new ArrayList<>();
    /**
     * These start at 0 and are advanced by the question pages.
     */
    public int currentQuestionPageId, numcorrectQuestion, levelType;
    public boolean isPlaying = true;
    public String mTitle;
    private String googleAnalyticsScreenName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_session_questions);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be 1 to 3; the default of 1 gives "Basic".
        levelType = getIntent().getIntExtra("levelType", 1);
        questionModelArrayList = (ArrayList<QuestionModel>) getIntent().getSerializableExtra("levelTestList");
        mTitle = LEVELS[levelType - 1] + " Level Test";
        googleAnalyticsScreenName = mTitle + " Screen";
        getSupportActionBar().setTitle(mTitle);
        replaceFragment(new LevelTestQuestionFragment());
    }

    public void replaceFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the switch go through even after the state is saved, where
        // commit would throw. The switch is then not restored.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit)
                .replace(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
    }

    /**
     * For "(3/51)" the bar shows "Basic Level Test (3/51)".
     */
    public void setTitle(String title) {
        // This overloads Activity.setTitle(CharSequence), and calls with a String argument resolve
        // to it.
        getSupportActionBar().setTitle(mTitle + " " + title);
    }

    public void sendGoogleAnalytics(String category, String action) {
        AppLogger.LogE("SendDataToGoogleAnalytics: ", "CAT " + category + "Action: " + action);
        MySingleton.getInstance(this).getDefaultTracker().setScreenName(googleAnalyticsScreenName);
        MySingleton.getInstance(this).getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
        MySingleton.getInstance(this).getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(googleAnalyticsScreenName + " " + category + " " + action)
                .setAction(action)
                .build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.level_test_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_pause) {
            // Each tap flips the state, and the item's label shows the action that is available
            // next.
            isPlaying = !isPlaying;
            item.setTitle(isPlaying ? "Pause" : "Resume");
        } else if (id == R.id.action_home) {
            Intent intent = new Intent(this, TelviVioActivity.class);
            // Clears the whole task, including the test, and leaves the main screen alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
