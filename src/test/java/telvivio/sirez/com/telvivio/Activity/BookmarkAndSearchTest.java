/*
 * Robolectric tests of the two word lists that open WordPlayActivityForBookMarkAndSearchWord:
 * bookmarked words and the search over learnt words. The bookmark test bookmarks two cards in the
 * first basic session, then follows the home's bookmark entry to the list, plays the words and
 * removes them, checking the bookmarked_word table after each removal. The search test marks a
 * session's words as learnt, searches for part of one word, opens it in the player, and then
 * searches for a word outside the session. Because Robolectric does not start activities, each
 * screen is built from the intent the previous screen started. Pictures the word screens download
 * under data/ are deleted after every test.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Fragments.LearningSessionListFragmentTest;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.Played;
import telvivio.sirez.com.telvivio.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookmarked words and the search over the words learnt, each opening the word player.
 */
public class BookmarkAndSearchTest extends AppTest {

    /**
     * Waits until the RecyclerView has bound exactly this many rows, so a later row(list, i) finds
     * a child view at index i.
     */
    private static RecyclerView list(BaseActivity screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.wordList);
        waitFor(rows + " rows", () -> list.getChildCount() == rows);
        return list;
    }

    /**
     * Reads the word name of the i-th bound row, counted from the top of the visible children.
     */
    private static String row(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.wordTv)).getText().toString();
    }

    /** The page of the word player now shown: its word and the view of the id. */
    private static View page(WordPlayActivityForBookMarkAndSearchWord player, int id) {
        // Uses the fragment for the pager's current item, so the result follows prev/next clicks.
        ViewPager pager = player.findViewById(R.id.learniggameContainerViewPager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(id);
    }

    /**
     * Counts every row in bookmarked_word, whatever its course. The cursor and the database are
     * closed so DbManager's open and close calls stay paired.
     */
    private static int bookmarks() {
        Cursor cursor = DbManager.getInstance().openDatabase().rawQuery("select * from bookmarked_word", null);
        int count = cursor.getCount();
        cursor.close();
        DbManager.getInstance().closeDatabase();
        return count;
    }

    /** The word screens keep the pictures they download in data/ under the working directory. */
    @After
    public void removePictures() {
        // Also runs after a failed test, so a picture file left on disk cannot change the next
        // test's picture checks.
        LearningSessionListFragmentTest.deleteAll(new File("data"));
    }

    /** Bookmarks the words at these positions on their cards of the basic level's first session, then goes back home. */
    private static void bookmarkInFirstSession(TelviVioActivity main, int... positions) {
        // Row 1 of the basic level list is the first session. Its action button starts
        // LearnSessionPlayActivity, which is then built from the started intent.
        LearningSessionListFragmentTest.row(LearningSessionListFragmentTest.basicLevel(main), 1, R.id.actionBTN).performClick();
        LearnSessionPlayActivity play = next(main, LearnSessionPlayActivity.class);
        for (int position : positions) {
            // The pager only creates a card's fragment once that page becomes current. The 500 ms
            // idle lets it attach before the fragment is looked up.
            play.learniggameContainerViewPager.setCurrentItem(position);
            idle(500);
            // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
            // page fragments, so this finds the card shown at that position.
            play.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.learniggameContainerViewPager + ":" + position)
                    .getView().findViewById(R.id.bookmark_IMG).performClick();
        }
        // Both back presses are needed to return from the session to the home before the bookmark
        // entry is clicked.
        play.onBackPressed();
        main.onBackPressed();
        // The home shows "Loading..." in the mastered count until it has reloaded. Waiting here
        // keeps the next click from landing on a screen that is still loading.
        waitFor("the home", () -> !text(main, R.id.basic_mastered_wordsTV).equals("Loading..."));
    }

    @Test
    public void wordsBookmarkedInASessionAreListedPlayedAndRemoved() {
        TelviVioActivity main = Played.mainScreen(false);
        List<WordModel> words = Played.basicWords(main);
        // Positions 2 and 5 are bookmarked in this order, and the list is expected to show them in
        // the same order.
        bookmarkInFirstSession(main, 2, 5);

        click(main, R.id.bookmarkRL);
        // The started intent is built into a real BookMarkWordsActivity, with its extras, through
        // an ActivityController. The controller is kept so the screen can be paused and resumed
        // later.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(BookMarkWordsActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<BookMarkWordsActivity> screen = Robolectric.buildActivity(BookMarkWordsActivity.class, opened).setup();
        BookMarkWordsActivity bookmarks = screen.get();
        RecyclerView list = list(bookmarks, 2);
        assertEquals(words.get(2).getName(), row(list, 0));
        assertEquals(words.get(5).getName(), row(list, 1));

        list.getChildAt(1).findViewById(R.id.wordTv).performClick();
        WordPlayActivityForBookMarkAndSearchWord player = next(bookmarks, WordPlayActivityForBookMarkAndSearchWord.class);
        idle(0);
        // The title counts the word's place among all bookmarks. The second row opens as 2 of 2,
        // and preWord moves the title to 1 of 2.
        assertEquals("Bookmarked Words (2/2)", player.getSupportActionBar().getTitle());
        assertEquals(words.get(5).getName(), ((TextView) page(player, R.id.wordTV)).getText().toString());
        page(player, R.id.preWord).performClick();
        idle(0);
        assertEquals("Bookmarked Words (1/2)", player.getSupportActionBar().getTitle());
        assertEquals(words.get(2).getName(), ((TextView) page(player, R.id.wordTV)).getText().toString());
        page(player, R.id.nextWord).performClick();
        idle(0);
        assertEquals(words.get(5).getName(), ((TextView) page(player, R.id.wordTV)).getText().toString());

        // Taken off in the player: gone from the list the user comes back to.
        page(player, R.id.bookmark_IMG).performClick();
        player.onBackPressed();
        screen.pause().resume();
        list = list(bookmarks, 1);
        assertEquals(words.get(2).getName(), row(list, 0));
        assertEquals(1, bookmarks());

        // Taken off in the list.
        list.getChildAt(0).findViewById(R.id.imgbookmark).performClick();
        idle(0);
        assertEquals(0, bookmarks());
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.noDataTv).getVisibility());
        assertEquals("You have not bookmarked any word yet.", text(bookmarks, R.id.noDataTv));
    }

    @Test
    public void searchFindsLearntWordsOnly() {
        TelviVioActivity main = Played.mainScreen(false);
        List<WordModel> words = Played.basicWords(main);
        // Records the first 20 basic words through a session so they count as learnt.
        // words.get(30) stays outside that set.
        Played.session(1, 1, words.subList(0, 20));
        String learnt = words.get(3).getName();

        main.searchItem.expandActionView();
        ((SearchView) main.searchItem.getActionView()).setQuery(learnt.substring(1, 5).toUpperCase(), true);
        SearchMyLearntWordsActivity search = next(main, SearchMyLearntWordsActivity.class);
        // Exactly one row is expected, so the fragment must match no other learnt word.
        RecyclerView list = list(search, 1);
        assertEquals(learnt, row(list, 0));

        list.getChildAt(0).findViewById(R.id.wordTv).performClick();
        WordPlayActivityForBookMarkAndSearchWord player = next(search, WordPlayActivityForBookMarkAndSearchWord.class);
        assertEquals("Search word (1/1)", player.getSupportActionBar().getTitle());
        assertEquals(learnt, ((TextView) page(player, R.id.wordTV)).getText().toString());

        ((EditText) search.findViewById(R.id.searchET)).setText(words.get(30).getName());
        idle(0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.noDataTv).getVisibility());
        assertEquals("No learnt word matches.", text(search, R.id.noDataTv));
    }
}
