package telvivio.sirez.com.telvivio.Fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.Played;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

import static org.junit.Assert.assertEquals;

/**
 * The performance summary: the sessions and tests played at each level, with their badges.
 */
public class PerformanceSummaryTest extends AppTest {

    private static RecyclerView rows(View tab, int count) {
        RecyclerView list = tab.findViewById(R.id.learningSessionList);
        waitFor(count + " rows", () -> list.getChildCount() == count);
        return list;
    }

    /** A row's title and which of its first, second, third badge and no-badge icons show. */
    private static String row(RecyclerView list, int i) {
        View row = list.getChildAt(i);
        StringBuilder shown = new StringBuilder(((TextView) row.findViewById(R.id.titleTV)).getText() + " ");
        for (int id : new int[]{R.id.firstBadge, R.id.secondBadge, R.id.thirdBadge, R.id.monkey}) {
            shown.append(row.findViewById(id).getVisibility() == View.VISIBLE ? "x" : "-");
        }
        return shown.toString();
    }

    @Test
    public void testsAndSessionsPlayedAreListedByLevelWithTheirBadges() {
        backend();
        AppPrefs.setActiveCourseId(app, 1);
        Played.insert("session_test_result", Played.values("course_id", 1, "session_id", 2, "typeid", 1, "score", 19, "badges", 3));
        Played.insert("session_test_result", Played.values("course_id", 1, "session_id", 1, "typeid", 2, "score", 12, "badges", 1));
        Played.insert("session_test_result", Played.values("course_id", 2, "session_id", 3, "typeid", 1, "score", 20, "badges", 3));
        Played.insert("combined_test_result", Played.values("course_id", 1, "typeid", 1, "score", 30, "badges", 2, "level_result", 1));
        Played.insert("combined_test_result", Played.values("course_id", 1, "typeid", 1, "score", 4, "badges", 0, "level_result", 0));

        TelviVioActivity main = Robolectric.buildActivity(TelviVioActivity.class).setup().get();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_performance, 0);
        idle(0);
        PerformanceContainerFragment summary = (PerformanceContainerFragment) Played.shown(main);
        assertEquals("Performance", main.getSupportActionBar().getTitle());
        RecyclerView basic = rows(Played.levelTab(summary, 1), 3);
        assertEquals("Level Test 1 xx--", row(basic, 0));
        assertEquals("Combined Test 1 ---x", row(basic, 1));
        assertEquals("Session 2 xxx-", row(basic, 2));

        assertEquals("Session 1 x---", row(rows(Played.levelTab(summary, 2), 1), 0));

        View advance = Played.levelTab(summary, 3);
        waitFor("the empty advance level", () -> advance.findViewById(R.id.noDataTv).getVisibility() == View.VISIBLE);
        assertEquals("No session or test of this level played yet.", ((TextView) advance.findViewById(R.id.noDataTv)).getText().toString());
    }
}
