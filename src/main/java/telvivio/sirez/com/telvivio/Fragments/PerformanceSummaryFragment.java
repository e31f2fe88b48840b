/*
 * Lists past test results for one level type of the active course: level tests, then combined
 * tests, then session tests. onCreateView reads the level type from the arguments. An AsyncTask
 * then runs the three query methods off the main thread, each appending PerformanceModel entries
 * to the shared list, and onPostExecute binds that list to the RecyclerView through
 * PerformanceAdapter. Each query method opens the DbManager database, walks its cursor and closes
 * both before returning, and the three run one after another.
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
import telvivio.sirez.com.telvivio.Adapter.PerformanceAdapter;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.PerformanceModel;
import telvivio.sirez.com.telvivio.Model.SessionTestResult;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.SpacesItemDecoration;

public class PerformanceSummaryFragment extends Fragment
{
    private static final String TAG = "PerformanceSummaryFragment";
    private TextView noDataTv;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<PerformanceModel> performanceModelArrayList = new ArrayList<>();
    private RecyclerView learningSessionList;
    private Context context;
    private PerformanceAdapter performanceAdapter;
    /**
     * Level type taken from the session_name argument; it stays 0 when the argument is missing or
     * equal to -1, and every query method filters rows by it.
     */
    private int levelType;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_performance_summary, container, false);
        try
        {
            learningSessionList = rootView.findViewById(R.id.learningSessionList);
            if (getArguments() != null && getArguments().getInt("session_name", -1) != -1)
            {
                levelType = getArguments().getInt("session_name", -1);
            }
            noDataTv = rootView.findViewById(R.id.noDataTv);
            // All three queries run in the background and only append to the list, emptied here
            // first, as a view created again would otherwise list every row twice. The list is
            // read only in onPostExecute, after they finish. An exception thrown in doInBackground
            // is not caught by the surrounding try.
            performanceModelArrayList.clear();
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... voids)
                {
                    getLevelTestPerformance();
                    getCombinedTestPerformance();
                    getSessionTestPerformance();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid)
                {
                    super.onPostExecute(aVoid);
                    // If the fragment was detached while the queries ran, binding stops here;
                    // getResources below would otherwise throw for a fragment that is not attached
                    // to an activity.
                    if (!isAdded())
                    {
                        return;
                    }
                    // The layout manager, a new item decoration and the adapter are created each
                    // time results arrive, with the adapter wrapping the list filled in the
                    // background.
                    linearLayoutManager = new LinearLayoutManager(context);
                    learningSessionList.setLayoutManager(linearLayoutManager);
                    learningSessionList.addItemDecoration(new SpacesItemDecoration(getResources()));
                    performanceAdapter = new PerformanceAdapter(context, performanceModelArrayList);
                    learningSessionList.setAdapter(performanceAdapter);

                    // An empty result swaps the list for the no-data message; otherwise the list's
                    // visibility is left as the layout sets it.
                    if (performanceModelArrayList.size() < 1)
                    {
                        noDataTv.setVisibility(View.VISIBLE);
                        learningSessionList.setVisibility(View.GONE);
                    }
                }
            }.execute();
        }
        catch (Exception e)
        {
            ((TelviVioActivity) context).showSnakebar("There is some error. please try again later,if problem still occurs try reinstalling the application\"");
        }
        return rootView;
    }

    /**
     * Builds rows for level tests (level_result = 1) of this level type and course. Rows are
     * numbered from 1 in cursor order, counting only rows that pass the typeid check, so three
     * matching rows become Level Test 1 to Level Test 3. Badges go through Integer.parseInt, so a
     * null or non-numeric badges value throws on the background thread.
     */
    private void getLevelTestPerformance()
    {
        PerformanceModel performanceModel;
        // levelType and the active course id are concatenated into the SQL text rather than bound
        // as arguments.
        String testResultQuery = "select * from combined_test_result WHERE level_result = 1 AND typeid = " + levelType +
                " AND combined_test_result.course_id = " + AppPrefs.getActiveCourseId(context);
        AppLogger.LogW(TAG, "query: " + testResultQuery);
        DbManager.getInstance().openDatabase();
        Cursor levelResult = DbManager.getInstance().getDetails(testResultQuery);
        levelResult.moveToFirst();
        int levelTestCount = 1;
        while (!levelResult.isAfterLast())
        {
            SessionTestResult sessionTestResult = new SessionTestResult();
            sessionTestResult.setSESSION_TEST_RESULT_COURSE_ID(levelResult.getString(levelResult.getColumnIndex("course_id")));
            sessionTestResult.setSESSION_TEST_RESULT_LEVEL_ID(levelResult.getString(levelResult.getColumnIndex("typeid")) + "");
            sessionTestResult.setScore(levelResult.getString(levelResult.getColumnIndex("score")));
            sessionTestResult.setBADGES(levelResult.getString(levelResult.getColumnIndex("badges")));

            AppLogger.LogW(TAG, "levelType: " + levelType);
            AppLogger.LogW(TAG, "levelId: " + sessionTestResult.getSESSION_TEST_RESULT_LEVEL_ID());
            // The SQL already restricts typeid to levelType, so this check repeats that filter in
            // Java on the typeid string.
            if (levelType == Integer.parseInt(sessionTestResult.getSESSION_TEST_RESULT_LEVEL_ID()))
            {
                performanceModel = new PerformanceModel();
                performanceModel.setBadges(Integer.parseInt(sessionTestResult.getBADGES()));
                performanceModel.setTestName("Level Test " + levelTestCount);
                performanceModelArrayList.add(performanceModel);
                levelTestCount++;
            }
            levelResult.moveToNext();
        }
        levelResult.close();
        DbManager.getInstance().closeDatabase();
    }

    /**
     * Works like getLevelTestPerformance but for rows with level_result = 0, named Combined Test
     * 1, Combined Test 2 and so on with their own counter.
     */
    private void getCombinedTestPerformance()
    {
        PerformanceModel performanceModel;
        String combinedTestQuery = "select * from combined_test_result WHERE level_result = 0 AND typeid = " + levelType +
                " AND combined_test_result.course_id = " + AppPrefs.getActiveCourseId(context);
        AppLogger.LogW(TAG, "query: " + combinedTestQuery);
        DbManager.getInstance().openDatabase();
        Cursor levelResult = DbManager.getInstance().getDetails(combinedTestQuery);
        levelResult.moveToFirst();
        int combinedTestCount = 1;
        while (!levelResult.isAfterLast())
        {
            SessionTestResult sessionTestResult = new SessionTestResult();
            sessionTestResult.setSESSION_TEST_RESULT_COURSE_ID(levelResult.getString(levelResult.getColumnIndex("course_id")));
            sessionTestResult.setSESSION_TEST_RESULT_LEVEL_ID(levelResult.getString(levelResult.getColumnIndex("typeid")) + "");
            sessionTestResult.setScore(levelResult.getString(levelResult.getColumnIndex("score")));
            sessionTestResult.setBADGES(levelResult.getString(levelResult.getColumnIndex("badges")));

            AppLogger.LogW(TAG, "levelType: " + levelType);
            AppLogger.LogW(TAG, "levelId: " + sessionTestResult.getSESSION_TEST_RESULT_LEVEL_ID());
            if (levelType == Integer.parseInt(sessionTestResult.getSESSION_TEST_RESULT_LEVEL_ID()))
            {
                performanceModel = new PerformanceModel();
                performanceModel.setBadges(Integer.parseInt(sessionTestResult.getBADGES()));
                performanceModel.setTestName("Combined Test " + combinedTestCount);
                performanceModelArrayList.add(performanceModel);
                combinedTestCount++;
            }
            levelResult.moveToNext();
        }
        levelResult.close();
        DbManager.getInstance().closeDatabase();
    }

    /**
     * Session test rows are named by their session_id column, so session_id 4 gives Session 4, and
     * the names need not be consecutive.
     */
    private void getSessionTestPerformance()
    {
        PerformanceModel performanceModel;
        // This query filters only by course; rows of other level types are dropped by the typeid
        // check in the loop.
        String sessionTestQuery = "select * from session_test_result WHERE course_id = " + AppPrefs.getActiveCourseId(context);
        AppLogger.LogW(TAG, "query: " + sessionTestQuery);
        DbManager.getInstance().openDatabase();
        Cursor levelResult = DbManager.getInstance().getDetails(sessionTestQuery);
        levelResult.moveToFirst();
        while (!levelResult.isAfterLast())
        {
            SessionTestResult sessionTestResult = new SessionTestResult();
            sessionTestResult.setSESSION_TEST_RESULT_COURSE_ID(levelResult.getString(levelResult.getColumnIndex("course_id")));
            sessionTestResult.setSESSION_TEST_RESULT_LEVEL_ID(levelResult.getString(levelResult.getColumnIndex("typeid")) + "");
            sessionTestResult.setSESSION_TEST_RESULT_SESSION_ID(levelResult.getInt(levelResult.getColumnIndex("session_id")) + "");
            sessionTestResult.setScore(levelResult.getString(levelResult.getColumnIndex("score")));
            sessionTestResult.setBADGES(levelResult.getString(levelResult.getColumnIndex("badges")));

            AppLogger.LogW(TAG, "levelType: " + levelType);
            AppLogger.LogW(TAG, "levelId: " + sessionTestResult.getSESSION_TEST_RESULT_LEVEL_ID());
            if (levelType == Integer.parseInt(sessionTestResult.getSESSION_TEST_RESULT_LEVEL_ID()))
            {
                performanceModel = new PerformanceModel();
                performanceModel.setBadges(Integer.parseInt(sessionTestResult.getBADGES()));
                performanceModel.setTestName("Session " + sessionTestResult.getSESSION_TEST_RESULT_SESSION_ID());
                performanceModelArrayList.add(performanceModel);
            }
            levelResult.moveToNext();
        }
        levelResult.close();
        DbManager.getInstance().closeDatabase();
    }
}
