package telvivio.sirez.com.telvivio.Activity;

import android.app.SearchManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Adapter.SearchMyLearntWordsAdapter;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.SpacesItemDecoration;

/**
 * Searches the words learnt in the active course: the words whose name holds the typed text
 * (the main screen's search hands its query in under SearchManager.QUERY). wordModelArrayList is
 * the list shown, which the word player pages through.
 */
public class SearchMyLearntWordsActivity extends BaseActivity {
    public static ArrayList<WordModel> wordModelArrayList = new ArrayList<>();
    private ArrayList<WordModel> learntWords = new ArrayList<>();
    private RecyclerView wordList;
    private View noDataTv;
    private SearchMyLearntWordsAdapter searchMyLearntWordsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_my_learnt_words);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.search_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        noDataTv = findViewById(R.id.noDataTv);
        wordList = (RecyclerView) findViewById(R.id.wordList);
        wordList.setLayoutManager(new LinearLayoutManager(this));
        wordList.addItemDecoration(new SpacesItemDecoration(getResources()));
        wordModelArrayList.clear();
        searchMyLearntWordsAdapter = new SearchMyLearntWordsAdapter(this, wordModelArrayList);
        wordList.setAdapter(searchMyLearntWordsAdapter);
        learntWords = BookMarkWordsActivity.getCourseWordsIn(this, "learned_word");

        EditText searchET = (EditText) findViewById(R.id.searchET);
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        String query = getIntent().getStringExtra(SearchManager.QUERY);
        searchET.setText(query == null ? "" : query);
    }

    private void search(String query) {
        wordModelArrayList.clear();
        for (WordModel word : learntWords) {
            if (word.getName().toLowerCase().contains(query.trim().toLowerCase())) {
                wordModelArrayList.add(word);
            }
        }
        searchMyLearntWordsAdapter.notifyDataSetChanged();
        BookMarkWordsActivity.showListOrEmptyText(wordList, noDataTv);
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
