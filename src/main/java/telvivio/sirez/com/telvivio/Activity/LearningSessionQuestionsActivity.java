/*
 * Runs a vocabulary test screen that shows one question per word. onCreate reads the test type,
 * level, session name and word list from the launching intent. It then fills mainQuestionArrayList
 * in one of three ways: from questions cached in the local question and question_options tables,
 * from a saved resume list, or by posting the word ids to the server through getQuestionRequest.
 * Both the local and the server path pick one random active question per word and add a matching
 * row to sessionTestDetail, which is then written to learning_session_test_detail. Once the list
 * is non-empty, a LearningQuestionsFragment replaces the content of the container, and setTitle
 * builds the toolbar title from testType, mTitle and sessionName.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Fragments.LearningQuestionsFragment;
import telvivio.sirez.com.telvivio.Model.QuestionModel;
import telvivio.sirez.com.telvivio.Model.QuestionOptions;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppUtils;
import telvivio.sirez.com.telvivio.Utils.MySingleton;
import telvivio.sirez.com.telvivio.Utils.ServerVars;

/**
 * Holds the state of one test run in fields that are left public, including the chosen questions,
 * the word list and the title parts.
 */
public class LearningSessionQuestionsActivity extends BaseActivity{
    private static final String TAG = "LearningSessionQuestionsActivity";
    private Context context;
    public int currentQuestionPageId = 0;
    public int previousQuestionPageId;
    private Toolbar toolbar;
    private FragmentManager fragmentManager;
    private FrameLayout fragmentContainer;
    /**
     * Comes from the "level_type" extra. The values 1, 2 and 3 add a level prefix to the analytics
     * screen name, and the value is also stored as typeid in each detail row.
     */
    public int levelType;
    public String sessionId = "";
    /**
     * Set from testType: 1 gives "", 2 gives "Session Test-" and 3 gives "Level Test-". Any other
     * value leaves the empty default.
     */
    public String mTitle = "";
    /**
     * Comes from the "test_name" extra. A value of 1 makes setTitle ignore its argument.
     */
    public int testType;
    /**
     * Holds the question chosen for each word, in word-list order. It is filled by the local path,
     * by the resume list or by the server response.
     */
    public ArrayList<QuestionModel> mainQuestionArrayList = new ArrayList<>();
    /**
     * Assigned only when the "session_name" extra is present. Its digits become the session_id of
     * each detail row.
     */
    public String sessionName;
    /**
     * The serializable "wordlist" extra. Its order sets the order of the questions, and only its
     * last entry decides whether the local cache is tried at all.
     */
    public ArrayList<WordModel> wordModelArrayList;
    private LearningQuestionsFragment learningQuestionsFragment;
    private boolean isResume =  false;
    /**
     * Every question parsed from the server response, inactive ones included. It is filtered per
     * word before any choice is made.
     */
    public ArrayList<QuestionModel> questionModelArrayList = new ArrayList<>(); // Array List of Question
    /**
     * Buffered rows for the question table. They are written only after every word has been
     * matched to a question.
     */
    private ArrayList<ContentValues> questionsContentValues = new ArrayList<>();
    /**
     * Buffered rows for the question_options table, written in the same batch as the questions.
     */
    private ArrayList<ContentValues> questionOptionsContentValues = new ArrayList<>();
    /**
     * Holds one row per word, describing the question chosen for it. It is written to
     * learning_session_test_detail.
     */
    private ArrayList<ContentValues> sessionTestDetail = new ArrayList<>();
    /**
     * The base name, which levelType can prefix. For example, level 2 gives "Intermediate
     * Learning Section Question Screen", with a double space because the base starts with a space.
     */
    private String googleAnalyticsScreenName = " Learning Section Question Screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_session_questions);
        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Runs before the extras are read, so the ad setup happens even when the screen loads
        // nothing.
        AppUtils.createInterStialAd(context, "Test complete Screen",this);

        fragmentManager = getSupportFragmentManager();
        fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);

        // Without extras, no questions are loaded and the container stays empty.
        if (getIntent().getExtras()!=null){

            // Bundle.getInt returns 0 for a missing key. In that case neither switch below matches
            // and mTitle stays "".
            testType = getIntent().getExtras().getInt("test_name");
            levelType = getIntent().getExtras().getInt("level_type");
            AppLogger.LogW(TAG,"levelType: " + levelType);


            switch (testType) {
                case 1:
                    mTitle = "";
                    break;
                case 2:
                    mTitle = "Session Test-";
                    break;
                case 3:
                    mTitle = "Level Test-";
                    break;


            }

            // A level outside 1 to 3 leaves the analytics name without a prefix.
            switch (levelType){
                case 1:
                    googleAnalyticsScreenName = "Basic " + googleAnalyticsScreenName;
                    break;
                case 2:
                    googleAnalyticsScreenName = "Intermediate "+googleAnalyticsScreenName;
                    break;
                case 3:
                    googleAnalyticsScreenName = "Advance "+googleAnalyticsScreenName;
                    break;
            }

            // getBoolean defaults to false, so a missing "resume" extra takes the fresh-test path.
            isResume = getIntent().getExtras().getBoolean("resume");

            if (getIntent().getExtras().getString("session_name")!=null) {
                sessionName = getIntent().getExtras().getString("session_name");
            }

            // Everything below runs only when a word list was passed. Without one, the screen
            // stays empty.
            if (getIntent().getExtras().getSerializable("wordlist")!=null){
                wordModelArrayList = (ArrayList<WordModel>)getIntent().getExtras().getSerializable("wordlist");
                // Records whether the catch block must close the database. It becomes true right
                // after opening and false after each close, so the database is never closed twice.
                boolean databaseOpen = false;
                try {
                    AppLogger.LogE(TAG, "WordSize: " + wordModelArrayList.size());
                    if (wordModelArrayList == null)
                        return;

                    // An empty word list throws here and ends in the alert below.
                    AppLogger.LogE(TAG, "LASTWorr ID" + wordModelArrayList.get(0).getId());
                    AppLogger.LogE(TAG, "LASTWorr ID" + wordModelArrayList.get(wordModelArrayList.size() - 1).getId());
                    DbManager.getInstance().openDatabase();
                    databaseOpen = true;
                    // Only the last word in the list is checked for a cached active question. If
                    // it has one, the local path is taken; a word found there without one sends the
                    // whole list to the server below.
                    Cursor res = DbManager.getInstance().getDetails("select * from question WHERE wordid = " + wordModelArrayList.get(wordModelArrayList.size() - 1).getId() + " AND isactive = 1 ORDER BY RANDOM() LIMIT 1");
                    AppLogger.LogE(TAG, "RES.GETCOUNT: " + res.getCount());
                    // When the last word has no cached active question, every word id is sent as
                    // an object with a string id. For example, ids 4 and 9 become
                    // [{"id":"4"},{"id":"9"}].
                    if (res.getCount() < 1) {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < wordModelArrayList.size(); i++) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                AppLogger.LogW(TAG, "wordModelArrayList.get(i).getId(): " + wordModelArrayList.get(i).getId());
                                jsonObject.put("id", "" + wordModelArrayList.get(i).getId());
                                jsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The cursor and the database are closed before the request because the
                        // response arrives later through the Volley listener, not within this
                        // method.
                        res.close();
                        DbManager.getInstance().closeDatabase();
                        databaseOpen = false;
                        getQuestionRequest(jsonArray);
                        return;
                    } else if (isResume) {
                        try {
                            mainQuestionArrayList = AppPrefs.getResumeQuestionList(context);
                        } catch (Exception ignore) {

                        }
                    } else {
                        // For each word, this collects all of its active cached questions with
                        // their active options, then keeps one of them at random.
                        for (int i = 0; i < wordModelArrayList.size(); i++) {
                            ArrayList<QuestionModel> questionArrayList = new ArrayList<>();
                            String query = "select * from question WHERE wordid = " + wordModelArrayList.get(i).getId() + " AND isactive = 1";
                            Cursor questionCursor = DbManager.getInstance().getDetails(query);
                            // On an empty cursor, moveToFirst leaves isAfterLast true, so a word
                            // with no questions skips the loop and ends up with an empty list.
                            questionCursor.moveToFirst();
                            while (!questionCursor.isAfterLast()) {
                                QuestionModel questionModel = new QuestionModel();
                                questionModel.setId(questionCursor.getInt(questionCursor.getColumnIndex("id")));
                                questionModel.setAnswer(questionCursor.getString(questionCursor.getColumnIndex("answer")));
                                questionModel.setQuestion(questionCursor.getString(questionCursor.getColumnIndex("question")));
                                questionModel.setWordid(questionCursor.getInt(questionCursor.getColumnIndex("wordid")));

                                // Runs one options query per question, so the number of queries
                                // grows with the number of questions for each word.
                                Cursor cursor = DbManager.getInstance().getDetails("select * from question_options where questionid = " + questionModel.getId() + " AND isactive = 1");
                                cursor.moveToFirst();
                                ArrayList<QuestionOptions> optionsList = new ArrayList<>();
                                while (!cursor.isAfterLast()) {
                                    QuestionOptions questionOptions = new QuestionOptions();
                                    questionOptions.setId(cursor.getInt(cursor.getColumnIndex("id")));
                                    questionOptions.setOptions(cursor.getString(cursor.getColumnIndex("options")));
                                    questionOptions.setQuestionid(cursor.getInt(cursor.getColumnIndex("questionid")));
                                    questionOptions.setIsactive(cursor.getInt(cursor.getColumnIndex("isactive")));
                                    questionOptions.setCreatedon(cursor.getString(cursor.getColumnIndex("createdon")));
                                    questionOptions.setUpdatedon(cursor.getString(cursor.getColumnIndex("updatedon")));
                                    optionsList.add(questionOptions);
                                    cursor.moveToNext();
                                }
                                cursor.close();
                                questionModel.setArrayList(optionsList);

                                questionArrayList.add(questionModel);

                                questionCursor.moveToNext();
                            }
                            questionCursor.close();
                            // sessionTestDetail is cleared too, so that rows for earlier words are
                            // not written for a test that is never shown.
                            if (questionArrayList.isEmpty()) {
                                mainQuestionArrayList.clear();
                                sessionTestDetail.clear();
                                break;
                            }
                            int random = 0;
                            try {
                                // Math.random is in [0, 1), so the scaled and truncated value
                                // ranges from 0 to size minus 1. For example, with 3 questions and
                                // 0.72 it gives index 2.
                                random = (int) (Math.random() * questionArrayList.size()); // Get a random index from question array list
                                mainQuestionArrayList.add(questionArrayList.get(random));
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, "There is some error. please try again later, if problem still occurs try reinstalling the application", Toast.LENGTH_LONG).show();
                                finishWithAnimation();
                            }

                            // Each detail row records the course, the session digits, and the
                            // chosen question and word, with correct_incorrect 0 and option_id 1
                            // as its starting values.
                            ContentValues values = new ContentValues();
                            values.put("course_id", AppPrefs.getActiveCourseId(context));
                            // replaceAll("\\D+", "") removes every non-digit. For example,
                            // "Session 12" becomes "12".
                            values.put("session_id", sessionName.replaceAll("\\D+", ""));
                            values.put("question_id", questionArrayList.get(random).getId());
                            values.put("correct_incorrect", 0);
                            values.put("typeid", levelType);
                            values.put("option_id", 1);
                            values.put("wordid", questionArrayList.get(random).getWordid());

                            AppLogger.LogE(TAG, "sessionTestDetail.getSESSION_ID(): " + sessionName.replaceAll("\\D+", ""));
                            AppLogger.LogE(TAG, "sessionTestDetail.getQUESTION_ID(): " + questionArrayList.get(random).getId());
                            AppLogger.LogE(TAG, "sessionTestDetail.getOPTION_ID(): " + 1);
                            AppLogger.LogE(TAG, "sessionTestDetail.getCORRECT_INCORRECT(): " + 0);
                            AppLogger.LogE(TAG, "sessionTestDetail.getWORD_ID(): " + questionArrayList.get(random).getWordid());

                            sessionTestDetail.add(values);

                        }
                    }
                    // This close covers the resume and local paths. The server branch above closed
                    // the cursor before it returned.
                    res.close();

                    // On the resume path, or after a word without a question, the list passed here
                    // is empty.
                    DbManager.getInstance().updateList("learning_session_test_detail", sessionTestDetail);
                    DbManager.getInstance().closeDatabase();
                    databaseOpen = false;
                    AppLogger.LogE(TAG, "mainQuestionArrayList.size: " + mainQuestionArrayList.size());
                    // An empty list at this point also covers a resume whose saved list could not
                    // be read, or a word without a cached question. In each case the screen falls
                    // through to the server request below instead of showing an empty fragment.
                    if (mainQuestionArrayList.size() > 0) {
                        learningQuestionsFragment = new LearningQuestionsFragment();
                        AppLogger.LogE(TAG, "mainQuestionArrayList.size: " + mainQuestionArrayList.size());
                        replaceFragment(learningQuestionsFragment);
                        return;
                    }

                    // Builds the same id payload as the branch above and makes the same server
                    // request as the fallback.
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < wordModelArrayList.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            AppLogger.LogW(TAG, "wordModelArrayList.get(i).getId(): " + wordModelArrayList.get(i).getId());
                            jsonObject.put("id", "" + wordModelArrayList.get(i).getId());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    getQuestionRequest(jsonArray);
                    return;
                } catch (Exception e){
                    if (databaseOpen)
                        DbManager.getInstance().closeDatabase();
                    showAlert(e.getMessage());

                }
            }

        }
    }

    /**
     * Posts the word ids to QUESTION_LIST and keeps the progress bar up until either listener
     * runs. On a 200 code, it parses the questions and options, picks one active question per
     * word, writes the three tables in one open-close cycle and then shows the fragment.
     */
    private void getQuestionRequest(final JSONArray jsonArray) {
        showProgressBar();
        /* Call server to get the question list */
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ServerVars.QUESTION_LIST, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Both the success and the error listener hide the progress bar first, so it never
                // stays up after a reply.
                hideKeyboard();
                hideProgressBar();
                if (response != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Success is the code field inside the body. Transport or HTTP failures
                        // reach the error listener below instead.
                        if (jsonObject.getInt("code") == 200) {
                            // Each element is mapped by Gson to a QuestionModel and also copied
                            // into a row for the question table.
                            JSONArray questionsListJsonArray = jsonObject.getJSONArray("questions");
                            AppLogger.LogW(TAG,
                                    "questionsListJsonArray.length(): "
                                            + questionsListJsonArray.length());
                            for (int i = 0; i < questionsListJsonArray.length(); i++) {
                                Gson gson = new Gson();
                                QuestionModel questionModel = gson.fromJson(questionsListJsonArray.getJSONObject(i).toString(), QuestionModel.class);
                                ContentValues questionValues = new ContentValues();
                                questionValues.put("id", questionModel.getId());
                                questionValues.put("answer", questionModel.getAnswer());
                                questionValues.put("question", questionModel.getQuestion());
                                questionValues.put("wordid", questionModel.getWordid());
                                AppLogger.LogE(TAG, "isACtive: " + questionModel.getIsActive());
                                questionValues.put("isactive", questionModel.getIsActive());
                                questionValues.put("createdon", questionModel.getCreatedon());
                                questionValues.put("updatedon", questionModel.getUpdatedon());

                                if (questionModel != null) {
                                    // Create array list to store json question
                                    // options
                                    ArrayList<QuestionOptions> temporaryQuestionOptions =
                                            new ArrayList<>();
                                    // The options come from the same element's "options" array. A
                                    // question without that key throws a JSONException, which the
                                    // catch below turns into the generic alert.
                                    JSONArray questionArrayJsonArray = questionsListJsonArray
                                            .getJSONObject(i).getJSONArray(
                                                    "options");
                                    // Parsing each option
                                    for (int k = 0; k < questionArrayJsonArray
                                            .length(); k++) {
                                        QuestionOptions questionOptions = new Gson()
                                                .fromJson(
                                                        questionArrayJsonArray
                                                                .getJSONObject(
                                                                        k)
                                                                .toString(),
                                                        QuestionOptions.class);
                                        // Options that Gson returns as null are neither kept nor
                                        // cached.
                                        if (questionOptions != null) {
                                            temporaryQuestionOptions
                                                    .add(questionOptions);
                                            ContentValues values = new ContentValues();
                                            values.put("id", questionOptions.getId());
                                            values.put("options", questionOptions.getOptions());
                                            values.put("questionid", questionOptions.getQuestionid());
                                            values.put("isactive", questionOptions.getIsactive());
                                            values.put("createdon", questionOptions.getCreatedon());
                                            values.put("updatedon", questionOptions.getUpdatedon());
                                            questionOptionsContentValues.add(values);
                                        }
                                    }
                                    // Questions and options are only buffered here. Nothing
                                    // reaches the database until every word has been matched, so
                                    // the early return below leaves this response uncached.
                                    questionsContentValues.add(questionValues);
                                    questionModel.setArrayList(temporaryQuestionOptions);
                                    questionModelArrayList.add(questionModel);
                                }
                            }

                            /** Now add the question_id in the learning session test detail table */
                            for (int itr = 0; itr < wordModelArrayList.size(); itr++) {
                                WordModel wordModel = wordModelArrayList.get(itr);
                                ArrayList<QuestionModel> questionArrayList = new ArrayList<>();
                                for (int in = 0; in < questionModelArrayList.size(); in++) {
                                    QuestionModel questionModel = questionModelArrayList.get(in);
                                    if (questionModel.getWordid() == wordModel.getId()
                                            && questionModel.getIsActive() == 1)
                                        questionArrayList.add(questionModel);
                                }
                                // A single word without an active question ends the whole test.
                                // The dialog cannot be cancelled, so its OK button is the only way
                                // out, and it goes back through onBackPressed.
                                if (questionArrayList.size() < 1) {
                                    new AlertDialog.Builder(context)
                                            .setMessage("Unable to process questions , please try again later")
                                            .setCancelable(false)
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    onBackPressed();
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                    return;
                                } else {
                                    // Uses the same random index rule as the local path, so each
                                    // active question of the word is equally likely.
                                    int random = (int) (Math.random() * questionArrayList.size()); /// Get a random index from question array list
                                    // Same detail row as built in onCreate, so both load paths store
                                    // identical columns.
                                    ContentValues values = new ContentValues();
                                    values.put("course_id", AppPrefs.getActiveCourseId(context));
                                    values.put("session_id", sessionName.replaceAll("\\D+", ""));
                                    values.put("question_id", questionArrayList.get(random).getId());
                                    values.put("correct_incorrect", 0);
                                    values.put("typeid", levelType);
                                    values.put("option_id", 1);
                                    values.put("wordid", questionArrayList.get(random).getWordid());

                                    AppLogger.LogE(TAG, "sessionTestDetail.getSESSION_ID(): " + sessionName.replaceAll("\\D+", ""));
                                    AppLogger.LogE(TAG, "sessionTestDetail.getQUESTION_ID(): " + questionArrayList.get(random).getId());
                                    AppLogger.LogE(TAG, "sessionTestDetail.getOPTION_ID(): " + 1);
                                    AppLogger.LogE(TAG, "sessionTestDetail.getCORRECT_INCORRECT(): " + 0);
                                    AppLogger.LogE(TAG, "sessionTestDetail.getWORD_ID(): " + questionArrayList.get(random).getWordid());


                                    sessionTestDetail.add(values);
                                    // Because the words are walked in list order,
                                    // mainQuestionArrayList follows the word order.
                                    mainQuestionArrayList.add(questionArrayList.get(random));

                                }
                            }
                            // All three buffers are written within a single database open and
                            // close. At this point every word has a chosen question.
                            DbManager.getInstance().openDatabase();
                            DbManager.getInstance().updateList("question", questionsContentValues);
                            DbManager.getInstance().updateList("question_options", questionOptionsContentValues);
                            AppLogger.LogE(TAG, "sessionTestDetail.size(): " + sessionTestDetail.size());
                            DbManager.getInstance().updateList("learning_session_test_detail", sessionTestDetail);
                            DbManager.getInstance().closeDatabase();
                            AppLogger.LogW(TAG, "" + mainQuestionArrayList.size());
                            // The fragment is shown only when at least one question was chosen.
                            if (mainQuestionArrayList.size() > 0) {
                                learningQuestionsFragment = new LearningQuestionsFragment();
                                replaceFragment(learningQuestionsFragment);
                            }
                            return;

                        } else {
                            // A code other than 200 shows a generic alert and caches nothing.
                            showAlert("Something went Work");
                            return;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showAlert("Something went Work");
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                showAlert("Please check your internet connection");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("readwordid", jsonArray.toString());
                AppLogger.LogW(TAG, "params.toString(): " + params.toString());
                return params;
            }

        };
        // Adding request to request queue
        MySingleton.getInstance(context).addToRequestQueue(strReq);
    }

    /**
     * commitAllowingStateLoss lets the swap go through even after the activity state has been
     * saved, for example when a server reply arrives while the screen is in the background. The
     * cost is that the fragment change may not survive a state restore.
     */
    public void replaceFragment(Fragment fragment) {
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit).replace(fragmentContainer.getId(), fragment).commitAllowingStateLoss();

    }

    /**
     * A String argument binds to this overload rather than Activity.setTitle(CharSequence). For
     * test type 1 the argument is ignored: sessionName "Session 3" gives " Session 3 Test". For
     * type 2 with title "Q1", it gives "Session Test- Session 3 Q1".
     */
    public void setTitle(String title) {

        if (testType == 1){
            getSupportActionBar().setTitle(mTitle+ " "+ sessionName + " Test");
        }else {
            getSupportActionBar().setTitle(mTitle+ " "+ sessionName + " " + title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // Returning true makes the inflated home menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The two ids are checked separately, and each still falls through to the superclass call.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // The flag pair CLEAR_TASK with NEW_TASK starts the home activity in a fresh task,
        // removing this screen and everything below it.
        if (id == R.id.action_home) {
            sendGoogleAnalytics(googleAnalyticsScreenName +"- Button"," Home");
            Intent intent = new Intent(this, TelviVioActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Sets the screen name, sends a screen view, and then sends an event whose category joins the
     * screen name, the category and the action with spaces. For the home button, the screen name
     * appears twice in the category because the category argument already starts with it.
     */
    public void sendGoogleAnalytics(String category, String action) {
        AppLogger.LogE("SendDataToGoogleAnalytics: ","CAT "+category+"Action: "+action);
        MySingleton.getInstance(context).getDefaultTracker().setScreenName(googleAnalyticsScreenName);
        MySingleton.getInstance(context).getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
        MySingleton.getInstance(context).getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(googleAnalyticsScreenName + " " + category + " " + action)
                .setAction(action)
                .build());
    }
}
