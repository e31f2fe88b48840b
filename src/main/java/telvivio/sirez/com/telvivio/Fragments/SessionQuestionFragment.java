/*
 * Shows one four-option question of a test hosted by SessionTestActivity and grades the choice,
 * sharing all test state through that activity's public fields. initUi takes the question either
 * by removing the head of mainQuestionArrayList for testType 1 or by indexing it with
 * currentQuestionPageId. Option taps only mark a choice. The check button grades it, locks the
 * options, records the result in the host's lists and the database, and shows the next button. The
 * next button advances currentQuestionPageId and swaps in a fresh instance of this fragment or
 * SessionTestCompleteFragment, so each question page is one instance.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Activity.SessionTestActivity;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.CombinedTestModel;
import telvivio.sirez.com.telvivio.Model.QuestionModel;
import telvivio.sirez.com.telvivio.Model.QuestionOptions;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;

public class SessionQuestionFragment extends Fragment implements View.OnClickListener {
    private TextView titleTV;
    private Button option1Btn, option2Btn, option3Btn, option4Btn, checkBtn;
    private Context context;
    private static final String TAG = "LearningQuestionsFragment";

    private QuestionModel questionModel;

    private LinearLayout correctIncorrectContainer;
    private TextView statusTV, answerDetailTV;
    private Button nextBtn;
    /**
     * -1 means no option has been chosen yet; 0 to 3 give both the chosen button and the matching
     * entry in the question's option list.
     */
    private int checkedBtn = -1;
    private LearningTestQuestionAnswerFragment learningTestQuestionAnswerFragment;

    private LinearLayout layoutContainer;
    private TextView noDataTv;
    private ArrayList<QuestionModel> questionModelArrayList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_combined_test_question, container, false);

        initUi(v);

        return v;
    }

    /**
     * Binds the views and loads the question for this page; for testType 1 each call consumes one
     * question from the host's list. The title counter shows the page id plus one over the host's
     * word count, e.g. page id 2 with 10 words shows "(3/10)".
     */
    private void initUi(View v)
    {
        option1Btn = (Button) v.findViewById(R.id.option1Btn);
        option2Btn = (Button) v.findViewById(R.id.option2Btn);
        option3Btn = (Button) v.findViewById(R.id.option3Btn);
        option4Btn = (Button) v.findViewById(R.id.option4Btn);
        checkBtn = (Button) v.findViewById(R.id.checkBtn);
        correctIncorrectContainer = (LinearLayout) v.findViewById(R.id.correctIncorrectContainer);
        statusTV = (TextView) v.findViewById(R.id.statusTV);
        answerDetailTV = (TextView) v.findViewById(R.id.answerDetailTV);
        nextBtn = (Button) v.findViewById(R.id.nextBtn);
        layoutContainer = (LinearLayout) v.findViewById(R.id.layoutContainer);
        noDataTv = (TextView) v.findViewById(R.id.noDataTv);

        option1Btn.setOnClickListener(this);
        option2Btn.setOnClickListener(this);
        option3Btn.setOnClickListener(this);
        option4Btn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        checkBtn.setOnClickListener(this);

        titleTV = (TextView) v.findViewById(R.id.titleTV);
        // testType 1 treats the host list as a queue: the head is taken and removed, so the list
        // shrinks by one per page. Other types leave the list intact and read the entry at
        // currentQuestionPageId.
        if(((SessionTestActivity)context).testType == 1) {
            questionModel = ((SessionTestActivity) context).mainQuestionArrayList.get(0);
            ((SessionTestActivity) context).mainQuestionArrayList.remove(0);
        }
        else {
            questionModel = ((SessionTestActivity) context).mainQuestionArrayList.get(((SessionTestActivity) context).currentQuestionPageId);
        }

        if(questionModel!=null) {
            titleTV.setText(questionModel.getQuestion());
            // The four buttons map to option indexes 0 to 3, so each question needs at least four
            // options.
            option1Btn.setText(questionModel.getArrayList().get(0).getOptions());
            option2Btn.setText(questionModel.getArrayList().get(1).getOptions());
            option3Btn.setText(questionModel.getArrayList().get(2).getOptions());
            option4Btn.setText(questionModel.getArrayList().get(3).getOptions());
        }

        learningTestQuestionAnswerFragment = new LearningTestQuestionAnswerFragment();
        ((SessionTestActivity)context).setTitle("("+(((SessionTestActivity) context).currentQuestionPageId + 1)+"/"+((SessionTestActivity)context).wordModelArrayList.size()+")");
    }

    /**
     * Each option tap clears all four selected states through checkSelected before marking one, so
     * exactly one shows as chosen and checkedBtn follows it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.option1Btn:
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
            case R.id.checkBtn:
                // The bundle only holds the question, answer and status inside this method; the
                // status is read back later to choose the feedback look and the database value.
                Bundle bundle = new Bundle();
                bundle.putString("question", questionModel.getQuestion());
                bundle.putString("answer", questionModel.getAnswer());


                if (checkedBtn == -1)
                    ((SessionTestActivity) context).showAlert("Please select any option to continue.");
                else {

                    // Grading is a case-insensitive substring test: the chosen button's trimmed
                    // text counts as correct if the stored answer contains it, e.g. answer "To
                    // Run" and option " run " give status 1.
                    if (checkedBtn == 0) {
                        if (questionModel.getAnswer().toLowerCase().contains(option1Btn.getText().toString().trim().toLowerCase()))
                            bundle.putInt("status", 1);
                        else
                            bundle.putInt("status", 0);
                    } else if (checkedBtn == 1) {
                        if (questionModel.getAnswer().toLowerCase().contains(option2Btn.getText().toString().trim().toLowerCase()))
                            bundle.putInt("status", 1);
                        else
                            bundle.putInt("status", 0);
                    } else if (checkedBtn == 2) {
                        if (questionModel.getAnswer().toLowerCase().contains(option3Btn.getText().toString().trim().toLowerCase()))
                            bundle.putInt("status", 1);
                        else
                            bundle.putInt("status", 0);
                    } else if (checkedBtn == 3) {
                        if (questionModel.getAnswer().toLowerCase().contains(option4Btn.getText().toString().trim().toLowerCase()))
                            bundle.putInt("status", 1);
                        else
                            bundle.putInt("status", 0);
                    }

                    // Disabling the options and swapping check for next means a graded question
                    // cannot be answered again, and nextBtn is the only way on.
                    option1Btn.setEnabled(false);
                    option2Btn.setEnabled(false);
                    option3Btn.setEnabled(false);
                    option4Btn.setEnabled(false);
                    nextBtn.setVisibility(View.VISIBLE);
                    checkBtn.setVisibility(View.GONE);

                    if (bundle.getInt("status") == 1) {
                        statusTV.setText("  Excellent");
                        answerDetailTV.setText("Your answer is correct");


                        Drawable draw = getResources().getDrawable(R.mipmap.correct_check_icon);
                        // setCompoundDrawables uses the drawable's own bounds, so setBounds must
                        // come first or the icon is drawn with no size.
                        draw.setBounds(0, 0, 40, 40);
                        // Color.WHITE is 0xFFFFFFFF. Multiplying by it keeps the colour, and
                        // adding it saturates every channel, so the icon is drawn solid white to
                        // match the white text.
                        draw.setColorFilter(new LightingColorFilter(Color.WHITE, Color.WHITE));
                        statusTV.setCompoundDrawables(draw, null, null, null);
                        statusTV.setTextColor(Color.WHITE);
                        answerDetailTV.setTextColor(Color.WHITE);
                        correctIncorrectContainer.setBackgroundResource(R.mipmap.correct);
                        correctIncorrectContainer.setVisibility(View.VISIBLE);
                    } else {
                        // On a wrong choice, the word at the current page index in the host's
                        // wordModelArrayList is added to incorrectWordList, so that list and the
                        // question order are expected to line up by index.
                        statusTV.setText("  Incorrect");
                        answerDetailTV.setText("Correct answer is " + questionModel.getAnswer());

                        Drawable draw = getResources().getDrawable(R.mipmap.incorrect_icon);
                        draw.setBounds(0, 0, 35, 35);
                        statusTV.setCompoundDrawables(draw, null, null, null);
                        statusTV.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                        answerDetailTV.setTextColor(getResources().getColor(R.color.black));
                        correctIncorrectContainer.setBackgroundResource(R.mipmap.incorrect);
                        correctIncorrectContainer.setVisibility(View.VISIBLE);

                        ((SessionTestActivity) context).incorrectWordList.add(((SessionTestActivity) context).wordModelArrayList.get(((SessionTestActivity) context).currentQuestionPageId));

                    }

                    // Every graded question, right or wrong, is appended to the host's
                    // combinedQuestionModel together with the chosen option index.
                    CombinedTestModel combinedTestModel = new CombinedTestModel();
                    combinedTestModel.setOption(checkedBtn);
                    combinedTestModel.setQuestionModel(questionModel);

                    ((SessionTestActivity) context).combinedQuestionModel.add(combinedTestModel);


                    // The database is opened just for this write and closed right after it; the
                    // row for the question id gets correct_incorrect as the text "1" or "0" and
                    // the option_id of the chosen option.
                    DbManager.getInstance().openDatabase();

                    ContentValues testValues = new ContentValues();
                    testValues.put("correct_incorrect", "" + bundle.getInt("status"));
                    AppLogger.LogE(TAG, "ANSWER: " + bundle.getInt("status"));

                    AppLogger.LogE(TAG, "OptionID: " + questionModel.getArrayList().get(checkedBtn).getId());
                    testValues.put("option_id", questionModel.getArrayList().get(checkedBtn).getId());
                    DbManager.getInstance().setQuestionStatus(questionModel.getId(), testValues);
                    DbManager.getInstance().closeDatabase();
                }
                break;
            case R.id.nextBtn:
                ((SessionTestActivity) context).currentQuestionPageId++;

                // When the incremented index reaches the question list's size, the completion
                // screen replaces the question page. For testType 1 the list holds only the
                // questions still to ask, so the test goes on while any remain.
                if((((SessionTestActivity) context).testType == 1 ? 0 : ((SessionTestActivity) context).currentQuestionPageId) < (((SessionTestActivity) context).mainQuestionArrayList.size()))
                    ((SessionTestActivity) context).replaceFragment(new SessionQuestionFragment());
                else
                    ((SessionTestActivity) context).replaceFragment(new SessionTestCompleteFragment());
                break;
            default:
                break;
        }
    }

    /**
     * Resets all four option buttons to unselected; called before each new selection is marked.
     */
    private void checkSelected() {
        option1Btn.setSelected(false);
        option2Btn.setSelected(false);
        option3Btn.setSelected(false);
        option4Btn.setSelected(false);
    }
}
