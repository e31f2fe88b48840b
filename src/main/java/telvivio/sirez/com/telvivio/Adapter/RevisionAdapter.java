/*
 * Feeds a fragment pager with one RevisionFragment per word in the supplied list, so the page
 * count always equals the list size. Each page's arguments carry the word itself, its zero-based
 * index and the list total.
 */
package telvivio.sirez.com.telvivio.Adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Fragments.RevisionFragment;
import telvivio.sirez.com.telvivio.Model.WordModel;

public class RevisionAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private RevisionFragment revisionFragment;
    private static final String TAG = "RevisionAdapter";
    private ArrayList<WordModel> wordModelArrayList;

    public RevisionAdapter(Context context, FragmentManager fm, ArrayList<WordModel> wordModelArrayList) {
        super(fm);
        this.context = context;
        this.wordModelArrayList = wordModelArrayList;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built on every call; the field only keeps the most recently created
        // one.
        revisionFragment = new RevisionFragment();

        Bundle bundle = new Bundle();
        // The word is stored under the WordModel class name as its key, so the fragment reads it
        // back with that same key.
        bundle.putSerializable(WordModel.class.getName(), wordModelArrayList.get(position));
        bundle.putInt("currentWords", position);
        // With five words, the page at position 2 gets currentWords 2 and totalWords 5.
        bundle.putInt("totalWords", this.wordModelArrayList.size());

        revisionFragment.setArguments(bundle);
        return revisionFragment;
    }

    @Override
    public int getCount() {
        return wordModelArrayList.size();
    }
}
