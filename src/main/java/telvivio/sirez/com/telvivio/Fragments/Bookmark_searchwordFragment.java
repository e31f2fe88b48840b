/*
 * Shows one word's details as a page in the host activity's ViewPager, for bookmarked and searched
 * words. newInstance packs the word and its position into arguments; onCreateView reads them back,
 * fills the text views, loads the word's gif and sets up speech and bookmark state. The gif is
 * read from a file in the app data directory when one exists. Otherwise it is loaded from the
 * server while downloadGif saves a copy to that same path, so later views find it locally.
 * isWordBookmarked is seeded from the bookmarked_word table and flipped by each bookmark click,
 * which inserts or deletes the row keyed by word id and active course id.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.google.android.gms.ads.AdView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import telvivio.sirez.com.telvivio.Activity.WordPlayActivityForBookMarkAndSearchWord;
import telvivio.sirez.com.telvivio.AsycTask.GifTask;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.ServerVars;
import telvivio.sirez.com.telvivio.customGif.GifDecoderView;

public class Bookmark_searchwordFragment extends Fragment implements View.OnClickListener, GifTask.GifTaskFinishedListener {
    /**
     * currentWords arrives zero-based in the arguments and is made one-based in onCreateView.
     */
    int currentWords, totalWords;
    private WordModel wordModel;
    private TextView wordTV, formTV, linkTV, meaningTV, synonymsTV, antonymsTV, usageTV, associationTV, nice_to_knowTV;
    private TextToSpeech textToSpeech;
    private Context context;
    private ImageView preWord, nextWord, audioTMG, gifIMG, bookmark_IMG;
    private GifDecoderView view1 = null;
    private FileInputStream inputStream = null;
    private ViewPager viewPager;
    /**
     * Mirrors whether a bookmarked_word row exists for this word and the active course, so
     * performBookmarkClick can choose between delete and insert without querying again.
     */
    private boolean isWordBookmarked = false;
    private RelativeLayout relativeContainer;

    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private AdView adView;

    String css = "<style>" +
            "body {padding-left:0px; margin: 0px;}" +
            "</style>";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The word is stored under its class name as key and the positions under string keys;
     * onCreateView reads them back with the same keys. The shared database is also opened here.
     */
    public static Bookmark_searchwordFragment newInstance(Context context, WordModel word, int currentWords, int totalWords) {
        Bookmark_searchwordFragment myFragment = new Bookmark_searchwordFragment();
        Bundle args = new Bundle();
        args.putSerializable(WordModel.class.getName(), word);
        args.putInt("currentWords", currentWords);
        args.putInt("totalWords", totalWords);
        DbManager.getInstance().openDatabase();
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Gif file name shared by onCreateView and the failure fallback in loadGifImage, for both the
     * local path and the server URL.
     */
    private String imamgeGif;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learnig_session_play, container, false);
        wordTV = view.findViewById(R.id.wordTV);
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
        relativeContainer = view.findViewById(R.id.relativeContainer);

        bookmark_IMG.setOnClickListener(this);
        preWord.setOnClickListener(this);
        nextWord.setOnClickListener(this);
        gifIMG = (ImageView) view.findViewById(R.id.gifIMG);
        // The previous and next arrows move this activity-owned pager rather than anything inside
        // the fragment.
        viewPager = ((WordPlayActivityForBookMarkAndSearchWord) context).learniggameContainerViewPager;
        if (getArguments() != null) {
            currentWords = getArguments().getInt("currentWords");
            totalWords = getArguments().getInt("totalWords");
            // For example, the first page is passed 0, becomes 1, and hides the previous arrow
            // because no page comes before it.
            currentWords++;
            if (currentWords == 1) {
                preWord.setVisibility(View.GONE);
            }

            if (getArguments().getSerializable(WordModel.class.getName()) != null) {
                wordModel = (WordModel) getArguments().getSerializable(WordModel.class.getName());

                if (wordModel != null) {
                    wordTV.setText(wordModel.getName());
                    formTV.setText("(" + wordModel.getForm() + ")");
                    linkTV.setText(wordModel.getLinkword());
                    synonymsTV.setText(wordModel.getSynonyms());
                    antonymsTV.setText(wordModel.getAntonyms());
                    usageTV.setText(wordModel.getUsage());
                    nice_to_knowTV.setText(wordModel.getNicetoknow());
                    meaningTV.setText(wordModel.getMeaning());
                    associationTV.setText(wordModel.getAssociation());
                }
            }
        }
        // Apostrophes are stripped before building the name, so a word such as don't maps to
        // dont.gif.
        imamgeGif = wordModel.getName().replace("'", "") + ".gif";
        // Use the locally cached gif if present, otherwise load it from the server and cache it
        try {
            // Opening and at once closing the stream only tests that the file exists. A missing
            // file throws, and control passes to the catch, which loads the gif from the server.
            inputStream = new FileInputStream("data/data/telvivio.sirez.com.telvivio/" + imamgeGif);
            inputStream.close();
            loadGifImage(new File("data/data/telvivio.sirez.com.telvivio/" + imamgeGif));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The remote load shows the gif at once, while downloadGif stores a copy in the
                // background for the next visit.
                Glide.with(context)
                        .asGif()
                        .load(ServerVars.BASE_URL + "wordimage/" + imamgeGif)
                        .apply(new RequestOptions().timeout(50000).placeholder(R.mipmap.gif_placeholder))
                        .into(gifIMG);
                downloadGif(imamgeGif);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The language is set only after the engine reports a successful init. The audio button
        // speaks the word's text, and QUEUE_FLUSH drops anything still queued.
        textToSpeech = new TextToSpeech(this.context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.UK);
                }
            }
        });
        audioTMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textToSpeech.speak(wordTV.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });
        // Must run after wordModel is set, because the query uses its id.
        checkAndChangeBookmarkColor();

        return view;
    }

    private void checkAndChangeBookmarkColor() {
        DbManager.getInstance().openDatabase();
        // If a row matches, the icon gets the accent tint; if none does, the icon is left untinted
        // and isWordBookmarked stays false. The database is opened and closed around this single
        // query.
        Cursor cursor = DbManager.getInstance().getDetails("Select * from bookmarked_word WHERE id = " + wordModel.getId() + " AND courseid = " + AppPrefs.getActiveCourseId(context));
        if (cursor.getCount() > 0) {
            isWordBookmarked = true;
            int color = context.getResources().getColor(R.color.colorAccent);
            bookmark_IMG.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        cursor.close();
        DbManager.getInstance().closeDatabase();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //Close the Text to Speech Library
        textToSpeech.shutdown();
    }

    @Override
    public void onClick(View v) {
        // Arrow clicks move the pager by one page, and the bookmark click toggles the stored
        // state.
        switch (v.getId()) {
            case R.id.nextWord:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            case R.id.preWord:
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;

            case R.id.bookmark_IMG:
                performBookmarkClick();
                break;
        }
    }

    private void performBookmarkClick() {
        // When bookmarked, the row is deleted and setColorFilter(null) clears the tint. Otherwise
        // a row with the id and courseid columns is inserted and the icon is tinted. The flag is
        // updated last to match the new database state.
        if (isWordBookmarked) {
            DbManager.getInstance().openDatabase();
            DbManager.getInstance().deleteBookmark("" + wordModel.getId(), "" + AppPrefs.getActiveCourseId(context));
            DbManager.getInstance().closeDatabase();
            bookmark_IMG.setColorFilter(null);
            isWordBookmarked = false;
        } else {
            ContentValues values = new ContentValues();
            values.put("id", wordModel.getId());
            values.put("courseid", AppPrefs.getActiveCourseId(context));
            DbManager.getInstance().openDatabase();
            DbManager.getInstance().insert("bookmarked_word", values);
            DbManager.getInstance().closeDatabase();
            int color = context.getResources().getColor(R.color.colorAccent);
            bookmark_IMG.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            isWordBookmarked = true;
        }
    }

    @Override
    public void onGifTaskFinished(int status, String name) {
        // GifTask callback: only a status of 200 reloads the gif from the server into the image
        // view, and any other status leaves the view unchanged.
        if (status == 200) {
            try {
                Glide.with(context)
                        .asGif()
                        .load(ServerVars.BASE_URL + "wordimage/" + name)
                        .apply(new RequestOptions().timeout(50000).placeholder(R.mipmap.gif_placeholder))
                        .into(gifIMG);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the cached gif file. If Glide fails to load it, for instance because the file is
     * unreadable, the fallback is posted to the thread's message queue rather than started inside
     * Glide's failure callback. That fallback loads the gif remotely and downloads it again,
     * overwriting the local copy. Returning false from both listener methods lets Glide carry on
     * with its own handling of the target.
     */
    private void loadGifImage(File gifFile) {
        Glide.with(context)
                .applyDefaultRequestOptions(new RequestOptions().placeholder(R.mipmap.gif_placeholder))
                .load(gifFile)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Glide.with(context)
                                            .asGif()
                                            .load(ServerVars.BASE_URL + "wordimage/" + imamgeGif)
                                            .apply(new RequestOptions().timeout(50000).placeholder(R.mipmap.gif_placeholder))
                                            .into(gifIMG);

                                    downloadGif(imamgeGif);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(gifIMG);
    }

    private void downloadGif(final String name) {
        // The download runs off the main thread, and its Boolean result is not read, so a failed
        // download just leaves no local file for the next visit.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                AppLogger.LogE("gifURL", ServerVars.BASE_URL + "wordimage/" + name);
                return downloadFile(ServerVars.BASE_URL + "wordimage/" + name, new File("data/data/telvivio.sirez.com.telvivio/" + name));
            }
        }.execute();
    }

    /**
     * Streams the response in 8 KB chunks and counts the bytes written. The download counts as
     * complete only when the server sent no length, or the count matches it. For example, with a
     * length of 5000 and a connection that drops after 4096 bytes, 4096 differs from 5000, so the
     * file is deleted and false is returned. Deleting partial files keeps the local-first check in
     * onCreateView from finding a truncated gif.
     */
    private boolean downloadFile(String fileURL, File destinationFile) {
        try {
            URL url = new URL(fileURL);
            URLConnection urlConnection = url.openConnection();
            int fileLength = urlConnection.getContentLength();
            DataInputStream stream = new DataInputStream(urlConnection.getInputStream());
            DataOutputStream fos = null;
            boolean complete = false;
            try {
                fos = new DataOutputStream(new FileOutputStream(destinationFile));
                byte[] buffer = new byte[8192];
                long total = 0;
                int read;
                while ((read = stream.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                    total += read;
                }
                fos.flush();
                // getContentLength returns -1 when the length is unknown, in which case any full
                // read is accepted.
                complete = fileLength < 0 || total == fileLength;
            } finally {
                stream.close();
                if (fos != null) {
                    fos.close();
                }
                // The finally block also runs when the copy loop throws. The partial file is then
                // removed before the exception reaches the outer catch, which returns false.
                if (!complete) {
                    destinationFile.delete();
                }
            }
            return complete;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
