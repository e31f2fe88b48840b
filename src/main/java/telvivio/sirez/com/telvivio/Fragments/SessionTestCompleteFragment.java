/*
 * Works in either session test host, picking the detail table and reading the session name, level
 * type and word list from whichever activity holds it. It counts this session's stored answers and
 * collects the wrongly answered words. It scores and grades the session, inserts the result, and
 * shows the score, badges or monkey. The revise button appears only when some answer was wrong.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Activity.BaseActivity;
import telvivio.sirez.com.telvivio.Activity.LearningSessionQuestionsActivity;
import telvivio.sirez.com.telvivio.Activity.RevisePlayActivity;
import telvivio.sirez.com.telvivio.Activity.SessionTestActivity;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

/**
 * The end of a session test, in either host that runs one: SessionTestActivity (answers in
 * session_test_detail) or LearningSessionQuestionsActivity (answers in
 * learning_session_test_detail). It scores the session's stored answers, keeps the score and its
 * badges (as the combined test grades them) in session_test_result, and offers the wrongly
 * answered words for revision.
 */
public class SessionTestCompleteFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private String sessionName;
    private int levelType;
    /**
     * Filled while scoring in onCreateView and passed whole to RevisePlayActivity.
     */
    private ArrayList<WordModel> incorrectWords = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session_test_complete, container, false);
        String table;
        ArrayList<WordModel> words;
        // Any host that is not SessionTestActivity is cast to LearningSessionQuestionsActivity, so
        // a third kind of host throws ClassCastException.
        if (context instanceof SessionTestActivity) {
            table = "session_test_detail";
            sessionName = ((SessionTestActivity) context).sessionName;
            levelType = ((SessionTestActivity) context).levelType;
            words = ((SessionTestActivity) context).wordModelArrayList;
        } else {
            table = "learning_session_test_detail";
            sessionName = ((LearningSessionQuestionsActivity) context).sessionName;
            levelType = ((LearningSessionQuestionsActivity) context).levelType;
            words = ((LearningSessionQuestionsActivity) context).wordModelArrayList;
        }
        // Keeps only the digits of the session name, e.g. "Session 4" becomes "4", which is the
        // session_id the answers were stored under.
        String sessionId = sessionName.replaceAll("\\D+", "");
        String courseId = "" + AppPrefs.getActiveCourseId(context);

        int total = 0, correct = 0;
        // The table name is one of the two fixed strings above; the filter values are bound as
        // arguments.
        Cursor cursor = DbManager.getInstance().openDatabase().rawQuery("select wordid, correct_incorrect from " + table
                + " where course_id = ? AND session_id = ? AND typeid = ?", new String[]{courseId, sessionId, "" + levelType});
        while (cursor.moveToNext()) {
            total++;
            // A correct_incorrect of 1 counts as right; any other value counts as wrong.
            if (cursor.getInt(1) == 1) {
                correct++;
            } else {
                // Matched by word id against the host's list, so a word with several wrong rows is
                // added once per row.
                for (WordModel word : words) {
                    if (word.getId() == cursor.getInt(0)) {
                        incorrectWords.add(word);
                    }
                }
            }
        }
        cursor.close();

        // No stored answers gives score 0 instead of dividing by zero, and so badge -1. Otherwise,
        // e.g. 8 right of 11 gives 72, rounded down, and 2 badges.
        int score = total == 0 ? 0 : correct * 100 / total;
        int badge;
        if (score < 50)
            badge = -1;
        else if (score < 70)
            badge = 1;
        else if (score < 90)
            badge = 2;
        else
            badge = 3;
        ContentValues result = new ContentValues();
        result.put("course_id", courseId);
        result.put("session_id", sessionId);
        result.put("typeid", levelType);
        result.put("score", score);
        result.put("badges", badge);
        // Written while the database opened for the query is still open; it is closed right after.
        DbManager.getInstance().insert("session_test_result", result);
        DbManager.getInstance().closeDatabase();

        ((TextView) view.findViewById(R.id.sessionresultTV)).setText("You have completed " + sessionName
                + "\n Your score is " + score + "% (" + correct + "/" + total + ")");
        View[] badges = {view.findViewById(R.id.firstBadge), view.findViewById(R.id.secondBadge), view.findViewById(R.id.thirdBadge)};
        for (int i = 0; i < badges.length; i++) {
            // Shows the first badge count of the three badge views; -1 shows none.
            badges[i].setVisibility(i < badge ? View.VISIBLE : View.GONE);
        }
        view.findViewById(R.id.monkey).setVisibility(badge == -1 ? View.VISIBLE : View.GONE);

        Button reviceBookmarkBtn = view.findViewById(R.id.reviceBookmarkBtn);
        reviceBookmarkBtn.setVisibility(incorrectWords.size() > 0 ? View.VISIBLE : View.GONE);
        reviceBookmarkBtn.setOnClickListener(this);
        view.findViewById(R.id.startNextSessionBtn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reviceBookmarkBtn:
                Intent intent = new Intent(context, RevisePlayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("level_type", levelType);
                bundle.putString("session_name", sessionName);
                // The wrong words travel as a serializable list under "wordlist", with the level
                // type and session name.
                bundle.putSerializable("wordlist", incorrectWords);
                intent.putExtras(bundle);
                ((BaseActivity) context).startActivityWithAnimation(intent);
                break;
            case R.id.startNextSessionBtn:
                ((BaseActivity) context).finishWithAnimation();
                break;
        }
    }
}
