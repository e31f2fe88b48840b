/*
 * Hosts a ViewPager of revision pages built from the host RevisePlayActivity's wordModelArrayList,
 * which the cast here requires. It opens at the activity's currentQuestionPageId and rotates pages
 * around the Y axis as they scroll. The page-change callbacks are empty, so swiping does not write
 * back to currentQuestionPageId. The public pager field is what child RevisionFragment pages use
 * to move to neighbouring pages.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Activity.RevisePlayActivity;
import telvivio.sirez.com.telvivio.Adapter.RevisionAdapter;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;

public class RevisionContainerFragment extends Fragment implements ViewPager.OnPageChangeListener , ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.85f;
    public int levelType;
    private Context context;
    private RevisionAdapter revisonAdapter;
    private ArrayList<WordModel> wordModelArrayList = new ArrayList<>();
    /**
     * Public so child pages can call setCurrentItem on it.
     */
    public ViewPager learniggameContainerViewPager;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_revision_container, container, false);
        learniggameContainerViewPager =(ViewPager) view.findViewById(R.id.learniggameContainerViewPager);
        // Pages added through the child fragment manager are children of this fragment;
        // RevisionFragment casts getParentFragment to this class to reach the pager.
        revisonAdapter =new RevisionAdapter(context,getChildFragmentManager(),((RevisePlayActivity) context).wordModelArrayList);
        learniggameContainerViewPager.setAdapter(revisonAdapter);
        learniggameContainerViewPager.setOnPageChangeListener(this);
        learniggameContainerViewPager.setPageTransformer(true,this);
        // Keeps one page on each side of the current one alive.
        learniggameContainerViewPager.setOffscreenPageLimit(1);
        // Called after the adapter is set, so the starting index is checked against the word list.
        learniggameContainerViewPager.setCurrentItem(((RevisePlayActivity) context).currentQuestionPageId);
        return view;
    }

    @Override
    public void transformPage(View page, float position) {
        // Rotation grows with distance from the centre: 0 leaves the page flat, 0.5 turns it -20
        // degrees, and -1 turns it +40 degrees.
        page.setRotationY(position * -40);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
