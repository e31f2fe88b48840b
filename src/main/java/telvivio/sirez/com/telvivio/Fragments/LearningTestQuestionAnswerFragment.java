/*
 * Shows the result of one learning-test question: the question, the correct answer, whether the
 * user's pick was right, and the word's meaning, association and animated gif, with a bookmark
 * toggle and a Next button. onCreateView reads the arguments and finds the matching WordModel in
 * the host's wordModelArrayList. It then shows the gif from app storage or starts a GifTask, which
 * reports back through onGifTaskFinished. Bookmark state is kept in isWordBookmarked and mirrored
 * in the bookmarked_word table, keyed by word id and active course id. Next moves the host's
 * currentQuestionPageId forward and swaps in the next fragment or a completion screen. The host
 * context is cast to LearningSessionQuestionsActivity throughout, so the fragment works only
 * inside that activity.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.analytics.HitBuilders;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Activity.LearningSessionQuestionsActivity;
import telvivio.sirez.com.telvivio.Activity.LoginActivity;
import telvivio.sirez.com.telvivio.Activity.SubsciptionActivity;
import telvivio.sirez.com.telvivio.AsycTask.GifTask;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.MySingleton;
import telvivio.sirez.com.telvivio.Utils.ServerVars;
import telvivio.sirez.com.telvivio.customGif.GifDecoderView;

/**
 * Implements GifTaskFinishedListener so that a GifTask started here with this as listener hands
 * its result to onGifTaskFinished.
 */
public class LearningTestQuestionAnswerFragment extends Fragment implements View.OnClickListener, GifTask.GifTaskFinishedListener {
    /**
     * Set in onAttach, which runs before onCreateView, so every later cast of it to the host
     * activity has a value.
     */
    private Context context;
    private TextView titleTV;
    private AppCompatRadioButton wordRadioBtn;
    String css = "<style>body {padding-left:0px; margin: 0px;}</style>";
    private Button statusBtn, nextBtn;
    /**
     * Stays null when no word in the host list has the id passed as "wordlist", in which case the
     * bookmark icon is hidden.
     */
    WordModel wordModel = null;
    private TextView wordTV,usageTV,associationTV,seeWordSoonTV;
    private ImageView gifIMG;
    /**
     * True exactly when a bookmarked_word row exists for this word and course, as far as this
     * fragment knows; checkAndChangeBookmarkColor sets it and performBookmarkClick flips it.
     */
    private boolean isWordBookmarked =false;
    private ImageView bookmark_IMG;
    /**
     * Gif file name, used both for the local file path and for the server fallback URL.
     */
    private String imamgeGif;
    private GifDecoderView gifDecoderView = null;
    /**
     * Opened only to test whether the gif file exists, then closed at once.
     */
    private FileInputStream inputStream = null;
    /**
     * Used as the analytics screen name and as the prefix of the bookmark event category.
     */
    private String googleAnalyticsScreenName = "Learning Section Question Screen";
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learning_test_question_answer, container, false);
        titleTV = (TextView) view.findViewById(R.id.titleTV);
        wordRadioBtn = (AppCompatRadioButton) view.findViewById(R.id.wordRadioBtn);
        statusBtn = (Button) view.findViewById(R.id.statusBtn);

        nextBtn = (Button) view.findViewById(R.id.nextBtn);
        seeWordSoonTV = view.findViewById(R.id.seeWordSoonTV);
        nextBtn.setOnClickListener(this);

        wordTV = view.findViewById(R.id.wordTV);
        usageTV = view.findViewById(R.id.usageTV);
        associationTV = view.findViewById(R.id.associationTV);
        gifIMG = view.findViewById(R.id.gifIMG);

        bookmark_IMG = view.findViewById(R.id.bookmarkIMG);
        bookmark_IMG.setOnClickListener(this);

        // Without arguments only the bare layout is shown and wordModel stays null.
        if (getArguments() != null) {
            Bundle args = getArguments();
            if(args.getString("question") != null){
                titleTV.setText(getArguments().getString("question"));
            }

            if(args.getString("answer") != null){
                wordRadioBtn.setText("Correct answer is "+args.getString("answer"));
            }
            Drawable img;
            // getInt defaults to 0, so a missing "status" is treated as incorrect; any value other
            // than 0 or 1 leaves statusBtn as the layout has it.
            if(args.getInt("status",0) == 0){
                statusBtn.setText("  Incorrect");
                img = getResources().getDrawable(R.mipmap.incorrect_icon);
                statusBtn.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                // setCompoundDrawables draws with the drawable's own bounds, so they must be set
                // first or the icon has no size.
                img.setBounds( 0, 0, 27, 27 );
                // The "see this word soon" note shows only after a wrong answer.
                seeWordSoonTV.setVisibility(View.VISIBLE);
                statusBtn.setCompoundDrawables(img, null, null, null);
            }
            else if(args.getInt("status",0) == 1){
                statusBtn.setText("  Good job!");
                img = getResources().getDrawable(R.mipmap.correct_check_icon);
                img.setBounds( 0, 0, 32, 32 );
                statusBtn.setTextColor(context.getResources().getColor(R.color.gMatBtn_hover));
                statusBtn.setCompoundDrawables(img, null, null, null);
            }

            //getting wordModel
            int wordId = args.getInt("wordlist");

            // Linear search by id in which the first match wins; e.g. with "wordlist" 12, the
            // first model whose getId() is 12 is used. A missing "wordlist" key reads as 0.
            for (int i = 0; i < ((LearningSessionQuestionsActivity) context).wordModelArrayList.size() ; i++) {
                WordModel wordModel1 = ((LearningSessionQuestionsActivity) context).wordModelArrayList.get(i);
                if (wordModel1.getId() == wordId){
                    wordModel = wordModel1;
                    break;
                }
            }

            if(wordModel != null){
                usageTV.setText(wordModel.getMeaning());
                wordTV.setText(wordModel.getName()+ " -");
                associationTV.setText(wordModel.getAssociation());

                // Apostrophes are dropped before ".gif" is added, e.g. the name "don't" gives
                // "dont.gif".
                imamgeGif = wordModel.getName().replace("'","") + ".gif";
                try {
                    // Opening the stream checks whether the gif already exists in app storage. If
                    // the file is missing, the exception leads to the catch block, which downloads
                    // it instead. Without this check, Glide would just fail on the missing file
                    // and fall back to the server URL. The stream is only the check, so it is closed.
                    inputStream = new FileInputStream("data/data/" + "telvivio.sirez.com.telvivio" + "/" + imamgeGif);
                    inputStream.close();
                    loadGifImage(new File("data/data/" + "telvivio.sirez.com.telvivio" + "/" + imamgeGif));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Runs when the local gif cannot be opened; the download result comes back
                    // through onGifTaskFinished.
                    new GifTask(imamgeGif, this).execute();
                }

                // Tints the icon from the database before the user can tap it, so the first tap
                // toggles from the true state.
                checkAndChangeBookmarkColor();
            }else{
                // With no word there is nothing to bookmark.
                bookmark_IMG.setVisibility(View.GONE);
                ((LearningSessionQuestionsActivity)context).showSnakebar("There is some error. please try again later, " +
                        "if problem still occurs try reinstalling the application");
            }
        }

        return view;
    }

    /**
     * Sets isWordBookmarked to true and tints the icon when any row matches this word and the
     * active course; with no row both stay as they are. The cursor is closed before the database
     * is closed.
     */
    private void checkAndChangeBookmarkColor() {
        DbManager.getInstance().openDatabase();
        Cursor cur = DbManager.getInstance().getDetails("Select * from bookmarked_word " +
                "WHERE id = " + wordModel.getId() +" AND courseid = " + AppPrefs.getActiveCourseId(context));
        if (cur.getCount() > 0){
            isWordBookmarked = true;
            int color = context.getResources().getColor(R.color.colorAccent);
            bookmark_IMG.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
        cur.close();
        DbManager.getInstance().closeDatabase();
    }

    @Override
    public void onGifTaskFinished(int responseCode, String fileName) {
        // Only code 200 loads the file; any other code leaves gifIMG as it was. The file is probed
        // again before being handed to Glide.
        if (responseCode == 200) {
            try {
                inputStream = new FileInputStream("data/data/" + "telvivio.sirez.com.telvivio" + "/" + fileName);
                inputStream.close();
                loadGifImage(new File("data/data/" + "telvivio.sirez.com.telvivio" + "/" + fileName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole response into a buffer sized by the Content-Length of one connection, while
     * openStream opens a second connection for the bytes, then writes the buffer to
     * destinationFile. Any IOException, including readFully hitting end of stream early, gives
     * false.
     */
    private static boolean downloadFile(String path, File destinationFile) {
        try {
            URL url = new URL(path);
            URLConnection conn = url.openConnection();
            int contentLength = conn.getContentLength();
            DataInputStream stream = new DataInputStream(url.openStream());
            byte[] buffer = new byte[contentLength];
            stream.readFully(buffer);
            stream.close();
            DataOutputStream fos = new DataOutputStream(new FileOutputStream(destinationFile));
            fos.write(buffer);
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bookmarkIMG:
                // The event is sent before the toggle, with category "Learning Section Question
                // Screen- Button" and action "<word> bookmark".
                sendGoogleAnalytics(googleAnalyticsScreenName + "- Button", wordModel.getName() + " bookmark");
                performBookmarkClick();
                break;
            case R.id.nextBtn:
                // For testType 2, currentQuestionPageId is an index into wordModelArrayList; e.g.
                // with 10 words and page 9 the test ends, otherwise page 10 would be shown. A
                // testType other than 1 or 2 makes Next do nothing.
                if(((LearningSessionQuestionsActivity)context).testType == 2) {
                    if (((LearningSessionQuestionsActivity) context).currentQuestionPageId ==
                            ((LearningSessionQuestionsActivity) context).wordModelArrayList.size() - 1) {
                        //last question
                        ((LearningSessionQuestionsActivity) context).replaceFragment(new SessionTestCompleteFragment());
                    } else {
                        ((LearningSessionQuestionsActivity) context).currentQuestionPageId = ((LearningSessionQuestionsActivity) context).currentQuestionPageId + 1;
                        ((LearningSessionQuestionsActivity) context).replaceFragment(new LearningQuestionsFragment());
                    }
                }else if(((LearningSessionQuestionsActivity)context).testType == 1){
                    // For testType 1 the end is decided only by mainQuestionArrayList being empty,
                    // not by currentQuestionPageId.
                    if (((LearningSessionQuestionsActivity) context).mainQuestionArrayList.size() < 1) {
                        ((LearningSessionQuestionsActivity) context).replaceFragment(new LearningSessionTextCompleteScreen());
                    } else {
                        ((LearningSessionQuestionsActivity) context).currentQuestionPageId = ((LearningSessionQuestionsActivity) context).currentQuestionPageId + 1;
                        ((LearningSessionQuestionsActivity) context).replaceFragment(new LearningQuestionsFragment());
                    }
                }
                break;
        }
    }

    private void performBookmarkClick() {
        // Unbookmarking needs no subscription check; the row is deleted by word id and course id
        // passed as strings, then the tint and flag are cleared.
        if(isWordBookmarked){
            //delete from bookmark
            DbManager.getInstance().openDatabase();

            DbManager.getInstance().deleteBookmark(wordModel.getId()+"",AppPrefs.getActiveCourseId(context)+"");

            DbManager.getInstance().closeDatabase();

            bookmark_IMG.setColorFilter(null);
            isWordBookmarked = false;
        }
        else{
            // Bookmarking is allowed when the course is paid, or when the session name's digits
            // are exactly "1"; replaceAll strips non-digits, so "Session 1" passes and "Session
            // 12" becomes "12" and is blocked.
            if(!AppPrefs.getisCoursePaid(context) &&
                    !((LearningSessionQuestionsActivity)context).sessionName.replaceAll("\\D+","").equals("1")) {
                final AlertDialog alertDialog = ((LearningSessionQuestionsActivity) context).showSubscribePopUp("Please subscribe to use bookmark feature", context);

                // The negative button's listener is replaced so that it sends a logged-out user to
                // login first and a logged-in user straight to subscription; the dialog is
                // dismissed either way.
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLogger.LogE("alertDialog", "Bool: " + AppPrefs.getisLogin(context));
                        // Started from the fragment, so the result comes back to this fragment's
                        // onActivityResult with request code 200.
                        if (!AppPrefs.getisLogin(context))
                            startActivityForResult(new Intent(context, LoginActivity.class), 200);
                        else
                            ((LearningSessionQuestionsActivity) context).startActivityWithAnimation(new Intent(context, SubsciptionActivity.class));
                        alertDialog.dismiss();
                    }
                });

            }else {
                // Inserts the (id, courseid) row, then tints the icon and sets the flag so a
                // second tap deletes it.
                final ContentValues values = new ContentValues();
                values.put("id", wordModel.getId());
                values.put("courseid", AppPrefs.getActiveCourseId(context));

                DbManager.getInstance().openDatabase();

                DbManager.getInstance().insert("bookmarked_word", values);

                DbManager.getInstance().closeDatabase();

                int color = context.getResources().getColor(R.color.colorAccent);
                bookmark_IMG.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);

                isWordBookmarked = true;


            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 200 the subscription screen opens whatever resultCode the login screen
        // returned.
        switch (requestCode) {
            case 200:
                // returning from the login screen
                ((LearningSessionQuestionsActivity) context).startActivityWithAnimation(new Intent(context, SubsciptionActivity.class));
                break;
        }
    }

    /*************************************************************
     * This function sends data to the google analytics using {@link MySingleton} class
     * @param category :  Category of event
     * @param action   : what happen in that context*/
    private void sendGoogleAnalytics(String category, String action) {
        AppLogger.LogE("SendDataToGoogleAnalytics: ", "CAT " + category + "Action: " + action);
        // Set screen name.
        MySingleton.getInstance(context).getDefaultTracker().setScreenName("Screen Name: " + googleAnalyticsScreenName);

        // Send a screen view.
        MySingleton.getInstance(context).getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
        // Build and send an Event.
        MySingleton.getInstance(context).getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    /**
     * Loads the local gif file through Glide with a placeholder. If that load fails, a second
     * request loads the same name from the server's "wordimage/" path with a 50 second timeout.
     */
    private void loadGifImage(File file) {
        Glide.with(context)
                .applyDefaultRequestOptions(new RequestOptions().placeholder(R.mipmap.gif_placeholder))
                .load(file)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The Handler is bound to the looper of the thread running this callback;
                        // posting starts the server request only after the failed request has
                        // returned.
                        final Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Glide.with(context)
                                            .asGif()
                                            .load(ServerVars.BASE_URL + "wordimage/" + imamgeGif)
                                            .apply(new RequestOptions()
                                                    .timeout(50000)
                                                    .placeholder(R.mipmap.gif_placeholder))
                                            .into(gifIMG);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Returning false lets Glide handle the failure on the target as usual,
                        // before the posted server request replaces it.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded gif into gifIMG itself.
                        return false;
                    }

                })
                .into(gifIMG);
    }

}
