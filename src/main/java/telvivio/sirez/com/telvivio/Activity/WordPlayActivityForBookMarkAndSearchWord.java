/*
 * Shows a swipeable pager of bookmarked or searched words, one fragment page per word, starting at
 * a chosen word. onCreate copies the word list from the static list of SearchMyLearntWordsActivity
 * or BookMarkWordsActivity, depending on the from_search extra. It hands that copy to
 * AdapterForWordPlayActivityForBookmarkAndSearch and jumps to the page given by currentWords. The
 * activity is its own page-change listener, keeping the toolbar title as "name (page/total)", and
 * its own page transformer, tilting pages as they slide. The listener must be attached before
 * setCurrentItem so that the jump updates the title.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Adapter.AdapterForWordPlayActivityForBookmarkAndSearch;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;

public class WordPlayActivityForBookMarkAndSearchWord extends BaseActivity implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private static final String TAG = "WordPlayActivityForBookMarkAndSearchWord";
    public static final String ADVANCE_TYPE = "Advanced";
    public static final String BASIC_LEVEL = "Basic";
    public static final String INTERMEDIATE_LEVEL = "Intermedaite";
    public ViewPager learniggameContainerViewPager;
    private Context context;
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.85f;

    private AdapterForWordPlayActivityForBookmarkAndSearch learningSessionPlayAdapter;
    public int levelType;
    /**
     * Private copy of the chosen static list; the adapter holds this same list object, so the page
     * count is this list's size.
     */
    private ArrayList<WordModel> wordModelArrayList = new ArrayList<>();
    /**
     * Zero-based index of the page to open, read from the currentWords extra.
     */
    private int currentWords;
    private RelativeLayout activity_learn_session_play;
    public String sessionName =  "";
    private boolean from_search = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_learn_session_play);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Without extras the list stays empty, the session name stays empty and the pager has no
        // pages. When from_search is absent it defaults to false and the bookmark list is used.
        if (getIntent() != null && getIntent().getExtras() != null) {
            wordModelArrayList.clear();
            from_search = getIntent().getExtras().getBoolean("from_search", false);
            if (from_search)
                wordModelArrayList.addAll(SearchMyLearntWordsActivity.wordModelArrayList);
            else
                wordModelArrayList.addAll(BookMarkWordsActivity.wordModelArrayList);

            sessionName =  getIntent().getExtras().getString("session_name");
            currentWords =  getIntent().getExtras().getInt("currentWords");
        }
        activity_learn_session_play = (RelativeLayout)findViewById(R.id.activity_learn_session_play);
        learniggameContainerViewPager=(ViewPager)findViewById(R.id.learniggameContainerViewPager);
        learningSessionPlayAdapter = new AdapterForWordPlayActivityForBookmarkAndSearch(context, getSupportFragmentManager(),wordModelArrayList);
        learniggameContainerViewPager.setAdapter(learningSessionPlayAdapter);
        learniggameContainerViewPager.setOnPageChangeListener(WordPlayActivityForBookMarkAndSearchWord.this);
        learniggameContainerViewPager.setPageTransformer(true, this);
        // The initial title assumes page one. For currentWords 4 and 10 words, setCurrentItem
        // below fires onPageSelected(4) and the title becomes "name (5/10)"; for currentWords 0 no
        // selection change fires and "(1/10)" stays.
        getSupportActionBar().setTitle(sessionName + " (1/" + wordModelArrayList.size()+ ")");
        setUpActionBar();

        // ViewPager treats limits below 1 as 1, so one page is kept on each side of the current
        // one.
        learniggameContainerViewPager.setOffscreenPageLimit(0);
        learniggameContainerViewPager.setCurrentItem(currentWords);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageSelected(int position) {
        // The title counts from one: position 2 of 7 words reads "name (3/7)".
        if(position!= wordModelArrayList.size())
            getSupportActionBar().setTitle(sessionName + " (" + (position + 1) + "/" + wordModelArrayList.size() + ")");
        else
            getSupportActionBar().setTitle(sessionName);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void transformPage(View view, float position) {
        // Rotates each page about its vertical axis in proportion to its offset from centre. A
        // page at 0 is flat, a page half off to the right (0.5) turns -20 degrees, and a page
        // fully off to the left (-1) turns 40 degrees.
        view.setRotationY(position * -40);
    }

    private void setUpActionBar() {
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves exactly like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        if (id == R.id.action_home) {
            Intent intent = new Intent(this, TelviVioActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the current task before TelviVioActivity
            // starts, so this screen and those below it are dropped.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithAnimation();
    }



}
