/*
 * Shows the learnt-word list as one text row per WordModel name and turns a tap on a row into the
 * launch of the word-play screen in search mode. The tapped row's index travels as "currentWords"
 * along with a search flag and a fixed session name; the word itself is not put into the intent.
 * The hosting context must be a SearchMyLearntWordsActivity, because the click handler casts it to
 * start the activity with its animation.
 */
package telvivio.sirez.com.telvivio.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Activity.SearchMyLearntWordsActivity;
import telvivio.sirez.com.telvivio.Activity.WordPlayActivityForBookMarkAndSearchWord;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;

public class SearchMyLearntWordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<WordModel> data;
    private LayoutInflater inflater;

    public SearchMyLearntWordsAdapter(Context context, ArrayList<WordModel> data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(this.context);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.search_my_words_list_items, parent, false);
        DataHolder holder = new DataHolder(view);
        return holder;
    }

    class DataHolder extends RecyclerView.ViewHolder {
        TextView wordTv;

        public DataHolder(@NonNull View itemView) {
            super(itemView);
            wordTv = itemView.findViewById(R.id.wordTv);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates DataHolder instances.
        final DataHolder dataHolder = (DataHolder) holder;
        dataHolder.wordTv.setText(data.get(position).getName());
        dataHolder.wordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WordPlayActivityForBookMarkAndSearchWord.class);
                Bundle bundle = new Bundle();
                // Logs the size of the whole list, not the tapped word.
                AppLogger.LogE("Learntword","Learntword"+data.size());
                bundle.putBoolean("from_search", true);
                // Only the index of the tapped row is passed; the opened screen gets no WordModel
                // from this bundle.
                bundle.putInt("currentWords", position);
                bundle.putString("session_name", "Search word");
                intent.putExtras(bundle);
                ((SearchMyLearntWordsActivity)context).startActivityWithAnimation(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only reuses a
     * holder for the same position; onCreateViewHolder ignores the type and inflates the same
     * layout for all of them.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
