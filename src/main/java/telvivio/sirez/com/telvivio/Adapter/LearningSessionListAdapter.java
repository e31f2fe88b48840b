/*
 * Renders a list of learning sessions, each row showing a title plus either an action button or a
 * locked-session info line, and routes each button tap to the next screen. onBindViewHolder styles
 * the row from the model's actionInfo code and lock flag, then installs a click listener that
 * picks a destination by the same code. Code 3 rows resume a session, going through login first
 * when the user is signed out. Code 4 rows switch the host activity's drawer to menu item 1, and
 * every other code opens the play screen. Each tap that starts an activity from the row also sends
 * a screen view and an event through the shared analytics tracker.
 */
package telvivio.sirez.com.telvivio.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Activity.LearnSessionPlayActivity;
import telvivio.sirez.com.telvivio.Activity.LearningSessionQuestionsActivity;
import telvivio.sirez.com.telvivio.Activity.LoginActivity;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.Fragments.LearningSessionListFragment;
import telvivio.sirez.com.telvivio.Model.LearningSessionListModel;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.MySingleton;

public class LearningSessionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<LearningSessionListModel> data;
    private LayoutInflater inflater;
    /**
     * Passed to the login screen as the "isresume" extra when a resume tap needs the user to sign
     * in first.
     */
    private boolean isResume;
    /**
     * Used to launch login for a result with request code 205, so the result is delivered to this
     * fragment's onActivityResult rather than to the activity's.
     */
    private LearningSessionListFragment learningSessionListFragment;
    /**
     * Fixed screen name that sendGoogleAnalytics sets on the tracker and also embeds in every
     * event category.
     */
    private String googleAnalyticsScreenName = "Learning Section Session List Screen";

    public LearningSessionListAdapter(Context context, ArrayList<LearningSessionListModel> data, boolean isResume, LearningSessionListFragment learningSessionListFragment) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
        this.isResume = isResume;
        this.learningSessionListFragment = learningSessionListFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.learning_session_list_items, viewGroup, false);
        return new DataHolder(view);
    }

    /**
     * Returns the position itself, so every row has its own view type and a holder is only ever
     * rebound to the position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final DataHolder dataHolder = (DataHolder) viewHolder;
        // Captured as final so the click listener below acts on the model bound at this moment.
        final LearningSessionListModel learningSessionListModel = data.get(i);
        dataHolder.titleTV.setText(learningSessionListModel.getTitle());
        dataHolder.actionBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                Bundle bundle = new Bundle();
                // Code 3 is the Resume row. When AppPrefs reports the resume-question flag as set,
                // the user goes to the questions screen, after login if signed out. Otherwise the
                // session opens on the play screen.
                if (learningSessionListModel.getActionInfo() == 3) {
                    if (AppPrefs.getResumeQuestionStarted(context)) {
                        // Signed-out users are sent to login, and the method returns here, before
                        // analytics are sent and before any other activity starts.
                        if (!AppPrefs.getisLogin(context)) {
                            Intent loginIntent = new Intent(context, LoginActivity.class);
                            Bundle bundle1 = new Bundle();
                            bundle1.putBoolean("isresume", isResume);
                            loginIntent.putExtras(bundle1);
                            learningSessionListFragment.startActivityForResult(loginIntent, 205);
                            return;
                        } else {
                            intent = new Intent(context, LearningSessionQuestionsActivity.class);
                            bundle.putSerializable("wordlist", learningSessionListModel.getWordModelArrayList());
                            // This launch sends test_name 1, while LevelTestAdapter sends 2 for
                            // its rows.
                            bundle.putInt("test_name", 1);
                            // The prefix follows the type id of the first word, so the word list
                            // must hold at least one entry here. Type 1 gives "Basic ", type 2
                            // gives "Inter ", and any other value gives "Adv ". For example, type
                            // 2 with the title "Session 3" gives "Inter Session 3".
                            if (learningSessionListModel.getWordModelArrayList().get(0).getTypeid() == 1) {
                                bundle.putString("session_name", "Basic " + learningSessionListModel.getTitle());
                            } else if (learningSessionListModel.getWordModelArrayList().get(0).getTypeid() == 2) {
                                bundle.putString("session_name", "Inter " + learningSessionListModel.getTitle());
                            } else {
                                bundle.putString("session_name", "Adv " + learningSessionListModel.getTitle());
                            }
                            // level_type carries the same first-word type id, unchanged.
                            bundle.putInt("level_type", learningSessionListModel.getWordModelArrayList().get(0).getTypeid());
                        }
                    } else {
                        // When the flag is not set, a Resume row opens the play screen. The words
                        // are keyed by WordModel's class name rather than "wordlist".
                        intent = new Intent(context, LearnSessionPlayActivity.class);
                        bundle.putString("session_name", learningSessionListModel.getTitle());
                        bundle.putSerializable(WordModel.class.getName(), learningSessionListModel.getWordModelArrayList());
                    }
                } else {
                    // Purchase rows open no activity. They select drawer menu item 1 and mark it
                    // checked, which requires the context to be a TelviVioActivity.
                    if (learningSessionListModel.getActionInfo() == 4) {
                        ((TelviVioActivity) context).onNavigationItemSelected(((TelviVioActivity) context).navigationView.getMenu().getItem(1));
                        ((TelviVioActivity) context).navigationView.setCheckedItem(((TelviVioActivity) context).navigationView.getMenu().getItem(1).getItemId());
                        // Returns before analytics and before the launch, since no intent was
                        // built for this row.
                        return;
                    }
                    // Every code other than 3 and 4 lands here and opens the play screen with the
                    // row's title and words.
                    intent = new Intent(context, LearnSessionPlayActivity.class);
                    bundle.putString("session_name", learningSessionListModel.getTitle());
                    bundle.putSerializable(WordModel.class.getName(), learningSessionListModel.getWordModelArrayList());
                }
                // Only code 3 rows are flagged as resume launches, whichever of the two
                // destination screens was chosen above.
                if (learningSessionListModel.getActionInfo() == 3) {
                    bundle.putBoolean("resume", true);
                } else {
                    bundle.putBoolean("resume", false);
                }
                // Sent before the launch, with the button's current label as the action, such as
                // "Resume" or "Replay".
                sendGoogleAnalytics(googleAnalyticsScreenName + "- Button", dataHolder.actionBTN.getText() + "");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // Styles the button for codes 1 to 4; any other code leaves the text and background
        // unchanged. Each branch also hides the info line and resets the title font, and the lock
        // and -1 checks below may override both.
        if (learningSessionListModel.getActionInfo() == 1) {
            dataHolder.actionBTN.setText("Start");
            dataHolder.actionBTN.setBackgroundResource(R.drawable.green_btn_without_corner);
            dataHolder.sessionInfoTV.setVisibility(View.GONE);
            dataHolder.titleTV.setTypeface(Typeface.SANS_SERIF);
        } else if (learningSessionListModel.getActionInfo() == 2) {
            dataHolder.actionBTN.setText("Replay");
            dataHolder.actionBTN.setBackgroundResource(R.drawable.orange_btn);
            dataHolder.sessionInfoTV.setVisibility(View.GONE);
            dataHolder.titleTV.setTypeface(Typeface.SANS_SERIF);
        } else if (learningSessionListModel.getActionInfo() == 3) {
            dataHolder.actionBTN.setText("Resume");
            dataHolder.actionBTN.setBackgroundResource(R.drawable.orange_btn);
            dataHolder.sessionInfoTV.setVisibility(View.GONE);
            dataHolder.titleTV.setTypeface(Typeface.SANS_SERIF);
        } else if (learningSessionListModel.getActionInfo() == 4) {
            dataHolder.actionBTN.setText("Purchase to unlock");
            dataHolder.actionBTN.setBackgroundResource(R.drawable.sky_blue_color);
            dataHolder.sessionInfoTV.setVisibility(View.GONE);
            dataHolder.titleTV.setTypeface(Typeface.SANS_SERIF);
        }

        // Runs after the code styling, so a locked row always hides its button and shows its info
        // text, whatever its code.
        if (learningSessionListModel.isLock()) {
            dataHolder.actionBTN.setVisibility(View.GONE);
            dataHolder.sessionInfoTV.setText(learningSessionListModel.getSessionInfo());
            dataHolder.sessionInfoTV.setVisibility(View.VISIBLE);
        } else {
            dataHolder.actionBTN.setVisibility(View.VISIBLE);
            // Cleared so a rebound holder shows no stale info text.
            dataHolder.sessionInfoTV.setText("");
            dataHolder.sessionInfoTV.setVisibility(View.GONE);
        }
        /*actionInfo=-1: no button, bold title*/
        if (learningSessionListModel.getActionInfo() == -1) {
            // Checked last so it overrides the VISIBLE button that the unlocked branch just above
            // may have set.
            dataHolder.actionBTN.setVisibility(View.GONE);
            dataHolder.titleTV.setTypeface(Typeface.DEFAULT_BOLD);
        }


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the three views that every row binds: title, info line and action button.
     */
    class DataHolder extends RecyclerView.ViewHolder {
        TextView titleTV, sessionInfoTV;
        Button actionBTN;

        public DataHolder(View view) {
            super(view);
            titleTV = (TextView) view.findViewById(R.id.titleTV);
            sessionInfoTV = (TextView) view.findViewById(R.id.sessionInfoTV);
            actionBTN = (Button) view.findViewById(R.id.actionBTN);

        }
    }

    /**
     * Sets the tracker's screen name and sends a screen view. It then sends an event whose action
     * is buttonText and whose category joins the first row's title, the screen name, buttonName
     * and buttonText with spaces. data.get(0) reads the first row, which exists whenever a row has
     * been tapped.
     */
    private void sendGoogleAnalytics(String buttonName, String buttonText) {
        AppLogger.LogE("SendDataToGoogleAnalytics: ", "CAT " + buttonName + "Action: " + buttonText);
        MySingleton.getInstance(context).getDefaultTracker().setScreenName(googleAnalyticsScreenName);
        MySingleton.getInstance(context).getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
        MySingleton.getInstance(context).getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory(data.get(0).getTitle() + " " + googleAnalyticsScreenName + " " + buttonName + " " + buttonText).setAction(buttonText).build());

    }
}
