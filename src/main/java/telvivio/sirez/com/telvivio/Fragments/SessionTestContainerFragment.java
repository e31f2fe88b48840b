/*
 * Builds three lists of test rows, one per level, off the main thread each time the screen
 * resumes, and hands each list to a SessionTestAdapter in its RecyclerView. The background task
 * reads all words through the host activity and opens the database once. It then calls sessionRows
 * for levels 1 to 3 in WORD_LISTS order, and onPostExecute pairs result i with levelLists[i] and
 * level number i + 1. That pairing holds only while WORD_LISTS and levelLists keep basic,
 * intermediate and advance in the same order. The host activity must be both a TelviVioActivity
 * and a BaseActivity, or the casts on context throw.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import telvivio.sirez.com.telvivio.Activity.BaseActivity;
import telvivio.sirez.com.telvivio.Activity.LevelTestPlayActivity;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.Adapter.SessionTestAdapter;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.LearningSessionListModel;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppVars;
import telvivio.sirez.com.telvivio.Utils.SpacesItemDecoration;

/**
 * The session tests of the active course, one list per level (SessionTestAdapter): its header
 * starts the level's combined test, each row the test of one session of 20 words, cut as the
 * learning session list cuts them. A session's test stays locked until the session is mastered; a
 * taken test shows its badges and "Test Again". The lists are rebuilt on every resume, so a test
 * just taken shows on return.
 */
public class SessionTestContainerFragment extends Fragment {

    /**
     * Keys into the map from getWordsFromDb; index + 1 is the level number stored as typeid in
     * session_test_result.
     */
    private static final String[] WORD_LISTS = {AppVars.BASIC_WORD_LIST, AppVars.INTERMEDIATE_WORD_LIST, AppVars.ADVANCE_WORD_LIST};
    private Context context;
    private RecyclerView[] levelLists;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_search).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session_test_container, container, false);
        levelLists = new RecyclerView[]{view.findViewById(R.id.basicSessionTestList),
                view.findViewById(R.id.intermediateSessionTestList), view.findViewById(R.id.advanceSessionTestList)};
        // Each list needs its own layout manager, since one cannot be attached to two
        // RecyclerViews; the views are new on each onCreateView, so the decoration is never added
        // twice to the same list.
        for (RecyclerView list : levelLists) {
            list.setLayoutManager(new LinearLayoutManager(context));
            list.addItemDecoration(new SpacesItemDecoration(getResources()));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (((TelviVioActivity) context).getSupportActionBar() != null) {
            ((TelviVioActivity) context).getSupportActionBar().setTitle("Session Test");
        }
        new AsyncTask<Void, Void, ArrayList<ArrayList<LearningSessionListModel>>>() {
            @Override
            protected ArrayList<ArrayList<LearningSessionListModel>> doInBackground(Void... voids) {
                HashMap<String, ArrayList<WordModel>> words = ((BaseActivity) context).getWordsFromDb();
                ArrayList<ArrayList<LearningSessionListModel>> levels = new ArrayList<>();
                SQLiteDatabase db = DbManager.getInstance().openDatabase();
                for (int level = 1; level <= WORD_LISTS.length; level++) {
                    levels.add(sessionRows(db, level, words.get(WORD_LISTS[level - 1])));
                }
                // Closed only after all three levels are read, since sessionRows queries db for
                // every session row.
                DbManager.getInstance().closeDatabase();
                return levels;
            }

            @Override
            protected void onPostExecute(ArrayList<ArrayList<LearningSessionListModel>> levels) {
                for (int i = 0; i < levels.size(); i++) {
                    levelLists[i].setAdapter(new SessionTestAdapter(context, levels.get(i), i + 1));
                }
            }
        }.execute();
    }

    /**
     * Row 0 is the level header, then one row per session; no rows for a level without words.
     */
    private ArrayList<LearningSessionListModel> sessionRows(SQLiteDatabase db, int level, ArrayList<WordModel> words) {
        ArrayList<LearningSessionListModel> rows = new ArrayList<>();
        if (words.isEmpty()) {
            return rows;
        }
        LearningSessionListModel header = new LearningSessionListModel();
        header.setTitle(LevelTestPlayActivity.LEVELS[level - 1]);
        header.setActionInfo(-1);
        rows.add(header);
        int courseId = AppPrefs.getActiveCourseId(context);
        // Cuts the words into slices of 20: with 45 words, i runs 0, 1, 2 giving words 0-19, 20-39
        // and 40-44, and stops at i = 3 because 60 is not below 45.
        for (int i = 0; i * 20 < words.size(); i++) {
            LearningSessionListModel row = new LearningSessionListModel();
            row.setTitle(i == 0 ? "Demo Sess1" : "Session " + (i + 1));
            // Copied, so the row does not hold a view into the level's full word list.
            row.setWordModelArrayList(new ArrayList<>(words.subList(i * 20, Math.min(words.size(), i * 20 + 20))));
            // Session ids are 1-based (i + 1), matching session_id in the query below; the row
            // stays locked unless this returns true for session, level and course.
            row.setLock(!DbManager.getInstance().checkLearningCompleteSession("learning_complete", i + 1, level, courseId));
            // 1 marks a session not yet tested and is overwritten by 2 when a stored result
            // exists; the header uses -1.
            row.setActionInfo(1);
            Cursor result = db.rawQuery("select badges from session_test_result where course_id = ? AND session_id = ? AND typeid = ?",
                    new String[]{"" + courseId, "" + (i + 1), "" + level});
            // Only the first matching row counts; its badges column becomes the row's badge.
            if (result.moveToFirst()) {
                row.setActionInfo(2);
                row.setBadge(result.getInt(0));
            }
            result.close();
            rows.add(row);
        }
        return rows;
    }
}
