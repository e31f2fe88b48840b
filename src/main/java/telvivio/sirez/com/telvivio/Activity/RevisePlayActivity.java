package telvivio.sirez.com.telvivio.Activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Fragments.RevisePlayFragment;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;

/**
 * Flash cards of a revise session: the words come in the "wordlist" extra and RevisePlayFragment
 * shows the one at currentQuestionPageId, swapping itself for the next or previous card.
 */
public class RevisePlayActivity extends BaseActivity {
    public ArrayList<WordModel> wordModelArrayList = new ArrayList<>();
    public int currentQuestionPageId;
    public String mTitle = "", sessionName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_play);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().getExtras() != null) {
            switch (getIntent().getExtras().getInt("level_type")) {
                case 1:
                    mTitle = getString(R.string.level_basic);
                    break;
                case 2:
                    mTitle = getString(R.string.level_intermediate);
                    break;
                case 3:
                    mTitle = getString(R.string.level_advance);
                    break;
            }
            if (getIntent().getExtras().getString("session_name") != null) {
                sessionName = getIntent().getExtras().getString("session_name");
            }
            if (getIntent().getExtras().getSerializable("wordlist") != null) {
                wordModelArrayList = (ArrayList<WordModel>) getIntent().getExtras().getSerializable("wordlist");
            }
        }
        getSupportActionBar().setTitle(mTitle + " " + sessionName);
        if (wordModelArrayList.size() > 0) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, new RevisePlayFragment()).commitAllowingStateLoss();
        }
    }

    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit)
                .replace(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
    }

    public void replaceFragmentwithReverseAnimation(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.reverse_enter, R.anim.reverse_exit)
                .replace(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }
}
