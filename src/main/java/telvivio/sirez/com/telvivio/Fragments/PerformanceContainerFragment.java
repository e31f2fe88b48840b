package telvivio.sirez.com.telvivio.Fragments;

import androidx.fragment.app.Fragment;

import telvivio.sirez.com.telvivio.R;

/**
 * The performance summary of the main screen's drawer: one tab per level, each a
 * PerformanceSummaryFragment of the sessions and tests played at that level.
 */
public class PerformanceContainerFragment extends ReviseContainerFragment {

    @Override
    protected Fragment newLevelFragment() {
        return new PerformanceSummaryFragment();
    }

    @Override
    protected int title() {
        return R.string.performance_title;
    }
}
