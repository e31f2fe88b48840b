/*
 * Shows one multiple-choice question for the current test item held by the host CombinedActivity,
 * grades the chosen option and records the result on that activity. onCreateView reads the item at
 * the activity's currentQuestionPageId, loads a random stored question for its word id with its
 * options from the local database, and passes it to initUi. If no question is stored,
 * getQuestionRequest fetches questions from the server, stores them, re-reads one locally and then
 * calls initUi on the same view. The check button grades the selection, updates the activity's
 * correct count or incorrect word list, and appends a CombinedTestModel to its
 * combinedQuestionModel. The next button advances the shared page index and swaps in a new
 * instance of this fragment, or the congratulations fragment once every item has been shown.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvivio.sirez.com.telvivio.Activity.CombinedActivity;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.CombinedTestModel;
import telvivio.sirez.com.telvivio.Model.QuestionModel;
import telvivio.sirez.com.telvivio.Model.QuestionOptions;
import telvivio.sirez.com.telvivio.Model.SessionTestDetail;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.MySingleton;
import telvivio.sirez.com.telvivio.Utils.ServerVars;

/**
 * The host must be a CombinedActivity, because every use of context is cast to it and any other
 * host throws ClassCastException at the first cast. Each instance serves one test item, and moving
 * on creates a fresh instance rather than reusing this one.
 */
public class CombinedTestQuestionFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach, which runs before onCreateView, so it is available while the view is built
     * and in later click and network callbacks.
     */
    private Context context;
    private static final String TAG = "LearningQuestionsFragment";
    private QuestionModel questionModel;
    private Button option1Btn, option2Btn, option3Btn, option4Btn, checkBtn;
    /**
     * Index 0 to 3 of the selected option button, which is also the index into the question's
     * option list. -1 means nothing has been picked yet and blocks grading.
     */
    private int checkedBtn = -1;
    private LinearLayout correctIncorrectContainer;
    private TextView statusTV;
    private TextView answerDetailTV;
    private Button nextBtn;
    private LinearLayout layoutContainer;
    private LearningTestQuestionAnswerFragment learningTestQuestionAnswerFragment;
    private TextView noDataTv;
    /**
     * Test item at the activity's current page index. Its word id selects which questions can be
     * shown, both in the local query and in the server request.
     */
    private SessionTestDetail sessionTestDetail;
    /**
     * Candidate questions for this item; the shown question is drawn from it at random. It is
     * filled by onCreateView and, when nothing is stored locally, by the server response handler.
     */
    private ArrayList<QuestionModel> questionModelArrayList = new ArrayList<>();
    private TextView titleTV;

    public CombinedTestQuestionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Builds the view and, when the activity has test items, picks the question for the current
     * item from the local database or requests it from the server.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_combined_test_question, container, false);

        // With no test items the view is returned unbound: no question text and no click
        // listeners.
        if (((CombinedActivity) context).sessionTestDetails.size() > 0) {
            // currentQuestionPageId is shared state on the activity. The next button advances it
            // before this fragment is replaced, so each new instance reads the following item.
            sessionTestDetail = ((CombinedActivity) context).sessionTestDetails.get(((CombinedActivity) context).currentQuestionPageId);

            DbManager.getInstance().openDatabase();
            // RANDOM() with LIMIT 1 yields at most one row, so on a fresh instance the list ends
            // with zero or one question.
            Cursor c = DbManager.getInstance().getDetails("select * from question where wordid = " + sessionTestDetail.getWORD_ID() + " order by RANDOM() LIMIT 1");
            // Each row becomes a QuestionModel with its options attached. The inner option cursor
            // is opened and closed once per question row, inside the same open database.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                QuestionModel questionModel = new QuestionModel();
                questionModel.setId(c.getInt(c.getColumnIndex("id")));
                questionModel.setAnswer(c.getString(c.getColumnIndex("answer")));
                questionModel.setQuestion(c.getString(c.getColumnIndex("question")));
                questionModel.setWordid(c.getInt(c.getColumnIndex("wordid")));
                AppLogger.LogW(TAG, questionModel.getAnswer());
                ArrayList<QuestionOptions> questionOptionsList = new ArrayList<>();
                // Options keep the row order this query returns. That order decides which button
                // shows which option and which option id is recorded after grading.
                Cursor cursor = DbManager.getInstance().getDetails("select * from question_options where questionid = " + questionModel.getId());
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    QuestionOptions questionOptions = new QuestionOptions();
                    questionOptions.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    questionOptions.setOptions(cursor.getString(cursor.getColumnIndex("options")));
                    questionOptions.setQuestionid(cursor.getInt(cursor.getColumnIndex("questionid")));
                    questionOptions.setIsactive(cursor.getInt(cursor.getColumnIndex("isactive")));
                    questionOptions.setCreatedon(cursor.getString(cursor.getColumnIndex("createdon")));
                    questionOptions.setUpdatedon(cursor.getString(cursor.getColumnIndex("updatedon")));
                    questionOptionsList.add(questionOptions);
                }
                cursor.close();
                questionModel.setArrayList(questionOptionsList);
                questionModelArrayList.add(questionModel);
            }
            c.close();
            // Closed only after both cursors are closed, because the nested option query runs
            // against the same open database.
            DbManager.getInstance().closeDatabase();

            // Math.random() is in [0,1), so the index falls in 0..size-1, and with one question it
            // is 0. It is computed before the size check and goes unused when the list is empty.
            int random = (int) (Math.random() * questionModelArrayList.size());

            if (questionModelArrayList.size() > 0) {
                questionModel = questionModelArrayList.get(random);
                initUi(view);
            } else {
                // if Question is not downloaded
                JSONObject jsonObjectquestionlist = new JSONObject();
                try {
                    // The word id is sent as a string inside a one-element array, so id 42 becomes
                    // [{"id":"42"}].
                    jsonObjectquestionlist.put("id", "" + sessionTestDetail.getWORD_ID());
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(jsonObjectquestionlist);

                    // The request is asynchronous. The view is returned unbound now, and initUi
                    // runs on this same view when the response arrives.
                    getQuestionRequest(jsonArray, view);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }

        return view;
    }

    /**
     * Binds the views, wires the click listeners and fills the question text and option buttons
     * from questionModel, so questionModel must be set before this is called.
     */
    private void initUi(View view) {
        option1Btn = view.findViewById(R.id.option1Btn);
        option2Btn = view.findViewById(R.id.option2Btn);
        option3Btn = view.findViewById(R.id.option3Btn);
        option4Btn = view.findViewById(R.id.option4Btn);

        checkBtn = view.findViewById(R.id.checkBtn);

        correctIncorrectContainer = view.findViewById(R.id.correctIncorrectContainer);
        statusTV = view.findViewById(R.id.statusTV);
        answerDetailTV = view.findViewById(R.id.answerDetailTV);
        nextBtn = view.findViewById(R.id.nextBtn);
        layoutContainer = view.findViewById(R.id.layoutContainer);
        noDataTv = view.findViewById(R.id.noDataTv);


        // Listeners are only attached here, so when the server path ends before initUi runs, the
        // buttons never respond.
        option1Btn.setOnClickListener(this);
        option2Btn.setOnClickListener(this);
        option3Btn.setOnClickListener(this);
        option4Btn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        checkBtn.setOnClickListener(this);


        titleTV = view.findViewById(R.id.titleTV);
        titleTV.setText(questionModel.getQuestion());
        // Buttons take options 0 to 3 in list order, the same order checkedBtn indexes later. With
        // an empty list the buttons keep their layout text.
        if (questionModel.getArrayList().size() > 0) {
            option1Btn.setText(questionModel.getArrayList().get(0).getOptions());
            option2Btn.setText(questionModel.getArrayList().get(1).getOptions());
            option3Btn.setText(questionModel.getArrayList().get(2).getOptions());
            option4Btn.setText(questionModel.getArrayList().get(3).getOptions());


        }


        // The title that follows shows progress counted from 1: page id 0 of 10 items gives
        // (1/10).
        learningTestQuestionAnswerFragment = new LearningTestQuestionAnswerFragment();
        ((CombinedActivity) context).setTitle("(" + (((CombinedActivity) context).currentQuestionPageId + 1) + "/" + ((CombinedActivity) context).sessionTestDetails.size() + ")");
        ((CombinedActivity) context).sendGoogleAnalytics("", "Question");

    }

    /**
     * One listener serves all six buttons and dispatches on view id. Option taps only record a
     * choice; nothing is graded until the check button is pressed.
     */
    @Override
    public void onClick(View v) {
        // Logs the clicked view's id.
        AppLogger.LogW("TAG", v.getId() + "");
        switch (v.getId()) {
            case R.id.option1Btn:
                // Clears all four selections first so only the tapped button stays selected.
                checkSelected();
                option1Btn.setSelected(true);
                checkedBtn = 0;
                break;
            case R.id.option2Btn:
                checkSelected();
                option2Btn.setSelected(true);
                checkedBtn = 1;
                break;
            case R.id.option3Btn:
                checkSelected();
                option3Btn.setSelected(true);
                checkedBtn = 2;
                break;
            case R.id.option4Btn:
                checkSelected();
                option4Btn.setSelected(true);
                checkedBtn = 3;
                break;

            // Advances the shared page index before deciding. With 5 items and index 4, the index
            // becomes 5, which is not below 5, so the congratulations fragment replaces this one.
            case R.id.nextBtn:
                ((CombinedActivity) context).currentQuestionPageId++;
                if (((CombinedActivity) context).currentQuestionPageId < ((CombinedActivity) context).sessionTestDetails.size()) {
                    ((CombinedActivity) context).replaceFragment(new CombinedTestQuestionFragment());
                } else {
                    ((CombinedActivity) context).replaceFragment(new CombineTestCongratsFragment());
                }
                break;

            // Grades the current choice, shows the result panel and records the outcome on the
            // activity.
            case R.id.checkBtn:
                Bundle bundle = new Bundle();
                bundle.putString("question", questionModel.getQuestion());
                bundle.putString("answer", questionModel.getAnswer());
                // Returns before any button is disabled, so the user can still pick an option and
                // press check again.
                if (checkedBtn == -1) {
                    ((CombinedActivity) context).showAlert("Please select any option to continue.");
                    return;
                } else if (checkedBtn == 0) {
                    // A choice counts as correct when the stored answer, lowercased, contains the
                    // option's trimmed and lowercased text. For example, answer "Happy" and option
                    // " happy " give status 1.
                    if (questionModel.getAnswer().toLowerCase().contains(option1Btn.getText().toString().trim().toLowerCase())) {
                        bundle.putInt("status", 1);
                    } else {
                        bundle.putInt("status", 0);
                    }
                } else if (checkedBtn == 1) {
                    if (questionModel.getAnswer().toLowerCase().contains(option2Btn.getText().toString().trim().toLowerCase())) {
                        bundle.putInt("status", 1);
                    } else {
                        bundle.putInt("status", 0);
                    }
                } else if (checkedBtn == 2) {
                    if (questionModel.getAnswer().toLowerCase().contains(option3Btn.getText().toString().trim().toLowerCase())) {
                        bundle.putInt("status", 1);
                    } else {
                        bundle.putInt("status", 0);
                    }
                } else if (checkedBtn == 3) {
                    if (questionModel.getAnswer().toLowerCase().contains(option4Btn.getText().toString().trim().toLowerCase())) {
                        bundle.putInt("status", 1);
                    } else {
                        bundle.putInt("status", 0);
                    }
                }
                // Locks the options so the graded choice cannot change. checkedBtn keeps the index
                // used below for the recorded option id.
                option1Btn.setEnabled(false);
                option2Btn.setEnabled(false);
                option3Btn.setEnabled(false);
                option4Btn.setEnabled(false);

                nextBtn.setVisibility(View.VISIBLE);

                CombinedTestModel combinedTestModel = new CombinedTestModel();


                // Hiding the check button limits each question instance to one result added to
                // combinedQuestionModel from the UI.
                checkBtn.setVisibility(View.GONE);

                // Reads back the status stored in the bundle above.
                if (bundle.getInt("status") == 1) {
                    statusTV.setText("  Excellent");
                    answerDetailTV.setText("Your answer is correct");
                    // setCompoundDrawables draws with the drawable's own bounds, which is why an
                    // explicit 40 by 40 size is set first.
                    Drawable img = getResources().getDrawable(R.mipmap.correct_check_icon);
                    img.setBounds(0, 0, 40, 40);
                    // LightingColorFilter multiplies each channel by the first colour and adds the
                    // second. Adding white saturates every channel, so the icon is drawn white
                    // while keeping its alpha.
                    img.setColorFilter(new LightingColorFilter(Color.WHITE, Color.WHITE));
                    statusTV.setCompoundDrawables(img, null, null, null);
                    statusTV.setTextColor(Color.WHITE);
                    answerDetailTV.setTextColor(Color.WHITE);
                    correctIncorrectContainer.setBackgroundResource(R.mipmap.correct);
                    correctIncorrectContainer.setVisibility(View.VISIBLE);
                    // Marks this result correct, and the activity's correct-answer counter is
                    // raised next.
                    combinedTestModel.setCorrect_incorrect(1);
                    ((CombinedActivity) context).numcorrectQuestion++;
                } else {
                    statusTV.setText("  Incorrect");
                    answerDetailTV.setText("Correct answer is "+questionModel.getAnswer());
                    Drawable img = getResources().getDrawable(R.mipmap.incorrect_icon);
                    img.setBounds(0, 0, 35, 35);
                    statusTV.setCompoundDrawables(img, null, null, null);
                    statusTV.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    answerDetailTV.setTextColor(getResources().getColor(R.color.black));
                    correctIncorrectContainer.setBackgroundResource(R.mipmap.incorrect);
                    correctIncorrectContainer.setVisibility(View.VISIBLE);
                    combinedTestModel.setCorrect_incorrect(0);


                    // On a wrong answer the question's word is looked up by its id, and each
                    // matching row is appended to the activity's incorrectWordList.
                    DbManager.getInstance().openDatabase();
                    Cursor cursor = DbManager.getInstance().getDetails("select * from word WHERE id = " + questionModel.getWordid());
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        WordModel wordModel = new WordModel();
                        wordModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                        wordModel.setNicetoknow(cursor.getString(cursor.getColumnIndex("nicetoknow")));
                        wordModel.setImagefilename(cursor.getString(cursor.getColumnIndex("imagefilename")));
                        wordModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        wordModel.setPronunciation(cursor.getString(cursor.getColumnIndex("pronunciation")));
                        wordModel.setMeaning(cursor.getString(cursor.getColumnIndex("meaning")));
                        wordModel.setLinkword(cursor.getString(cursor.getColumnIndex("linkword")));
                        wordModel.setRelatedwords(cursor.getString(cursor.getColumnIndex("relatedwords")));
                        wordModel.setTypeid(cursor.getInt(cursor.getColumnIndex("typeid")));
                        wordModel.setSynonyms(cursor.getString(cursor.getColumnIndex("synonyms")));
                        wordModel.setAntonyms(cursor.getString(cursor.getColumnIndex("antonyms")));
                        wordModel.setUsage(cursor.getString(cursor.getColumnIndex("usage")));
                        wordModel.setAssociation(cursor.getString(cursor.getColumnIndex("association")));
                        wordModel.setCreatedon(cursor.getString(cursor.getColumnIndex("createdon")));
                        wordModel.setUpdatedon(cursor.getString(cursor.getColumnIndex("updatedon")));
                        // The course id comes from the active course in preferences, not from the
                        // row.
                        wordModel.setCourseid(AppPrefs.getActiveCourseId(context));
                        wordModel.setFlashfilename(cursor.getString(cursor.getColumnIndex("flashfilename")));
                        wordModel.setForm(cursor.getString(cursor.getColumnIndex("form")));
                        ((CombinedActivity) context).incorrectWordList.add(wordModel);
                    }
                    cursor.close();
                    DbManager.getInstance().closeDatabase();

                }

                // checkedBtn indexes the option list directly. This relies on the buttons having
                // been filled from the same list in the same order.
                combinedTestModel.setOption(questionModel.getArrayList().get(checkedBtn).getId());
                // The result, carrying the question and the chosen option id, is then appended to
                // the activity's combinedQuestionModel.
                combinedTestModel.setQuestionModel(questionModel);

                ((CombinedActivity) context).combinedQuestionModel.add(combinedTestModel);

                break;
        }
    }

    /**
     * Clears the selected state on all four option buttons.
     */
    private void checkSelected() {
        option1Btn.setSelected(false);
        option2Btn.setSelected(false);
        option3Btn.setSelected(false);
        option4Btn.setSelected(false);
    }


    /**
     * POSTs the word id array to the question list endpoint. On code 200 it stores every returned
     * question and its options in the local tables, re-reads one random question for the word,
     * picks one from all those collected and binds v. A non-200 code, a parse failure or a network
     * error ends in an alert instead.
     */
    private void getQuestionRequest(final JSONArray jsonArray, final View v) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, ServerVars.QUESTION_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ((CombinedActivity) context).hideKeyboard();

                        ((CombinedActivity) context).hideProgressBar();

                        Log.e("REPONCE", response.toString());

                        // Any exception from parsing or storing lands in the outer catch, which
                        // hides the progress bar and shows an alert.
                        try {
                            if (response != null) {

                                JSONObject resultJsonObj = new JSONObject(response);
                                // Any code other than 200 shows an alert and binds nothing.
                                if (resultJsonObj.getInt("code") == 200) {

                                    JSONArray questionsListJsonArray = resultJsonObj.getJSONArray("questions");

                                    AppLogger.LogW(TAG, "questionsListJsonArray.length(): " + questionsListJsonArray.length());

                                    // Rows for both tables are collected first and written to the
                                    // database in one pass after the loop.
                                    ArrayList<ContentValues> questionOptionsContentvalues = new ArrayList<>();
                                    ArrayList<ContentValues> questioncontentValues = new ArrayList<>();

                                    for (int i = 0; i < questionsListJsonArray.length(); i++) {

                                        // Each question is read twice: Gson builds the model here,
                                        // and the raw JSON object is read again below for its
                                        // options array.
                                        QuestionModel questionModel = new Gson().fromJson(questionsListJsonArray.getJSONObject(i).toString(), QuestionModel.class);

                                        ContentValues cv = new ContentValues();
                                        cv.put("id", questionModel.getId());
                                        cv.put("answer", questionModel.getAnswer());
                                        cv.put("question", questionModel.getQuestion());
                                        cv.put("wordid", questionModel.getWordid());
                                        cv.put("createdon", questionModel.getCreatedon());
                                        cv.put("updatedon", questionModel.getUpdatedon());
                                        AppLogger.LogE(TAG, "QUESTION_ID: " + questionModel.getId());
                                        cv.put("isactive", questionModel.getIsActive());


                                        if (questionModel != null) {
                                            ArrayList<QuestionOptions> questionOptionsArrayList = new ArrayList<>();
                                            // The options array is taken from the same JSON object
                                            // at index i, not from the parsed model.
                                            JSONArray jsonArray = questionsListJsonArray.getJSONObject(i).getJSONArray("options");
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                QuestionOptions questionOptions = new Gson().fromJson(jsonArray.getJSONObject(j).toString(), QuestionOptions.class);

                                                // Options that parse to null are left out of both
                                                // the model's list and the stored rows.
                                                if (questionOptions != null) {
                                                    questionOptionsArrayList.add(questionOptions);

                                                    ContentValues cv1 = new ContentValues();
                                                    cv1.put("id", questionOptions.getId());
                                                    cv1.put("options", questionOptions.getOptions());
                                                    cv1.put("questionid", questionOptions.getQuestionid());
                                                    cv1.put("isactive", questionOptions.getIsactive());
                                                    cv1.put("createdon", questionOptions.getCreatedon());
                                                    cv1.put("updatedon", questionOptions.getUpdatedon());

                                                    questionOptionsContentvalues.add(cv1);

                                                    AppLogger.LogE(TAG, "QUESTION_OPTIONS_ID: " + questionOptions.getId());
                                                }
                                            }

                                            // The question row is queued after its option rows
                                            // have been collected.
                                            questioncontentValues.add(cv);

                                            questionModel.setArrayList(questionOptionsArrayList);
                                            // Server questions are added to
                                            // questionModelArrayList. The local re-query below
                                            // adds one more, so the random pick below chooses
                                            // among all of them.
                                            questionModelArrayList.add(questionModel);
                                        }
                                    }

                                    // Both tables are written within one open/close pair. The read
                                    // that follows reopens the database.
                                    DbManager.getInstance().openDatabase();
                                    DbManager.getInstance().updateList("question", questioncontentValues);
                                    DbManager.getInstance().updateList("question_options", questionOptionsContentvalues);
                                    DbManager.getInstance().closeDatabase();

                                    DbManager.getInstance().openDatabase();
                                    // This is the same query as onCreateView, so the extra
                                    // question may be one just stored or one already on the
                                    // device.
                                    Cursor c = DbManager.getInstance().getDetails("select * from question where wordid = " + sessionTestDetail.getWORD_ID() + " order by RANDOM() LIMIT 1");

                                    for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                                        QuestionModel questionModel = new QuestionModel();
                                        questionModel.setId(c.getInt(c.getColumnIndex("id")));
                                        questionModel.setAnswer(c.getString(c.getColumnIndex("answer")));
                                        questionModel.setQuestion(c.getString(c.getColumnIndex("question")));
                                        questionModel.setWordid(c.getInt(c.getColumnIndex("wordid")));
                                        AppLogger.LogE(TAG, "Random QUESTION_ID: " + questionModel.getId());
                                        ArrayList<QuestionOptions> questionOptionsList = new ArrayList<>();
                                        Cursor cursor = DbManager.getInstance().getDetails("select * from question_options where questionid = " + questionModel.getId());

                                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                                            QuestionOptions questionOptions = new QuestionOptions();
                                            questionOptions.setId(cursor.getInt(cursor.getColumnIndex("id")));
                                            questionOptions.setOptions(cursor.getString(cursor.getColumnIndex("options")));
                                            questionOptions.setQuestionid(cursor.getInt(cursor.getColumnIndex("questionid")));
                                            questionOptions.setIsactive(cursor.getInt(cursor.getColumnIndex("isactive")));
                                            questionOptions.setCreatedon(cursor.getString(cursor.getColumnIndex("createdon")));
                                            questionOptions.setUpdatedon(cursor.getString(cursor.getColumnIndex("updatedon")));
                                            questionOptionsList.add(questionOptions);
                                        }
                                        cursor.close();
                                        questionModel.setArrayList(questionOptionsList);
                                        questionModelArrayList.add(questionModel);
                                    }
                                    c.close();
                                    DbManager.getInstance().closeDatabase();


                                    // For example, 3 server questions plus the re-read one give
                                    // size 4, so the index falls in 0..3.
                                    int random = (int) (Math.random() * questionModelArrayList.size());

                                    // If nothing was collected, get(0) throws. The progress bar is
                                    // then hidden, the UI is left unbuilt and the user is told.
                                    try {
                                        questionModel = questionModelArrayList.get(random);
                                        initUi(v);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ((CombinedActivity) context).hideProgressBar();
                                        ((CombinedActivity) context).showAlert("Something went Work");
                                    }

                                } else {
                                    ((CombinedActivity) context).showAlert("Something went Work");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ((CombinedActivity) context).hideProgressBar();
                            ((CombinedActivity) context).showAlert("Something went Work");
                        }
                    }
                }, new Response.ErrorListener() {
            // A network or HTTP error hides the progress bar and asks the user to check the
            // connection. The view stays unbound.
            @Override
            public void onErrorResponse(VolleyError error) {
                ((CombinedActivity) context).hideProgressBar();
                ((CombinedActivity) context).showAlert("Please check your internet connection");
            }
        }) {
            // Volley sends these as form-encoded fields in the POST body, and readwordid carries
            // the JSON array as text.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("readwordid", jsonArray.toString());
                AppLogger.LogW(TAG, params.toString());
                return params;
            }
        };

        // Queued on the shared request queue. The listeners run later, after onCreateView has
        // already returned.
        MySingleton.getInstance(context).addToRequestQueue(postRequest);

    }

}
