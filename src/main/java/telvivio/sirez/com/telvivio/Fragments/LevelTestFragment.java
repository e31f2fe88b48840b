/*
 * Shows the three test levels of the active course (typeid 1 basic, 2 intermediate, 3 advanced),
 * and for each one how many words are learned, whether the level is unlocked, and the scores of
 * earlier level tests. Every figure comes from the local database through AsyncTasks started in
 * onCreateView; their onPostExecute callbacks update the buttons and containers. A level button
 * click stores levelType and clears the shared question list. Online, it starts LevelTestAsyncTask
 * with this fragment as listener, whose callback then runs loadLevelQuestions; offline, it runs
 * loadLevelQuestions directly. That task fills the list from level_question and hands it to
 * LaunchTestActivity.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Activity.LaunchTestActivity;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.AsycTask.LevelTestAsyncTask;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.QuestionModel;
import telvivio.sirez.com.telvivio.Model.QuestionOptions;
import telvivio.sirez.com.telvivio.Model.SessionTestResult;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppUtils;

/**
 * Implements both the click listener for the three level buttons and the LevelTestAsyncTask
 * completion callback. A click starts a server request, and the callback continues with the local
 * question load.
 */
public class LevelTestFragment extends Fragment implements LevelTestAsyncTask.LevelTestFinishedListener,View.OnClickListener{

    private Context context;
    private static final String TAG = "LevelTestFragment";

    /**
     * Filled on a background thread by getLevelTestQue and read in
     * loadLevelQuestions.onPostExecute, which sends it to the test screen. It is cleared on each
     * level click, so one test's questions never carry over into the next.
     */
    private ArrayList<QuestionModel> questionModelsLevelTest=new ArrayList<>();
    private LinearLayout basicContainer,intermediateContainer,advanceContainer;
    /**
     * Set only in onClick (1, 2 or 3). loadLevelQuestions puts this field, not its own constructor
     * argument, into the Intent, so the extra always reflects the most recent click.
     */
    private int levelType;
    private Button basicBtn,interBtn,advanceBtn;
    private TextView basic_question_text,intermediate_words_text,advance_words_text;

    /**
     * Written in the counting task's doInBackground and read in its onPostExecute. AsyncTask makes
     * background writes visible to onPostExecute.
     */
    private int basicLearnt=0,intermediateLearnt=0,advanceLearnt=0;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for use by background tasks and casts to TelviVioActivity, so the host must be
        // that activity.
        this.context=context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_level_test, container, false);

        initView(view);
        setupActionBar();
        // settingLevelData is queued before the history tasks. On the serial executor the lock
        // results arrive first, so a level with history ends up reading "Test Again".
        settingLevelData();
        basicLevelHistoryPoints();
        intermediateLevelHistoryPoints();
        advanceLevelHistoryPoints();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment gets no menu callbacks, and onPrepareOptionsMenu never
        // runs.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The host menu must contain action_search, because findItem returns null for a missing id
        // and setVisible would then throw.
        menu.findItem(R.id.action_search).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }


    private void setupActionBar(){
        // The context from onAttach is cast straight to TelviVioActivity, so any other host throws
        // ClassCastException here, before the null check.
        if(((TelviVioActivity)context).getSupportActionBar()!=null){
            try {
                ((TelviVioActivity)context).getSupportActionBar().setTitle("Level Test");
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the three buttons, the three "mastered" labels and the three history containers. It
     * routes all button clicks to onClick, then starts the learned-word counting task.
     */
    private void initView(View view){
        // Re-created on each view creation, so a rebuilt view starts with an empty question list.
        questionModelsLevelTest =new ArrayList<>();
        basicBtn=(Button)view.findViewById(R.id.basic_btn);
        interBtn=(Button)view.findViewById(R.id.intermediate_test_btn);
        advanceBtn=(Button)view.findViewById(R.id.advanced_btn);
        basic_question_text=(TextView)view.findViewById(R.id.basic_question_text);
        intermediate_words_text=(TextView)view.findViewById(R.id.intermediate_words_text);
        advance_words_text=(TextView)view.findViewById(R.id.advance_words_text);

        basicContainer=(LinearLayout)view.findViewById(R.id.basicContainer);
        intermediateContainer=(LinearLayout)view.findViewById(R.id.intermediateContainer);
        advanceContainer=(LinearLayout)view.findViewById(R.id.advanceContainer);
        basicBtn.setOnClickListener(this);
        interBtn.setOnClickListener(this);
        advanceBtn.setOnClickListener(this);

        // This task is the first one queued from onCreateView. On the serial executor it therefore
        // finishes its database work before the lock and history tasks start theirs.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DbManager.getInstance().openDatabase();
                // Counts learned words of one level by joining word to learned_word on id, limited
                // to the active course. Only the row count is used, so the selected columns do not
                // matter.
                String query="select * from word INNER JOIN learned_word ON word.id = learned_word.id WHERE word.typeid = 1 AND courseid = "+ AppPrefs.getActiveCourseId(context);
                AppLogger.LogW(TAG,"query: "+query);
                Cursor cursor1=DbManager.getInstance().getDetails(query);
                // getCount is the number of joined rows. A word with several learned_word rows
                // sharing its id would be counted more than once.
                basicLearnt=cursor1.getCount();
                cursor1.close();
                String query2="select * from word INNER JOIN learned_word ON word.id = learned_word.id WHERE word.typeid = 2  AND courseid = "+AppPrefs.getActiveCourseId(context);
                AppLogger.LogW(TAG,"query: "+query2);
                Cursor cursor2=DbManager.getInstance().getDetails(query2);
                intermediateLearnt=cursor2.getCount();
                cursor2.close();
                String query3="select * from word INNER JOIN learned_word ON word.id = learned_word.id WHERE word.typeid = 3  AND courseid = "+AppPrefs.getActiveCourseId(context);
                AppLogger.LogW(TAG,"query: "+query3);
                Cursor cursor3=DbManager.getInstance().getDetails(query3);
                advanceLearnt=cursor3.getCount();
                cursor3.close();
                // The database is opened and closed around each task's own queries. Each task
                // therefore depends on DbManager pairing these calls.
                DbManager.getInstance().closeDatabase();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The totals come from AppPrefs, not the database. If the prefs hold 120 basic
                // words and 30 are learned, the label reads "30 of 120 words mastered".
                if(isAdded()){
                    basic_question_text.setText(basicLearnt+" of "+AppPrefs.getBasicWordsCount(context)+" words mastered");
                    intermediate_words_text.setText(intermediateLearnt+" of "+AppPrefs.getIntermediateWordsCount(context)+" words mastered");
                    advance_words_text.setText(advanceLearnt+" of "+AppPrefs.getAdvancedWordsCount(context)+" words mastered");
                }

            }
        }.execute();

    }

    private void settingLevelData(){
        // Tasks started with execute() run one at a time on AsyncTask's shared serial executor, so
        // these lock checks run before the three history tasks queued in onCreateView. A "Test" or
        // "New Test" label set here is therefore replaced by any "Test Again" label set by a
        // history task.
        basicLevelLock();
        intermediateLevelLock();
        advanceLevelLock();
    }

    /**
     * Unlocks the basic level when learning_complete has a row for that level's final session in
     * the active course. Otherwise the button is shown as locked.
     */
    private void basicLevelLock() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                DbManager.getInstance().openDatabase();
                // The final session number is the level's word count divided by 20 with integer
                // division. For example, 120 words gives session 6 and 119 words gives session 5,
                // since the remaining words never fill a session.
                String coll_query="select * from learning_complete WHERE session_id = "+AppPrefs.getBasicWordsCount(context)/20+" AND typeid = "+1+" AND learning_complete.course_id = "+AppPrefs.getActiveCourseId(context);
                AppLogger.LogW(TAG,"query: "+coll_query);
                Cursor coll_cursor=DbManager.getInstance().getDetails(coll_query);
                int coll_count=coll_cursor.getCount();
                coll_cursor.close();
                DbManager.getInstance().closeDatabase();
                // Any matching row unlocks the level. The row contents are never read.
                return coll_count>0;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // An unlocked basic level is labelled "Test", while the other two levels use "New
                // Test". A later history task may still replace either label with "Test Again".
                if(aBoolean){
                    LevelTestFragment.this.basicBtn.setText("Test");
                }else if(isAdded()){
                    // A locked level gets the sky_blue background and is disabled so it cannot
                    // start a test. A fragment already left has no resources for it, and no view
                    // to show it.
                    basicBtn.setBackgroundColor(getResources().getColor(R.color.sky_blue));
                    basicBtn.setText("Locked");
                    basicBtn.setEnabled(false);
                }
            }
        }.execute();

    }

    /**
     * Same check as basicLevelLock for typeid 3. It uses the advanced word count to find the final
     * session.
     */
    private void advanceLevelLock() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                DbManager.getInstance().openDatabase();
                // Example: 200 advanced words gives session_id 10. A completed row for session 10,
                // typeid 3 and the active course unlocks the level.
                String coll_query="select * from learning_complete WHERE session_id = "+AppPrefs.getAdvancedWordsCount(context)/20+" AND typeid = "+3+" AND learning_complete.course_id = "+AppPrefs.getActiveCourseId(context);
                AppLogger.LogW(TAG,"query: "+coll_query);
                Cursor coll_cursor=DbManager.getInstance().getDetails(coll_query);
                int coll_count=coll_cursor.getCount();
                coll_cursor.close();
                DbManager.getInstance().closeDatabase();
                return coll_count>0;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if(aBoolean){
                    // This label is set without the isAdded check used in the locked branch,
                    // because it needs no resources.
                    LevelTestFragment.this.advanceBtn.setText("New Test");
                }else if(isAdded()){
                    advanceBtn.setBackgroundColor(getResources().getColor(R.color.sky_blue));
                    advanceBtn.setText("Locked");
                    advanceBtn.setEnabled(false);
                }
            }
        }.execute();

    }

    /**
     * Same check as basicLevelLock for typeid 2, using the intermediate word count for the final
     * session.
     */
    private void intermediateLevelLock() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                DbManager.getInstance().openDatabase();
                // Example: 85 intermediate words gives 85/20 = 4, so session 4 must be complete
                // for this level.
                String coll_query="select * from learning_complete WHERE session_id = "+AppPrefs.getIntermediateWordsCount(context)/20+" AND typeid = "+2+" AND learning_complete.course_id = "+AppPrefs.getActiveCourseId(context);
                AppLogger.LogW(TAG,"query: "+coll_query);
                Cursor coll_cursor=DbManager.getInstance().getDetails(coll_query);
                int coll_count=coll_cursor.getCount();
                coll_cursor.close();
                DbManager.getInstance().closeDatabase();
                return coll_count>0;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if(aBoolean){
                    LevelTestFragment.this.interBtn.setText("New Test");
                }else if(isAdded()){
                    interBtn.setBackgroundColor(getResources().getColor(R.color.sky_blue));
                    interBtn.setText("Locked");
                    interBtn.setEnabled(false);
                }
            }
        }.execute();

    }



    /**
     * Lists every basic-level test result with level_result = 1 under basicContainer, one row per
     * result in query order. If any exist, the button is relabelled "Test Again".
     */
    private void basicLevelHistoryPoints(){
        // Filled in doInBackground and read only after it in onPostExecute. Each call builds its
        // own list, so repeated view creation never mixes results.
        final ArrayList<SessionTestResult> testDetails=new ArrayList<>();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {

                // Only results marked level_result = 1 are read. With no ORDER BY, rows come in
                // SQLite's default order, which sets the numbering shown.
                String query="select * from combined_test_result WHERE level_result = 1 AND typeid = "+1+" AND combined_test_result.course_id = "+AppPrefs.getActiveCourseId(context);
                AppLogger.LogW(TAG,"query: "+query);
                DbManager.getInstance().openDatabase();
                Cursor result=DbManager.getInstance().getDetails(query);
                int count=result.getCount();
                AppLogger.LogE(TAG,"BASIC LEVEL COUNT: "+count);
                // When the count is zero the cursor is closed and false is returned, so
                // onPostExecute adds nothing and leaves the lock label unchanged.
                if(count>0) {
                    for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {

                        SessionTestResult detail = new SessionTestResult();
                        detail.setSESSION_TEST_RESULT_COURSE_ID(result.getString(result.getColumnIndex("course_id")));
                        detail.setSESSION_TEST_RESULT_LEVEL_ID("" + result.getString(result.getColumnIndex("typeid")));
                        detail.setScore(result.getString(result.getColumnIndex("score")));
                        detail.setBADGES(result.getString(result.getColumnIndex("badges")));
                        // Logs the levelType field from the last click, not this query's typeid.
                        AppLogger.LogW(TAG,"levelType: "+levelType);
                        testDetails.add(detail);
                    }
                    result.close();
                    DbManager.getInstance().closeDatabase();
                    return true;
                }
                result.close();
                DbManager.getInstance().closeDatabase();
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // False means no matching results. The container keeps whatever it already holds.
                if (aBoolean) {
                    LayoutInflater inflater=LayoutInflater.from(context);
                    for (int i = 0; i < testDetails.size(); i++) {
                        SessionTestResult obj = testDetails.get(i);
                        // Inflated without a parent. The row's root layout parameters are
                        // therefore ignored until addView gives it the container's default
                        // parameters.
                        View layout = inflater.inflate(R.layout.historypoint_level_test, null, false);
                        TextView title = (TextView) layout.findViewById(R.id.testName);
                        TextView description = (TextView) layout.findViewById(R.id.pointsText);

                        // Rows are numbered from 1 by list position. The third result shows "Test
                        // 3 Score".
                        title.setText("Test " + (i+1) + " Score");
                        // The stored score must be a whole-number string: "85" shows "85%". A
                        // blank, null or decimal score throws NumberFormatException on the main
                        // thread.
                        description.setText(Integer.parseInt(obj.getScore()) + "%");

                        basicContainer.addView(layout);
                        // The label is set once per row. With at least one row the final text is
                        // "Test Again", overwriting "Test" from the lock task that ran earlier.
                        basicBtn.setText("Test Again");
                    }

                }
            }
        }.execute();

    }

    /**
     * Same flow as basicLevelHistoryPoints for typeid 2. Rows go into intermediateContainer, and
     * interBtn becomes "Test Again".
     */
    private void intermediateLevelHistoryPoints(){
        final ArrayList<SessionTestResult> testDetails=new ArrayList<>();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {

                String query="select * from combined_test_result WHERE level_result = 1 AND typeid = "+2+" AND combined_test_result.course_id = "+AppPrefs.getActiveCourseId(context);
                AppLogger.LogW(TAG,"query: "+query);
                DbManager.getInstance().openDatabase();
                Cursor result=DbManager.getInstance().getDetails(query);
                int count=result.getCount();
                AppLogger.LogE(TAG,"Inter LEVEL COUNT: "+count);
                if(count>0) {
                    for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {

                        SessionTestResult detail = new SessionTestResult();
                        detail.setSESSION_TEST_RESULT_COURSE_ID(result.getString(result.getColumnIndex("course_id")));
                        detail.setSESSION_TEST_RESULT_LEVEL_ID("" + result.getString(result.getColumnIndex("typeid")));
                        detail.setScore(result.getString(result.getColumnIndex("score")));
                        detail.setBADGES(result.getString(result.getColumnIndex("badges")));
                        AppLogger.LogW(TAG,"levelType: "+levelType);
                        testDetails.add(detail);
                    }
                    result.close();
                    DbManager.getInstance().closeDatabase();
                    return true;
                }
                result.close();
                DbManager.getInstance().closeDatabase();
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {

                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    LayoutInflater inflater=LayoutInflater.from(context);
                    for (int i = 0; i < testDetails.size(); i++) {
                        SessionTestResult obj = testDetails.get(i);
                        View layout = inflater.inflate(R.layout.historypoint_level_test, null, false);
                        TextView title = (TextView) layout.findViewById(R.id.testName);
                        TextView description = (TextView) layout.findViewById(R.id.pointsText);

                        title.setText("Test " + (i+1) + " Score");
                        // Scores are shown as stored, as whole numbers followed by a percent sign.
                        description.setText(Integer.parseInt(obj.getScore()) + "%");

                        intermediateContainer.addView(layout);
                        interBtn.setText("Test Again");
                    }

                }
            }
        }.execute();

    }

    /**
     * Same flow as basicLevelHistoryPoints for typeid 3. Rows go into advanceContainer, and
     * advanceBtn becomes "Test Again".
     */
    private void advanceLevelHistoryPoints(){
        final ArrayList<SessionTestResult> testDetails=new ArrayList<>();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {

                String query="select * from combined_test_result WHERE level_result = 1 AND typeid = "+3+" AND combined_test_result.course_id = "+AppPrefs.getActiveCourseId(context);
                AppLogger.LogW(TAG,"query: "+query);
                DbManager.getInstance().openDatabase();
                Cursor result=DbManager.getInstance().getDetails(query);
                int count=result.getCount();
                AppLogger.LogE(TAG,"Inter LEVEL COUNT: "+count);
                if(count>0) {
                    for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {

                        SessionTestResult detail = new SessionTestResult();
                        detail.setSESSION_TEST_RESULT_COURSE_ID(result.getString(result.getColumnIndex("course_id")));
                        detail.setSESSION_TEST_RESULT_LEVEL_ID("" + result.getString(result.getColumnIndex("typeid")));
                        detail.setScore(result.getString(result.getColumnIndex("score")));
                        detail.setBADGES(result.getString(result.getColumnIndex("badges")));
                        AppLogger.LogW(TAG,"levelType: "+levelType);
                        testDetails.add(detail);
                    }
                    result.close();
                    DbManager.getInstance().closeDatabase();
                    return true;
                }
                result.close();
                DbManager.getInstance().closeDatabase();
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {

                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    LayoutInflater inflater=LayoutInflater.from(context);
                    for (int i = 0; i < testDetails.size(); i++) {
                        SessionTestResult obj = testDetails.get(i);
                        View layout = inflater.inflate(R.layout.historypoint_level_test, null, false);
                        TextView title = (TextView) layout.findViewById(R.id.testName);
                        TextView description = (TextView) layout.findViewById(R.id.pointsText);

                        title.setText("Test " + (i+1) + " Score");
                        // Each advanced row is numbered by its position in the cursor, starting at
                        // 1.
                        description.setText(Integer.parseInt(obj.getScore()) + "%");

                        advanceContainer.addView(layout);
                        advanceBtn.setText("Test Again");
                    }

                }
            }
        }.execute();

    }

    /**
     * Called by LevelTestAsyncTask when its request ends. Whatever the result string holds,
     * questions are then read from the local level_question table for the given type.
     */
    @Override
    public void onLevelTestFinished(String result, int type) {
        // The returned value is not kept, so the result string has no effect on what happens next.
        AppUtils.isStringEmpty(result);
        // The type passed here only selects the questions. The Intent extra still uses the
        // levelType field set by the click.
        new loadLevelQuestions(type).execute();

    }

    /**
     * Each of the three buttons follows the same path, differing only in the level number 1, 2 or
     * 3.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.basic_btn:
                levelType=1;
                // Clearing before any loading starts means the question list holds only the new
                // level's questions.
                questionModelsLevelTest.clear();

                // With a connection, the server request runs first and onLevelTestFinished loads
                // the questions afterwards. Without one, the questions are loaded at once from
                // whatever the local database holds.
                if (AppUtils.checkInternetConnection(context)) {
                    //fetchQuestionsFromServer
                    LevelTestAsyncTask levelTestAsyncTask = new LevelTestAsyncTask(context, AppPrefs.getActiveCourseId(context) + "", "" + 1, "", this);
                    levelTestAsyncTask.execute();
                } else {
                    // Offline, no server request is made before the level's questions are read
                    // locally.
                    new loadLevelQuestions(levelType).execute();
                }
                break;

            case R.id.intermediate_test_btn:
                levelType=2;
                questionModelsLevelTest.clear();
                if (AppUtils.checkInternetConnection(context)) {
                    //fetchQuestionsFromServer
                    LevelTestAsyncTask levelTestAsyncTask = new LevelTestAsyncTask(context, AppPrefs.getActiveCourseId(context) + "",""+2, "", this);
                    levelTestAsyncTask.execute();
                } else {
                    new loadLevelQuestions(levelType).execute();
                }
                break;
            case R.id.advanced_btn:
                levelType=3;
                questionModelsLevelTest.clear();
                if (AppUtils.checkInternetConnection(context)) {
                    //fetchQuestionsFromServer
                    LevelTestAsyncTask levelTestAsyncTask = new LevelTestAsyncTask(context, AppPrefs.getActiveCourseId(context) + "", ""+3, "", this);
                    levelTestAsyncTask.execute();
                } else {
                    new loadLevelQuestions(levelType).execute();
                }
                break;
        }

    }

    /**
     * Shows the host's progress bar, loads a level's questions on a background thread, then hides
     * the bar. It either opens the test screen or shows an error dialog.
     */
    private class loadLevelQuestions extends AsyncTask<Void,Void,Void>{
        int leveltype;
        public  loadLevelQuestions(int leveltype){
            this.leveltype=leveltype;
        }
        /**
         * Runs on the main thread before doInBackground, so the progress bar appears before any
         * database work starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ((TelviVioActivity)context).showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Adds to the fragment's shared list rather than returning a result. onPostExecute
            // reads that list afterwards.
            getLevelTestQue(leveltype);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            ((TelviVioActivity)context).hideProgressBar();
            // An empty list covers no active questions for the level and an exception inside
            // getLevelTestQue. Both show the error dialog instead of starting a test.
            if(questionModelsLevelTest.size()>0){
                Intent intent=new Intent(context, LaunchTestActivity.class);
                // LaunchTestActivity receives the level number under "levelType".
                intent.putExtra("levelType", levelType);
                // The ArrayList is passed as a Serializable extra, so every QuestionModel and its
                // options must be serializable when the Intent is sent.
                intent.putExtra("levelTestList", questionModelsLevelTest);

                startActivity(intent);
            }else{
                // Shown whenever no question was loaded. The user stays on this screen.
                AppUtils.openUtilityDialog(context,"Some technical error occured. Please try later");
            }

        }
    }



    /**
     * Picks up to 51 random active questions of the level and attaches each one's options. It
     * appends them to questionModelsLevelTest on the calling background thread.
     */
    private void getLevelTestQue(int lType) {
        try {
                DbManager.getInstance().openDatabase();
                // DISTINCT covers the whole selected row, not wordid alone. Rows are dropped only
                // when every selected column matches. RANDOM() with limit 51 gives a different
                // selection and order on each call.
                String query = "Select DISTINCT(wordid),id,question,answer,typeid,wordid,isactive from level_question WHERE typeid = " + lType + " AND " +
                        "isactive = 1 order by RANDOM() limit " + 51;

                AppLogger.LogE(TAG, query);
                Cursor result = DbManager.getInstance().getDetails(query);
                AppLogger.LogE(TAG, "RES.COUNT(): " + result.getCount());

                if (result.getCount() > 0) {
                    // A new cursor starts before the first row, so moveToNext visits every row
                    // from the first.
                    while (result.moveToNext()) {
                        AppLogger.LogW("word id ", ":" + result.getInt(result.getColumnIndex("wordid")) + " : " + result.getInt(result.getColumnIndex("id")));
                        QuestionModel questionModel = new QuestionModel();
                        questionModel.setId(result.getInt(result.getColumnIndex("id")));
                        questionModel.setAnswer(result.getString(result.getColumnIndex("answer")));
                        questionModel.setQuestion(result.getString(result.getColumnIndex("question")));
                        questionModel.setWordid(result.getInt(result.getColumnIndex("wordid")));
                        AppLogger.LogW("Answer", questionModel.getAnswer());
                        // Runs while the outer cursor is still open, which needs the database
                        // connection opened above to stay open until the finally block.
                        String optionQuery = "select * from level_question_options where questionid = " + questionModel.getId();
                        ArrayList<QuestionOptions> questionOptionsArrayList = new ArrayList<>();
                        Cursor optionRes = DbManager.getInstance().getDetails(optionQuery);
                        // On a question with no options, moveToFirst fails and isAfterLast is
                        // true. The question is then added with an empty option list.
                        optionRes.moveToFirst();
                        while (!optionRes.isAfterLast()) {

                            QuestionOptions options = new QuestionOptions();
                            options.setId(optionRes.getInt(optionRes.getColumnIndex("id")));
                            options.setOptions(optionRes.getString(optionRes.getColumnIndex("options")));
                            options.setQuestionid(optionRes.getInt(optionRes.getColumnIndex("questionid")));
                            options.setIsactive(optionRes.getInt(optionRes.getColumnIndex("isactive")));
                            options.setCreatedon(optionRes.getString(optionRes.getColumnIndex("createdon")));
                            options.setUpdatedon(optionRes.getString(optionRes.getColumnIndex("updatedon")));
                            questionOptionsArrayList.add(options);
                            optionRes.moveToNext();
                        }
                        optionRes.close();
                        questionModel.setArrayList(questionOptionsArrayList);
                        // Each question is added once its options are complete, so an exception
                        // leaves only fully built questions in the list.
                        questionModelsLevelTest.add(questionModel);
                    }
                }
                result.close();

        } catch (Exception e) {
            // Questions added before the failure stay in the list. onPostExecute may then start a
            // test with fewer than the full set.
            e.printStackTrace();
        } finally {
            // Runs on success and on any caught exception, so the openDatabase above is always
            // matched by a close.
            DbManager.getInstance().closeDatabase();
        }
    }

}
