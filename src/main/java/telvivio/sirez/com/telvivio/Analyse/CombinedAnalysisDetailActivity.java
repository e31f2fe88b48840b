/*
 * Shows a question-by-question review of the most recent combined test. On creation it loads every
 * answer row of the newest combined_test_result, joined with its question, on a background thread.
 * For each row it also loads the question's option list, and all of it goes into the public list.
 * Only after that load does it read the starting index from the intent and show the first
 * CombinedAnalysisQuestionDetailFragment. That fragment reads the list and currentQuestionPageId
 * from this activity, and moves between questions by changing the index and calling
 * replaceFragment or replaceFragmentwithReverseAnimation. The fromlevel extra picks whether
 * questions and options come from the level tables or the regular ones.
 */
package telvivio.sirez.com.telvivio.Analyse;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;

import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.QuestionOptions;
import telvivio.sirez.com.telvivio.Model.SessionDetailWithQuestionModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;

public class CombinedAnalysisDetailActivity extends AppCompatActivity {

    private static final String TAG = "AnalysisDetailActivity";

    private Context context;

    private FragmentManager fragmentManager;

    private Toolbar toolbar;

    private FrameLayout fragmentContainer;

    public int previousQuestionPageId;

    /**
     * Zero-based position in sesstionDetailWithQuestionModel of the question on screen; the detail
     * fragment reads it when building its view and changes it on Next and Previous, keeping it
     * between 0 and size minus 1.
     */
    public int currentQuestionPageId = 0;

    /**
     * Filled on the background thread, one entry per answer row in query order, and read by the
     * detail fragment only after onPostExecute has added it, so no fragment sees a half-built
     * list.
     */
    public ArrayList<SessionDetailWithQuestionModel> sesstionDetailWithQuestionModel = new ArrayList<>();

    /**
     * False reads question and question_options; true reads level_question and
     * level_question_options; it stays false when the intent has no extras.
     */
    private boolean fromLevel =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_combined_analysis_detail);

        context = this;

        AppLogger.LogW("AnalysisDetailActivity","AnalysisDetailActivity");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fragmentManager = getSupportFragmentManager();

        fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);

        if (getIntent().getExtras() != null) {
            // getBoolean returns false when the key is absent.
            fromLevel = getIntent().getExtras().getBoolean("fromlevel");
        }

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                String query ="";
                // Both queries keep only rows of the highest id in combined_test_result, so only
                // the latest test is reviewed; they differ only in which question table is joined.
                if(!fromLevel)
                    query = "select * from combined_test_detail INNER JOIN combined_test_result ON combined_test_detail.id = combined_test_result.id INNER JOIN question ON combined_test_detail.question_id = question.id WHERE combined_test_result.id = (SELECT MAX(ID)  FROM combined_test_result )";
                else
                    query = "select * from combined_test_detail INNER JOIN combined_test_result ON combined_test_detail.id = combined_test_result.id INNER JOIN level_question ON combined_test_detail.question_id = level_question.id WHERE combined_test_result.id = (SELECT MAX(ID)  FROM combined_test_result )";

                AppLogger.LogE(TAG,"query: "+query);

                DbManager.getInstance().openDatabase();
                Cursor cursor =  DbManager.getInstance().getDetails(query);
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body never runs and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    SessionDetailWithQuestionModel sessionDetail = new SessionDetailWithQuestionModel();
                    // Integer columns become strings by prefixing an empty string, e.g. course_id
                    // 3 becomes "3".
                    sessionDetail.setSessionDetailCOURSE_ID(""+cursor.getInt(cursor.getColumnIndex("course_id")));
                    sessionDetail.setSessionDetailLEVEL_ID(""+cursor.getInt(cursor.getColumnIndex("typeid")));
                    // Each joined table has an id column: the test's is combined_test_detail's, the first
                    sessionDetail.setSessionDetailSESSION_ID(""+cursor.getInt(Arrays.asList(cursor.getColumnNames()).indexOf("id")));
                    sessionDetail.setSessionDetailOPTION_ID(cursor.getString(cursor.getColumnIndex("option_id")));
                    sessionDetail.setSessionDetailQUESTION_ID(cursor.getString(cursor.getColumnIndex("question_id")));
                    sessionDetail.setSessionDetailCORRECT_INCORRECT(cursor.getString(cursor.getColumnIndex("correct_incorrect")));
                    sessionDetail.setSessionDetailWORD_ID(cursor.getString(cursor.getColumnIndex("wordid")));

                    // question_id and wordid are kept twice, as strings in the session fields and
                    // as ints in the question fields; the int question id drives the option query
                    // below.
                    sessionDetail.setQusetionid(cursor.getInt(cursor.getColumnIndex("question_id")));
                    sessionDetail.setQusetionanswer(cursor.getString(cursor.getColumnIndex("answer")));
                    sessionDetail.setQusetionquestion(cursor.getString(cursor.getColumnIndex("question")));
                    sessionDetail.setQusetionwordid(cursor.getInt(cursor.getColumnIndex("wordid")));

                    Cursor optionCursor;

                    ArrayList<QuestionOptions> options = new ArrayList<>();
                    // One extra query per answer row; the int id is appended directly, giving e.g.
                    // "... where questionid = 42".
                    if(!fromLevel)
                        optionCursor = DbManager.getInstance().getDetails("select * from question_options where questionid = " + sessionDetail.getQusetionid());
                    else
                        optionCursor = DbManager.getInstance().getDetails("select * from level_question_options where questionid = " + sessionDetail.getQusetionid());


                    optionCursor.moveToFirst();
                    while (!optionCursor.isAfterLast()) {
                        QuestionOptions questionOptions = new QuestionOptions();

                        questionOptions.setId(optionCursor.getInt(optionCursor.getColumnIndex("id")));
                        questionOptions.setOptions(optionCursor.getString(optionCursor.getColumnIndex("options")));
                        questionOptions.setQuestionid(optionCursor.getInt(optionCursor.getColumnIndex("questionid")));
                        questionOptions.setIsactive(optionCursor.getInt(optionCursor.getColumnIndex("isactive")));
                        questionOptions.setCreatedon(optionCursor.getString(optionCursor.getColumnIndex("createdon")));
                        questionOptions.setUpdatedon(optionCursor.getString(optionCursor.getColumnIndex("updatedon")));

                        options.add(questionOptions);
                        optionCursor.moveToNext();
                    }
                    // Each option cursor is closed before the next row, so only one is open at a
                    // time.
                    optionCursor.close();

                    sessionDetail.setQusetionarrayList(options);

                    sesstionDetailWithQuestionModel.add(sessionDetail);
                    cursor.moveToNext();
                }
                // The main cursor is closed before closeDatabase, which pairs with the
                // openDatabase call at the start of this load.
                cursor.close();
                DbManager.getInstance().closeDatabase();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Runs after the list is complete and before the fragment is created, because the
                // fragment reads currentQuestionPageId in onCreateView; a missing question extra
                // gives 0, the first question.
                if (getIntent() != null && getIntent().getExtras() != null) {
                    currentQuestionPageId = getIntent().getExtras().getInt("question");
                }

                // commitAllowingStateLoss lets the commit go through even if the activity state
                // was already saved by the time the background load ends.
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter,R.anim.exit).replace(fragmentContainer.getId(), new CombinedAnalysisQuestionDetailFragment()).commitAllowingStateLoss();
            }
        }.execute();

        // Runs right away on the main thread while the load may still be running, so the bar shows
        // plain Analysis until the fragment sets the counter title.
        setUpActionBar();

    }

    private void setUpActionBar() {
        if (getSupportActionBar() == null)
            return;

        getSupportActionBar().setTitle("Analysis");

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up acts like the back key; the method then still reaches the home check and the
        // superclass call.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        if (id == R.id.action_home) {
            Intent intent = new Intent(this,TelviVioActivity.class);
            // NEW_TASK with CLEAR_TASK removes this activity and the rest of its task, leaving the
            // main screen as the only one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Used by the detail fragment to move to the next question.
     */
    public void replaceFragment(Fragment fragment) {
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter,R.anim.exit).replace(fragmentContainer.getId(), fragment).commitAllowingStateLoss();
    }

    /**
     * Same replacement with the reverse animations, used when moving to the previous question.
     */
    public void replaceFragmentwithReverseAnimation(Fragment fragment) {
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.reverse_enter,R.anim.reverse_exit).replace(fragmentContainer.getId(), fragment).commitAllowingStateLoss();
    }

    /**
     * A String overload beside Activity.setTitle; the fragment passes its counter, so "(3/10)"
     * becomes the title "Analysis - (3/10)".
     */
    public void setTitle(String mTitle) {
        getSupportActionBar().setTitle("Analysis" + " - " + mTitle);
    }

}
