/*
 * Home screen of the vocabulary course. It shows three word levels with a mastered count for each,
 * and sends taps on to learning, revision, tests, bookmarks, sharing, contact and subscription
 * screens. On every resume a background task refills the per-level word lists and counts the
 * learned words of the active course per level, then writes "learnt of total" into each level
 * label. Click handlers treat a label that still reads "Loading..." as a sign that data is not
 * ready, so that label text doubles as the load gate. While the screen is resumed, a local
 * broadcast with action "course" makes the search item visible and refreshes the lock icons from
 * the paid flag, and an unpaid course requests a banner ad.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

import telvivio.sirez.com.telvivio.Activity.BaseActivity;
import telvivio.sirez.com.telvivio.Activity.BookMarkWordsActivity;
import telvivio.sirez.com.telvivio.Activity.ShareActivity;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppVars;
import telvivio.sirez.com.telvivio.Utils.MySingleton;

/*
    This is the main Home screen showing different Levels, containing list of words.
 */
public class CourseFragment extends Fragment implements View.OnClickListener {


    /**
     * Log tag for this fragment's load and click messages.
     */
    public static final String TAG = "CourseFragment";

    private RelativeLayout basicLevelRL;
    private Context context;
    private FloatingActionButton fab;
    private FloatingActionButton contact_us;
    private RelativeLayout intermediateLevelRL;
    private RelativeLayout advanceLevelRL;
    private RelativeLayout sessionTestContainerRL;
    private RelativeLayout levelTestContainerRL;
    private RelativeLayout reviseRL;
    private RelativeLayout bookmarkRL;
    /**
     * Replaced by a new instance on every level or resume tap; only the last one created is kept
     * here.
     */
    private LearningSessionListFragment learningSessionListFragment;
    private RelativeLayout container;
    private LinearLayout llContainer;
    private TextView basic_mastered_wordsTV;
    private TextView intermediate_mastered_wordsTV;
    private TextView advance_mastered_wordsTV;
    private ImageView reviseLockImg;
    private ImageView testLockImg;
    private LinearLayout resumeLL;

    /**
     * These lists are shared between the background load, which clears and fills them, and the
     * main thread, which reads them.
     */
    private ArrayList<WordModel> wordModelArrayListBasic = new ArrayList<>();
    private ArrayList<WordModel> wordModelArrayListIntermediate = new ArrayList<>();
    private ArrayList<WordModel> wordModelArrayListAdvance = new ArrayList<>();
    /**
     * Learned-word counts per level for the active course, written by the background load and read
     * by onPostExecute to build the labels.
     */
    private int basicLearnt = 0, intermediateLearnt = 0, advanceLearnt = 0;
    /**
     * Used both as the tracker's screen name and as the prefix of every event category this
     * fragment sends, e.g. "Home Screen- Button".
     */
    private String googleAnalyticsScreenName = "Home Screen";



    /*
     Gets the Context to be used in other classes
     **/
    @Override
    public void onAttach(Context context) {
        // The stored context is cast to TelviVioActivity and BaseActivity throughout, so this
        // fragment can only be hosted by an activity that is both.
        super.onAttach(context);
        this.context = context;
    }


    /*
      Gets layout to be inflated for this fragment
      **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_course, container, false);
        initView(view);
        // Without this call onPrepareOptionsMenu below is not invoked for this fragment.
        setHasOptionsMenu(true);
        AppLogger.LogE("IsPaidCourse",""+AppPrefs.getisCoursePaid(context));
        return view;
    }

    /*
 Make changes in the inflated menu
  **/

    public void onPrepareOptionsMenu(Menu menu) {
        // If the host menu lacks one of these items, findItem returns null and the
        // NullPointerException is caught and printed; an item after the failing one is then left
        // as it was.
        try {
            // On the home screen the home action is redundant, so only search is offered.
            menu.findItem(R.id.action_home).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(true);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onPrepareOptionsMenu(menu);
    }


    /*
        Initializing views
        **/
    private void initView(View view) {
        // Banner ads are inserted into this layout at index 0 once they load.
        container = (RelativeLayout) view.findViewById(R.id.container);
        basicLevelRL = (RelativeLayout) view.findViewById(R.id.basicLevelRL);
        llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
        intermediateLevelRL = (RelativeLayout) view.findViewById(R.id.intermediateLevelRL);
        advanceLevelRL = (RelativeLayout) view.findViewById(R.id.advanceLevelRL);
        sessionTestContainerRL = (RelativeLayout) view.findViewById(R.id.sessionTestContainerRL);
        levelTestContainerRL = (RelativeLayout) view.findViewById(R.id.levelTestContainerRL);
        reviseRL = (RelativeLayout) view.findViewById(R.id.reviseRL);
        bookmarkRL = (RelativeLayout) view.findViewById(R.id.bookmarkRL);

        basic_mastered_wordsTV = (TextView) view.findViewById(R.id.basic_mastered_wordsTV);
        intermediate_mastered_wordsTV = (TextView) view.findViewById(R.id.intermediate_mastered_wordsTV);
        advance_mastered_wordsTV = (TextView) view.findViewById(R.id.advance_mastered_wordsTV);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        contact_us = (FloatingActionButton) view.findViewById(R.id.contact_us);
        reviseLockImg= (ImageView) view.findViewById(R.id.reviseLockImg);
        testLockImg= (ImageView) view.findViewById(R.id.testLockImg);
        resumeLL= (LinearLayout) view.findViewById(R.id.resumeLL);
        // Every clickable view in this screen uses this fragment as its listener, so all taps are
        // routed through the single onClick switch below.
        resumeLL.setOnClickListener(this);

        fab.setOnClickListener(this);
        contact_us.setOnClickListener(this);

        basicLevelRL.setOnClickListener(this);
        intermediateLevelRL.setOnClickListener(this);
        advanceLevelRL.setOnClickListener(this);
        sessionTestContainerRL.setOnClickListener(this);
        bookmarkRL.setOnClickListener(this);
        reviseRL.setOnClickListener(this);
        testLockImg.setOnClickListener(this);
        reviseLockImg.setOnClickListener(this);
        levelTestContainerRL.setOnClickListener(this);

        // Locks are hidden here only for a paid course; for an unpaid course they keep their
        // layout visibility until the "course" broadcast updates them.
        if(AppPrefs.getisCoursePaid(context)){
            testLockImg.setVisibility(View.GONE);
            reviseLockImg.setVisibility(View.GONE);


        }

    }


    /*
        Retrieving list of words from db and make separate list as per level Types
        Also showing mastered count
        **/

    private void getWordListFromDb() {
        // The anonymous task holds an implicit reference to this fragment and writes its fields,
        // so results land in whichever fragment instance started it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                AppLogger.LogE(TAG, "getWordListFromDb");

            }

            // This runs off the main thread and clears and fills the field lists directly. Loads
            // run one after another (AsyncTask's serial executor), so a second resume's load does
            // not clear them while this one fills them; onPostExecute reads them after this returns.
            @Override
            protected Void doInBackground(Void... voids) {
                wordModelArrayListAdvance.clear();
                wordModelArrayListBasic.clear();
                wordModelArrayListIntermediate.clear();
                // The map must contain all three list-type keys; a missing key makes get return
                // null and addAll throw NullPointerException on the background thread.
                HashMap<String, ArrayList<WordModel>> wordsData = ((BaseActivity) context).getWordsFromDb();

                wordModelArrayListBasic.addAll(wordsData.get(AppVars.BASIC_WORD_LIST));
                wordModelArrayListIntermediate.addAll(wordsData.get(AppVars.INTERMEDIATE_WORD_LIST));
                wordModelArrayListAdvance.addAll(wordsData.get(AppVars.ADVANCE_WORD_LIST));

                // The database is opened once for the three count queries below and closed after
                // the last cursor is closed.
                DbManager.getInstance().openDatabase();

                // Each joined row is a word of this level that also has a learned_word row, and it
                // is filtered to the active course, so the row count is the learned count; typeid
                // 1, 2 and 3 feed the basic, intermediate and advanced counts respectively.
                String query = "select * from word INNER JOIN learned_word ON word.id = learned_word.id WHERE word.typeid = 1 AND courseid = " + AppPrefs.getActiveCourseId(context);
                AppLogger.LogW(TAG, "query: " + query);
                Cursor cursor = DbManager.getInstance().getDetails(query);
                // Only the row count is needed, so the cursor is closed right away. If 12 basic
                // words of the course have learned rows, basicLearnt becomes 12.
                basicLearnt = cursor.getCount();
                cursor.close();


                query = "select * from word INNER JOIN learned_word ON word.id = learned_word.id WHERE word.typeid = 2  AND courseid = " + AppPrefs.getActiveCourseId(context);
                AppLogger.LogW(TAG, "query: " + query);
                cursor = DbManager.getInstance().getDetails(query);
                intermediateLearnt = cursor.getCount();
                cursor.close();

                query = "select * from word INNER JOIN learned_word ON word.id = learned_word.id WHERE word.typeid = 3  AND courseid = " + AppPrefs.getActiveCourseId(context);
                AppLogger.LogW(TAG, "query: " + query);
                cursor = DbManager.getInstance().getDetails(query);
                advanceLearnt = cursor.getCount();
                cursor.close();
                DbManager.getInstance().closeDatabase();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Level sizes are saved to preferences so that other screens can read totals
                // without reloading the lists.
                AppPrefs.setBasicWordsCount(context, wordModelArrayListBasic.size());
                AppPrefs.setIntermediateWordsCount(context, wordModelArrayListIntermediate.size());
                AppPrefs.setAdvancedWordsCount(context, wordModelArrayListAdvance.size());

                // With 12 learned of 300 basic words the label reads "12 of 300 words mastered";
                // once set, the label no longer equals "Loading...", and that unlocks the gated
                // taps in onClick.
                basic_mastered_wordsTV.setText(basicLearnt + " of " + wordModelArrayListBasic.size() + " words mastered");
                intermediate_mastered_wordsTV.setText(intermediateLearnt + " of " + wordModelArrayListIntermediate.size() + " words mastered");
                advance_mastered_wordsTV.setText(advanceLearnt + " of " + wordModelArrayListAdvance.size() + " words mastered");
            }
        }.execute();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Reloading on every resume refreshes the mastered counts after the user returns from a
        // learning or test screen.
        setupActionBar();
        getWordListFromDb();

        // searchItem can be null when the host's options menu has not been created yet.
        if (((TelviVioActivity) context).searchItem != null) {
            ((TelviVioActivity) context).searchItem.setVisible(true);
        }
        // -1 marks that no session is saved for resuming; any other id shows the resume row.
        if(AppPrefs.getResumeSessionID(context)!=-1){
            resumeLL.setVisibility(View.VISIBLE);
        }

        // Registered here and unregistered in onPause; the same receiver2 instance must be used
        // for both calls so the unregister matches.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver2,
                new IntentFilter("course"));


    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is unregistered here, matching its registration in onResume, so it is
        // registered once and only while this screen is shown.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver2);

    }

    private void setupActionBar() {
        // The try guards the chained getSupportActionBar call against a null between the check and
        // the use.
        if (((TelviVioActivity) context).getSupportActionBar() != null) {
            // The title is the stored course name followed by " Vocabulary"; a course named X
            // gives "X Vocabulary".
            try {
                ((TelviVioActivity) context).getSupportActionBar().setTitle(AppPrefs.getCourseName(context)+" Vocabulary");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /*
       Launch particular fragment on button click as per its id
       **/
    @Override
    public void onClick(View view) {
        // Gated cases return early with a snackbar while the relevant label still reads
        // "Loading..."; the contact, share and lock cases are not gated.
        switch (view.getId()) {
            case R.id.basicLevelRL:
                // Only this level's own label is checked, so each level opens as soon as its count
                // has been written.
                if (basic_mastered_wordsTV.getText().equals("Loading...")) {
                    ((TelviVioActivity) context).showSnakebar("Loading data please wait..");
                    return;
                }

                // The event is sent before navigating, so it is recorded only for taps that pass
                // the loading check.
                sendGoogleAnalytics(googleAnalyticsScreenName + "- Button", "Basic Learning");
                learningSessionListFragment = new LearningSessionListFragment();
                Bundle bundle = new Bundle();
                AppLogger.LogE(TAG, "wordModelArrayListBasic" + wordModelArrayListBasic.size());
                // Only the list-type key is passed, not the loaded list, so the session list
                // screen works out its words from that key.
                bundle.putString(AppVars.LIST_TYPE, AppVars.BASIC_WORD_LIST);
                learningSessionListFragment.setArguments(bundle);

                // Replacing the host container and adding to the back stack lets Back return here;
                // commitAllowingStateLoss lets the commit run after the activity has saved state,
                // at the cost that the change is not kept if that state is later restored.
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit)
                        .replace(((TelviVioActivity) context).fragentContainer.getId(), learningSessionListFragment)
                        .addToBackStack(LearningSessionListFragment.class.getName())
                        .commitAllowingStateLoss();
                break;

            case R.id.intermediateLevelRL:
                if (intermediate_mastered_wordsTV.getText().equals("Loading...")) {
                    ((TelviVioActivity) context).showSnakebar("Loading data please wait..");
                    return;
                }
                sendGoogleAnalytics(googleAnalyticsScreenName + "- Button", "Intermediate Learning");
                learningSessionListFragment = new LearningSessionListFragment();
                bundle = new Bundle();
                AppLogger.LogE(TAG, "wordModelArrayListIntermediate" + wordModelArrayListIntermediate.size());
                bundle.putString(AppVars.LIST_TYPE, AppVars.INTERMEDIATE_WORD_LIST);
                learningSessionListFragment.setArguments(bundle);

                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit)
                        .replace(((TelviVioActivity) context).fragentContainer.getId(), learningSessionListFragment)
                        .addToBackStack(LearningSessionListFragment.class.getName())
                        .commitAllowingStateLoss();
                break;


            case R.id.advanceLevelRL:
                if (advance_mastered_wordsTV.getText().equals("Loading...")) {
                    ((TelviVioActivity) context).showSnakebar("Loading data please wait..");
                    return;
                }

                sendGoogleAnalytics(googleAnalyticsScreenName + "- Button", "Advance Learning");
                learningSessionListFragment = new LearningSessionListFragment();
                bundle = new Bundle();
                AppLogger.LogE(TAG, "wordModelArrayListAdvance" + wordModelArrayListAdvance.size());
                bundle.putString(AppVars.LIST_TYPE, AppVars.ADVANCE_WORD_LIST);
                learningSessionListFragment.setArguments(bundle);

                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit)
                        .replace(((TelviVioActivity) context).fragentContainer.getId(), learningSessionListFragment)
                        .addToBackStack(LearningSessionListFragment.class.getName())
                        .commitAllowingStateLoss();
                break;
            case R.id.reviseRL:

                // Revise, session test, level test, bookmark and resume all gate on the basic
                // label alone, since onPostExecute writes all three labels together.
                if (basic_mastered_wordsTV.getText().equals("Loading...")) {
                    ((TelviVioActivity) context).showSnakebar("Loading data please wait..");
                    return;
                }


                sendGoogleAnalytics(googleAnalyticsScreenName + "- Button", "FlashCards");
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit)
                        .replace(((TelviVioActivity) context).fragentContainer.getId(), new ReviseContainerFragment())
                        .addToBackStack(LearningSessionListFragment.class.getName())
                        .commitAllowingStateLoss();
                break;

            // Opens the session test container screen in the same host container, with a
            // back-stack entry.
            case R.id.sessionTestContainerRL:

                if (basic_mastered_wordsTV.getText().equals("Loading...")) {
                    ((TelviVioActivity) context).showSnakebar("Loading data please wait..");
                    return;
                }
                sendGoogleAnalytics(googleAnalyticsScreenName + "- Button", "Session Test");
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit)
                        .replace(((TelviVioActivity) context).fragentContainer.getId(), new SessionTestContainerFragment())
                        .addToBackStack(LearningSessionListFragment.class.getName())
                        .commitAllowingStateLoss();

                break;
            // The level test screen gets a back-stack entry named after its own class.
            case R.id.levelTestContainerRL:

                if (basic_mastered_wordsTV.getText().equals("Loading...")) {
                    ((TelviVioActivity) context).showSnakebar("Loading data please wait..");
                    return;
                }

                sendGoogleAnalytics(googleAnalyticsScreenName + "- Button", "Level Test");

                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit)
                        .replace(((TelviVioActivity) context).fragentContainer.getId(), new LevelTestFragment())
                        .addToBackStack(LevelTestFragment.class.getName())
                        .commitAllowingStateLoss();

                break;
            case R.id.bookmarkRL:
                if (basic_mastered_wordsTV.getText().equals("Loading...")) {
                    ((TelviVioActivity) context).showSnakebar("Loading data please wait..");
                    return;
                }


                sendGoogleAnalytics(googleAnalyticsScreenName + "- Button", "Bookmark");

                // Bookmarks open as a separate activity through the host's animated start rather
                // than as a fragment in this container.
                Intent intent = new Intent(context, BookMarkWordsActivity.class);
                ((TelviVioActivity) context).startActivityWithAnimation(intent);
                break;

            case R.id.fab:
                // The preference decides between the in-app share screen and the system share
                // chooser built in callShare.
                if(AppPrefs.isUserIndian(context)) {

                    sendGoogleAnalytics(googleAnalyticsScreenName + "- Button", "Share");
                    ((TelviVioActivity) context).startActivityWithAnimation(new Intent(context, ShareActivity.class));
                }
                else
                {
                    callShare();
                }
                break;
            // Contact opens without analytics or a loading check, because it does not use the word
            // data.
            case R.id.contact_us:
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit)
                        .replace(((TelviVioActivity) context).fragentContainer.getId(), new Contact())
                        .addToBackStack(Contact.class.getName())
                        .commitAllowingStateLoss();
                break;

            // The lock icon is its own click target, so tapping it shows the subscribe pop-up
            // instead of opening the area beneath it.
            case R.id.testLockImg:
                sendGoogleAnalytics(googleAnalyticsScreenName + "- Button", "Test Lock");
                ((TelviVioActivity) context).showSubscribePopUp("3 demo sessions (60 words) are available for free. Please purchase to unlock all other sessions",context);
                break;

            case R.id.resumeLL:
                if (basic_mastered_wordsTV.getText().equals("Loading...")) {
                    ((TelviVioActivity) context).showSnakebar("Loading data please wait..");
                    return;
                }

                sendGoogleAnalytics(googleAnalyticsScreenName + "- Button", "Resume Learning");


                // The saved level id 1, 2 or 3 picks the basic, intermediate or advanced list, and
                // "isresume" tells the session list to resume. Any other id opens nothing,
                // although the analytics event above has already been sent.
                if(AppPrefs.getResumeLevelID(context)==1){

                    learningSessionListFragment = new LearningSessionListFragment();
                    bundle = new Bundle();
                    AppLogger.LogE(TAG, "wordModelArrayListBasic" + wordModelArrayListBasic.size());
                    bundle.putString(AppVars.LIST_TYPE, AppVars.BASIC_WORD_LIST);
                    bundle.putBoolean("isresume",true);
                    learningSessionListFragment.setArguments(bundle);

                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit)
                            .replace(((TelviVioActivity) context).fragentContainer.getId(), learningSessionListFragment)
                            .addToBackStack(LearningSessionListFragment.class.getName())
                            .commitAllowingStateLoss();

                }else if(AppPrefs.getResumeLevelID(context)==2){

                    learningSessionListFragment = new LearningSessionListFragment();
                    bundle = new Bundle();
                    AppLogger.LogE(TAG, "wordModelArrayListIntermediate" + wordModelArrayListIntermediate.size());
                    bundle.putString(AppVars.LIST_TYPE, AppVars.INTERMEDIATE_WORD_LIST);
                    bundle.putBoolean("isresume",true);
                    learningSessionListFragment.setArguments(bundle);

                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit)
                            .replace(((TelviVioActivity) context).fragentContainer.getId(), learningSessionListFragment)
                            .addToBackStack(LearningSessionListFragment.class.getName())
                            .commitAllowingStateLoss();
                }else if(AppPrefs.getResumeLevelID(context)==3){
                    learningSessionListFragment = new LearningSessionListFragment();
                    bundle = new Bundle();
                    AppLogger.LogE(TAG, "wordModelArrayListAdvance" + wordModelArrayListAdvance.size());
                    bundle.putString(AppVars.LIST_TYPE, AppVars.ADVANCE_WORD_LIST);
                    bundle.putBoolean("isresume",true);
                    learningSessionListFragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit)
                            .replace(((TelviVioActivity) context).fragentContainer.getId(), learningSessionListFragment)
                            .addToBackStack(LearningSessionListFragment.class.getName())
                            .commitAllowingStateLoss();

                }

                break;
            // Tapping the revise lock explains that flashcards and bookmarks need a subscription.
            case R.id.reviseLockImg:

                sendGoogleAnalytics(googleAnalyticsScreenName + "- Button", "Revise Lock");
                ((TelviVioActivity) context).showSubscribePopUp("Please subscribe to unlock flashcards and get access to bookmark feature",context);

                break;
        }

    }




    /**
     * Each call sends two hits in order: a screen view under the fixed screen name, then an event
     * with the given category and action.
     */
    private void sendGoogleAnalytics(String Category, String Action) {

        AppLogger.LogE("SendDataToGoogleAnalytics: ", "CAT " + Category + "Action: " + Action);

        // The tracker keeps this screen name and applies it to the screen view sent next.
        MySingleton.getInstance(context).getDefaultTracker().setScreenName("Screen Name: " + googleAnalyticsScreenName);
        MySingleton.getInstance(context).getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

        MySingleton.getInstance(context).getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(Category)
                .setAction(Action)
                .build());
    }

    /*
      Create Banner Ad As per course Id
      **/


    private void createBanner() {
        // AdSize is given in density-independent pixels, so the ad asks for a 360 by 100 dp slot
        // whatever the screen density.
        final NativeExpressAdView adView = new NativeExpressAdView(context);
        final AdSize adSize = new AdSize(360, 100);

        adView.setAdSize(adSize);
        // When isUserIndian is true the unit id is chosen by active course id 1 to 6; any other
        // course id leaves the unit id unset. Otherwise a single default unit id is used.
        if(AppPrefs.isUserIndian(context)) {
            switch (AppPrefs.getActiveCourseId(context)) {
                case 1:

                    adView.setAdUnitId("YOUR_AD_UNIT_ID_COURSE_1");

                    break;

                case 2:

                    adView.setAdUnitId("YOUR_AD_UNIT_ID_COURSE_2");

                    break;

                case 3:

                    adView.setAdUnitId("YOUR_AD_UNIT_ID_COURSE_3");

                    break;
                case 4:

                    adView.setAdUnitId("YOUR_AD_UNIT_ID_COURSE_4");

                    break;
                case 5:

                    adView.setAdUnitId("YOUR_AD_UNIT_ID_COURSE_5");

                    break;
                case 6:

                    adView.setAdUnitId("YOUR_AD_UNIT_ID_COURSE_6");

                    break;
            }
        }else
        {
            adView.setAdUnitId("YOUR_AD_UNIT_ID_DEFAULT");
        }
        AdRequest adRequest1 = new AdRequest.Builder().build();  //request ad

        try {
            // The ad is requested only for an unpaid course; an exception thrown while loading is
            // printed and the screen carries on without an ad.
            if(!AppPrefs.getisCoursePaid(context)) {
                adView.loadAd(adRequest1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The ad view is added to the layout only in onAdLoaded, so a failed or skipped load takes
        // no space on screen.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // The failure code is logged and nothing is added to the layout.
                AppLogger.LogE(TAG, "Ad Failed: " + i);


            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.CENTER_HORIZONTAL);

                // Index 0 makes the ad the first child of the container, horizontally centred by
                // the rule above.
                container.addView(adView, 0, p);
            }
        });


    }

    /**
     * Builds a plain-text ACTION_SEND intent with a fixed invitation message and shows it through
     * the system chooser.
     */
    private void callShare() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_TEXT, "TelviVio is a great app to build english vocabulary for day-to-day use or exams like GRE, SAT, GMAT!\nLearn using animated cartoons and have great fun while you are at it!\nDownload it for Free from  the link below\nhttps://play.google.com/store/apps/details?id=telvivio.sirez.com.telvivio");
        sendIntent.setType("text/plain");

        // The event is sent before the resolve check, so it is recorded even when no app can take
        // the text.
        sendGoogleAnalytics("Button", "Invite Other Options");
        // Verify that the intent will resolve to an activity
        if (sendIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(Intent.createChooser(sendIntent, "Share"));
        }
    }

    /**
     * Held in a field so that the same instance is passed to registerReceiver in onResume and
     * unregisterReceiver in onPause.
     */
    private BroadcastReceiver receiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.LogW("CourseFragment reciever2", "Message: " );
            // The receiver's own context parameter shadows the fragment field, so the fragment's
            // context is reached through CourseFragment.this to keep the TelviVioActivity cast
            // and the preference lookups on the host activity.
            if (((TelviVioActivity) CourseFragment.this.context).searchItem != null) {
                ((TelviVioActivity) CourseFragment.this.context).searchItem.setVisible(true);
            }
            // The paid flag is read again on each broadcast, so a purchase made after this screen
            // opened hides both locks without a reload.
            if(!AppPrefs.getisCoursePaid(CourseFragment.this.context)) {

                testLockImg.setVisibility(View.VISIBLE);
                // Each unpaid broadcast builds and loads a new ad view, and that view is added to
                // the container when it loads.
                createBanner();
            }else
            {
                testLockImg.setVisibility(View.GONE);
                reviseLockImg.setVisibility(View.GONE);


            }
        }
    };


}
