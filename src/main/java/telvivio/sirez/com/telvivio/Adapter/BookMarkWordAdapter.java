/*
 * Lists bookmarked words for the active course, each row with a tinted bookmark icon. Tapping a
 * word opens WordPlayActivityForBookMarkAndSearchWord at that word; the intent sets no from_search
 * extra, so that screen loads its pages from BookMarkWordsActivity's static list. Tapping the icon
 * deletes the bookmark from the database and removes the row from the list passed to the
 * constructor, a list the caller shares. Both handlers read the holder's live adapter position
 * rather than the position it was bound with.
 */
package telvivio.sirez.com.telvivio.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Activity.BookMarkWordsActivity;
import telvivio.sirez.com.telvivio.Activity.WordPlayActivityForBookMarkAndSearchWord;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppUtils;

public class BookMarkWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Screen name attached to every analytics event sent from this list.
     */
    private String googleAnalyticsScreenName = "Bookmark Screen";
    private Context context;
    private ArrayList<WordModel> data;
    private LayoutInflater inflater;

    public BookMarkWordAdapter(Context context, ArrayList<WordModel> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.search_bookmark_word_list_item, parent, false);
        DataHolder dataHolder = new DataHolder(view);
        return dataHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DataHolder dataHolder = (DataHolder) holder;

        dataHolder.wordTv.setText(data.get(position).getName());

        dataHolder.wordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rows shift after a removal, so use the holder's current position
                int currentPosition = dataHolder.getAdapterPosition();
                // NO_POSITION is reported while the row is being removed or the data is changing;
                // returning here avoids indexing a row that is no longer current.
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                AppUtils.sendGoogleAnalytics(context, googleAnalyticsScreenName,
                        "- Button", "" + data.get(currentPosition).getName());
                Intent intent = new Intent(context, WordPlayActivityForBookMarkAndSearchWord.class);
                Bundle b = new Bundle();
                AppLogger.LogE("Learntword","Learntword" + data.size());
                b.putString("session_name", "Bookmarked Words");
                // The pager opens on this index, so it must match the order of the list the pager
                // copies.
                b.putInt("currentWords", currentPosition);
                b.putBoolean("frombookmark", true);
                intent.putExtras(b);
                ((BookMarkWordsActivity) context).startActivityWithAnimation(intent);
            }
        });

        int myColor = context.getResources().getColor(R.color.colorAccent);
        dataHolder.imgbookmark.setColorFilter(myColor, PorterDuff.Mode.SRC_ATOP);

        dataHolder.imgbookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with [A, B, C], removing B deletes B's bookmark, leaves [A, C] and
                // notifies removal at 1. C's holder, bound at 2, now reports 1, so a later tap on
                // C acts on the right word.
                int currentPosition = dataHolder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // The database is opened just for this delete and closed right after it, with the
                // word id and the active course id passed as strings.
                DbManager.getInstance().openDatabase();
                DbManager.getInstance().deleteBookmark("" + data.get(currentPosition).getId(), "" + AppPrefs.getActiveCourseId(context));
                DbManager.getInstance().closeDatabase();
                data.remove(currentPosition);
                // Notifying only the removed row animates it away without rebinding the rows
                // below, so their listeners depend on getAdapterPosition.
                notifyItemRemoved(currentPosition);
            }


        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class DataHolder extends RecyclerView.ViewHolder {

        TextView wordTv;
        ImageView imgbookmark;

        public DataHolder(View itemView) {
            super(itemView);
            wordTv = itemView.findViewById(R.id.wordTv);
            imgbookmark = itemView.findViewById(R.id.imgbookmark);
        }
    }

}
