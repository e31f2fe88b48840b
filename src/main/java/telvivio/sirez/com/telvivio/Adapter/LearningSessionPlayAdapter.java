/*
 * Pages through a session's words, one fragment per word, then shows a final congratulations page
 * that receives the whole word list.
 */
package telvivio.sirez.com.telvivio.Adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Fragments.LearnigSessionPlayFragment;
import telvivio.sirez.com.telvivio.Fragments.SessionCongrats;
import telvivio.sirez.com.telvivio.Model.WordModel;

public class LearningSessionPlayAdapter extends FragmentPagerAdapter {
    private ArrayList<WordModel> wordModelArrayList;
    private Context context;
    private static final String TAG = "LearningSessionPlayAdapter";
    /**
     * Built once in the constructor and returned for the last position every time, whereas each
     * word page is created anew on every getItem call.
     */
    SessionCongrats sessionCongrats;


    public LearningSessionPlayAdapter(Context context, FragmentManager fm, ArrayList<WordModel> wordModelArrayList) {
        super(fm);
        this.context = context;
        this.wordModelArrayList = wordModelArrayList;
        sessionCongrats = new SessionCongrats();
        Bundle bundle = new Bundle();
        bundle.putSerializable("wordlist", wordModelArrayList);
        sessionCongrats.setArguments(bundle);

    }

    @Override
    public Fragment getItem(int position) {
        // The position equal to the list size is the extra last page. For example, with 5 words,
        // positions 0 to 4 are word pages and position 5 is this page.
        if (position == wordModelArrayList.size()) {
            return sessionCongrats;
        } else {
            // Each word page is given its word, its index and the total word count.
            return LearnigSessionPlayFragment.newInstance(context, wordModelArrayList.get(position), position, wordModelArrayList.size());
        }
    }


    @Override
    public int getCount() {
        // One more than the word count, to make room for the closing page.
        return wordModelArrayList.size() + 1;
    }


}
