/*
 * Renders a level's session list for testing: position 0 is a header naming the level and offering
 * a combined test, and every later position is a session row with a test button, a lock message
 * and a badge strip. getItemViewType decides header versus row purely by position, and both
 * onCreateViewHolder and onBindViewHolder branch on that, so data.get(0) must describe the level
 * rather than a session. Both click handlers log an analytics event and then start an activity
 * through the context, which must be a TelviVioActivity. levelType is forwarded unchanged to the
 * launched screens.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Activity.CombinedActivity;
import telvivio.sirez.com.telvivio.Activity.SessionTestActivity;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.Model.LearningSessionListModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppUtils;

public class SessionTestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used both as the analytics screen name and as the prefix of the action strings sent on
     * clicks.
     */
    private String googleAnalyticsScreenName = "Sesion Test Screen";
    private Context context;
    private ArrayList<LearningSessionListModel> data;
    private LayoutInflater inflater;
    /**
     * Not interpreted here; it is forwarded as "level_type" in both the header and the row
     * intents.
     */
    private int levelType;

    public SessionTestAdapter(Context context, ArrayList<LearningSessionListModel> data, int levelType) {
        this.context = context;
        this.data = data;
        this.levelType = levelType;
        this.inflater = LayoutInflater.from(this.context);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType 0 comes only from position 0, so exactly one header is inflated, and only when
        // the list is non-empty.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.session_list_items_layout_hearder, parent, false);
            DataHeader header = new DataHeader(view);
            return header;
        } else {
            View view = inflater.inflate(R.layout.session_test_list_items, parent, false);
            DataHolder holder = new DataHolder(view);
            return holder;
        }
    }

    class DataHolder extends RecyclerView.ViewHolder {
        ImageView firstBadge, secondBadge, thirdBadge, monkey;
        TextView titleTV, sessionInfoTV;
        Button actionBTN;
        LinearLayout badgeContainer;

        public DataHolder(@NonNull View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.titleTV);
            sessionInfoTV = itemView.findViewById(R.id.sessionInfoTV);
            actionBTN = itemView.findViewById(R.id.actionBTN);
            badgeContainer = itemView.findViewById(R.id.badgeContainer);
            firstBadge = itemView.findViewById(R.id.firstBadge);
            secondBadge = itemView.findViewById(R.id.secondBadge);
            thirdBadge = itemView.findViewById(R.id.thirdBadge);
            monkey = itemView.findViewById(R.id.monkey);
        }
    }


    class DataHeader extends RecyclerView.ViewHolder {
        TextView testTypeTv, combineTestTxt;
        Button testAllSessionBtn;

        public DataHeader(@NonNull View itemView) {
            super(itemView);
            testTypeTv = itemView.findViewById(R.id.testTypeTv);

            testAllSessionBtn = itemView.findViewById(R.id.testAllSessionBtn);
            combineTestTxt = itemView.findViewById(R.id.combineTestTxt);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Branching on the holder class keeps binding in step with the layout onCreateViewHolder
        // chose for this position.
        if (holder instanceof DataHeader) {
            final DataHeader dataHeader = (DataHeader) holder;
            final LearningSessionListModel learningSessionListModel = data.get(position);
            // With a header title of "Beginner" this shows "Beginner Level" and the prompt "Test
            // yourself on all mastered sessions of Beginner Level".
            dataHeader.testTypeTv.setText(learningSessionListModel.getTitle() + " Level");
            dataHeader.combineTestTxt.setText("Test yourself on all mastered sessions of " + learningSessionListModel.getTitle() + " Level");
            dataHeader.testAllSessionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is read from the header's text view at click time, for example
                    // "Beginner Level Combined Test".
                    AppUtils.sendGoogleAnalytics(context, googleAnalyticsScreenName, googleAnalyticsScreenName + "- Button", dataHeader.testTypeTv.getText() + " Combined Test");

                    Bundle bundle = new Bundle();
                    // The combined test receives only the level title and type, not any word list.
                    bundle.putString("session_name", learningSessionListModel.getTitle());
                    bundle.putInt("level_type", levelType);
                    Intent intent = new Intent(context, CombinedActivity.class);
                    intent.putExtras(bundle);
                    ((TelviVioActivity) context).startActivityWithAnimation(intent);

                }
            });

        } else {
            final DataHolder dataHolder = (DataHolder) holder;
            final LearningSessionListModel learningSessionListModel = data.get(position);
            dataHolder.titleTV.setText(learningSessionListModel.getTitle());

            // actionInfo picks the button: 1 shows "Test", 2 shows "Test Again", -1 hides the
            // button and bolds the title; any other value changes none of these views.
            if (learningSessionListModel.getActionInfo() == 1) {
                dataHolder.actionBTN.setText("Test");
                dataHolder.actionBTN.setBackgroundResource(R.drawable.green_btn_without_corner);

                dataHolder.sessionInfoTV.setVisibility(View.GONE);
                dataHolder.titleTV.setTypeface(Typeface.SANS_SERIF);
            } else if (learningSessionListModel.getActionInfo() == 2) {
                dataHolder.actionBTN.setText("Test Again");
                dataHolder.actionBTN.setBackgroundResource(R.drawable.green_btn_without_corner);

                dataHolder.sessionInfoTV.setVisibility(View.GONE);
                dataHolder.titleTV.setTypeface(Typeface.SANS_SERIF);

            } else if (learningSessionListModel.getActionInfo() == -1) {
                dataHolder.actionBTN.setVisibility(View.GONE);
                dataHolder.titleTV.setTypeface(Typeface.DEFAULT_BOLD);
            }

            // This runs after the actionInfo branch and sets the button's final visibility: locked
            // rows hide it and show "Master <title> to unlock", while unlocked rows show it again
            // even when actionInfo was -1.
            if (learningSessionListModel.isLock()) {
                dataHolder.actionBTN.setVisibility(View.GONE);
                dataHolder.sessionInfoTV.setText("Master " + learningSessionListModel.getTitle() + " to unlock");
                dataHolder.sessionInfoTV.setVisibility(View.VISIBLE);
            } else {
                dataHolder.actionBTN.setVisibility(View.VISIBLE);
                // In the unlocked case the session info text is filled in but kept hidden.
                dataHolder.sessionInfoTV.setText(learningSessionListModel.getSessionInfo());
                dataHolder.sessionInfoTV.setVisibility(View.GONE);
            }

            AppLogger.LogE("TAG getBadge", "" + learningSessionListModel.getBadge());

            // Badge values 1 to 3 show that many badges in order, -1 shows only the monkey image,
            // and any other value hides the whole container. Each branch sets every child
            // explicitly because row holders are recycled across positions.
            if (learningSessionListModel.getBadge() == 1) {
                dataHolder.badgeContainer.setVisibility(View.VISIBLE);
                dataHolder.firstBadge.setVisibility(View.VISIBLE);
                dataHolder.secondBadge.setVisibility(View.GONE);
                dataHolder.thirdBadge.setVisibility(View.GONE);
                dataHolder.monkey.setVisibility(View.GONE);
            } else if (learningSessionListModel.getBadge() == 2) {
                dataHolder.badgeContainer.setVisibility(View.VISIBLE);
                dataHolder.firstBadge.setVisibility(View.VISIBLE);
                dataHolder.secondBadge.setVisibility(View.VISIBLE);
                dataHolder.thirdBadge.setVisibility(View.GONE);
                dataHolder.monkey.setVisibility(View.GONE);
            } else if (learningSessionListModel.getBadge() == 3) {
                dataHolder.badgeContainer.setVisibility(View.VISIBLE);
                dataHolder.firstBadge.setVisibility(View.VISIBLE);
                dataHolder.secondBadge.setVisibility(View.VISIBLE);
                dataHolder.thirdBadge.setVisibility(View.VISIBLE);
                dataHolder.monkey.setVisibility(View.GONE);
            } else if (learningSessionListModel.getBadge() == -1) {
                dataHolder.badgeContainer.setVisibility(View.VISIBLE);
                dataHolder.firstBadge.setVisibility(View.GONE);
                dataHolder.secondBadge.setVisibility(View.GONE);
                dataHolder.thirdBadge.setVisibility(View.GONE);
                dataHolder.monkey.setVisibility(View.VISIBLE);
            } else {
                // The children keep whatever visibility an earlier binding gave them, but they are
                // hidden along with the container.
                dataHolder.badgeContainer.setVisibility(View.GONE);
            }


            dataHolder.actionBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this binding's position, so data.get(position) is the
                    // same entry as learningSessionListModel.
                    AppUtils.sendGoogleAnalytics(context, googleAnalyticsScreenName, googleAnalyticsScreenName + " " + data.get(position).getTitle() + " Level- Button", dataHolder.actionBTN.getText() + "");

                    Intent intent = new Intent(context, SessionTestActivity.class);
                    Bundle bundle = new Bundle();
                    // "test_name" is a fixed 2 for every session row.
                    bundle.putInt("test_name", 2);
                    bundle.putInt("level_type", levelType);
                    // The header entry's title prefixes the row title, so header "Beginner" and
                    // row "Session 1" give "Beginner Session 1".
                    bundle.putString("session_name", data.get(0).getTitle() + " " + learningSessionListModel.getTitle());
                    // The row's own word list is attached, so the test screen receives its words
                    // directly in the bundle.
                    bundle.putSerializable("wordlist", learningSessionListModel.getWordModelArrayList());
                    intent.putExtras(bundle);
                    ((TelviVioActivity) context).startActivityWithAnimation(intent);
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Only position 0 gets type 0, the header; every other position returns 1, the session row
     * type.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

}
