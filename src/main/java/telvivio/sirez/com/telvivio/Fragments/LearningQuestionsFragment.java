/*
 * Shows one question with four option buttons. A tap on an option only records checkedBtn; the
 * check button scores that choice and writes it to the database. In a learning session it also
 * updates the host's queue and the saved resume list. It then replaces itself through the host
 * with the answer fragment. Each showing takes its question in onCreateView from the host's
 * mainQuestionArrayList.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import telvivio.sirez.com.telvivio.Activity.LearningSessionQuestionsActivity;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.QuestionModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

/**
 * One multiple-choice question of LearningSessionQuestionsActivity, the host it reads and advances.
 * In a learning session (test type 1) the questions are a queue: the head is taken, and a wrongly
 * answered question goes back to the end, so the session ends once every word was answered
 * right; the queue is kept as the resume point. Other test types go through the questions by
 * currentQuestionPageId. The answer is stored in learning_session_test_detail and shown by
 * LearningTestQuestionAnswerFragment.
 */
public class LearningQuestionsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "LearningQuestionsFragment";
    private Context context;
    private TextView titleTV;
    private Button option1Btn, option2Btn, option3Btn, option4Btn, checkBtn;
    /**
     * Array order fixes the index mapping: button i shows and answers with option i of the
     * question.
     */
    private Button[] optionButtons;
    private QuestionModel questionModel;
    /**
     * -1 until an option is chosen; 0-3 index the buttons and the question's options alike.
     */
    private int checkedBtn = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_learning_questions, container, false);
        titleTV = v.findViewById(R.id.titleTV);
        option1Btn = v.findViewById(R.id.option1Btn);
        option2Btn = v.findViewById(R.id.option2Btn);
        option3Btn = v.findViewById(R.id.option3Btn);
        option4Btn = v.findViewById(R.id.option4Btn);
        checkBtn = v.findViewById(R.id.checkBtn);
        optionButtons = new Button[]{option1Btn, option2Btn, option3Btn, option4Btn};
        for (Button button : optionButtons) {
            button.setOnClickListener(this);
        }
        checkBtn.setOnClickListener(this);

        LearningSessionQuestionsActivity host = (LearningSessionQuestionsActivity) context;
        if (host.testType == 1) {
            // Kept with this question still at the head, so a resume shows it again.
            AppPrefs.setResumeQuestionList(context, host.mainQuestionArrayList);
            // Taking and removing the head means each view built in a learning session consumes
            // one question from the host's list.
            questionModel = host.mainQuestionArrayList.get(0);
            host.mainQuestionArrayList.remove(0);
        } else {
            // currentQuestionPageId must be a valid index into the host's list. It is not advanced
            // here.
            questionModel = host.mainQuestionArrayList.get(host.currentQuestionPageId);
        }
        titleTV.setText(questionModel.getQuestion());
        // Expects at least four options per question, otherwise get(i) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setText(questionModel.getArrayList().get(i).getOptions());
        }
        // Shows the host's page id plus one over the word count, e.g. page id 2 with 10 words
        // gives "(3/10)".
        host.setTitle("(" + (host.currentQuestionPageId + 1) + "/" + host.wordModelArrayList.size() + ")");
        return v;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.checkBtn) {
            for (int i = 0; i < optionButtons.length; i++) {
                // Selects only the tapped button and clears the rest, so exactly one option stays
                // highlighted.
                optionButtons[i].setSelected(optionButtons[i] == view);
                if (optionButtons[i] == view) {
                    checkedBtn = i;
                }
            }
            return;
        }
        LearningSessionQuestionsActivity host = (LearningSessionQuestionsActivity) context;
        // Without a choice the alert is shown and nothing is stored or advanced.
        if (checkedBtn == -1) {
            host.showAlert("Please select any option to continue.");
            return;
        }
        // Right when the answer contains the chosen option's text, as on the other question screens.
        int status = questionModel.getAnswer().toLowerCase().contains(optionButtons[checkedBtn].getText().toString().trim().toLowerCase()) ? 1 : 0;
        // Example: answer "Big, Large" and option text " large " become "big, large" and "large",
        // which contains it, so status is 1.
        AppLogger.LogE(TAG, "ANSWER: " + status);
        host.sendGoogleAnalytics("- Button", status == 1 ? "Correct answer" : "Incorrect answer");

        ContentValues values = new ContentValues();
        values.put("correct_incorrect", status);
        // Stores the id of the chosen option next to the right/wrong flag.
        values.put("option_id", questionModel.getArrayList().get(checkedBtn).getId());
        DbManager.getInstance().openDatabase();
        DbManager.getInstance().setLearningQuestionStatus(questionModel.getId(), values);
        DbManager.getInstance().closeDatabase();

        if (host.testType == 1) {
            if (status == 0) {
                // Only a wrong answer is appended, so a right one leaves the queue one shorter.
                // The list is saved after the append so a resume includes the requeued question.
                host.mainQuestionArrayList.add(questionModel);
            }
            AppPrefs.setResumeQuestionList(context, host.mainQuestionArrayList);
        }

        // The word id goes under the key "wordlist" as an int, alongside the question, answer and
        // status for the answer screen.
        Bundle bundle = new Bundle();
        bundle.putString("question", questionModel.getQuestion());
        bundle.putString("answer", questionModel.getAnswer());
        bundle.putInt("status", status);
        bundle.putInt("wordlist", questionModel.getWordid());
        LearningTestQuestionAnswerFragment learningTestQuestionAnswerFragment = new LearningTestQuestionAnswerFragment();
        learningTestQuestionAnswerFragment.setArguments(bundle);
        host.replaceFragment(learningTestQuestionAnswerFragment);
    }
}
