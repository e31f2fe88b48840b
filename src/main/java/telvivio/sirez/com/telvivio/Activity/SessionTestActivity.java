/*
 * Runs a word test: it reads a word list and test settings from the launching intent, picks one
 * active question per word, writes a session_test_detail row for each pick, and shows the picks in
 * a SessionQuestionFragment. If the local question table already has a row for the last word in
 * the list, questions come from the database. Otherwise the word ids are posted to the server, and
 * the returned questions and options are stored locally before the pick is made from the parsed
 * list. Picks collect in mainQuestionArrayList in word-list order. Back and Home ask for
 * confirmation unless no fragment or the completion fragment is showing.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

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
import telvivio.sirez.com.telvivio.Fragments.SessionQuestionFragment;
import telvivio.sirez.com.telvivio.Fragments.SessionTestCompleteFragment;
import telvivio.sirez.com.telvivio.Model.CombinedTestModel;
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
 * Holds the test state in public fields next to the activity; the question list stays empty until
 * either the database path in onCreate or the server response fills it.
 */
public class SessionTestActivity extends BaseActivity {

    /**
     * Tag passed to every AppLogger call in this class.
     */
    private static final String TAG = "LearningSessionQuestionsActivity";
    /**
     * Filled only on the server path, with every question parsed from the response, active or not;
     * the per-word random pick reads from it.
     */
    public ArrayList<QuestionModel> questionModelArrayList = new ArrayList<>();
    private SessionQuestionFragment sessionQuestionFragment;
    public int currentQuestionPageId = 0;
    public int previousQuestionPageId;
    private Toolbar toolbar;
    private FragmentManager fragmentManager;
    private Context context;
    public FrameLayout fragmentContainer;
    /**
     * Word list from the "wordlist" extra; it stays null when that extra is missing, and then no
     * questions are loaded.
     */
    public ArrayList<WordModel> wordModelArrayList;
    public String sessionName;
    /**
     * Read from the "test_name" extra; 1, 2 and 3 choose the title prefix in onCreate, and any
     * other value leaves mTitle empty.
     */
    public int testType;
    /**
     * Read from the "level_type" extra; it is stored as typeid in every detail row and chooses the
     * analytics screen-name prefix.
     */
    public int levelType;
    private String mTitle = "";
    /**
     * Question and option rows built from the server response, written to the question and
     * question_options tables after parsing.
     */
    private ArrayList<ContentValues> questionsContentValues = new ArrayList<>();
    private ArrayList<ContentValues> questionOptionsContentValues = new ArrayList<>();
    /**
     * One row per picked question, written to session_test_detail on both the database path and
     * the server path.
     */
    private ArrayList<ContentValues> sessionTestDetail = new ArrayList<>();
    public ArrayList<CombinedTestModel> combinedQuestionModel = new ArrayList<>();
    /**
     * Prefixed with the level name in onCreate and used by both analytics calls in this class.
     */
    private String googleAnalyticsScreenName = "Session Test Screen";
    public ArrayList<WordModel> incorrectWordList = new ArrayList<>();
    /**
     * The questions this test shows: at most one per word, in the order of the word list.
     */
    public ArrayList<QuestionModel> mainQuestionArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_session_questions);
        // Kept as the Context for dialogs, preferences and the shared request queue, including
        // inside anonymous listeners.
        context = SessionTestActivity.this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fragmentManager = getSupportFragmentManager();
        fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);

        // Without extras nothing is loaded and no fragment is added; only the action bar is set
        // up.
        if (getIntent().getExtras() != null) {
            testType = getIntent().getExtras().getInt("test_name");
            levelType = getIntent().getExtras().getInt("level_type");

            AppLogger.LogW(TAG, "levelType: " + levelType);

            switch (testType) {
                case 1:
                    mTitle = "Learning Test-";
                    break;
                case 2:
                    mTitle = "Session Test-";
                    break;
                case 3:
                    mTitle = "Level Test-";
                    break;
            }

            // For example, levelType 2 turns the default into "Intermediate Session Test Screen";
            // a value outside 1 to 3 leaves the name unprefixed.
            switch (levelType) {
                case 1:
                    googleAnalyticsScreenName = "Basic " + googleAnalyticsScreenName;
                    break;
                case 2:
                    googleAnalyticsScreenName = "Intermediate " + googleAnalyticsScreenName;
                    break;
                case 3:
                    googleAnalyticsScreenName = "Advance " + googleAnalyticsScreenName;
                    break;
            }

            // A word list needs a session name too, since each detail row calls replaceAll on
            // sessionName to build session_id.
            if (getIntent().getExtras().getString("session_name") != null) {
                sessionName = getIntent().getExtras().getString("session_name");
            }

            if (getIntent().getExtras().getSerializable("wordlist") != null) {
                wordModelArrayList = (ArrayList<WordModel>)getIntent().getExtras().getSerializable("wordlist");
                if (wordModelArrayList != null) {
                    DbManager.getInstance().openDatabase();
                    // Only the last word decides the source: if the question table has any row for
                    // it, the whole list takes the local path. An empty list would make the index
                    // -1, and get throws IndexOutOfBoundsException.
                    String lastQuestionStr = "select * from question WHERE wordid = "+wordModelArrayList.get(wordModelArrayList.size()-1).getId();
                    Cursor res = DbManager.getInstance().getDetails(lastQuestionStr);
                    AppLogger.LogE(TAG, "res.count: "+res.getCount());
                    AppLogger.LogE(TAG, "lastword_id: "+wordModelArrayList.get(wordModelArrayList.size()-1).getId());
                    // No local question for the last word, so the ids go to the server. Each id is
                    // sent as a string inside its own object, e.g. ids 5 and 9 give
                    // [{"id":"5"},{"id":"9"}].
                    if (res.getCount() < 1) {
                        JSONArray wordIdJsonArray = new JSONArray();
                        for (int i = 0; i < wordModelArrayList.size(); i++) {
                            JSONObject obj = new JSONObject();
                            try {
                                AppLogger.LogW(TAG, "wordModelArrayList.get(i).getId(): "+wordModelArrayList.get(i).getId());
                                obj.put("id", "" + wordModelArrayList.get(i).getId());
                                wordIdJsonArray.put(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The request is asynchronous, so onCreate goes on with sessionTestDetail
                        // and mainQuestionArrayList still empty. The write below then has no rows,
                        // and the fragment is added later by the response handler.
                        getQuestionRequest(wordIdJsonArray);
                    } else {
                        AppLogger.LogE(TAG, " wordModelArrayList.size(): "+wordModelArrayList.size());
                        for (int i = 0; i < wordModelArrayList.size(); i++) {
                            // ORDER BY RANDOM() LIMIT 1 returns at most one row, so the loop below
                            // runs once or not at all. A word with no active question is left out
                            // of the test without a message.
                            String queryQuestion = "select * from question Where wordid = " + wordModelArrayList.get(i).getId() + " AND isactive = 1 ORDER BY RANDOM() LIMIT 1";

                            Cursor questionRes = DbManager.getInstance().getDetails(queryQuestion);
                            // On an empty cursor moveToFirst leaves it after the last row, so the
                            // while loop is skipped.
                            questionRes.moveToFirst();

                            while (!questionRes.isAfterLast()) {

                                QuestionModel questionModel = new QuestionModel();
                                questionModel.setId(questionRes.getInt(questionRes.getColumnIndex("id")));
                                questionModel.setAnswer(questionRes.getString(questionRes.getColumnIndex("answer")));
                                questionModel.setQuestion(questionRes.getString(questionRes.getColumnIndex("question")));
                                questionModel.setWordid(questionRes.getInt(questionRes.getColumnIndex("wordid")));

                                AppLogger.LogW(TAG, questionModel.getAnswer());

                                ArrayList<QuestionOptions> questionOptionsArrayList = new ArrayList<>();
                                // Only the active options of the picked question are loaded and
                                // attached to it.
                                String queryQuestionOptions = "select * from question_options where questionid = " + questionModel.getId() + " AND isactive = 1";
                                Cursor questionOptionsRes = DbManager.getInstance().getDetails(queryQuestionOptions);
                                questionOptionsRes.moveToFirst();
                                while (!questionOptionsRes.isAfterLast()) {
                                    QuestionOptions questionOptions = new QuestionOptions();
                                    questionOptions.setId(questionOptionsRes.getInt(questionOptionsRes.getColumnIndex("id")));
                                    questionOptions.setOptions(questionOptionsRes.getString(questionOptionsRes.getColumnIndex("options")));
                                    questionOptions.setQuestionid(questionOptionsRes.getInt(questionOptionsRes.getColumnIndex("questionid")));
                                    questionOptions.setIsactive(questionOptionsRes.getInt(questionOptionsRes.getColumnIndex("isactive")));
                                    questionOptions.setCreatedon(questionOptionsRes.getString(questionOptionsRes.getColumnIndex("createdon")));
                                    questionOptions.setUpdatedon(questionOptionsRes.getString(questionOptionsRes.getColumnIndex("updatedon")));

                                    questionOptionsArrayList.add(questionOptions);
                                    questionOptionsRes.moveToNext();
                                }
                                // Each option cursor is closed inside the loop, before the next
                                // word's query opens a new one.
                                questionOptionsRes.close();
                                questionModel.setArrayList(questionOptionsArrayList);

                                // Detail rows start with correct_incorrect 0 and option_id 1. The
                                // session_id keeps only the digits of the session name, e.g.
                                // "Session 12" gives "12".
                                ContentValues contentValues;
                                contentValues = new ContentValues();
                                contentValues.put("course_id", AppPrefs.getActiveCourseId(context));
                                contentValues.put("session_id", sessionName.replaceAll("\\D+", ""));
                                contentValues.put("question_id", questionModel.getId());
                                contentValues.put("correct_incorrect", 0);
                                contentValues.put("typeid", levelType);
                                contentValues.put("option_id", 1);
                                contentValues.put("wordid", questionModel.getWordid());

                                sessionTestDetail.add(contentValues);

                                mainQuestionArrayList.add(questionModel);

                                questionRes.moveToNext();
                            }
                            questionRes.close();
                        }

                    }

                    // The lookup cursor is closed after either branch, while the database is still
                    // open.
                    res.close();
                    // On the server path this writes an empty list, since the rows are added only
                    // when the response arrives.
                    DbManager.getInstance().updateList("session_test_detail", sessionTestDetail);
                    DbManager.getInstance().closeDatabase();

                    // The question fragment is shown only when at least one question was picked.
                    if (mainQuestionArrayList.size() > 0) {
                        sessionQuestionFragment = new SessionQuestionFragment();
                        replaceFragment(sessionQuestionFragment);
                        AppPrefs.getisCoursePaid(context);
                    }
                }
            }
        }
        // Runs in every case, so the up arrow shows even when nothing was loaded.
        setUpActionBar();
    }

    /**
     * The up arrow arrives in onOptionsItemSelected as android.R.id.home and is routed to
     * onBackPressed.
     */
    private void setUpActionBar() {
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Posts the word ids, parses and stores the returned questions, picks one active question per
     * word and shows the question fragment. Every outcome is handled inside the callbacks, not by
     * the caller.
     */
    private void getQuestionRequest(final JSONArray wordIdJsonArray) {
        // The progress bar stays up until the success or error listener hides it.
        showProgressBar();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerVars.QUESTION_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("REPONCE", response.toString());
                        if (response != null) {
                            hideKeyboard();
                            hideProgressBar();
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // Only code 200 goes on; any other code shows an alert. A JSON
                                // error anywhere below is caught at the end and only printed, so
                                // no fragment is shown.
                                if (jsonObject.getInt("code") == 200) {
                                    JSONArray questionsListJsonArray = jsonObject.getJSONArray("questions");
                                    AppLogger.LogW(TAG, "questionsListJsonArray.length(): "+questionsListJsonArray.length());
                                    for (int i = 0; i < questionsListJsonArray.length(); i++) {
                                        Gson gson = new Gson();

                                        // Gson fills the model from the JSON keys of one question
                                        // object.
                                        QuestionModel questionModel = gson.fromJson(questionsListJsonArray.getJSONObject(i).toString(), QuestionModel.class);

                                        ContentValues contentValues = new ContentValues();

                                        // The question row copies the model fields so the table
                                        // can serve later launches through the local path.
                                        contentValues.put("id", questionModel.getId());
                                        contentValues.put("answer", questionModel.getAnswer());
                                        contentValues.put("question", questionModel.getQuestion());
                                        contentValues.put("wordid", questionModel.getWordid());
                                        contentValues.put("isactive", questionModel.getIsActive());
                                        contentValues.put("createdon", questionModel.getCreatedon());
                                        contentValues.put("updatedon", questionModel.getUpdatedon());

                                        if (questionModel != null) {

                                            ArrayList<QuestionOptions> questionOptionsArrayList = new ArrayList<>();
                                            // Options are read from the raw "options" array of the
                                            // same JSON object, each then mapped with Gson.
                                            JSONArray questionOptionsJsonArray = questionsListJsonArray.getJSONObject(i).getJSONArray("options");

                                            for (int j = 0; j < questionOptionsJsonArray.length(); j++) {
                                                ContentValues questionOptionsContentValue = new ContentValues();
                                                QuestionOptions questionOptions = gson.fromJson(questionOptionsJsonArray.getJSONObject(j).toString(), QuestionOptions.class);


                                                if (questionOptions != null) {
                                                    questionOptionsContentValue.put("id", questionOptions.getId());
                                                    questionOptionsContentValue.put("options", questionOptions.getOptions());
                                                    questionOptionsContentValue.put("questionid", questionOptions.getQuestionid());
                                                    questionOptionsContentValue.put("isactive", questionOptions.getIsactive());
                                                    questionOptionsContentValue.put("createdon", questionOptions.getCreatedon());
                                                    questionOptionsContentValue.put("updatedon", questionOptions.getUpdatedon());

                                                    questionOptionsContentValues.add(questionOptionsContentValue);
                                                    questionOptionsArrayList.add(questionOptions);
                                                }
                                            }

                                            // Question and option rows pile up in activity-wide
                                            // lists that are written once, after the loop.
                                            questionsContentValues.add(contentValues);

                                            questionModel.setArrayList(questionOptionsArrayList);
                                            // Each question gets its parsed options before it is
                                            // added to the full list.
                                            questionModelArrayList.add(questionModel);
                                        }
                                    }

                                    // Pick one random active question for every word
                                    for (int i = 0; i < wordModelArrayList.size(); i++) {

                                        // Candidates are questions whose wordid matches this word
                                        // and whose isActive is 1.
                                        WordModel wordModel = wordModelArrayList.get(i);
                                        ArrayList<QuestionModel> activeQuestions = new ArrayList<>();

                                        for (int j = 0; j < questionModelArrayList.size(); j++) {
                                            QuestionModel question = questionModelArrayList.get(j);

                                            if (question.getWordid() == wordModel.getId() && question.getIsActive() == 1) {
                                                activeQuestions.add(question);
                                            }
                                        }

                                        // Returning here drops the whole response: no rows are
                                        // written and no fragment is shown, even for words already
                                        // picked, since every write comes after this loop.
                                        if (activeQuestions.size() < 1) {
                                            showAlert("All questions are disabled for this word");
                                            return;
                                        }

                                        // Math.random() is in [0, 1), so randomIndex runs from 0
                                        // to size - 1. With 3 candidates, a draw of 0.9 gives
                                        // randomIndex = 2.
                                        int randomIndex = (int) (Math.random() * activeQuestions.size());

                                        ContentValues contentValues;
                                        // The loop body runs once, so each word adds exactly one
                                        // detail row.
                                        for (int w = 0; w < 1; w++) {
                                            contentValues = new ContentValues();
                                            contentValues.put("course_id", AppPrefs.getActiveCourseId(context));
                                            contentValues.put("session_id", sessionName.replaceAll("\\D+", ""));
                                            contentValues.put("question_id", activeQuestions.get(randomIndex).getId());
                                            contentValues.put("correct_incorrect", 0);
                                            contentValues.put("typeid", levelType);
                                            contentValues.put("option_id", 1);
                                            contentValues.put("wordid", activeQuestions.get(randomIndex).getWordid());

                                            sessionTestDetail.add(contentValues);
                                        }

                                        // The same randomIndex is used as for the detail row, so
                                        // the stored row and the shown question match.
                                        mainQuestionArrayList.add(activeQuestions.get(randomIndex));
                                    }

                                    // Stored questions let the next launch whose last word is
                                    // covered take the local path.
                                    DbManager.getInstance().openDatabase();
                                    DbManager.getInstance().updateList("question", questionsContentValues);
                                    DbManager.getInstance().updateList("question_options", questionOptionsContentValues);

                                    AppLogger.LogE(TAG, "sessionTestDetail.size(): "+sessionTestDetail.size());

                                    // The detail rows are written only after a question was picked
                                    // for every word.
                                    DbManager.getInstance().updateList("session_test_detail", sessionTestDetail);
                                    DbManager.getInstance().closeDatabase();

                                    AppLogger.LogW(TAG, mainQuestionArrayList.size() + "");

                                    if (mainQuestionArrayList.size() > 0) {
                                        sessionQuestionFragment = new SessionQuestionFragment();
                                        replaceFragment(sessionQuestionFragment);
                                        // The question fragment is shown either way; an unpaid
                                        // course only adds an alert over it.
                                        if (!AppPrefs.getisCoursePaid(context)) {
                                            showAlert("Please subscribe to use Session Test");
                                        }
                                    }

                                } else {
                                    showAlert("Something went Work");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or server error hides the progress bar and shows a
                        // connection alert; no retry is made.
                        hideProgressBar();
                        showAlert("Please check your internet connection");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("readwordid", wordIdJsonArray.toString());

                AppLogger.LogW(TAG, params.toString());
                return params;
            }
        };// stringRequest

        // Volley delivers the response and error on the main thread, so the listeners can touch
        // views.
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * commitAllowingStateLoss lets the swap commit after the state is saved, e.g. when the server
     * reply arrives while the activity is in the background; the change may then be lost if the
     * state is restored.
     */
    public void replaceFragment(Fragment fragment) {
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit).replace(fragmentContainer.getId(), fragment).commitAllowingStateLoss();
    }

    /**
     * When testType is 1 the message is ignored, e.g. session "Session 3" gives "Learning Test-
     * Session 3 - 20"; otherwise the title is the session name followed by the message.
     */
    public void setTitle(String message) {
        if (testType == 1) {
            getSupportActionBar().setTitle(mTitle + " " + sessionName+" - 20");
        } else
            getSupportActionBar().setTitle(sessionName + " " + message);
    }

    /**
     * With no fragment, or with the completion fragment showing, the activity finishes at once;
     * while questions are showing, the user must confirm first.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = fragmentManager.findFragmentById(fragmentContainer.getId());
        if (fragment == null) {
            finishWithAnimation();
        } else {
            if (fragment instanceof SessionTestCompleteFragment) {
                finishWithAnimation();
            } else {
                closeDialog();
            }
        }
    }

    /**
     * YES finishes the activity and drops the test; No only dismisses the dialog.
     */
    private void closeDialog() {
        new AlertDialog.Builder(context)
                .setMessage("Are you sure that you want to leave the test in the middle? Your progress will be lost.")
                .setCancelable(true)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishWithAnimation();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    /**
     * Handles both the up arrow and the Home item, then always passes the item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        // Home sends an analytics event, then leaves at once or asks first, by the same fragment
        // check as onBackPressed.
        if (id == R.id.action_home) {
            AppUtils.sendGoogleAnalytics(context, googleAnalyticsScreenName, "- Button", " Home");
            Fragment fragment = fragmentManager.findFragmentById(fragmentContainer.getId());
            if (fragment == null) {
                finishWithAnimation();
            } else {
                // onBackPressed finishes for the completion fragment, so this returns to the
                // previous screen, not to TelviVioActivity.
                if (fragment instanceof SessionTestCompleteFragment) {
                    onBackPressed();
                } else {
                    new AlertDialog.Builder(context)
                            .setMessage("Are you sure that you want to leave the test in the middle? Your progress will be lost.")
                            .setCancelable(true)
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(context, TelviVioActivity.class);
                                    // NEW_TASK with CLEAR_TASK starts TelviVioActivity in a fresh
                                    // task, removing this activity and the rest of the back stack.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The screen name always comes from googleAnalyticsScreenName, not from the screenName
     * argument. For level 1, screenName "Result" and actionName "Tap" give the category "Basic
     * Session Test Screen Result Tap" and the action "Tap".
     */
    public void sendGoogleAnalytics(String screenName, String actionName) {
        AppLogger.LogE("SendDataToGoogleAnalytics: ", "CAT " + screenName + "Action: " + actionName);
        // Set screen name.
        MySingleton.getInstance(context).getDefaultTracker().setScreenName("Screen Name: " + googleAnalyticsScreenName);
        // Send a screen view.
        MySingleton.getInstance(context).getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

        // The screen view is sent first, then the event, both through the shared default tracker.
        MySingleton.getInstance(context).getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(googleAnalyticsScreenName + " " + screenName + " " + actionName)
                .setAction(actionName)
                .build());
    }
}
