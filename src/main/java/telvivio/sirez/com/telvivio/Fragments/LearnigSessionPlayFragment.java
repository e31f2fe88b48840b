/*
 * Builds one word card from the WordModel in its arguments and fills every text view from it. The
 * animated picture comes from a local file when one exists; otherwise GifTask fetches it and calls
 * onGifTaskFinished. If a local file fails to decode, the picture is requested straight from the
 * server instead. A TextToSpeech engine is made with each view and shut down with it, and speaks
 * the word on tap. The bookmark tint and isWordBookmarked are read from bookmarked_word when the
 * view is built, then flipped by each tap. Everything uses the context captured in onAttach, which
 * the lifecycle always sets before onCreateView.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.Locale;

import telvivio.sirez.com.telvivio.Activity.LearnSessionPlayActivity;
import telvivio.sirez.com.telvivio.AsycTask.GifTask;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.ServerVars;

/**
 * One word card of a learning session: the word, its pronunciation, form, meaning, synonyms,
 * antonyms, usage, link word, association and nice-to-know note, its animated picture, the
 * spoken word and a bookmark toggle. The host must be LearnSessionPlayActivity, whose pager the
 * arrows turn.
 */
public class LearnigSessionPlayFragment extends Fragment implements View.OnClickListener, GifTask.GifTaskFinishedListener {
    /**
     * Set in onAttach and cast to LearnSessionPlayActivity for its pager, analytics, session name
     * and subscribe pop-up, so any other host throws ClassCastException.
     */
    private Context context;
    private WordModel wordModel;
    private TextView wordTV, pronunciationTV, formTV, linkTV, meaningTV, synonymsTV, antonymsTV, usageTV, associationTV, nice_to_knowTV;
    private ImageView preWord, nextWord, audioTMG, gifIMG, bookmark_IMG;
    private TextToSpeech textToSpeech;
    private ViewPager viewPager;
    /**
     * Mirrors whether a bookmarked_word row exists for this word and the active course.
     * checkAndChangeBookmarkColor sets it and performBookmarkClick flips it, always together with
     * the icon tint.
     */
    private boolean isWordBookmarked = false;
    /**
     * Kept as a field because the fallback server URL in loadGifImage needs the same file name
     * after the local load has failed.
     */
    private String imamgeGif;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The word is stored under its class name as key, which onCreateView reads back. Position 0
     * marks the first card.
     */
    public static LearnigSessionPlayFragment newInstance(Context context, WordModel wordModel, int position, int size) {
        LearnigSessionPlayFragment fragment = new LearnigSessionPlayFragment();
        Bundle args = new Bundle();
        args.putSerializable(WordModel.class.getName(), wordModel);
        args.putInt("currentWords", position);
        args.putInt("totalWords", size);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learnig_session_play, container, false);
        wordTV = view.findViewById(R.id.wordTV);
        pronunciationTV = view.findViewById(R.id.pronunciationTV);
        formTV = view.findViewById(R.id.formTV);
        linkTV = view.findViewById(R.id.linkTV);
        meaningTV = view.findViewById(R.id.meaningTV);
        synonymsTV = view.findViewById(R.id.synonymsTV);
        antonymsTV = view.findViewById(R.id.antonymsTV);
        usageTV = view.findViewById(R.id.usageTV);
        associationTV = view.findViewById(R.id.associationTV);
        nice_to_knowTV = view.findViewById(R.id.nice_to_knowTV);
        preWord = view.findViewById(R.id.preWord);
        nextWord = view.findViewById(R.id.nextWord);
        audioTMG = view.findViewById(R.id.audioTMG);
        bookmark_IMG = view.findViewById(R.id.bookmark_IMG);
        gifIMG = view.findViewById(R.id.gifIMG);
        preWord.setOnClickListener(this);
        nextWord.setOnClickListener(this);
        audioTMG.setOnClickListener(this);
        bookmark_IMG.setOnClickListener(this);
        // Taken from the host, so the arrows move the activity's pager directly rather than asking
        // the activity to do it.
        viewPager = ((LearnSessionPlayActivity) context).learniggameContainerViewPager;

        wordModel = (WordModel) getArguments().getSerializable(WordModel.class.getName());
        // Only the first card hides the back arrow; the next arrow is always left visible.
        if (getArguments().getInt("currentWords") == 0) {
            preWord.setVisibility(View.GONE);
        }
        wordTV.setText(wordModel.getName());
        pronunciationTV.setText(wordModel.getPronunciation());
        // The form is shown in brackets, e.g. "noun" becomes "(noun)".
        formTV.setText("(" + wordModel.getForm() + ")");
        meaningTV.setText(wordModel.getMeaning());
        synonymsTV.setText(wordModel.getSynonyms());
        antonymsTV.setText(wordModel.getAntonyms());
        usageTV.setText(wordModel.getUsage());
        linkTV.setText(wordModel.getLinkword());
        associationTV.setText(wordModel.getAssociation());
        nice_to_knowTV.setText(wordModel.getNicetoknow());

        // The picture kept in the app's data folder is shown; a missing one is downloaded there
        // first, and the placeholder stays while it loads or when the server has none.
        imamgeGif = wordModel.getName().replace("'", "") + ".gif";
        // Same path that onGifTaskFinished builds for a downloaded file, so a picture fetched once
        // is found here on the card's next showing.
        File gifFile = new File("data/data/" + "telvivio.sirez.com.telvivio" + "/" + imamgeGif);
        if (gifFile.exists()) {
            loadGifImage(gifFile);
        } else {
            // GifTask runs asynchronously and reports back through onGifTaskFinished with a
            // response code and the file name.
            new GifTask(imamgeGif, this).execute();
        }

        // Engine setup is asynchronous. The UK English locale is applied only when onInit does not
        // report ERROR.
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.UK);
                }
            }
        });
        // Only turns the icon on; a word that is not bookmarked keeps the layout's default tint.
        checkAndChangeBookmarkColor();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the engine whenever the view goes, because onCreateView makes a fresh one each
        // time the view is rebuilt.
        textToSpeech.shutdown();
    }

    @Override
    public void onGifTaskFinished(int responseCode, String fileName) {
        // Only a 200 response loads the file. The isAdded check stops a download that finishes
        // after the fragment has left from touching a detached view.
        if (responseCode == 200 && isAdded()) {
            loadGifImage(new File("data/data/" + "telvivio.sirez.com.telvivio" + "/" + fileName));
        }
    }

    /**
     * Shows the placeholder while the file decodes. Decode failures are routed through the
     * listener below.
     */
    private void loadGifImage(File file) {
        Glide.with(context)
                .applyDefaultRequestOptions(new RequestOptions().placeholder(R.mipmap.gif_placeholder))
                .load(file)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // A file that does not decode is replaced by the server's copy, loaded
                        // once Glide has finished with this request.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    // The isAdded check is repeated because the posted runnable
                                    // may run after the fragment is gone. A 50000 ms timeout
                                    // allows for large pictures.
                                    Glide.with(context).asGif()
                                            .load(ServerVars.BASE_URL + "wordimage/" + imamgeGif)
                                            .apply(new RequestOptions().timeout(50000).placeholder(R.mipmap.gif_placeholder))
                                            .into(gifIMG);
                                }
                            }
                        });
                        // Returning false leaves Glide to finish its own failure handling on the
                        // target; the retry is already queued.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the decoded picture into gifIMG as usual.
                        return false;
                    }
                })
                .into(gifIMG);
    }

    /**
     * A matching row for this word id and the active course marks the word bookmarked. The
     * database is opened for the query and closed right after the cursor.
     */
    private void checkAndChangeBookmarkColor() {
        Cursor cursor = DbManager.getInstance().openDatabase().rawQuery("Select * from bookmarked_word WHERE id = ? AND courseid = ?",
                new String[]{"" + wordModel.getId(), "" + AppPrefs.getActiveCourseId(context)});
        if (cursor.getCount() > 0) {
            isWordBookmarked = true;
            bookmark_IMG.setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        }
        cursor.close();
        DbManager.getInstance().closeDatabase();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextWord:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            case R.id.preWord:
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case R.id.audioTMG:
                // QUEUE_FLUSH drops any word still being spoken, so repeated taps never pile up.
                textToSpeech.speak(wordModel.getName(), TextToSpeech.QUEUE_FLUSH, null);
                break;
            case R.id.bookmark_IMG:
                ((LearnSessionPlayActivity) context).sendGoogleAnalytics("- Button", wordModel.getName() + " bookmark");
                performBookmarkClick();
                break;
        }
    }

    /**
     * As on the question screen: without a paid course only the words of session 1 can be
     * bookmarked; elsewhere the subscribe pop-up shows. Removing a bookmark is never gated.
     */
    private void performBookmarkClick() {
        // Removing deletes the row for this word and course and clears the tint back to the
        // untinted icon.
        if (isWordBookmarked) {
            DbManager.getInstance().openDatabase();
            DbManager.getInstance().deleteBookmark(wordModel.getId() + "", AppPrefs.getActiveCourseId(context) + "");
            DbManager.getInstance().closeDatabase();
            bookmark_IMG.setColorFilter(null);
            isWordBookmarked = false;
        } else if (!AppPrefs.getisCoursePaid(context)
                && !((LearnSessionPlayActivity) context).sessionName.replaceAll("\\D+", "").equals("1")) {
            ((LearnSessionPlayActivity) context).showSubscribePopUp("Please subscribe to use bookmark feature", context);
        } else {
            // The row stores this word's id with the active course, which is the pair
            // checkAndChangeBookmarkColor looks up.
            ContentValues values = new ContentValues();
            values.put("id", wordModel.getId());
            values.put("courseid", AppPrefs.getActiveCourseId(context));
            DbManager.getInstance().openDatabase();
            DbManager.getInstance().insert("bookmarked_word", values);
            DbManager.getInstance().closeDatabase();
            bookmark_IMG.setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            isWordBookmarked = true;
        }
    }
}
