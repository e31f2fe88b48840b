/*
 * Lists a session's questions as rows numbered from one, painting a row red unless its answer is
 * marked "1". Tapping a row opens CombinedAnalysisDetailActivity with the row's zero-based index
 * as question and the hosting CombinedAnalysisActivity's fromLevel flag.
 */
package telvivio.sirez.com.telvivio.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Analyse.CombinedAnalysisActivity;
import telvivio.sirez.com.telvivio.Analyse.CombinedAnalysisDetailActivity;
import telvivio.sirez.com.telvivio.Model.SessionTestDetail;
import telvivio.sirez.com.telvivio.R;

public class CombinedAnalysisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<SessionTestDetail> data;
    private LayoutInflater inflater;
    private int levelType;

    public CombinedAnalysisAdapter(Context context, ArrayList<SessionTestDetail> data, int levelType) {
        this.context = context;
        this.data = data;
        this.levelType = levelType;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.analyse_session_list_items, parent, false);
        DataHolder dataHolder = new DataHolder(view);
        return dataHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SessionTestDetail sessionTestDetail = data.get(position);
        final DataHolder dataHolder = (DataHolder) holder;
        // Addition happens before string concatenation, so position 0 shows "1", not "01".
        dataHolder.questionNumberTV.setText(position + 1 + "");
        // Any value other than "1" marks the row incorrect, and a null value throws
        // NullPointerException here.
        if (!sessionTestDetail.getCORRECT_INCORRECT().equals("1")) {
            dataHolder.container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.color_red));
        }

        dataHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CombinedAnalysisDetailActivity.class);
                Bundle b = new Bundle();
                b.putInt("question", position);
                // fromLevel is read when the row is tapped, not at bind time, so its current value
                // is sent. The adapter must be created with a CombinedAnalysisActivity as context,
                // or the cast throws ClassCastException.
                b.putBoolean("fromlevel", ((CombinedAnalysisActivity)context).fromLevel);
                intent.putExtras(b);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position keeps each holder tied to its row, so the red background set
        // above is never reused on another row even though no branch clears it.
        return position;
    }

    class DataHolder extends RecyclerView.ViewHolder {

        TextView questionNumberTV;
        LinearLayout container;

        public DataHolder(View itemView) {
            super(itemView);
            questionNumberTV = itemView.findViewById(R.id.questionNumberTV);
            container = itemView.findViewById(R.id.container);
        }
    }

}
