/*
 * Shows the end-of-session screen inside LearnSessionPlayActivity, reading that activity's title,
 * session name, level type and analytics call by casting the attached context, so it works only
 * under that host. onCreateView takes the session's word list from the arguments, fills the
 * summary text and sends three click targets to onClick. The start button hands the words to
 * LearningSessionQuestionsActivity when the user is logged in, or opens LoginActivity otherwise. A
 * local "Login" broadcast received while registered clicks the start button again, so the test can
 * begin once login is done. The feedback area opens a three-choice dialog.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Activity.FeedbackActivity;
import telvivio.sirez.com.telvivio.Activity.LearnSessionPlayActivity;
import telvivio.sirez.com.telvivio.Activity.LearningSessionQuestionsActivity;
import telvivio.sirez.com.telvivio.Activity.LoginActivity;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.Adapter.LearningSessionPlayAdapter;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

/**
 * Congrats Session Fragment
 */
public class SessionCongrats extends Fragment implements View.OnClickListener {

    private TextView rateus, detailTextTV;
    private RelativeLayout feedbackRL;
    private LearningSessionPlayAdapter learningSessionPlayAdapter;
    private Button startLearning_BTN, goHomeBtn;
    /**
     * Set in onAttach and used by every later method; each cast of it to LearnSessionPlayActivity
     * fails unless that activity hosts this fragment.
     */
    private Context context;
    private static final String TAG = "SessionCongrats";
    /**
     * Starts empty, so when no "wordlist" argument is given, the empty list is what the start
     * button passes on.
     */
    private ArrayList<WordModel> wordModelArrayList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_session, container, false);

        // Both checks are needed because the arguments may be absent and a bundle without the key
        // returns null; in either case the field keeps its empty list.
        if (getArguments() != null && getArguments().getSerializable("wordlist") != null) {
            wordModelArrayList = (ArrayList<WordModel>) getArguments().getSerializable("wordlist");
            AppLogger.LogE(TAG, "wordModelArrayList.size(): " + wordModelArrayList.size());
        }

        learningSessionPlayAdapter = ((LearnSessionPlayActivity) context).learningSessionPlayAdapter;

        detailTextTV = (TextView) v.findViewById(R.id.detailTextTV);
        // Joins the host's title and session name with a space, e.g. title "Level 1" and name
        // "Session 2" give "You have completed Level 1 Session 2. Now let’s master these words !".
        detailTextTV.setText("You have completed " + ((LearnSessionPlayActivity) context).title + " " + ((LearnSessionPlayActivity) context).sessionName + ". Now let’s master these words !");


        startLearning_BTN = (Button) v.findViewById(R.id.startLearning_BTN);
        startLearning_BTN.setOnClickListener(this);

        goHomeBtn = (Button) v.findViewById(R.id.goHomeBtn);
        goHomeBtn.setOnClickListener(this);

        feedbackRL = (RelativeLayout) v.findViewById(R.id.feedbackRL);
        feedbackRL.setOnClickListener(this);

        setRateUsSpan(v);

        ((LearnSessionPlayActivity) context).sendGoogleAnalytics("Words Completed", ((LearnSessionPlayActivity) context).sessionName);

        return v;

    }

    /**
     * Builds the line from three pieces so every span range comes from their lengths: with lengths
     * 15, 4 and 8, the prefix covers 0 to 15, the highlighted word 15 to 19 and the suffix 19 to
     * 27.
     */
    private void setRateUsSpan(View v) {
        String prefix = "Rate us if you ";
        String highlight = "Like";
        String suffix = " the app";

        rateus = (TextView) v.findViewById(R.id.rateus);
        SpannableString spannableString = new SpannableString(prefix + highlight + suffix);

        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6D6D6D")), 0, prefix.length(), 0);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6D6D6D")), prefix.length() + highlight.length(), prefix.length() + highlight.length() + suffix.length(), 0);
        // The highlighted word gets bold and the second colour over the same 15 to 19 range, while
        // the text around it keeps the first colour.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), prefix.length(), prefix.length() + highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#8FD04B")), prefix.length(), prefix.length() + highlight.length(), 0);

        rateus.setMovementMethod(LinkMovementMethod.getInstance());
        rateus.setText(spannableString);
    }

    /**
     * Dispatches on view id to the three listeners set in onCreateView; any other id does nothing.
     */
    @Override
    public void onClick(View view) {
        Intent homeScreenIntent;

        switch (view.getId()) {
            case R.id.startLearning_BTN:
                // Logged in: the questions activity gets the level type, a test_name of 1, the
                // word list and the "title sessionName" label, and the host then finishes so back
                // does not return here. Not logged in: LoginActivity opens with fromTest set and
                // this fragment stays, so the "Login" broadcast handled by receiver2 can repeat
                // this click.
                if(AppPrefs.getisLogin(context))
                {
                    Intent intent = new Intent(context, LearningSessionQuestionsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("level_type", ((LearnSessionPlayActivity) context).levelType);
                    bundle.putInt("test_name", 1);
                    bundle.putSerializable("wordlist", wordModelArrayList);
                    bundle.putString("session_name", ((LearnSessionPlayActivity) context).title + " " + ((LearnSessionPlayActivity) context).sessionName);
                    intent.putExtras(bundle);
                    // The stored resume-question flag is set before the activity switch.
                    AppPrefs.setResumeQuestionStarted(context, true);
                    ((LearnSessionPlayActivity) context).startActivityWithAnimation(intent);
                    ((LearnSessionPlayActivity) context).finishWithAnimation();

                }else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("fromTest",true);
                    startActivity(intent);
                }




                break;

            case R.id.goHomeBtn:
                homeScreenIntent = new Intent(context, TelviVioActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity of the current task, so the home
                // screen becomes its only activity and back cannot return to the session.
                homeScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeScreenIntent);
                break;

            case R.id.feedbackRL:
                showFeedbackDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Each call builds a new dialog; every button dismisses it after acting, and
     * setCancelable(true) also lets the back key close it with no action.
     */
    public void showFeedbackDialog() {

        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because window features
        // cannot be requested once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_feedback_layout);

        Button verygoodBtn = (Button) dialog.findViewById(R.id.verygoodBtn);
        verygoodBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                // The store app link is tried first; if no activity handles it,
                // ActivityNotFoundException leads to the web store page for the same package id,
                // and a failure there is only printed.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });

        Button needaImprovementBtn = (Button) dialog.findViewById(R.id.needaImprovementBtn);
        needaImprovementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, FeedbackActivity.class);
                startActivity(i);

                dialog.dismiss();
            }
        });

        Button maybeLaterBtn = (Button) dialog.findViewById(R.id.maybeLaterBtn);
        maybeLaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onDestroy() {
        // A NullPointerException from the superclass call is swallowed so that the receiver is
        // still unregistered afterwards.
        try {
            super.onDestroy();
        } catch (NullPointerException e) {
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver2);
    }

    @Override
    public void onResume() {
        // Registered on every resume for the "Login" action and unregistered in onDestroy; the
        // registration of an earlier resume is dropped first, so one login clicks once.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver2);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver2,
                new IntentFilter("Login"));
        super.onResume();
    }

    /**
     * On the local "Login" action it clicks the start button in code, which runs onClick's
     * logged-in branch if the login flag is now set.
     */
    private BroadcastReceiver receiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            AppLogger.LogW("SessionCongrats reciever2sxda","Message: ");
            startLearning_BTN.performClick();

        }
    };
}
