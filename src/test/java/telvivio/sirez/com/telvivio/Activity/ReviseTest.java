/*
 * Tests flashcard revision under Robolectric: each test builds the main screen through Played,
 * records played sessions over its words, opens the revise tile and works the revise play and
 * content screens. reviseSessions is the shared entry point: it checks the revise fragment and its
 * title, then waits until the level tab's list is loaded and laid out. The play and content
 * screens are linked by results. Flipping a card starts the content screen, and the result code it
 * finishes with is fed back to the play screen by hand, which moves the card on or back.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.Fragments.ReviseContainerFragment;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.Played;
import telvivio.sirez.com.telvivio.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Revise: the sessions played, their flash cards and each word's content.
 */
public class ReviseTest extends AppTest {

    /** The revise tile of the course home, and the list of the level's tab once it is loaded. */
    private static RecyclerView reviseSessions(TelviVioActivity main, int level, int count) {
        // count is the number of sessions expected. The wait checks both the adapter and the
        // laid-out children, so getChildAt works on the returned list.
        click(main, R.id.reviseRL);
        assertTrue(Played.shown(main) instanceof ReviseContainerFragment);
        assertEquals("Flashcards", main.getSupportActionBar().getTitle());
        // The list comes from the given level's tab of the fragment now shown.
        RecyclerView list = Played.levelTab(Played.shown(main), level).findViewById(R.id.learningSessionList);
        // The sessions are loaded when the progress shown meanwhile is gone.
        waitFor("the sessions", () -> !ShadowDialog.getLatestDialog().isShowing()
                && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    /**
     * Joins the page counter and the word name, for example "1 / 20 " followed by the first word,
     * which is how every card is checked.
     */
    private static String card(RevisePlayActivity play) {
        return text(play, R.id.pageNumTV) + " " + text(play, R.id.wordNameTV);
    }

    @Test
    public void aPlayedSessionIsRevisedCardByCardAndWordByWord() {
        TelviVioActivity main = Played.mainScreen(true);
        List<WordModel> words = Played.basicWords(main);
        // The first twenty words make up the twenty cards counted below.
        Played.session(1, 1, words.subList(0, 20));

        View row = reviseSessions(main, 1, 1).getChildAt(0);
        assertEquals("Demo Sess1", ((TextView) row.findViewById(R.id.titleTV)).getText().toString());
        row.findViewById(R.id.actionBTN).performClick();
        RevisePlayActivity play = next(main, RevisePlayActivity.class);
        assertEquals("Basic Demo Sess1", play.getSupportActionBar().getTitle());
        assertEquals("1 / 20 " + words.get(0).getName(), card(play));
        // The first card hides the previous button.
        assertEquals(View.GONE, play.findViewById(R.id.previousBtn).getVisibility());

        click(play, R.id.nextBtn);
        assertEquals("2 / 20 " + words.get(1).getName(), card(play));

        // Flipping starts the content screen. It is built from that intent while the play screen
        // is on card 2, hence "(2/20)" in its title.
        click(play, R.id.flipImageView);
        Intent opened = shadowOf(play).getNextStartedActivity();
        ReviseContentActivity content = Robolectric.buildActivity(ReviseContentActivity.class, opened).setup().get();
        assertEquals("Basic Demo Sess1 (2/20)", content.getSupportActionBar().getTitle());
        assertEquals(words.get(1).getName(), text(content, R.id.wordTV));
        assertEquals(words.get(1).getMeaning(), text(content, R.id.meaningTV));
        assertEquals(words.get(1).getSynonyms(), text(content, R.id.synonymsTV));

        click(content, R.id.nextWord);
        // nextWord finishes the content screen. Its result code is then delivered to the play
        // screen by hand, and idle(0) runs the queued work, which moves the play screen to card 3.
        assertTrue(content.isFinishing());
        shadowOf(play).receiveResult(opened, shadowOf(content).getResultCode(), null);
        idle(0);
        assertEquals("3 / 20 " + words.get(2).getName(), card(play));

        click(play, R.id.flipImageView);
        opened = shadowOf(play).getNextStartedActivity();
        content = Robolectric.buildActivity(ReviseContentActivity.class, opened).setup().get();
        // preWord works the other way: from card 3, its result brings the play screen back to card
        // 2.
        click(content, R.id.preWord);
        shadowOf(play).receiveResult(opened, shadowOf(content).getResultCode(), null);
        idle(0);
        assertEquals("2 / 20 " + words.get(1).getName(), card(play));
    }

    @Test
    public void onlySessionsPlayedToTheirEndAreRevisedEachWithItsWords() {
        TelviVioActivity main = Played.mainScreen(true);
        List<WordModel> words = Played.basicWords(main);
        Played.session(1, 1, words.subList(0, 20));
        Played.session(1, 2, words.subList(20, 40));
        // The third set is recorded through questions, not session, and is left out of the revise
        // list, which therefore holds 2.
        Played.questions(1, 3, words.subList(40, 60));

        RecyclerView sessions = reviseSessions(main, 1, 2);
        assertEquals("Session 2", ((TextView) sessions.getChildAt(1).findViewById(R.id.titleTV)).getText().toString());
        sessions.getChildAt(1).findViewById(R.id.actionBTN).performClick();
        RevisePlayActivity play = next(main, RevisePlayActivity.class);
        // Session 2's cards start at word index 20 of the list.
        assertEquals("1 / 20 " + words.get(20).getName(), card(play));
        // Nineteen clicks take the screen from card 1 to card 20.
        for (int i = 1; i < 20; i++) {
            click(play, R.id.nextBtn);
        }
        assertEquals("20 / 20 " + words.get(39).getName(), card(play));
        // On the last card the next button reads Close, and clicking it finishes the screen.
        assertEquals("Close", text(play, R.id.nextBtn));
        click(play, R.id.nextBtn);
        assertTrue(play.isFinishing());
    }

    @Test
    public void unsubscribedTheLockedTileOffersTheSubscription() {
        // With mainScreen(false) the revise tile shows its lock, and clicking the lock shows the
        // subscription popup instead of the list.
        TelviVioActivity main = Played.mainScreen(false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.reviseLockImg).getVisibility());
        click(main, R.id.reviseLockImg);
        assertEquals("Please subscribe to unlock flashcards and get access to bookmark feature",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_message)).getText().toString());
    }
}
