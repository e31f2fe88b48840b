/*
 * Splits one level's word list into sessions of 20 words, shows them in a RecyclerView with each
 * session's state, and can jump straight back into an interrupted session. The first onResume
 * loads the words in the background through getDataFromDb, which then calls bindList; later
 * resumes rebuild from the cached words, so states reflect progress made in the launched
 * activities. bindList refills arrayList, which the adapter shares: a header row, then the full
 * sessions, then any partial session. After that, when isResume is set, it launches the play
 * screen, the question screen or login. A local "startNextSession" broadcast, registered per view,
 * opens the session after a given row.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import telvivio.sirez.com.telvivio.Activity.BaseActivity;
import telvivio.sirez.com.telvivio.Activity.LearnSessionPlayActivity;
import telvivio.sirez.com.telvivio.Activity.LearningSessionQuestionsActivity;
import telvivio.sirez.com.telvivio.Activity.LoginActivity;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.Adapter.LearningSessionListAdapter;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.LearningResumeModel;
import telvivio.sirez.com.telvivio.Model.LearningSessionListModel;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppVars;
import telvivio.sirez.com.telvivio.Utils.SpacesItemDecoration;

public class LearningSessionListFragment extends Fragment {


    private RecyclerView learningSessionList;
    private LinearLayoutManager linearLayoutManager;
    private LearningSessionListAdapter learningSessionListAdapter;

    private Context context;
    private static final String TAG = LearningSessionListFragment.class.getSimpleName();
    /**
     * Rows shared with the adapter. Index 0 is always the level header, so session n sits at index
     * n. The resume and broadcast lookups index this list directly by session number.
     */
    private ArrayList<LearningSessionListModel> arrayList = new ArrayList<LearningSessionListModel>();
    /**
     * Words of the current level, cached after the first load. When it is non-empty, onResume
     * rebuilds rows from it without touching the database.
     */
    private ArrayList<WordModel> wordModelArrayList = new ArrayList<WordModel>();
    public static final String BASIC_LEVEL = "Basic Level";
    public static final String INTERMEDIATE_LEVEL = "Intermediate Level";
    public static final String ADVANCE_TYPE = "Advanced Level";


    private LearningResumeModel learningResumeModel = null;

    /**
     * Set from the "isresume" argument or by a login result. It is cleared only once a session
     * screen has been launched from bindList.
     */
    private boolean isResume = false;
    /**
     * Row to scroll to after binding: the row after the last session found complete. It is not
     * reset between binds, so a later bind with no completed sessions keeps the earlier position.
     */
    private int navigatePosition = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learning_session_list, container, false);
        learningSessionList = (RecyclerView) view.findViewById(R.id.learningSessionList);

        linearLayoutManager = new LinearLayoutManager(context);
        learningSessionList.setLayoutManager(linearLayoutManager);
        learningSessionList.addItemDecoration(new SpacesItemDecoration(getResources()));

        // The argument is removed after reading, so a later onCreateView for this fragment does
        // not trigger another automatic resume.
        if (getArguments() != null) {
            isResume = getArguments().getBoolean("isresume");
            getArguments().remove("isresume");
        }

        // The adapter gets the same arrayList instance, so bindList can refill it in place and
        // only needs notifyDataSetChanged.
        learningSessionListAdapter = new LearningSessionListAdapter(context, arrayList, isResume,LearningSessionListFragment.this);
        learningSessionList.setAdapter(learningSessionListAdapter);
        // Paired with the unregister in onDestroyView; registering here rather than in onCreate
        // keeps one registration per view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver2,
                new IntentFilter("startNextSession"));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered with each view, so released with it.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver2);
    }

    public LearningSessionListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The host's menu must contain action_search, since findItem returns null for a missing
        // item.
        menu.findItem(R.id.action_search).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    private void setupActionBar() {
        // Assumes the host activity is a TelviVioActivity; a different host fails on this cast.
        if (((TelviVioActivity) context).getSupportActionBar() != null) {
            try {
                ((TelviVioActivity) context).getSupportActionBar().setTitle("Learn");

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.LogE(TAG, "requestCode: " + requestCode + " resultCode: " + resultCode);
        // 205 is the request code used when bindList sends the user to LoginActivity. After a
        // successful login (result 200), the adapter is rebuilt in resume mode. The onResume that
        // follows calls bindList, which sees isResume still set and launches the resumed session.
        if (resultCode == 200) {
            if (requestCode == 205) {
                learningSessionListAdapter = null;
                isResume = true;
                learningSessionListAdapter = new LearningSessionListAdapter(context, arrayList, isResume,LearningSessionListFragment.this);
                learningSessionList.setAdapter(learningSessionListAdapter);

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.LogE(TAG, "OnResume");
        setupActionBar();
        // The empty check decides between a first background load and a rebuild from cached words.
        // A level that yields no words reloads on every resume.
        if (wordModelArrayList.size() > 0)
            bindList();
        else
            getDataFromDb();
    }


    private void bindList() {
        // Clearing first keeps repeated binds from appending duplicate rows.
        arrayList.clear();
        if ((wordModelArrayList != null) && (wordModelArrayList.size() > 0)) {

            AppLogger.LogW(TAG, "wordModelArrayList.size(): " + wordModelArrayList.size());
            int size = wordModelArrayList.size();
            // Integer division gives the full sessions. For example, 47 words give 2 sessions of
            // 20 words, and the remaining 7 go into a third, partial session. With 40 words,
            // remaininglWords is 0 and no partial session is added.
            int numberOFSessions = wordModelArrayList.size() / 20;
            int wordsPerSession = 20;
            int remaininglWords = size -  (numberOFSessions * 20) ;
            AppLogger.LogW(TAG, "numSessions: " + numberOFSessions);
            AppLogger.LogW(TAG, "remaininglWords: " + remaininglWords);
            ArrayList<WordModel> getAllSessionWords;
            LearningSessionListModel learningSessionListModel;



            // The header row's title comes from the first word's type id (1, 2 or 3). Any other id
            // leaves the title unset. Action info -1 marks it as not a session.
            LearningSessionListModel learningSessionListModelLevel = new LearningSessionListModel();
            if (wordModelArrayList.get(0).getTypeid()==1){
                learningSessionListModelLevel.setTitle(BASIC_LEVEL);
            }else if (wordModelArrayList.get(0).getTypeid()==2){
                learningSessionListModelLevel.setTitle(INTERMEDIATE_LEVEL);
            }else if (wordModelArrayList.get(0).getTypeid()==3){
                learningSessionListModelLevel.setTitle(ADVANCE_TYPE);
            }

            learningSessionListModelLevel.setSessionInfo("");

            learningSessionListModelLevel.setActionInfo(-1);
            arrayList.add(learningSessionListModelLevel);
            int sess= 0;
            // Action info: 1 start, 2 complete, 3 incomplete (resumable), 4 locked
            for (int i = 0; i < numberOFSessions; i++) {
                learningSessionListModel = new LearningSessionListModel();
                sess = i + 1;
                getAllSessionWords = new ArrayList<WordModel>();
                // Only the first session gets the demo title; every other full session is "Session
                // n".
                if (sess == 1) {
                    learningSessionListModel.setTitle("Demo Sess" + sess);
                } else {
                    learningSessionListModel.setTitle("Session " + sess);
                }

                learningSessionListModel.setSessionInfo("");
                learningSessionListModel.setActionInfo(1);

                // The first session is complete when its own record exists, and it is never locked
                // by the paid check. Later sessions follow the default branch below.
                switch (i) {
                    case 0:
                        DbManager.getInstance().openDatabase();
                        // The completion lookup is keyed by session number, the level's type id
                        // and the active course id.
                        if (DbManager.getInstance().checkLearningCompleteSession("learning_complete", i + 1,wordModelArrayList.get(0).getTypeid(),AppPrefs.getActiveCourseId(context))) {
                            learningSessionListModel.setActionInfo(2);

                        }

                        // An unfinished resume record for this exact course, level and session
                        // overrides any earlier state with 3 (resumable).
                        if (AppPrefs.getResumeCourseID(context) == AppPrefs.getActiveCourseId(context)) {
                            if (AppPrefs.getResumeLevelID(context) == wordModelArrayList.get(0).getTypeid()) {
                                if (AppPrefs.getResumeSessionID(context) == i + 1) {
                                    if(!AppPrefs.getResumeIsComplete(context)){
                                        learningSessionListModel.setActionInfo(3);
                                    }

                                }
                            }

                        }

                        DbManager.getInstance().closeDatabase();
                        break;
                    default:

                        DbManager.getInstance().openDatabase();
                        // Session i+1 counts as complete only when session i is also recorded
                        // complete. For example, for i = 2, sessions 2 and 3 must both have
                        // records before session 3 shows as complete.
                        if (DbManager.getInstance().checkLearningCompleteSession("learning_complete", i, wordModelArrayList.get(0).getTypeid(),AppPrefs.getActiveCourseId(context))) {
                            if (DbManager.getInstance().checkLearningCompleteSession("learning_complete", i + 1, wordModelArrayList.get(0).getTypeid(),AppPrefs.getActiveCourseId(context))) {
                                learningSessionListModel.setActionInfo(2);
                                // Session i+1 is at row i+1, so i+2 is the row of the session
                                // after it. For example, completing session 3 (i = 2) scrolls to
                                // row 4, Session 4.
                                navigatePosition = i + 2;
                            }
                        }

                        if (AppPrefs.getResumeCourseID(context) == AppPrefs.getActiveCourseId(context)) {
                            if (AppPrefs.getResumeLevelID(context) == wordModelArrayList.get(0).getTypeid()) {
                                if (AppPrefs.getResumeSessionID(context) == i + 1) {
                                    if(!AppPrefs.getResumeIsComplete(context)){
                                        learningSessionListModel.setActionInfo(3);
                                    }

                                }
                            }

                        }

                        // For an unpaid course this runs last, so it overrides complete and
                        // resumable states with 4 (locked) for every full session after the first.
                        if(!AppPrefs.getisCoursePaid(context)){
                            learningSessionListModel.setActionInfo(4);
                            learningSessionListModel.setLock(false);
                        }

                        DbManager.getInstance().closeDatabase();
                        break;
                }


                int j = 0;
                // Copies words i*20 through i*20+19. For example, i = 1 takes indices 20 to 39.
                // Every full session holds exactly 20 words because numberOFSessions counts only
                // complete blocks.
                while (j < 20) {
                    getAllSessionWords.add(wordModelArrayList.get((i * 20) + j));

                    j++;
                }
                learningSessionListModel.setWordModelArrayList(getAllSessionWords);
                arrayList.add(learningSessionListModel);

            }

            // The partial last session is not affected by the paid check. It is locked with an
            // unlock hint until the session before it is complete; as a level's only session it is
            // open.
            if (remaininglWords > 0) {
                ArrayList<WordModel> getAllSessionWords1 = new ArrayList<WordModel>();
                LearningSessionListModel learningSessionListModel1 = new LearningSessionListModel();
                // Numbered after the full sessions. For example, with 47 words this is Session 3,
                // holding words 40 to 46.
                int sess1 = numberOFSessions + 1;
                learningSessionListModel1.setTitle("Session " + sess1);
                learningSessionListModel1.setSessionInfo("");
                learningSessionListModel1.setActionInfo(1);

                for (int j = 0; j < remaininglWords; j++) {
                    AppLogger.LogE(TAG, "remaininglWords: " + remaininglWords + "  (numSessions * 20) + j): " + (wordsPerSession * numberOFSessions) + j);
                    getAllSessionWords1.add(wordModelArrayList.get((20 * numberOFSessions) + j));
                }

                DbManager.getInstance().openDatabase();
                // The check is against the session just before this one, sess1 - 1, which is the
                // last full session.
                if (numberOFSessions > 0 && !DbManager.getInstance().checkLearningCompleteSession("learning_complete", ((sess1)-1), wordModelArrayList.get(0).getTypeid(),AppPrefs.getActiveCourseId(context))) {

                    learningSessionListModel1.setSessionInfo("Complete session " + ((sess1)-1) + " to unlock");
                    learningSessionListModel1.setLock(true);
                }else {
                    // When unlocked, this session's state comes only from its own completion
                    // record and the resume record, unlike the full sessions, which also need the
                    // previous session complete.
                    if (DbManager.getInstance().checkLearningCompleteSession("learning_complete", sess1, wordModelArrayList.get(0).getTypeid(),AppPrefs.getActiveCourseId(context))) {
                        learningSessionListModel1.setActionInfo(2);
                    }
                    if (AppPrefs.getResumeCourseID(context) == AppPrefs.getActiveCourseId(context)) {
                        if (AppPrefs.getResumeLevelID(context) == wordModelArrayList.get(0).getTypeid()) {
                            if (AppPrefs.getResumeSessionID(context) == sess1) {
                                if(!AppPrefs.getResumeIsComplete(context)){
                                    learningSessionListModel1.setActionInfo(3);
                                }

                            }
                        }

                    }
                }

                learningSessionListModel1.setWordModelArrayList(getAllSessionWords1);
                arrayList.add(learningSessionListModel1);
                // Closed only after the row is built, because both branches above may query the
                // database.
                DbManager.getInstance().closeDatabase();
            }


            // The rows were changed in place on the shared list, so the adapter only needs to be
            // told to redraw.
            learningSessionListAdapter.notifyDataSetChanged();

            try{
                linearLayoutManager.scrollToPosition(navigatePosition);
            }catch (Exception e){
                e.printStackTrace();
            }



        } else {
            ((TelviVioActivity) context).showSnakebar("There is some Error");

            if (wordModelArrayList != null) {
                AppLogger.LogE(TAG, "size: " + wordModelArrayList.size());
            } else {
                AppLogger.LogE(TAG, "size: " + "null");
            }


        }
        // This runs after the error branch as well. There the list is empty, so the lookups by
        // session number throw and the catch shows the error message instead of launching.
        try{
            if (isResume) {
                Intent intent;
                Bundle bundle = new Bundle();
                // A resume that had reached the questions stage needs a logged-in user. Otherwise
                // it continues in the play screen.
                if (AppPrefs.getResumeQuestionStarted(context)) {
                    if(!AppPrefs.getisLogin(context)){
                        Intent intent2 = new Intent(context, LoginActivity.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putBoolean("isresume",isResume);
                        intent2.putExtras(bundle2);
                        // The early return leaves isResume set, so after login onActivityResult
                        // and the next onResume retry this launch.
                        startActivityForResult(intent2,205);
                        return;
                    }else {
                        intent = new Intent(context, LearningSessionQuestionsActivity.class);
                        // Since the header sits at index 0, the stored resume session number is
                        // directly the row index. For example, session 3 reads arrayList.get(3).
                        bundle.putSerializable("wordlist", arrayList.get(AppPrefs.getResumeSessionID(context)).getWordModelArrayList());
                        bundle.putInt("test_name", 1);
                        // The session name is prefixed by level: type 1 gives "Basic", type 2
                        // "Inter", and any other type "Adv".
                        if (arrayList.get(AppPrefs.getResumeSessionID(context)).getWordModelArrayList().get(0).getTypeid() == 1) {
                            bundle.putString("session_name", "Basic " + arrayList.get(AppPrefs.getResumeSessionID(context)).getTitle());
                        } else if (arrayList.get(AppPrefs.getResumeSessionID(context)).getWordModelArrayList().get(0).getTypeid() == 2) {
                            bundle.putString("session_name", "Inter " + arrayList.get(AppPrefs.getResumeSessionID(context)).getTitle());
                        } else {
                            bundle.putString("session_name", "Adv " + arrayList.get(AppPrefs.getResumeSessionID(context)).getTitle());
                        }
                        bundle.putInt("level_type", arrayList.get(AppPrefs.getResumeSessionID(context)).getWordModelArrayList().get(0).getTypeid());
                    }
                } else {
                    // The play screen receives its words under the WordModel class name as the
                    // key, the same key the broadcast receiver uses.
                    intent = new Intent(context, LearnSessionPlayActivity.class);
                    bundle.putString("session_name", arrayList.get(AppPrefs.getResumeSessionID(context)).getTitle());
                    bundle.putSerializable(WordModel.class.getName(), arrayList.get(AppPrefs.getResumeSessionID(context)).getWordModelArrayList());

                }
                bundle.putBoolean("resume", true);
                intent.putExtras(bundle);
                // Cleared before launching, so the onResume after returning from the session does
                // not relaunch it.
                isResume = false;
                context.startActivity(intent);

            }
        }
        catch (Exception e){
            ((TelviVioActivity)context).showSnakebar("There is some error. please try again later,if " +
                    "problem still occurs try reinstalling the application\"");
        }





    }

    private void getDataFromDb(){
        // onPreExecute and onPostExecute run on the main thread and toggle the host's progress
        // bar. Only doInBackground runs off the main thread.
        new AsyncTask<Void, Void, ArrayList<WordModel>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ((TelviVioActivity)context).showProgressBar();
            }
            @Override
            protected ArrayList<WordModel> doInBackground(Void... params) {
                // Requires the host to be a BaseActivity here as well as a TelviVioActivity
                // elsewhere.
                HashMap<String,ArrayList<WordModel>> wordsofLevel= ((BaseActivity) context).getWordsFromDb();
                // The word map is keyed by the argument stored under AppVars.LIST_TYPE.
                return wordsofLevel.get(getArguments().get(AppVars.LIST_TYPE));
            }

            @Override
            protected void onPostExecute(ArrayList<WordModel> words) {
                super.onPostExecute(words);
                ((TelviVioActivity)context).hideProgressBar();
                // The words replace any that a load started by an earlier resume put in, on the
                // main thread that reads them.
                wordModelArrayList.clear();
                // The map must hold a list under the requested key, since addAll rejects null with
                // a NullPointerException.
                wordModelArrayList.addAll(words);
                // Binding happens here, after the load, rather than in onResume, which only
                // started the task.
                bindList();
            }
        }.execute();
    }



    private BroadcastReceiver receiver2 = new BroadcastReceiver() {
        // Opens the session following the one named in the broadcast
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.LogW("LearningSessionListFragment reciever2", "Message: " + "");
            try {
                // The extra is a session number. A missing extra reads as 0, and a missing extras
                // bundle throws, which is caught and logged below.
                int sessionName = intent.getExtras().getInt("sessionName");
                AppLogger.LogE("Previous: ", "previousSession: " + sessionName);
                Intent intent1 = new Intent(context,LearnSessionPlayActivity.class);
                Bundle bundle = new Bundle();
                // Session n is at row n, so the next session is at row n+1. For example,
                // sessionName 2 opens arrayList.get(3), Session 3. For the last session, the size
                // check makes the broadcast do nothing.
                if (arrayList.size() > (sessionName+1) && arrayList.get(sessionName+1) != null) {
                    final LearningSessionListModel learningSessionListModel = arrayList.get(sessionName+1);
                    bundle.putString("session_name",learningSessionListModel.getTitle());
                    bundle.putSerializable(WordModel.class.getName(),learningSessionListModel.getWordModelArrayList());
                    intent1.putExtras(bundle);
                    AppLogger.LogE(TAG, "Open Open");
                    startActivity(intent1);

                }

            } catch (Exception e) {
                // Any failure in building or starting the next screen is only logged. The user
                // stays on the list.
                AppLogger.LogE(TAG, e.getMessage());
            }

        }
    };




}
