/*
 * Runs a combined test over the sessions a learner has completed in one level of the active
 * course. onCreate reads the session name and level from the intent extras, then a background task
 * counts the completed sessions and, when there are at least two, loads a random sample of saved
 * answers into sessionTestDetails. Back on the main thread, the task shows either
 * CombinedTestQuestionFragment or a dialog that closes the screen. sendGoogleAnalytics reports
 * events under a screen name that includes the session name when one was given.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Fragments.CombinedTestQuestionFragment;
import telvivio.sirez.com.telvivio.Model.CombinedTestModel;
import telvivio.sirez.com.telvivio.Model.SessionTestDetail;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.MySingleton;

public class CombinedActivity extends BaseActivity {
    private static final String TAG = "CombinedActivity";
    /**
     * Filled only on the background thread, and the question fragment is created only in
     * onPostExecute, after the fill has finished.
     */
    public ArrayList<SessionTestDetail> sessionTestDetails = new ArrayList<>();
    public int currentQuestionPageId = 0;
    /**
     * Base text of the action-bar title. It ends in two spaces, and setTitle(String) adds one more
     * before the suffix.
     */
    public String mTitle = "Combined Test  ";
    public ArrayList<CombinedTestModel> combinedQuestionModel = new ArrayList<>();
    public ArrayList<WordModel> incorrectWordList = new ArrayList<>();
    public int levelType, numcorrectQuestion;
    public String sessionName;
    /**
     * Count of completed-session rows for this level and course. It is written in doInBackground
     * and read in onPostExecute, which AsyncTask runs after the background work, so the value is
     * visible there. It also picks the sample size.
     */
    int numsessions;
    private Toolbar toolbar;
    private FragmentManager fragmentManager;
    private FrameLayout fragmentContainer;
    private Context context;
    /**
     * Screen name sent with every analytics hit. onCreate prefixes it with sessionName when the
     * extra is present.
     */
    private String googleAnalyticsScreenName = "Combined Screen";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_session_questions);
        context = this;
        AppLogger.LogW(TAG, "CombinedActivity");
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fragmentManager = getSupportFragmentManager();
        fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);

        // Both extras are optional. Without session_name, sessionName stays null and the screen
        // name keeps its default; without level_type, getInt gives 0.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("session_name") != null) {
                // For a session_name of A, this gives sessionName "- A Level" and the screen name
                // "- A Level Combined Screen".
                sessionName = "- " + getIntent().getExtras().getString("session_name") + " Level";
                googleAnalyticsScreenName = sessionName + " " + googleAnalyticsScreenName;
            }
            levelType = getIntent().getExtras().getInt("level_type");
        }

        // The database work runs off the main thread, and the fragment or dialog is chosen only
        // after it finishes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {


                // Each row of learning_complete for this level and the active course counts as one
                // completed session.
                String session_query = "select * from learning_complete WHERE " +
                        "typeid" + " = " + levelType + " AND " +
                        "course_id" + " = " + AppPrefs.getActiveCourseId(context);
                AppLogger.LogW(TAG, "query: " + session_query);

                DbManager.getInstance().openDatabase();
                Cursor cursor1 = DbManager.getInstance().getDetails(session_query);
                numsessions = cursor1.getCount();
                cursor1.close();

                // With 0 or 1 completed sessions, no answers are loaded and onPostExecute shows
                // the dialog instead of the test.
                if (numsessions > 1) {
                    String query = "";
                    // Two or three completed sessions draw at most 20 random answer rows; four or
                    // more draw at most 50. For example, numsessions 3 gives LIMIT 20 and
                    // numsessions 4 gives LIMIT 50.
                    if (numsessions < 4) {
                        // The join keeps only answer rows whose session, course and level match a
                        // row in learning_complete; the rows are those of the active course, as counted.
                        query = "select * from learning_session_test_detail INNER JOIN learning_complete " +
                                "ON learning_session_test_detail.session_id = learning_complete.session_id " +
                                "AND learning_session_test_detail.course_id = learning_complete.course_id " +
                                "AND learning_session_test_detail.typeid = learning_complete.typeid " +
                                "WHERE learning_session_test_detail.typeid = " + levelType + " AND learning_session_test_detail.course_id = ? ORDER BY RANDOM() LIMIT 20";
                    } else {
                        query = "select * from learning_session_test_detail INNER JOIN learning_complete " +
                                "ON learning_session_test_detail.session_id = learning_complete.session_id " +
                                "AND learning_session_test_detail.course_id = learning_complete.course_id " +
                                "AND learning_session_test_detail.typeid = learning_complete.typeid " +
                                "WHERE learning_session_test_detail.typeid = " + levelType + " AND learning_session_test_detail.course_id = ? ORDER BY RANDOM() LIMIT 50";
                    }

                    AppLogger.LogW(TAG, "query: " + query);

                    // The course id goes in as a bound argument, turned into text by the
                    // empty-string concatenation, while levelType is written into the query text
                    // itself.
                    Cursor cursor = DbManager.getInstance().openDatabase().rawQuery(query,
                            new String[]{"" + AppPrefs.getActiveCourseId(context)});

                /*collect random session test results of the completed sessions*/
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        // Numeric columns are read as ints and turned into strings, so a course_id
                        // of 7 is stored as "7"; the other fields are read as text as stored.
                        SessionTestDetail model = new SessionTestDetail();

                        model.setCOURSE_ID("" + cursor.getInt(cursor.getColumnIndex("course_id")));
                        model.setLEVEL_ID("" + cursor.getInt(cursor.getColumnIndex("typeid")));
                        model.setSESSION_ID("" + cursor.getInt(cursor.getColumnIndex("session_id")));
                        model.setOPTION_ID(cursor.getString
                                (cursor.getColumnIndex("option_id")));
                        model.setQUESTION_ID(cursor.getString
                                (cursor.getColumnIndex("question_id")));
                        model.setCORRECT_INCORRECT(cursor.getString
                                (cursor.getColumnIndex("correct_incorrect")));
                        model.setWORD_ID(cursor.getString
                                (cursor.getColumnIndex("wordid")));

                        sessionTestDetails.add(model);
                    }

                    cursor.close();
                    DbManager.getInstance().closeDatabase();
                }

                DbManager.getInstance().closeDatabase();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                AppLogger.LogE(TAG, "sessionTestResults.size(): " + sessionTestDetails.size());
                // Uses the same count as the background task, so the branch matches whether any
                // answers were loaded.
                if (numsessions > 1) {
                    replaceFragment(new CombinedTestQuestionFragment());
                } else {
                    // The dialog cannot be dismissed by back or an outside tap. OK is the only way
                    // out, and it finishes the screen.
                    new AlertDialog.Builder(context)
                            .setMessage("You need to complete at least 2 sessions to take a combined test")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    finishWithAnimation();
                                }
                            }).show();
                }
            }
        }.execute();
        // Runs right after execute, before the background task has finished, so the up button is
        // set while the answers load.
        setUpActionBar();

    }

    private void setUpActionBar() {
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * commitAllowingStateLoss lets the commit go through even after the activity state was saved,
     * as when the task finishes while the screen is in the background. The custom animations apply
     * to the entering and leaving fragments.
     */
    public void replaceFragment(Fragment fragment) {

        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit)
                .replace(fragmentContainer.getId(), fragment)
                .commitAllowingStateLoss();
    }


    /**
     * Example: setTitle("5/20") shows "Combined Test   5/20", with three spaces in all between the
     * parts.
     */
    public void setTitle(String title) {
        getSupportActionBar().setTitle(mTitle + " " + title);
    }

    /**
     * Shows the base title alone, trailing spaces included.
     */
    public void setTitle() {
        getSupportActionBar().setTitle(mTitle + "");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Both checks run, and the item is then passed to the superclass in every case.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        if (id == R.id.action_home) {
            Intent homeIntent = new Intent(CombinedActivity.this, TelviVioActivity.class);
            // NEW_TASK with CLEAR_TASK starts the home screen in a fresh task and drops every
            // activity of the old task, this one included, from the back stack.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends two hits: first a screen view under googleAnalyticsScreenName, then an event. The
     * event's category joins the screen name, category and action with spaces, and its action is
     * the action alone. With the default screen name, category Quiz and action Done, the event
     * category is "Combined Screen Quiz Done".
     */
    public void sendGoogleAnalytics(String category, String action) {
        AppLogger.LogE("SendDataToGoogleAnalytics: ", "CAT " + category + "Action: " + action);
        MySingleton.getInstance(context).getDefaultTracker().setScreenName(googleAnalyticsScreenName);
        MySingleton.getInstance(context).getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
        MySingleton.getInstance(context).getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(googleAnalyticsScreenName + " " + category + " " + action)
                .setAction(action)
                .build());
    }
}
