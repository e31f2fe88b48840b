package telvivio.sirez.com.telvivio.Analyse;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import telvivio.sirez.com.telvivio.Activity.BaseActivity;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.R;

/**
 * The answers of the last finished combined or level test (CombinedAnalysisFragment). The
 * "fromlevel" extra tells a level test, whose questions are kept in the level_question tables;
 * the fragment's adapter hands it on to the question detail.
 */
public class CombinedAnalysisActivity extends BaseActivity {
    public boolean fromLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combined_analysis_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Analysis");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fromLevel = getIntent().getBooleanExtra("fromlevel", false);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new CombinedAnalysisFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithAnimation();
        } else if (item.getItemId() == R.id.action_home) {
            Intent intent = new Intent(this, TelviVioActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
