/*
 * Shows a summary of the most recent combined test: a five-column grid of its answer rows and the
 * counts of all, correct and incorrect answers. When the view is created, a background task loads
 * the rows for the highest combined_test_result id into sessionTestDetails and tallies correct and
 * incorrect. onPostExecute then builds the CombinedAnalysisAdapter on that list and writes the
 * three counts on the main thread.
 */
package telvivio.sirez.com.telvivio.Analyse;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Adapter.CombinedAnalysisAdapter;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.SessionTestDetail;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;

public class CombinedAnalysisFragment extends Fragment {

    private static final String TAG = "AnalysisFragment";

    private Context context;

    private RecyclerView learningSessionList;

    private GridLayoutManager gridLayoutManager;

    private CombinedAnalysisAdapter analyseAdapter;

    private ArrayList<SessionTestDetail> sessionTestDetails = new ArrayList<>();

    private TextView incorrectQuestionsTV;

    private TextView correctQuestionsTV;

    private TextView questionsTV;

    /**
     * Written on the background thread and read in onPostExecute; every loaded row adds one to
     * exactly one of them.
     */
    int correct = 0;
    int incorrect = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_combined_analysis, container, false);

        learningSessionList = (RecyclerView) rootView.findViewById(R.id.learningSessionList);

        // Five answer cells per grid row.
        gridLayoutManager = new GridLayoutManager(context,5);

        learningSessionList.setLayoutManager(gridLayoutManager);

        incorrectQuestionsTV = (TextView) rootView.findViewById(R.id.incorrectQuestionsTV);
        correctQuestionsTV = (TextView) rootView.findViewById(R.id.correctQuestionsTV);
        questionsTV = (TextView) rootView.findViewById(R.id.questionsTV);


        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // Unlike the detail activity, no question table is joined, since only the answer
                // rows are needed here.
                String query = "select * from combined_test_detail INNER JOIN combined_test_result ON combined_test_detail.id = combined_test_result.id WHERE combined_test_result.id= (SELECT MAX(ID)  FROM combined_test_result )";
                AppLogger.LogE(TAG,"query: "+query);
                DbManager.getInstance().openDatabase();
                Cursor cursor =  DbManager.getInstance().getDetails(query);
                // On an empty result the loop is skipped and all three counts show 0.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SessionTestDetail sessionDetail = new SessionTestDetail();
                    sessionDetail.setCOURSE_ID(""+cursor.getInt(cursor.getColumnIndex("course_id")));
                    sessionDetail.setLEVEL_ID(""+cursor.getInt(cursor.getColumnIndex("typeid")));
                    // Both joined tables have an id column, but the join condition makes them
                    // equal, so whichever one getColumnIndex picks gives the same value.
                    sessionDetail.setSESSION_ID(""+cursor.getInt(cursor.getColumnIndex("id")));
                    sessionDetail.setOPTION_ID(cursor.getString(cursor.getColumnIndex("option_id")));
                    sessionDetail.setQUESTION_ID(cursor.getString(cursor.getColumnIndex("question_id")));
                    sessionDetail.setCORRECT_INCORRECT(cursor.getString(cursor.getColumnIndex("correct_incorrect")));
                    sessionDetail.setWORD_ID(cursor.getString(cursor.getColumnIndex("wordid")));

                    // Only the exact string "1" counts as correct; "0", an empty string or any
                    // other value counts as incorrect.
                    if (sessionDetail.getCORRECT_INCORRECT().equals("1")){
                        correct++;
                    }else {
                        incorrect++;
                    }
                    sessionTestDetails.add(sessionDetail);
                    cursor.moveToNext();
                }
                cursor.close();
                DbManager.getInstance().closeDatabase();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The adapter is built only here, on the main thread, after the list is complete.
                analyseAdapter = new CombinedAnalysisAdapter(context, sessionTestDetails,1);
                learningSessionList.setAdapter(analyseAdapter);

                // The total is the list size, which equals correct plus incorrect; e.g. 10 rows
                // with 7 marked "1" show 10, 7 and 3.
                questionsTV.setText(""+sessionTestDetails.size());
                correctQuestionsTV.setText(""+correct);
                incorrectQuestionsTV.setText(""+incorrect);

            }

        }.execute();

        return rootView;
    }
}
