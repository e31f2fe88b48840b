/*
 * Takes the session name, the resume flag and the word list from the extras, and takes the level
 * from the first word's typeid. onCreate saves the session as the course's resume point in
 * AppPrefs and clears the complete and question-started flags. It then opens the saved page or
 * page 0. Each page selected saves its position, so the last page seen is kept. Pages rotate while
 * swiping, and Home clears the task back to the main screen.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Adapter.LearningSessionPlayAdapter;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.MySingleton;

/**
 * Plays one learning session: its words one card per page, then the congratulations page. The
 * session becomes the resume point of the course, and the page reached is kept, so a "resume"
 * start opens the session where it was left.
 */
public class LearnSessionPlayActivity extends BaseActivity implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private static final String TAG = "LearnSessionPlayActivity";
    public ViewPager learniggameContainerViewPager;
    public LearningSessionPlayAdapter learningSessionPlayAdapter;
    /**
     * Stays 0 when the list is empty. The level chain then treats that as advanced.
     */
    public int levelType;
    /**
     * sessionName is the row title of the session list ("Demo Sess1", "Session 2"); title is the
     * level prefix the session list also gives the questions screen, so the questions get "Basic
     * Session 2" from here as from a resumed test.
     */
    public String sessionName = "", title = "";
    private Context context;
    /**
     * Replaced by the extra when one is present; otherwise the list stays empty.
     */
    private ArrayList<WordModel> wordModelArrayList = new ArrayList<>();
    /**
     * The level name is prepended, for example "Basic Learning Section Word Screen".
     */
    private String googleAnalyticsScreenName = " Learning Section Word Screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_learn_session_play);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        boolean isResume = false;
        if (getIntent().getExtras() != null) {
            sessionName = getIntent().getExtras().getString("session_name");
            isResume = getIntent().getExtras().getBoolean("resume");
            // Checked for null before the cast, so a missing list keeps the empty one.
            if (getIntent().getExtras().getSerializable(WordModel.class.getName()) != null) {
                wordModelArrayList = (ArrayList<WordModel>) getIntent().getExtras().getSerializable(WordModel.class.getName());
            }
        }
        if (wordModelArrayList.size() > 0) {
            levelType = wordModelArrayList.get(0).getTypeid();
        }
        if (levelType == 1) {
            title = "Basic";
            googleAnalyticsScreenName = "Basic" + googleAnalyticsScreenName;
        } else if (levelType == 2) {
            title = "Inter";
            googleAnalyticsScreenName = "Intermediate" + googleAnalyticsScreenName;
        } else {
            title = "Adv";
            googleAnalyticsScreenName = "Advance" + googleAnalyticsScreenName;
        }

        learniggameContainerViewPager = (ViewPager) findViewById(R.id.learniggameContainerViewPager);
        learningSessionPlayAdapter = new LearningSessionPlayAdapter(context, getSupportFragmentManager(), wordModelArrayList);
        learniggameContainerViewPager.setAdapter(learningSessionPlayAdapter);
        learniggameContainerViewPager.addOnPageChangeListener(this);
        learniggameContainerViewPager.setPageTransformer(true, this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The digits of the name are the session number, as the session list and the questions
        // screen read it ("Demo Sess1" is session 1).
        int session = Integer.parseInt(sessionName.replaceAll("\\D+", ""));
        // All the digits are joined, so "Session 12" gives 12. The session name must hold at least
        // one digit, or parseInt throws.
        AppPrefs.setsessionId(context, session);
        AppPrefs.setResumeCourseID(context, AppPrefs.getActiveCourseId(context));
        AppPrefs.setResumeLevelID(context, levelType);
        AppPrefs.setResumeSessionID(context, session);
        // Every start clears completion and question-started, resumed sessions included.
        AppPrefs.setResumeIsComplete(context, false);
        AppPrefs.setResumeQuestionStarted(context, false);

        // A negative saved position becomes 0. A position past the page count is not limited.
        int position = isResume ? Math.max(AppPrefs.getResumeWordPosition(context), 0) : 0;
        // setCurrentItem(0) on a new pager selects no page, so the first page is shown by hand.
        onPageSelected(position);
        // For a saved position above 0, this call selects that page.
        learniggameContainerViewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Titles are one-based ("Session 2 (3/20)"); the congratulations page shows the name alone.
     * Each page reached is the resume point.
     */
    @Override
    public void onPageSelected(int position) {
        // Position equal to the word count is the congratulations page after the last card. With
        // 20 words, pages 0 to 19 read "(1/20)" to "(20/20)", and page 20 shows the name alone.
        if (position != wordModelArrayList.size())
            getSupportActionBar().setTitle(sessionName + " (" + (position + 1) + "/" + wordModelArrayList.size() + ")");
        else
            getSupportActionBar().setTitle(sessionName);
        // Saved on every selection, the congratulations page included.
        AppPrefs.setResumeWordPosition(context, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void transformPage(View view, float position) {
        // position runs from -1 to 1 across a swipe. For example, a page half off to the right
        // (0.5) turns -20 degrees about its vertical axis.
        view.setRotationY(position * -40);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // There is no return here, so Up still falls through to super.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        if (id == R.id.action_home) {
            sendGoogleAnalytics("- Button", " Home");
            Intent intent = new Intent(this, TelviVioActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the task, this one included,
            // leaving the main screen alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }

    public void sendGoogleAnalytics(String category, String action) {
        AppLogger.LogE("SendDataToGoogleAnalytics: ", "CAT " + category + "Action: " + action);
        // The screen name is set before both hits, so both carry it. The event category joins the
        // screen name, category and action.
        MySingleton.getInstance(context).getDefaultTracker().setScreenName(googleAnalyticsScreenName);
        MySingleton.getInstance(context).getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
        MySingleton.getInstance(context).getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(googleAnalyticsScreenName + " " + category + " " + action)
                .setAction(action)
                .build());
    }
}
