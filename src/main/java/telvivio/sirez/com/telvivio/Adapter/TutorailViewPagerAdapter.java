/*
 * Supplies a fragment pager with one TutorialImageFragment per entry of the images array, in array
 * order, so the page count is the array length.
 */
package telvivio.sirez.com.telvivio.Adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import telvivio.sirez.com.telvivio.Fragments.TutorialImageFragment;

public class TutorailViewPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    int[] images;

    public TutorailViewPagerAdapter(Context context,
            FragmentManager fragmentManager, int[] images) {
        super(fragmentManager);
        this.context = context;
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        return TutorialImageFragment.newInstance(this.context, this.images[position]);
    }


    @Override
    public int getCount() {
        return this.images.length;
    }

    /**
     * The value is a fraction of the pager's width, so 1f makes each page fill the whole pager
     * with no neighbour showing.
     */
    @Override
    public float getPageWidth(int position) {
        return 1f;
    }
}
