/*
 * Builds the list of revision sessions for one level type from words the user met in completed
 * learning sessions of the active course. onCreateView binds a ReviseAdapter to the arrayList
 * field, then starts an AsyncTask. The task's doInBackground runs the join query, keeps the words
 * whose typeid equals the "session_name" argument and cuts them into sessions of 20 words.
 * onPostExecute moves those sessions into arrayList, refreshes the adapter and shows either the
 * list or the empty-state text. When the argument is missing or -1, no adapter is set and no task
 * runs.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.Adapter.ReviseAdapter;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.LearningSessionListModel;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.SpacesItemDecoration;

public class ReviseFragment extends Fragment {
    private static final String TAG ="SessionTestFragment" ;
    private Context context;
    private RecyclerView learningSessionList;
    /**
     * Level type read from the "session_name" argument; only words whose typeid equals it become
     * part of a session.
     */
    private int levelType;
    private ReviseAdapter reviseAdapter;
    /**
     * Matching words in cursor order; the task appends to it, and the session slices below index
     * into it by position.
     */
    private ArrayList<WordModel> wordModelArrayList = new ArrayList<>();
    /**
     * Session rows shown by the adapter; it is only changed in onCreateView and onPostExecute,
     * both on the UI thread.
     */
    private ArrayList<LearningSessionListModel> arrayList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private TextView noDataTv;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the view setup in onCreateView and for the TelviVioActivity casts the
        // background task makes.
        this.context = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_revise, container, false);
        learningSessionList = (RecyclerView) view.findViewById(R.id.learningSessionList);
        linearLayoutManager = new LinearLayoutManager(context);
        learningSessionList.setLayoutManager(linearLayoutManager);
        learningSessionList.addItemDecoration(new SpacesItemDecoration(getResources()));
        noDataTv = (TextView) view.findViewById(R.id.noDataTv);
        // The lists are fields, so they are emptied here in case this fragment instance builds its
        // view again.
        wordModelArrayList.clear();
        arrayList.clear();
        if (getArguments() != null) {
            // -1 is the default for a missing key, so it marks "no level given".
            if(getArguments().getInt("session_name",-1)!=-1) {
                levelType = getArguments().getInt("session_name",-1);

                // The adapter holds arrayList itself. The background task builds the sessions
                // apart, and onPostExecute adds them to it and refreshes the list.
                reviseAdapter =new ReviseAdapter(context,arrayList,levelType);
                learningSessionList.setAdapter(reviseAdapter);
                // onPreExecute and onPostExecute run on the UI thread; doInBackground runs off it.
                // The casts require the host to be TelviVioActivity.
                new AsyncTask<Void, Void, Void>() {
                    // Written only in doInBackground and read only in onPostExecute, which
                    // AsyncTask runs after doInBackground has returned.
                    private final ArrayList<LearningSessionListModel> sessions = new ArrayList<>();

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        ((TelviVioActivity) context).showProgressBar();
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        DbManager.getInstance().openDatabase();
                        // Joins each test-detail row to its learning_complete row on session,
                        // course and type, then to its word by wordid, and limits the result to
                        // the active course id from AppPrefs. The columns read below come from
                        // this join.
                        String query = "select * from learning_session_test_detail INNER JOIN learning_complete " +
                                "ON learning_session_test_detail.session_id = learning_complete.session_id " +
                                "AND learning_session_test_detail.course_id = learning_complete.course_id AND learning_session_test_detail.typeid = learning_complete.typeid" +
                                " INNER JOIN word ON learning_session_test_detail.wordid = word.id " +
                                "WHERE learning_session_test_detail . course_id = " + AppPrefs.getActiveCourseId(context);
                        AppLogger.LogW(TAG, "query: " + query);
                        DbManager.getInstance().openDatabase();
                        Cursor dbCursor = DbManager.getInstance().getDetails(query);
                        // On an empty result moveToFirst leaves the cursor after the last row, so
                        // the loop body never runs and no sessions are built.
                        dbCursor.moveToFirst();

                        while (!dbCursor.isAfterLast()) {
                            WordModel wordModel = new WordModel();

                            // Columns are looked up by name, so each name read here must exist in
                            // the joined result.
                            wordModel.setName(dbCursor.getString(dbCursor.getColumnIndex("name")));
                            wordModel.setNicetoknow(dbCursor.getString(dbCursor.getColumnIndex("nicetoknow")));
                            wordModel.setImagefilename(dbCursor.getString(dbCursor.getColumnIndex("imagefilename")));
                            wordModel.setId(dbCursor.getInt(dbCursor.getColumnIndex("id")));
                            wordModel.setPronunciation(dbCursor.getString(dbCursor.getColumnIndex("pronunciation")));
                            wordModel.setMeaning(dbCursor.getString(dbCursor.getColumnIndex("meaning")));
                            wordModel.setLinkword(dbCursor.getString(dbCursor.getColumnIndex("linkword")));
                            wordModel.setRelatedwords(dbCursor.getString(dbCursor.getColumnIndex("relatedwords")));
                            wordModel.setTypeid(dbCursor.getInt(dbCursor.getColumnIndex("typeid")));
                            wordModel.setSynonyms(dbCursor.getString(dbCursor.getColumnIndex("synonyms")));
                            wordModel.setAntonyms(dbCursor.getString(dbCursor.getColumnIndex("antonyms")));
                            wordModel.setUsage(dbCursor.getString(dbCursor.getColumnIndex("usage")));
                            wordModel.setAssociation(dbCursor.getString(dbCursor.getColumnIndex("association")));
                            wordModel.setCreatedon(dbCursor.getString(dbCursor.getColumnIndex("createdon")));
                            wordModel.setUpdatedon(dbCursor.getString(dbCursor.getColumnIndex("updatedon")));
                            wordModel.setCourseid(dbCursor.getInt(dbCursor.getColumnIndex("course_id")));
                            wordModel.setFlashfilename(dbCursor.getString(dbCursor.getColumnIndex("flashfilename")));
                            wordModel.setForm(dbCursor.getString(dbCursor.getColumnIndex("form")));

                            // The level filter runs here in Java, not in the SQL. contains()
                            // relies on WordModel's equals, so a word reached through several test
                            // rows is added once only when equals treats those copies as the same.
                            if(wordModel.getTypeid() == levelType ){
                                if(!wordModelArrayList.contains(wordModel) ) {
                                    wordModelArrayList.add(wordModel);
                                }
                            }

                            dbCursor.moveToNext();
                        }
                        // The cursor is closed before the database, and both happen before the
                        // session building, which needs only the in-memory list.
                        dbCursor.close();
                        DbManager.getInstance().closeDatabase();

                        if (wordModelArrayList != null && wordModelArrayList.size() > 0) {

                            AppLogger.LogW(TAG, "wordModelArrayList.size(): " + wordModelArrayList.size());

                            // Example: 47 matching words give totalSession 2 and remaininglWords
                            // 7. That makes two full sessions holding indexes 0–19 and 20–39, and
                            // a third session holding 40–46.
                            int totalWords = wordModelArrayList.size();
                            int totalSession = wordModelArrayList.size() / 20;
                            int remaininglWords = totalWords - (totalSession * 20);

                            AppLogger.LogW(TAG, "numSessions: " + totalSession);
                            AppLogger.LogW(TAG, "remaininglWords: " + remaininglWords);

                            for (int sessionId = 0; sessionId < totalSession; sessionId++) {
                                LearningSessionListModel learningSessionListModel = new LearningSessionListModel();
                                ArrayList<WordModel> list = new ArrayList<>();
                                // k is the 1-based session number; only the first full session
                                // gets the "Demo Sess" title.
                                int k = sessionId + 1;
                                if(k ==1){
                                    learningSessionListModel.setTitle("Demo Sess"+ k);
                                }else {
                                    learningSessionListModel.setTitle("Session " + (k));
                                }
                                learningSessionListModel.setSessionInfo("");
                                learningSessionListModel.setActionInfo(1);
                                // Copies the 20 words of session sessionId: for sessionId 1, j
                                // runs from 20 to 39.
                                for (int j = (sessionId * 20 ); j < (k * 20); j++) {
                                    list.add(wordModelArrayList.get(j));
                                }
                                learningSessionListModel.setWordModelArrayList(list);
                                sessions.add(learningSessionListModel);

                            }
                            // The leftover words form one more, shorter session that continues the
                            // numbering. With fewer than 20 words, totalSession is 0, so the only
                            // session is titled "Session 1", not "Demo Sess1".
                            if(remaininglWords>0){
                                ArrayList<WordModel> list = new ArrayList<>();
                                LearningSessionListModel learningSessionListModel = new LearningSessionListModel();
                                learningSessionListModel.setTitle("Session " + (totalSession + 1));
                                learningSessionListModel.setSessionInfo("");
                                learningSessionListModel.setActionInfo(1);
                                for (int j = 0; j < remaininglWords; j++) {
                                    AppLogger.LogE(TAG,"remaininglWords: "+remaininglWords + "  (numSessions * 20) + j): "+((totalSession * 20)+j));
                                    // The offset totalSession * 20 is the first index not used by
                                    // a full session: 40 in the 47-word example.
                                    list.add(wordModelArrayList.get((totalSession * 20)+j));
                                }
                                learningSessionListModel.setWordModelArrayList(list);
                                sessions.add(learningSessionListModel);

                            }


                        } else {
                            // This branch only logs. sessions stays empty, so onPostExecute shows
                            // noDataTv.
                            if (wordModelArrayList != null) {
                                AppLogger.LogE(TAG, "size: " + wordModelArrayList.size());
                            } else {
                                AppLogger.LogE(TAG, "size: " + "null");
                            }

                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        ((TelviVioActivity) context).hideProgressBar();
                        // The adapter's list is filled here on the UI thread, and the adapter is
                        // told at once.
                        arrayList.addAll(sessions);
                        reviseAdapter.notifyDataSetChanged();
                        // arrayList was cleared in onCreateView, so its size here reflects this
                        // run's sessions.
                        if(arrayList.size()<1){
                            noDataTv.setVisibility(View.VISIBLE);
                            learningSessionList.setVisibility(View.GONE);
                        }else {
                            noDataTv.setVisibility(View.GONE);
                            learningSessionList.setVisibility(View.VISIBLE);
                        }
                    }
                }.execute();
        }}
        return view;
    }
}
