package telvivio.sirez.com.telvivio.Activity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Model.WordModel;

/**
 * Placeholder until the screen is written: it lets its callers compile.
 */
public class RevisePlayActivity extends BaseActivity {
    public ArrayList<WordModel> wordModelArrayList = new ArrayList<>();
    public int currentQuestionPageId;
    public String mTitle = "", sessionName = "";

    public void replaceFragment(Fragment fragment) {
    }

    public void replaceFragmentwithReverseAnimation(Fragment fragment) {
    }
}
