/*
 * Shows the result screen at the end of a combined test run inside CombinedActivity. It reads the
 * host's correct-answer count, question list and per-question answers, and turns them into a
 * percentage score and a badge level. On first creation it stores one summary row and one detail
 * row per answered question. It then shows badge images for that level, prints the score and
 * styles a rate-us line. Button taps lead to the start screen, a revision of wrong words, an
 * analysis screen or a feedback dialog. View creation and click handling both cast the context to
 * CombinedActivity, so the fragment only works when attached to one.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Activity.CombinedActivity;
import telvivio.sirez.com.telvivio.Activity.FeedbackActivity;
import telvivio.sirez.com.telvivio.Activity.RevisePlayActivity;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.Analyse.CombinedAnalysisActivity;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.CombinedTestModel;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

/**
 * Acts as its own click listener, so the single onClick below serves all four views registered in
 * initUi.
 */
public class CombineTestCongratsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "SessionCongrats";
    /**
     * Set in onAttach and later cast to CombinedActivity to read test state and call its helpers.
     */
    private Context context;
    private TextView sessionresultTV,rateus;
    private LinearLayout badgeContainer;
    private RelativeLayout feedbackRL;
    private ImageView firstBadge, secondBadge, thirdBadge, monkey;
    private Button startLearning_BTN, reviceBookmarkBtn, analyseBookmarkBtn,startNextSessionBtn;
    /**
     * Starts empty and is replaced only when the arguments carry a "wordlist"; here it is only
     * logged.
     */
    private ArrayList<WordModel> wordModelArrayList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Android calls onAttach before onCreateView, so the stored context is ready when the
        // view-building code casts it.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_level_test_complete, container, false);
        // Arguments are optional; without them or without a "wordlist" entry, the empty default
        // list stays.
        if (getArguments() != null) {
            if (getArguments().getSerializable("wordlist") != null) {
                wordModelArrayList = (ArrayList<WordModel>) getArguments().getSerializable("wordlist");
                AppLogger.LogE(TAG,"wordModelArrayList.size(): "+wordModelArrayList.size());
            }
        }
        initUi(view);
        // Multiplying before dividing keeps integer precision, e.g. 7 correct of 9 gives 700 / 9 =
        // 77.
        int score = 0;
        try {
            // If the session list is empty, the division throws ArithmeticException; the catch
            // leaves score at 0, which maps to badge -1.
            score = ((CombinedActivity) context).numcorrectQuestion * 100 / ((CombinedActivity) context).sessionTestDetails.size();
        } catch (Exception e) {}
        // Maps the score to a level: under 50 gives -1, 50 to 69 gives 1, 70 to 89 gives 2, and 90
        // or more gives 3, so 77 lands on 2.
        int badge;
        if (score < 50)
            badge = -1;
        else if (score >= 50 && score < 70)
            badge = 1;
        else if (score >= 70 && score < 90)
            badge = 2;
        else
            badge = 3;

        //inseting level test result information in database--
        ContentValues test_result = new ContentValues();
        // The summary row ties the score and badge to the active course and the level type of the
        // run; level_result is always written as 0 here.
        test_result.put("course_id",AppPrefs.getActiveCourseId(context));
        test_result.put("typeid", ((CombinedActivity) context).levelType);
        test_result.put("score", score);
        test_result.put("badges", badge);
        test_result.put("level_result", 0);

        // A view created again from saved state (after a rotation) belongs to a result already
        // saved, so the rows are written only on the first creation.
        if (savedInstanceState == null) {
            DbManager.getInstance().openDatabase();
            // The id returned for the summary row links every detail row below back to it.
            int combinedID = DbManager.getInstance().insertcombinedResult("combined_test_result", test_result);
            AppLogger.LogE(TAG,"combinedID: "+combinedID);
            CombinedTestModel combinedTestModel;
            ArrayList<ContentValues> test_result_lists = new ArrayList<>();
            // Builds one detail row per entry in combinedQuestionModel, recording the question,
            // its word, the chosen option and whether it was correct.
            for (int i = 0; i < ((CombinedActivity) context).combinedQuestionModel.size(); i++) {
                combinedTestModel = ((CombinedActivity) context).combinedQuestionModel.get(i);
                ContentValues test_result_list = new ContentValues();
                test_result_list.put("course_id",AppPrefs.getActiveCourseId(context));
                test_result_list.put("id", combinedID);
                test_result_list.put("question_id", combinedTestModel.getQuestionModel().getId());
                test_result_list.put("correct_incorrect", combinedTestModel.getCorrect_incorrect());
                test_result_list.put("typeid", ((CombinedActivity) context).levelType);
                test_result_list.put("option_id", combinedTestModel.getOption());
                test_result_list.put("wordid", combinedTestModel.getQuestionModel().getWordid());
                test_result_lists.add(test_result_list);
            }

            // All detail rows go in as one batch, and the database opened above is closed only
            // after both inserts.
            DbManager.getInstance().insert("combined_test_detail", test_result_lists);
            DbManager.getInstance().closeDatabase();
        }

        // Badges add up: level 2 shows the first and second, and level 3 shows all three.
        if (badge == 1) {
            badgeContainer.setVisibility(View.VISIBLE);
            firstBadge.setVisibility(View.VISIBLE);
        } else if (badge == 2) {
            badgeContainer.setVisibility(View.VISIBLE);
            firstBadge.setVisibility(View.VISIBLE);
            secondBadge.setVisibility(View.VISIBLE);
        } else if (badge == 3) {
            badgeContainer.setVisibility(View.VISIBLE);
            firstBadge.setVisibility(View.VISIBLE);
            secondBadge.setVisibility(View.VISIBLE);
            thirdBadge.setVisibility(View.VISIBLE);
        } else {
            // For a score under 50 the container stays visible, but all three badges are hidden
            // and the monkey image is shown in their place.
            badgeContainer.setVisibility(View.VISIBLE);
            firstBadge.setVisibility(View.GONE);
            secondBadge.setVisibility(View.GONE);
            thirdBadge.setVisibility(View.GONE);
            monkey.setVisibility(View.VISIBLE);
        }
        ((CombinedActivity) context).setTitle();
        // For 7 of 9 correct, the second line reads "Your score is 77% (7/9)".
        sessionresultTV.setText("You have Completed " + ((CombinedActivity) context).mTitle+"\n Your score is " + score + "% (" + ((CombinedActivity) context).numcorrectQuestion + "/" + ((CombinedActivity) context).sessionTestDetails.size() + ")");


        setRateUsSpan(view);

        // When no answer was wrong there is nothing to revise, so the revise button is hidden.
        if (((CombinedActivity) context).incorrectWordList.size() < 1) {
            reviceBookmarkBtn.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Colours the rate-us line using offsets taken from string lengths. "Rate us if you " has 15
     * characters, "Like" has 4 and " the app" has 8, so the spans cover 0 to 15, 15 to 19 and 19
     * to 27.
     */
    private void setRateUsSpan(View view){
        rateus = view.findViewById(R.id.rateus);
        String rateustxt = "Rate us if you " + "Like" + " the app";
        SpannableString spannableString = new SpannableString(rateustxt);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#6D6D6D"));
        // Grey over the leading text, 0 to 15.
        spannableString.setSpan(foregroundColorSpan, 0, "Rate us if you ".length(), 0);
        // Grey again over the trailing text, 19 to 27.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6D6D6D")), "Rate us if you ".length() + "Like".length(),
                "Rate us if you ".length() + "Like".length() + " the app".length(), 0);

        StyleSpan style = new StyleSpan(Typeface.BOLD);
        // Bold only over "Like", 15 to 19.
        spannableString.setSpan(style, "Rate us if you ".length(),
                "Rate us if you ".length() + "Like".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Green over the same 15 to 19 range, so "Like" stands out as bold and green between the
        // two grey parts.
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#8FD04B"));
        spannableString.setSpan(foregroundColorSpan2, "Rate us if you ".length(),
                "Rate us if you ".length() + "Like".length(), 0);

        rateus.setMovementMethod(LinkMovementMethod.getInstance());
        rateus.setText(spannableString);
    }

    /**
     * Must run before the badge and score code in onCreateView, which uses the fields found here.
     */
    private void initUi(View view) {
        startNextSessionBtn = view.findViewById(R.id.startNextSessionBtn);
        reviceBookmarkBtn = view.findViewById(R.id.reviceBookmarkBtn);
        analyseBookmarkBtn = view.findViewById(R.id.analyseBookmarkBtn);
        sessionresultTV = view.findViewById(R.id.sessionresultTV);
        badgeContainer = view.findViewById(R.id.badgeContainer);
        firstBadge = view.findViewById(R.id.firstBadge);
        secondBadge = view.findViewById(R.id.secondBadge);
        thirdBadge = view.findViewById(R.id.thirdBadge);
        monkey = view.findViewById(R.id.monkey);
        feedbackRL = view.findViewById(R.id.feedbackRL);

        // Every registered view reports to this fragment's onClick, which tells them apart by view
        // id.
        feedbackRL.setOnClickListener(this);
        startNextSessionBtn.setOnClickListener(this);
        reviceBookmarkBtn.setOnClickListener(this);
        analyseBookmarkBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.startNextSessionBtn:
                Intent intent = new Intent(context,TelviVioActivity.class);
                // NEW_TASK with CLEAR_TASK removes the current activities, so TelviVioActivity
                // becomes the only screen and Back cannot return to the results.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case R.id.feedbackRL:
                showFeedbackDialog();
                break;
            case R.id.reviceBookmarkBtn:
                // Checks again on tap, as well as hiding the button at creation; with no wrong
                // words it shows a snackbar and returns without starting an activity.
                if (((CombinedActivity) context).incorrectWordList.size() < 1) {
                    ((CombinedActivity) context).showSnakebar("All your answer were correct, HURRAY!!!");
                    return;
                }
                Intent intentRevise = new Intent(context, RevisePlayActivity.class);
                Bundle revise_Bundle = new Bundle();
                // RevisePlayActivity receives the level type, the session title and the wrong
                // words serialized under "wordlist".
                revise_Bundle.putInt("level_type",((CombinedActivity) context).levelType);
                revise_Bundle.putString("session_name",((CombinedActivity) context).mTitle);
                revise_Bundle.putSerializable("wordlist", ((CombinedActivity) context).incorrectWordList);
                intentRevise.putExtras(revise_Bundle);
                context.startActivity(intentRevise);
                break;
            case R.id.analyseBookmarkBtn:
                Intent intentAnalyse = new Intent(context, CombinedAnalysisActivity.class);
                ((CombinedActivity) context).startActivityWithAnimation(intentAnalyse);
                break;
        }
    }

    /**
     * Builds a title-less, cancelable dialog with three choices, and each choice dismisses the
     * dialog after acting.
     */
    public void showFeedbackDialog(){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_feedback_layout);

        Button verygoodBtn = (Button) dialog.findViewById(R.id.verygoodBtn);
        verygoodBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String appPackageName = context.getPackageName();
                try {
                    // Tries the store app's market: link first; if no activity handles it, the
                    // ActivityNotFoundException branch opens the same package page over https
                    // instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                dialog.dismiss();
            }
        });

        Button needaImprovementBtn = (Button) dialog.findViewById(R.id.needaImprovementBtn);
        needaImprovementBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The improvement choice opens FeedbackActivity in place of the store page.
                startActivity(new Intent(context, FeedbackActivity.class));
                dialog.dismiss();
            }
        });

        Button maybeLaterBtn = (Button) dialog.findViewById(R.id.maybeLaterBtn);
        maybeLaterBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The later choice only closes the dialog, and nothing is stored or scheduled.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
