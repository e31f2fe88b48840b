/*
 * Shows the bookmarked words of the active course. onResume rebuilds the static list in place and
 * notifies the adapter, which was built on that same list object, so the list must be mutated and
 * never replaced. getCourseWordsIn reads the bookmarked ids, then keeps the course's words whose
 * ids match, in level order. showListOrEmptyText switches between the list and the empty text,
 * both on resume and when the adapter removes a row.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import telvivio.sirez.com.telvivio.Adapter.BookMarkWordAdapter;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppVars;
import telvivio.sirez.com.telvivio.Utils.SpacesItemDecoration;

/**
 * The words bookmarked in the active course. wordModelArrayList is the list shown, which the word
 * player (WordPlayActivityForBookMarkAndSearchWord) pages through; it is read again on each return
 * here, so a bookmark removed in the player is gone from the list.
 */
public class BookMarkWordsActivity extends BaseActivity {
    /**
     * Never reassigned, only cleared and refilled, because both the adapter and the player hold
     * this very list.
     */
    public static ArrayList<WordModel> wordModelArrayList = new ArrayList<>();
    private RecyclerView wordList;
    private View noDataTv;
    private BookMarkWordAdapter bookMarkWordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_mark_words);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.bookmark_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        noDataTv = findViewById(R.id.noDataTv);
        wordList = (RecyclerView) findViewById(R.id.wordList);
        wordList.setLayoutManager(new LinearLayoutManager(this));
        wordList.addItemDecoration(new SpacesItemDecoration(getResources()));
        // Cleared before the adapter is built, so a list left from an earlier visit does not show
        // before onResume refills it.
        wordModelArrayList.clear();
        bookMarkWordAdapter = new BookMarkWordAdapter(this, wordModelArrayList);
        wordList.setAdapter(bookMarkWordAdapter);
        // The adapter removes a row itself when its bookmark is taken off.
        bookMarkWordAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // When the last row is removed, this call swaps the list for the empty text.
                showListOrEmptyText(wordList, noDataTv);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        wordModelArrayList.clear();
        wordModelArrayList.addAll(getCourseWordsIn(this, "bookmarked_word"));
        // A full refresh, because the whole list is replaced in place.
        bookMarkWordAdapter.notifyDataSetChanged();
        showListOrEmptyText(wordList, noDataTv);
    }

    /**
     * The active course's words, by level and display order, whose id the table (bookmarked_word
     * or learned_word) holds for the course.
     */
    static ArrayList<WordModel> getCourseWordsIn(BaseActivity activity, String table) {
        // The set makes each membership check cheap, and ids that appear twice count once.
        HashSet<Integer> ids = new HashSet<>();
        // The table name is joined into the SQL text, while the course id is passed as a bound
        // argument.
        Cursor cursor = DbManager.getInstance().openDatabase().rawQuery("select id from " + table + " where courseid = ?",
                new String[]{"" + AppPrefs.getActiveCourseId(activity)});
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        // Closed before getWordsFromDb, which opens and closes the database itself.
        DbManager.getInstance().closeDatabase();

        ArrayList<WordModel> words = new ArrayList<>();
        HashMap<String, ArrayList<WordModel>> levels = activity.getWordsFromDb();
        // The result takes its order from the levels and display order, not from when a word was
        // bookmarked. For example, a bookmarked advanced word always follows a bookmarked basic
        // word. Ids that match no word in the word table are dropped.
        for (String level : new String[]{AppVars.BASIC_WORD_LIST, AppVars.INTERMEDIATE_WORD_LIST, AppVars.ADVANCE_WORD_LIST}) {
            for (WordModel word : levels.get(level)) {
                if (ids.contains(word.getId())) {
                    words.add(word);
                }
            }
        }
        return words;
    }

    static void showListOrEmptyText(RecyclerView list, View noDataTv) {
        // Reads the adapter's count, so the adapter must already be set on the list.
        boolean empty = list.getAdapter().getItemCount() == 0;
        noDataTv.setVisibility(empty ? View.VISIBLE : View.GONE);
        list.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }
}
