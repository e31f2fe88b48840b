/*
 * Supplies one Bookmark_searchwordFragment per word to a ViewPager, passing each fragment its
 * word, its index and the total count. The constructor builds every fragment up front, and getItem
 * hands back those cached instances, so the pager gets the same fragment object for a position
 * each time it asks. The word list is held by reference, so getCount follows the caller's list.
 */
package telvivio.sirez.com.telvivio.Adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Fragments.Bookmark_searchwordFragment;
import telvivio.sirez.com.telvivio.Model.WordModel;

public class AdapterForWordPlayActivityForBookmarkAndSearch extends FragmentStatePagerAdapter {

    private static final String TAG = "LearningSessionPlayAdapter";

    private Context context;
    /**
     * Cache indexed by page position, filled completely by addFragments in the constructor.
     */
    ArrayList<Bookmark_searchwordFragment> learnigSessionPlayFragments = new ArrayList<Bookmark_searchwordFragment>();
    private ArrayList<WordModel> wordModelArrayList;

    public AdapterForWordPlayActivityForBookmarkAndSearch (Context context, FragmentManager fm, ArrayList<WordModel> wordModelArrayList) {
        super(fm);
        this.context = context;
        this.wordModelArrayList = wordModelArrayList;
        Bundle bundle = new Bundle();
        bundle.putSerializable("wordlist",wordModelArrayList);
        addFragments();
    }

    @Override
    public Fragment getItem(int position) {
        return initialte(context,position);
    }


    public Bookmark_searchwordFragment initialte(Context context, int position) {
        // Serves the cached fragment when the cache already reaches this position; otherwise it
        // creates one and appends it.
        if(learnigSessionPlayFragments.size() > position)
            return learnigSessionPlayFragments.get(position);
        else {
            learnigSessionPlayFragments.add(Bookmark_searchwordFragment.newInstance(context, wordModelArrayList.get(position), position,wordModelArrayList.size()));
            return learnigSessionPlayFragments.get(position);
        }
    }

    private void addFragments() {
        for (int i = 0; i < wordModelArrayList.size(); i++) {
            learnigSessionPlayFragments.add(Bookmark_searchwordFragment.newInstance(context, wordModelArrayList.get(i), i,wordModelArrayList.size()));
        }
    }



    @Override
    public int getCount() {
        return wordModelArrayList.size();
    }
}
