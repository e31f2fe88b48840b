package telvivio.sirez.com.telvivio.Activity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Model.CombinedTestModel;
import telvivio.sirez.com.telvivio.Model.QuestionModel;
import telvivio.sirez.com.telvivio.Model.WordModel;

/**
 * Placeholder until the screen is written: it lets its callers compile.
 */
public class LevelTestPlayActivity extends BaseActivity {
    public ArrayList<QuestionModel> questionModelArrayList = new ArrayList<>();
    public ArrayList<CombinedTestModel> combinedQuestionModel = new ArrayList<>();
    public ArrayList<WordModel> incorrectWordList = new ArrayList<>();
    public int currentQuestionPageId, numcorrectQuestion;
    public boolean isPlaying;

    public void replaceFragment(Fragment fragment) {
    }

    public void sendGoogleAnalytics(String category, String action) {
    }
}
