/*
 * Robolectric tests of a learning session, from its word cards through its questions to the
 * results and the next session. Sessions open either from the basic level's list on the home
 * screen or from intents built here with chosen words. Questions are answered by reading the asked
 * word from the title and matching its meaning against the four options. The results are checked
 * in the screens and in the database tables the app writes: bookmarks, answers, completions,
 * learned words, test scores and the resume list saved in AppPrefs. Downloaded pictures are
 * deleted after each test.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppVars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telvivio.sirez.com.telvivio.Fragments.LearningSessionListFragmentTest.basicLevel;
import static telvivio.sirez.com.telvivio.Fragments.LearningSessionListFragmentTest.home;
import static telvivio.sirez.com.telvivio.Fragments.LearningSessionListFragmentTest.row;

/**
 * A learning session: its word cards, its questions and their results.
 */
public class LearningSessionTest extends AppTest {

    /**
     * Filled by basicWords(). answer() looks up meanings in this list, so it must be set before
     * any question is answered.
     */
    private List<WordModel> words;
    /**
     * The home screen. Later screens' started intents are read from it, for example when a
     * finished session opens the next one.
     */
    private TelviVioActivity main;

    @After
    public void removePictures() {
        telvivio.sirez.com.telvivio.Fragments.LearningSessionListFragmentTest.deleteAll(new File("data"));
    }

    /** Opens the session of the row of the basic level, from the main screen. */
    private LearnSessionPlayActivity play(int session) {
        // Sets main and words before the list row is clicked.
        basicWords();
        row(basicLevel(main), session, R.id.actionBTN).performClick();
        return next(main, LearnSessionPlayActivity.class);
    }

    private List<WordModel> basicWords() {
        main = home();
        // The basic level's word list as the home screen loaded it from the database.
        words = main.getWordsFromDb().get(AppVars.BASIC_WORD_LIST);
        return words;
    }

    /**
     * Opens a session with exactly these words, without going through the session list.
     */
    private LearnSessionPlayActivity play(String name, List<WordModel> sessionWords) {
        Intent intent = new Intent(app, LearnSessionPlayActivity.class);
        intent.putExtra("session_name", name);
        intent.putExtra(WordModel.class.getName(), new ArrayList<>(sessionWords));
        return Robolectric.buildActivity(LearnSessionPlayActivity.class, intent).setup().get();
    }

    /**
     * Moves the pager to the position and idles so the page fragment is created. It then finds the
     * fragment by the "android:switcher:<pager id>:<position>" tag FragmentPagerAdapter uses.
     */
    private static View page(LearnSessionPlayActivity play, int position) {
        ViewPager pager = play.findViewById(R.id.learniggameContainerViewPager);
        pager.setCurrentItem(position);
        idle(500);
        return play.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.learniggameContainerViewPager + ":" + position).getView();
    }

    /**
     * Reads a text view inside the given view, such as a card page or a dialog's content.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Counts matching rows and closes both the cursor and the database, so DbManager's open and
     * close calls stay paired.
     */
    private static int count(String sql, String... args) {
        Cursor cursor = DbManager.getInstance().openDatabase().rawQuery(sql, args);
        int count = cursor.getCount();
        cursor.close();
        DbManager.getInstance().closeDatabase();
        return count;
    }

    /** Picks the right option of the question shown (the meaning of the word it asks about), or a wrong one, and checks it. */
    private String answer(BaseActivity questions, boolean right) {
        // The title reads like What does "admire" mean?. Splitting on the double quote gives
        // ["What does ", "admire", " mean?"], so index 1 is the word.
        String name = text(questions, R.id.titleTV).split("\"")[1];
        String meaning = null;
        // If the word is not in words, meaning stays null. No option equals null, so answering
        // right clicks no option and answering wrong clicks option 1.
        for (WordModel word : words) {
            if (word.getName().equals(name)) {
                meaning = word.getMeaning();
            }
        }
        // Clicks the first option whose match with the meaning equals right: the correct option
        // when right is true, otherwise the first wrong one.
        for (int id : new int[]{R.id.option1Btn, R.id.option2Btn, R.id.option3Btn, R.id.option4Btn}) {
            if (text(questions, id).equals(meaning) == right) {
                click(questions, id);
                break;
            }
        }
        // Check is pressed in both cases, and the 500 ms idle lets the result line and the stored
        // answer appear.
        click(questions, R.id.checkBtn);
        idle(500);
        return name;
    }

    /** The stored answer to the word's question in the learning session. */
    private static int status(String word, int session) {
        // Reads the stored answer for the word in this session, for course 1 and typeid 1: 1 for
        // correct, 0 for incorrect. getInt(0) expects the row to exist.
        Cursor cursor = DbManager.getInstance().openDatabase().rawQuery("select correct_incorrect from learning_session_test_detail d"
                + " join word w on w.id = d.wordid where w.name = ? and d.session_id = ? and d.typeid = 1 and d.course_id = 1", new String[]{word, "" + session});
        cursor.moveToFirst();
        int status = cursor.getInt(0);
        cursor.close();
        DbManager.getInstance().closeDatabase();
        return status;
    }

    /** Goes from the congratulations page to the questions, logged in. */
    private static LearningSessionQuestionsActivity questions(LearnSessionPlayActivity play, int words) {
        // Without the login flag, start learning opens LoginActivity instead, as
        // aLoginFromTheSessionsEndOpensItsQuestionsOnce shows.
        AppPrefs.setisLogin(play, true);
        // The cards fill pages 0 to words − 1, so page words is the congratulations page that
        // holds the start button.
        page(play, words).findViewById(R.id.startLearning_BTN).performClick();
        LearningSessionQuestionsActivity questions = next(play, LearningSessionQuestionsActivity.class);
        // The questions load after the screen is created, so the check button appears only once
        // they are shown.
        waitFor("the questions", () -> questions.findViewById(R.id.checkBtn) != null);
        return questions;
    }

    /** Answers right until the session's end; returns how many questions that took. */
    private int answerAll(BaseActivity questions) {
        int asked = 0;
        // The check button is gone once the end page replaces the questions, which ends the loop.
        while (questions.findViewById(R.id.checkBtn) != null) {
            answer(questions, true);
            asked++;
            click(questions, R.id.nextBtn);
            idle(500);
        }
        return asked;
    }

    @Test
    public void playsTheWordCardsWithTheirPicturesAndBookmarks() {
        LearnSessionPlayActivity play = play(1);
        View card = page(play, 0);
        // Row 1 of the basic level is the 20-word session "Demo Sess1", and the title counts the
        // card's place in it.
        assertEquals("Demo Sess1 (1/20)", play.getSupportActionBar().getTitle());
        assertEquals("abundant", text(card, R.id.wordTV));
        assertEquals("uh-BUN-dunt", text(card, R.id.pronunciationTV));
        assertEquals("present in great quantity", text(card, R.id.meaningTV));
        assertEquals("plentiful, ample", text(card, R.id.synonymsTV));
        assertEquals("scarce", text(card, R.id.antonymsTV));
        assertEquals("• Rain made the harvest abundant this year.", text(card, R.id.usageTV));
        ImageView picture = card.findViewById(R.id.gifIMG);
        waitFor("the picture", () -> picture.getDrawable() instanceof GifDrawable);
        // The picture is cached under the working directory as data/data/<package>/<word>.gif.
        assertTrue(new File("data/data/telvivio.sirez.com.telvivio/abundant.gif").exists());

        card.findViewById(R.id.bookmark_IMG).performClick();
        // The bookmark is stored under the word's id and course 1.
        assertEquals(1, count("select * from bookmarked_word where id = ? and courseid = 1", "" + words.get(0).getId()));

        card.findViewById(R.id.nextWord).performClick();
        idle(500);
        assertEquals("Demo Sess1 (2/20)", play.getSupportActionBar().getTitle());
        assertEquals("accurate", text(page(play, 1), R.id.wordTV));
        // Page 20, after the twenty cards, is the congratulations page.
        assertEquals("You have completed Basic Demo Sess1. Now let’s master these words !", text(page(play, 20), R.id.detailTextTV));
    }

    @Test
    public void answersASessionsQuestionsToItsEndAndTheNextSessionOpens() {
        // A paid course is needed to open session 4 and to go on to session 5.
        AppPrefs.setisCoursePaid(app, true);
        LearningSessionQuestionsActivity questions = questions(play(4), 20);
        String word = answer(questions, true);
        assertEquals("  Good job!", text(questions, R.id.statusBtn));
        // The right answer is stored at once as 1.
        assertEquals(1, status(word, 4));
        click(questions, R.id.nextBtn);
        idle(500);
        String missed = answer(questions, false);
        assertEquals("  Incorrect", text(questions, R.id.statusBtn));
        // A wrong answer shows that the word will come back, and stores 0 for it.
        assertEquals(View.VISIBLE, questions.findViewById(R.id.seeWordSoonTV).getVisibility());
        assertEquals(0, status(missed, 4));
        click(questions, R.id.nextBtn);
        idle(500);
        // the missed word comes back last
        assertEquals(19, answerAll(questions));
        // Answering the missed word right later overwrites its 0 with 1.
        assertEquals(1, status(missed, 4));
        assertEquals("You have mastered all 20 words of \nBasic Session 4", text(questions, R.id.detailTextTV));
        assertEquals(1, count("select * from learning_complete where course_id = 1 and session_id = 4 and typeid = 1"));
        assertEquals(20, count("select * from learned_word where courseid = 1"));
        // Completing the session stores its completion, marks all 20 words as learned and resets
        // the resume session id to −1.
        assertEquals(-1, AppPrefs.getResumeSessionID(app));

        assertEquals("Start Session 5", text(questions, R.id.startNextSessionBtn));
        click(questions, R.id.startNextSessionBtn);
        // The next session is opened from the home, so the questions screen finishes and the new
        // session is read from main's started intent.
        assertTrue(questions.isFinishing());
        LearnSessionPlayActivity next = next(main, LearnSessionPlayActivity.class);
        assertEquals("Session 5 (1/2)", next.getSupportActionBar().getTitle());
        LearningSessionQuestionsActivity last = questions(next, 2);
        assertEquals(2, answerAll(last));
        // After session 5's two questions, the button reads Close rather than offering another
        // session.
        assertEquals("Close", text(last, R.id.startNextSessionBtn));
    }

    @Test
    public void bookmarksNeedASubscriptionPastTheFirstSessionAndAMissingPictureKeepsThePlaceholder() {
        // Words 20 and 21 with the first renamed to "unknown", so no picture file exists for that
        // card.
        List<WordModel> session = new ArrayList<>(basicWords().subList(20, 22));
        session.get(0).setName("unknown");
        LearnSessionPlayActivity play = play("Session 2", session);
        View card = page(play, 0);
        ImageView known = page(play, 1).findViewById(R.id.gifIMG);
        waitFor("the second picture", () -> known.getDrawable() instanceof GifDrawable);
        ImageView missing = card.findViewById(R.id.gifIMG);
        // The card without a picture keeps the placeholder drawable, and nothing is written to
        // disk for it.
        assertEquals(R.mipmap.gif_placeholder, shadowOf(missing.getDrawable()).getCreatedFromResId());
        assertFalse(new File("data/data/telvivio.sirez.com.telvivio/unknown.gif").exists());

        card.findViewById(R.id.bookmark_IMG).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Outside the first session, bookmarking without a paid course shows the subscribe popup
        // and stores nothing.
        assertEquals("Please subscribe to use bookmark feature", text(popup.findViewById(android.R.id.content), R.id.popup_message));
        assertEquals(0, count("select * from bookmarked_word"));
        AppPrefs.setisCoursePaid(app, true);
        // The same click bookmarks once the course is paid, with no reload needed.
        card.findViewById(R.id.bookmark_IMG).performClick();
        assertEquals(1, count("select * from bookmarked_word"));
    }

    @Test
    public void leavingTheQuestionsKeepsTheRestForTheResume() {
        LearningSessionQuestionsActivity questions = questions(play(1), 20);
        answer(questions, true);
        click(questions, R.id.nextBtn);
        idle(500);
        // One right answer and one wrong answer, then the screen is closed. Leaving it saves the
        // remaining questions for the resume.
        answer(questions, false);
        questions.finish();

        // as the session list resumes it
        Intent intent = new Intent(app, LearningSessionQuestionsActivity.class);
        intent.putExtra("wordlist", new ArrayList<>(words.subList(0, 20)));
        intent.putExtra("test_name", 1);
        intent.putExtra("session_name", "Basic Demo Sess1");
        intent.putExtra("level_type", 1);
        intent.putExtra("resume", true);
        LearningSessionQuestionsActivity resumed = Robolectric.buildActivity(LearningSessionQuestionsActivity.class, intent).setup().get();
        idle(500);
        assertEquals("What does \"admire\" mean?", text(resumed, R.id.titleTV));
        // The resumed list holds 18 questions and ends with words.get(1)'s, so the wrong answer is
        // requeued at the back.
        assertEquals(18, resumed.mainQuestionArrayList.size());
        assertEquals(words.get(1).getId(), resumed.mainQuestionArrayList.get(17).getWordid());

        // resumed with words that no longer hold the question's word: no bookmark for a word not there
        intent.putExtra("wordlist", new ArrayList<>(words.subList(3, 20)));
        LearningSessionQuestionsActivity other = Robolectric.buildActivity(LearningSessionQuestionsActivity.class, intent).setup().get();
        idle(500);
        answer(other, true);
        assertEquals(View.GONE, other.findViewById(R.id.bookmarkIMG).getVisibility());

        // a saved list cut short reads as none
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.App_preferences), 0);
        // The saved list is cut to half its length, so it can no longer be read back, and AppPrefs
        // returns an empty list instead of failing.
        String saved = prefs.getString("resume_question_list", "");
        prefs.edit().putString("resume_question_list", saved.substring(0, saved.length() / 2)).commit();
        assertTrue(AppPrefs.getResumeQuestionList(app).isEmpty());
    }

    @Test
    public void aLoginFromTheSessionsEndOpensItsQuestionsOnce() {
        Intent intent = new Intent(app, LearnSessionPlayActivity.class);
        intent.putExtra("session_name", "Demo Sess1");
        intent.putExtra(WordModel.class.getName(), new ArrayList<>(basicWords().subList(0, 2)));
        ActivityController<LearnSessionPlayActivity> controller = Robolectric.buildActivity(LearnSessionPlayActivity.class, intent).setup();
        LearnSessionPlayActivity play = controller.get();
        // Page 2 follows the two cards. Logged out, start learning opens LoginActivity first.
        page(play, 2).findViewById(R.id.startLearning_BTN).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        // The pause and resume stand for the trip to the login screen and back before the login
        // broadcast arrives.
        controller.pause().resume();
        AppPrefs.setisLogin(play, true);
        // The local "Login" broadcast should start the questions. The null check after it proves
        // they start once, not once per receiver.
        LocalBroadcastManager.getInstance(play).sendBroadcast(new Intent("Login"));
        idle(0);
        assertEquals(LearningSessionQuestionsActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(play).getNextStartedActivity());
    }

    @Test
    public void withoutASubscriptionTheEndOfASessionOffersThePurchase() {
        // An Indian user sees the course price in Rs in the purchase offer.
        AppPrefs.setUserIndian(app, true);
        LearningSessionQuestionsActivity questions = questions(play("Demo Sess1", basicWords().subList(0, 2)), 2);
        // Finishing the last question without a paid course shows the purchase popup.
        answerAll(questions);
        // the online price of the course picked (Everyday English)
        String offer = "Purchase now at Rs 199 only to access all sessions";
        assertEquals(offer, text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.popup_message));
        // Clears the popup so the next check sees only a dialog that the button opens again.
        ShadowDialog.reset();
        assertEquals("Start Session 2", text(questions, R.id.startNextSessionBtn));
        click(questions, R.id.startNextSessionBtn);
        assertEquals(offer, text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.popup_message));
        // Pressing the next-session button shows the offer again and keeps the screen open.
        assertFalse(questions.isFinishing());
    }

    /** A word whose questions are not cached takes the whole list to the server, though the last word's are. */
    @Test
    public void aWordNotCachedTakesTheListsQuestionsFromTheServer() {
        List<WordModel> two = basicWords().subList(0, 2);
        // The first pass uses only word 1, then both words. Each pass should get one question per
        // word.
        for (List<WordModel> list : List.of(two.subList(1, 2), two)) {
            Intent intent = new Intent(app, LearningSessionQuestionsActivity.class);
            intent.putExtra("wordlist", new ArrayList<>(list));
            intent.putExtra("session_name", "Basic Demo Sess1");
            LearningSessionQuestionsActivity questions = Robolectric.buildActivity(LearningSessionQuestionsActivity.class, intent).setup().get();
            waitFor("the questions", () -> questions.findViewById(R.id.checkBtn) != null);
            assertEquals(list.size(), questions.mainQuestionArrayList.size());
        }
    }

    @Test
    public void theSessionTestScreenAsksEveryQuestionOfALearningTest() {
        Intent intent = new Intent(app, SessionTestActivity.class);
        intent.putExtra("wordlist", new ArrayList<>(basicWords().subList(0, 4)));
        intent.putExtra("test_name", 1);
        intent.putExtra("level_type", 1);
        intent.putExtra("session_name", "Basic Session 1");
        SessionTestActivity test = Robolectric.buildActivity(SessionTestActivity.class, intent).setup().get();
        waitFor("the questions", () -> test.findViewById(R.id.checkBtn) != null);
        // The session test screen asks one question per word, four here.
        assertEquals(4, answerAll(test));
    }

    /** SessionTestCompleteFragment in both hosts that end a session test on it. */
    @Test
    public void aSessionTestScoresTheStoredAnswers() {
        List<WordModel> two = new ArrayList<>(basicWords().subList(0, 2));
        // Both hosts run the same test with test_name 2, so both should end on the same result.
        for (Class<? extends BaseActivity> host : List.of(SessionTestActivity.class, LearningSessionQuestionsActivity.class)) {
            Intent intent = new Intent(app, host);
            intent.putExtra("wordlist", new ArrayList<>(two));
            intent.putExtra("test_name", 2);
            intent.putExtra("level_type", 1);
            intent.putExtra("session_name", "Basic Session 1");
            BaseActivity test = Robolectric.buildActivity(host, intent).setup().get();
            waitFor("the questions", () -> test.findViewById(R.id.checkBtn) != null);
            answer(test, true);
            click(test, R.id.nextBtn);
            idle(500);
            answer(test, false);
            click(test, R.id.nextBtn);
            idle(500);
            // One right answer of two gives 50% (1/2), which earns the first badge only.
            assertEquals("You have completed Basic Session 1\n Your score is 50% (1/2)", text(test, R.id.sessionresultTV));
            assertEquals(View.VISIBLE, test.findViewById(R.id.firstBadge).getVisibility());
            assertEquals(View.GONE, test.findViewById(R.id.secondBadge).getVisibility());
            // The count is still 1 on the second pass, so running the same test again does not add
            // a second row with this score and badge.
            assertEquals(1, count("select * from session_test_result where course_id = 1 and session_id = 1 and typeid = 1 and score = 50 and badges = 1"));
            click(test, R.id.reviceBookmarkBtn);
            Intent revise = shadowOf(test).getNextStartedActivity();
            // The revise list opens with "accurate", the second basic word.
            assertEquals("accurate", ((ArrayList<WordModel>) revise.getSerializableExtra("wordlist")).get(0).getName());
        }
    }
}
