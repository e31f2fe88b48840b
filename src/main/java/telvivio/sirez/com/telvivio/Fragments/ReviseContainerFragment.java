/*
 * Builds a tabbed pager with one page per level, each made by newLevelFragment and told its level
 * number, and binds the tab strip to it. Subclasses change only the page type and screen title by
 * overriding newLevelFragment and title. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the
 * visible page reach the resumed state.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.R;

/**
 * The revise screen of the course home: one tab per level (1 basic, 2 intermediate, 3 advance),
 * each a ReviseFragment listing the sessions of that level that were played.
 */
public class ReviseContainerFragment extends Fragment {
    /**
     * Array order defines the level numbers: index + 1, so basic is 1 and advance is 3. It also
     * sets the tab count.
     */
    private static final int[] LEVEL_NAMES = {R.string.level_basic, R.string.level_intermediate, R.string.level_advance};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_revise_container, container, false);
        ViewPager levelViewPager = (ViewPager) view.findViewById(R.id.levelViewPager);
        // Pages are managed by the child fragment manager, so they belong to this fragment rather
        // than to the activity.
        levelViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // The level fragments read their level type under "session_name".
                Fragment fragment = newLevelFragment();
                Bundle bundle = new Bundle();
                // Position 0 becomes level 1, position 2 level 3.
                bundle.putInt("session_name", position + 1);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return LEVEL_NAMES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(LEVEL_NAMES[position]);
            }
        });
        ((TabLayout) view.findViewById(R.id.levelTabs)).setupWithViewPager(levelViewPager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires TelviVioActivity as host; the title is set only when it has an action bar.
        if (((TelviVioActivity) getActivity()).getSupportActionBar() != null) {
            ((TelviVioActivity) getActivity()).getSupportActionBar().setTitle(title());
        }
    }

    /**
     * Hook for subclasses: the fragment shown on each level page.
     */
    protected Fragment newLevelFragment() {
        return new ReviseFragment();
    }

    /**
     * Hook for subclasses: the string resource used as the screen title.
     */
    protected int title() {
        return R.string.revise_title;
    }
}
