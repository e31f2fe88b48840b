/*
 * Records a finished learning session and then shows the screen that follows it. When the view is
 * created, the code saves the session as complete, saves each of the session's words as learned
 * for the active course, and clears the resume state. It then fills in the completion text, labels
 * the next-session button from the level's word count, shows an ad or a purchase prompt for unpaid
 * courses, and styles the rate-us text. The host must be a LearningSessionQuestionsActivity,
 * because context is cast to it to read sessionName, levelType and wordModelArrayList and to
 * finish or start screens. Taps either broadcast "startNextSession" and finish the host, open
 * bookmarks, or open a feedback dialog.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Activity.BookMarkWordsActivity;
import telvivio.sirez.com.telvivio.Activity.FeedbackActivity;
import telvivio.sirez.com.telvivio.Activity.LearningSessionQuestionsActivity;
import telvivio.sirez.com.telvivio.Activity.SubsciptionActivity;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppUtils;

public class LearningSessionTextCompleteScreen extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and cast to LearningSessionQuestionsActivity throughout, so any other host
     * throws ClassCastException.
     */
    private Context   context;
    private Button startNextSessionBtn, reviceBookmarkBtn;
    private RelativeLayout feedbackRL;
    private TextView detailTextTV;
    private ContentValues sessionContentValues;
    private TextView rateus;
    /**
     * Holds one entry per session word, each with id and courseid, and is passed as a whole to
     * updateList.
     */
    private ArrayList<ContentValues> learndWordsContentValues=new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so context is ready when onCreateView and initUi read
        // it.
        this.context=context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learning_session_text_complete_screen, container, false);
        // initUi runs before the database writes, and both read the host's sessionName.
        initUi(view);
        // The database is opened here and closed only after both writes below.
        DbManager.getInstance().openDatabase();
        ContentValues completSession=new ContentValues();
        completSession.put("course_id",AppPrefs.getActiveCourseId(context));
        // replaceAll strips every run of non-digits, so "Session 3" is stored as "3".
        completSession.put("session_id",((LearningSessionQuestionsActivity)context).sessionName.replaceAll("\\D+",""));
        // Uses the same levelType that initUi maps to a word count: 1 basic, 2 intermediate,
        // anything else advanced.
        completSession.put("typeid",((LearningSessionQuestionsActivity)context).levelType);
        DbManager.getInstance().insert("learning_complete",completSession);
        for(int i=0;i<((LearningSessionQuestionsActivity)context).wordModelArrayList.size();i++){
            ContentValues wordValues=new ContentValues();
            wordValues.put("id",((LearningSessionQuestionsActivity)context).wordModelArrayList.get(i).getId());
            wordValues.put("courseid",AppPrefs.getActiveCourseId(context));
            learndWordsContentValues.add(wordValues);
        }
        // All learned-word rows go to updateList in one call rather than one call per word.
        DbManager.getInstance().updateList("learned_word",learndWordsContentValues);
        DbManager.getInstance().closeDatabase();
        // Resume state is cleared only after both database writes.
        AppPrefs.clearResume(context);
        return view;
    }

    private void initUi(View view) {
        startNextSessionBtn=view.findViewById(R.id.startNextSessionBtn);
        reviceBookmarkBtn=view.findViewById(R.id.reviceBookmarkBtn);
        detailTextTV = view.findViewById(R.id.detailTextTV);
        // The text assumes 20 words per session, the same size the last-session check below
        // divides by.
        detailTextTV.setText("You have mastered all 20 words of \n"+((LearningSessionQuestionsActivity)context).sessionName);

       // Any levelType other than 1 or 2 falls through to the advanced count.
       int totalCount=0;
       if(((LearningSessionQuestionsActivity)context).levelType==1){
           totalCount=AppPrefs.getBasicWordsCount(context);
       }
       else if(((LearningSessionQuestionsActivity)context).levelType==2){
           totalCount=AppPrefs.getIntermediateWordsCount(context);
       }
       else {
           totalCount=AppPrefs.getAdvancedWordsCount(context);
       }
        // If the count is 0 or less, the button keeps its layout text, which onClick then compares
        // against "close".
        if(totalCount>0){
            // sessionName must contain at least one digit, or parseInt throws here. The total
            // divided by 20 words per session, rounded up for the short last session the list
            // makes, gives the last session number: 60 words make session 3 the last, 82 session 5.
            if((totalCount+19)/20 == Integer.parseInt(((LearningSessionQuestionsActivity)context).sessionName.replaceAll("\\D+",""))) {
               startNextSessionBtn.setText("Close");
            }
            else{
                // Any session other than the last gets a label with the next number, so session 2
                // shows "Start Session 3".
                startNextSessionBtn.setText("Start Session "+(Integer.parseInt(((LearningSessionQuestionsActivity)context).sessionName.replaceAll("\\D+",""))+1));
            }
        }
        startNextSessionBtn.setOnClickListener(this);
        reviceBookmarkBtn.setOnClickListener(this);
        feedbackRL=view.findViewById(R.id.feedbackRL);
        feedbackRL.setOnClickListener(this);
       // Paid courses skip both the ad and the purchase prompt.
       if(!AppPrefs.getisCoursePaid(context))
        showAdd_Or_Popup();
       setRateUsSpan(view);
    }

    // Even session ids show an interstitial ad, odd ones the purchase prompt
    private void showAdd_Or_Popup(){
            // Parity comes from the session id stored in AppPrefs, not from the digits in
            // sessionName.
            if (AppPrefs.getSessionId(context) % 2 == 0) {
                AppUtils.showInterStitial(context,(LearningSessionQuestionsActivity)context);
            } else {
                // The price stays 0.0 if the stored value fails to parse, and intValue truncates
                // it, so "149.99" shows as 149.
                Double price = 0.0;
                try {
                    price = Double.parseDouble(AppPrefs.getSubcriptionPrice(context));
                } catch (Exception e) {
                }
                showSubscribePopUp("Purchase now at " + (AppPrefs.isUserIndian(context) ? "Rs " : "USD " )+ price.intValue() + " only to access all sessions",context,false);
            }
        }

    /**
     * Span offsets come from the lengths of the three pieces: gray 0–15, bold green "Like" 15–19,
     * gray " the app" 19–27.
     */
    private void setRateUsSpan(View view) {
        rateus = view.findViewById(R.id.rateus);
        String rateSpan = "Rate us if you " + "Like" + " the app";
        SpannableString spnnableString = new SpannableString(rateSpan);
        spnnableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6D6D6D")), 0, "Rate us if you ".length(), 0);
        spnnableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6D6D6D")), "Rate us if you ".length() + "Like".length(), "Rate us if you ".length() + "Like".length() + " the app".length(), 0);
        spnnableString.setSpan(new StyleSpan(Typeface.BOLD), "Rate us if you ".length(), "Rate us if you ".length() + "Like".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spnnableString.setSpan(new ForegroundColorSpan(Color.parseColor("#8FD04B")), "Rate us if you ".length(), "Rate us if you ".length() + "Like".length(), 0);
        rateus.setMovementMethod(LinkMovementMethod.getInstance());
        rateus.setText(spnnableString);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.startNextSessionBtn:
                // The match ignores case and tests for "Close", the label initUi sets for the last
                // session.
                if(!startNextSessionBtn.getText().toString().equalsIgnoreCase("close")) {
                    boolean coursePaid=AppPrefs.getisCoursePaid(context);
                    // Paid courses move on to the next session, while unpaid ones get the purchase
                    // prompt with the same price text as showAdd_Or_Popup.
                    if (coursePaid) {
                        Intent intent=new Intent("startNextSession");
                        Bundle bundle=new Bundle();
                        // The bundle carries the completed session's number, for example 3, not
                        // the next one.
                        bundle.putInt("sessionName",Integer.parseInt(((LearningSessionQuestionsActivity)context).sessionName.replaceAll("\\D+","")));
                        intent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        ((LearningSessionQuestionsActivity) context).finishWithAnimation();
                    } else {
                        Double price = 0.0;
                        try {
                            price = Double.parseDouble(AppPrefs.getSubcriptionPrice(context));
                        } catch (Exception e) {
                        }
                        showSubscribePopUp("Purchase now at " + (AppPrefs.isUserIndian(context) ? "Rs " : "USD " )+ price.intValue() + " only to access all sessions",context,true);
                    }
                }
                else{
                    // On the last session the host is finished with its exit animation.
                    Intent intent=new Intent("startNextSession");
                    Bundle bundle=new Bundle();
                    bundle.putInt("sessionName",Integer.parseInt(((LearningSessionQuestionsActivity)context).sessionName.replaceAll("\\D+","")));
                    intent.putExtras(bundle);
                    ((LearningSessionQuestionsActivity) context).finishWithAnimation();
                }
                break;
            case R.id.reviceBookmarkBtn:
                // The bookmarks screen opens through the host's animated start.
                Intent intent=new Intent(context,BookMarkWordsActivity.class);
                ((LearningSessionQuestionsActivity)context).startActivityWithAnimation(intent);
                break;
            case R.id.feedbackRL:
                showFeedbackDialog();
                break;
        }
    }

    /**
     * Builds a titleless, cancelable dialog with three choices, and each choice dismisses it.
     */
    public void showFeedbackDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_feedback_layout);
        Button verygoodBtn =  dialog.findViewById(R.id.verygoodBtn);
        verygoodBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = context.getPackageName();
                // The market: URI is tried first; if no app handles it, ActivityNotFoundException
                // falls back to the web store page for the same package.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                dialog.dismiss();
            }
        });
        Button needaImprovementBtn = dialog.findViewById(R.id.needaImprovementBtn);
        needaImprovementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request for improvement opens FeedbackActivity inside the app.
                startActivity(new Intent(context,FeedbackActivity.class));
                dialog.dismiss();
            }
        });
        Button maybeLaterBtn = dialog.findViewById(R.id.maybeLaterBtn);
        maybeLaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The context parameter shadows the field, and both button listeners use the parameter.
     * "Later" goes back to TelviVioActivity in a new task, and "Purchase now" opens
     * SubsciptionActivity.
     */
    public void showSubscribePopUp(String s,Context context,boolean showlaterButton) {
        View view1 = LayoutInflater.from(context).inflate(R.layout.show_complete_alert_dialog, null, false);
        TextView textView = (TextView) view1.findViewById(R.id.popup_message);
        textView.setText(s);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view1)
                .setCancelable(true)
                .setPositiveButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(context, TelviVioActivity.class);
                        // Clearing the task makes TelviVioActivity the only screen, so Back
                        // cannot return to the finished session.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Purchase now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(context, SubsciptionActivity.class);
                        context.startActivity(intent);
                        try {
                            // If getActivity() fails here, the exception is swallowed and only the
                            // custom transition is lost.
                            getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                        } catch (Exception e) {
                        }
                    }
                });
        AlertDialog alert = builder.create();
        // windowAnimations is set before show(), so the dialog appears with the payment_anim
        // style.
        if (alert.getWindow() != null) {
            if (alert.getWindow().getAttributes() != null) {
                WindowManager.LayoutParams params = alert.getWindow().getAttributes();
                params.windowAnimations = R.style.payment_anim;
            }
        }
        alert.show();
        // AlertDialog buttons exist only after show(), so the text size is set afterwards, and any
        // failure leaves the default size.
        try {
            Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            nbutton.setTextSize(16);
            nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextSize(16);
        } catch (Exception e) {
        }
    }
}
