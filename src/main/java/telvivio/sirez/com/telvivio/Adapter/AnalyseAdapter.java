/*
 * Lists the questions of a test session as rows numbered from one, painting a row red when its
 * answer is not marked correct. Tapping a row opens CombinedAnalysisDetailActivity, passing the
 * row's zero-based index as the question extra.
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

import telvivio.sirez.com.telvivio.Analyse.CombinedAnalysisDetailActivity;
import telvivio.sirez.com.telvivio.Model.SessionTestDetail;
import telvivio.sirez.com.telvivio.R;

public class AnalyseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<SessionTestDetail> data;
    private LayoutInflater inflater;
    private int levelType;

    public AnalyseAdapter(Context context, ArrayList<SessionTestDetail> data, int levelType) {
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
        // Addition runs before concatenation, so position 4 shows "5".
        dataHolder.questionNumberTV.setText(position + 1 + "");
        // Only the string "1" counts as correct; any other value turns the row red, and a null
        // value throws NullPointerException.
        if (!sessionTestDetail.getCORRECT_INCORRECT().equals("1")) {
            dataHolder.container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.color_red));
        }

        dataHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CombinedAnalysisDetailActivity.class);
                Bundle b = new Bundle();
                // Sends the zero-based position captured when the row was bound, so the row
                // showing "5" sends 4.
                b.putInt("question", position);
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
        // Returning the position gives every row its own view type, so a holder is only rebound to
        // the row it was created for. A red background therefore never carries over to a correct
        // row.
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
