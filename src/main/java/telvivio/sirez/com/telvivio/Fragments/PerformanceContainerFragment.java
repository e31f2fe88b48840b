/*
 * Reuses ReviseContainerFragment's level tabs and swaps in PerformanceSummaryFragment pages and
 * the performance title through its two hooks. It adds a percentile line for the selected level.
 * Each time a tab is shown, the newest level test score for that level and course is read from the
 * database and posted to the server. The text is shown only when a 200 reply arrives while the
 * fragment is still added.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.MySingleton;
import telvivio.sirez.com.telvivio.Utils.ServerVars;

/**
 * The performance summary of the main screen's drawer: one tab per level, each a
 * PerformanceSummaryFragment of the sessions and tests played at that level, above them the
 * percentile of the level's last level test among the server's learners (percentcount).
 */
public class PerformanceContainerFragment extends ReviseContainerFragment {

    private static final String TAG = "PerformanceContainer";
    private TextView percentileTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout, so percentileTV and levelViewPager must both be in the
        // revise container layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        percentileTV = view.findViewById(R.id.percentileTV);
        ((ViewPager) view.findViewById(R.id.levelViewPager)).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions are 0-based and levels 1-based, the same mapping the parent uses
                // for "session_name".
                showPercentile(position + 1);
            }
        });
        // The first tab is loaded by hand, because onPageSelected is not called for the page shown
        // at start.
        showPercentile(1);
        return view;
    }

    private void showPercentile(final int level) {
        // Hidden first so another level's percentile never lingers while a request is pending or
        // when this level has no test.
        percentileTV.setVisibility(View.GONE);
        final int courseId = AppPrefs.getActiveCourseId(getActivity());
        // Only level test results (level_result 1) for this level and course count; id desc with
        // limit 1 picks the newest.
        Cursor cursor = DbManager.getInstance().openDatabase().rawQuery("select score from combined_test_result"
                        + " where level_result = 1 and typeid = ? and course_id = ? order by id desc limit 1",
                new String[]{"" + level, "" + courseId});
        final String score = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        DbManager.getInstance().closeDatabase();
        // No level test played at this level means no request, and the line stays hidden.
        if (score == null) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, ServerVars.PERCENTILE, response -> {
            try {
                JSONObject object = new JSONObject(response);
                // Any other code leaves the line hidden; isAdded keeps a late reply from writing
                // into a detached view.
                if (object.getInt("code") == 200 && isAdded()) {
                    percentileTV.setText("Your last level test score of " + score + "% is as good as or better than "
                            + object.getInt("percent") + "% of learners");
                    percentileTV.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged, and the line stays hidden.
                AppLogger.LogE(TAG, e.toString());
            }
        }, error -> AppLogger.LogE(TAG, "" + error)) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST: user, course, level as coursetypeid, and the
                // score as read from the database.
                Map<String, String> params = new HashMap<>();
                params.put("userid", AppPrefs.getUserId(getActivity()));
                params.put("courseid", "" + courseId);
                params.put("coursetypeid", "" + level);
                params.put("score", score);
                return params;
            }
        };
        MySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    protected Fragment newLevelFragment() {
        return new PerformanceSummaryFragment();
    }

    @Override
    protected int title() {
        return R.string.performance_title;
    }
}
