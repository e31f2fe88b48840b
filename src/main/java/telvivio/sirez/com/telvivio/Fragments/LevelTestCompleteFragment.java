/*
 * Reads the finished test from the host LevelTestPlayActivity: the correct count, question list,
 * answers, level type, title and wrong words. It computes the score and badge count and writes one
 * result row plus one detail row per answer, linked by the new result id. It then shows the badges
 * or the monkey and the score line. Three buttons open the analysis, revise the wrong words, or go
 * home.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Activity.LevelTestPlayActivity;
import telvivio.sirez.com.telvivio.Activity.RevisePlayActivity;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.Analyse.CombinedAnalysisActivity;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.CombinedTestModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

/**
 * The end of a level test in LevelTestPlayActivity. The score is the right answers' share of all
 * questions in percent, rounded down, graded into badges as the combined test grades them. It is
 * kept in combined_test_result with level_result 1 (the history LevelTestFragment lists) and the
 * answers in combined_test_detail, which the analysis (opened with "fromlevel") reads back.
 */
public class LevelTestCompleteFragment extends Fragment implements View.OnClickListener {
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_level_test_complete, container, false);
        LevelTestPlayActivity test = (LevelTestPlayActivity) context;
        // Integer division rounds down, e.g. 7 right of 9 gives 700 / 9 = 77. An empty question
        // list would divide by zero, so the host must hold at least one question.
        int score = test.numcorrectQuestion * 100 / test.questionModelArrayList.size();
        // Below 50 gives -1, meaning no badge and the monkey; 50–69 gives 1, 70–89 gives 2, and 90
        // or more gives 3. In the example, 77 earns 2 badges.
        int badge = score < 50 ? -1 : score < 70 ? 1 : score < 90 ? 2 : 3;

        ContentValues result = new ContentValues();
        result.put("course_id", AppPrefs.getActiveCourseId(context));
        result.put("typeid", test.levelType);
        result.put("score", score);
        result.put("badges", badge);
        result.put("level_result", 1);
        DbManager.getInstance().openDatabase();
        // The returned id of the new result row becomes the id of every detail row below, which
        // ties the answers to this attempt.
        int testId = DbManager.getInstance().insertcombinedResult("combined_test_result", result);
        ArrayList<ContentValues> answers = new ArrayList<>();
        // One detail row per answered question, carrying the question, its word, the chosen option
        // and the right/wrong flag.
        for (CombinedTestModel answer : test.combinedQuestionModel) {
            ContentValues values = new ContentValues();
            values.put("course_id", AppPrefs.getActiveCourseId(context));
            values.put("id", testId);
            values.put("question_id", answer.getQuestionModel().getId());
            values.put("correct_incorrect", answer.getCorrect_incorrect());
            values.put("typeid", test.levelType);
            values.put("option_id", answer.getOption());
            values.put("wordid", answer.getQuestionModel().getWordid());
            answers.add(values);
        }
        // All answers go in one insert call with the list, while the database opened above is
        // still open.
        DbManager.getInstance().insert("combined_test_detail", answers);
        DbManager.getInstance().closeDatabase();

        view.findViewById(R.id.badgeContainer).setVisibility(View.VISIBLE);
        int[] badges = {R.id.firstBadge, R.id.secondBadge, R.id.thirdBadge};
        // Shows the first badge count of the three badge views; -1 shows none.
        for (int i = 0; i < badges.length; i++) {
            view.findViewById(badges[i]).setVisibility(i < badge ? View.VISIBLE : View.GONE);
        }
        view.findViewById(R.id.monkey).setVisibility(badge == -1 ? View.VISIBLE : View.GONE);
        test.getSupportActionBar().setTitle(test.mTitle);
        ((TextView) view.findViewById(R.id.sessionresultTV)).setText("You have Completed " + test.mTitle + "\n Your score is "
                + score + "% (" + test.numcorrectQuestion + "/" + test.questionModelArrayList.size() + ")");
        // Revising is offered only when the test left wrong words.
        view.findViewById(R.id.reviceBookmarkBtn).setVisibility(test.incorrectWordList.isEmpty() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.feedbackRL).setVisibility(View.GONE);
        view.findViewById(R.id.reviceBookmarkBtn).setOnClickListener(this);
        view.findViewById(R.id.analyseBookmarkBtn).setOnClickListener(this);
        view.findViewById(R.id.startNextSessionBtn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        LevelTestPlayActivity test = (LevelTestPlayActivity) context;
        switch (view.getId()) {
            case R.id.analyseBookmarkBtn:
                test.startActivityWithAnimation(new Intent(context, CombinedAnalysisActivity.class).putExtra("fromlevel", true));
                break;
            case R.id.reviceBookmarkBtn:
                Intent revise = new Intent(context, RevisePlayActivity.class);
                revise.putExtra("level_type", test.levelType);
                revise.putExtra("session_name", test.mTitle);
                revise.putExtra("wordlist", test.incorrectWordList);
                test.startActivityWithAnimation(revise);
                break;
            case R.id.startNextSessionBtn:
                Intent home = new Intent(context, TelviVioActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from home cannot return
                // into the finished test.
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(home);
                break;
        }
    }
}
