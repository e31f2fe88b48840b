/*
 * Lists level-test sessions under a header row and launches the questions screen for a tapped
 * session. Position 0 is always the header, which binds the first model's title with " Level"
 * appended. Every later position is a session row styled from its action code. That first model's
 * title also prefixes the session name sent with each launch, so the first model names the level
 * for both the header and the launches.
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

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Activity.LearningSessionQuestionsActivity;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.Model.LearningSessionListModel;
import telvivio.sirez.com.telvivio.R;

public class LevelTestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<LearningSessionListModel> data;
    private LayoutInflater inflater;

    public LevelTestAdapter(Context context, ArrayList<LearningSessionListModel> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View type 0 comes only from position 0; see getItemViewType.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.level_list_items_layout_hearder, viewGroup, false);
            return new DataHeader(view);
        } else {
            View view = inflater.inflate(R.layout.level_test_list_items, viewGroup, false);
            return new DataHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof DataHeader) {
            DataHeader dataHeader = (DataHeader) viewHolder;
            LearningSessionListModel learningSessionListModel = data.get(i);
            // The header text is the model's title plus " Level"; for example, the title "Basic"
            // gives "Basic Level".
            dataHeader.testTypeTv.setText(learningSessionListModel.getTitle() + " Level");
        } else {
            DataHolder dataHolder = (DataHolder) viewHolder;
            final LearningSessionListModel learningSessionListModel = data.get(i);
            dataHolder.titleTV.setText(learningSessionListModel.getTitle());
            // Code 1 shows Start, code 2 shows Replay, and code -1 hides the button and bolds the
            // title.
            if (learningSessionListModel.getActionInfo() == 1) {
                dataHolder.actionBTN.setText("Start");
                dataHolder.actionBTN.setBackgroundResource(R.drawable.green_btn_without_corner);
                dataHolder.actionBTN.setVisibility(View.VISIBLE);
                dataHolder.sessionInfoTV.setVisibility(View.GONE);
                dataHolder.titleTV.setTypeface(Typeface.SANS_SERIF);
            } else if (learningSessionListModel.getActionInfo() == 2) {
                dataHolder.actionBTN.setText("Replay");
                dataHolder.actionBTN.setBackgroundResource(R.drawable.orange_btn);
                dataHolder.actionBTN.setVisibility(View.VISIBLE);
                dataHolder.sessionInfoTV.setVisibility(View.GONE);
                dataHolder.titleTV.setTypeface(Typeface.SANS_SERIF);
            }
            /*actionInfo=-1: no button, bold title*/
            else if (learningSessionListModel.getActionInfo() == -1) {
                dataHolder.actionBTN.setVisibility(View.GONE);
                dataHolder.titleTV.setTypeface(Typeface.DEFAULT_BOLD);

            }

            // The listener captures this row's model, so each rebinding replaces it with the
            // listener for the current row.
            dataHolder.actionBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The context must be a TelviVioActivity, because the start call that
                    // follows casts to it.
                    Intent intent = new Intent(context, LearningSessionQuestionsActivity.class);
                    Bundle bundle = new Bundle();
                    // This launch sends test_name 2, while the session list sends 1 for its resume
                    // launches.
                    bundle.putInt("test_name", 2);
                    // Joins the header model's title and this row's title; for example, "Basic"
                    // and "Session 2" give "Basic Session 2".
                    bundle.putString("session_name", data.get(0).getTitle() + " " + learningSessionListModel.getTitle());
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

    @Override
    public int getItemViewType(int position) {
        // Only the first row is a header. All other rows share type 1, so their holders are
        // recycled among them.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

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
     * Holder for the header row at position 0.
     */
    class DataHeader extends RecyclerView.ViewHolder {
        TextView testTypeTv;
        Button testAllSessionBtn;

        public DataHeader(View view) {
            super(view);
            testTypeTv = (TextView) view.findViewById(R.id.testTypeTv);
            testAllSessionBtn = (Button) view.findViewById(R.id.testAllSessionBtn);
        }
    }
}
