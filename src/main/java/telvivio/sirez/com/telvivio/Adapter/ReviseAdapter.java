/*
 * Lists sessions to revise, each row with a title and a fixed green Revise button that opens the
 * revise player for that session. Every row shares the level type given to the constructor, which
 * travels to the player with the session's title and words.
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

import telvivio.sirez.com.telvivio.Activity.RevisePlayActivity;
import telvivio.sirez.com.telvivio.Model.LearningSessionListModel;
import telvivio.sirez.com.telvivio.R;

public class ReviseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<LearningSessionListModel> data;
    private LayoutInflater inflater;
    /**
     * One level for the whole list, sent as level_type with every launch.
     */
    private int levelType;

    public ReviseAdapter(Context context, ArrayList<LearningSessionListModel> data, int leveltype) {
        this.context = context;
        this.data = data;
        this.levelType = leveltype;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = inflater.inflate(R.layout.session_test_list_items, viewGroup, false);
        return new DataHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        DataHolder dataHolder = (DataHolder) viewHolder;
        final LearningSessionListModel learningSessionListModel = data.get(i);
        dataHolder.titleTV.setText(learningSessionListModel.getTitle());

        // Every row looks the same, whatever the model's action code or lock flag.
        dataHolder.actionBTN.setText("Revise");
        dataHolder.actionBTN.setBackgroundResource(R.drawable.green_btn_without_corner);
        // The info line is always hidden in this list.
        dataHolder.sessionInfoTV.setVisibility(View.GONE);
        dataHolder.titleTV.setTypeface(Typeface.SANS_SERIF);


        dataHolder.actionBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // The words go under "wordlist", and the player also receives the list-wide level
                // type and the row's title as session_name.
                intent = new Intent(context, RevisePlayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("level_type", levelType);
                bundle.putString("session_name", learningSessionListModel.getTitle());
                bundle.putSerializable("wordlist", learningSessionListModel.getWordModelArrayList());
                intent.putExtras(bundle);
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
        // Using the position as the view type means holders are not shared between rows.
        return position;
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


}
