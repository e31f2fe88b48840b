package telvivio.sirez.com.telvivio.Activity;

import telvivio.sirez.com.telvivio.Adapter.LearningSessionPlayAdapter;

/**
 * Placeholder until the screen is written: it lets its callers compile.
 */
public class LearnSessionPlayActivity extends BaseActivity {
    public LearningSessionPlayAdapter learningSessionPlayAdapter;
    public int levelType;
    public String sessionName = "", title = "";

    public void sendGoogleAnalytics(String category, String action) {
    }
}
