package telvivio.sirez.com.telvivio.Fragments;

import androidx.fragment.app.Fragment;

import android.content.Context;

import telvivio.sirez.com.telvivio.Model.WordModel;

/**
 * Placeholder until the word card is written: it lets its callers compile.
 */
public class LearnigSessionPlayFragment extends Fragment {

    public static LearnigSessionPlayFragment newInstance(Context context, WordModel wordModel, int position, int size) {
        return new LearnigSessionPlayFragment();
    }
}
