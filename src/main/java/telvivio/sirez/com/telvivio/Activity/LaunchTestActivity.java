/*
 * Shows the test's level name and question count, then hands every extra it received on to the
 * play screen, which takes its place.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.R;

/**
 * The start of a level test, opened by LevelTestFragment with the level in "levelType" and the
 * questions in "levelTestList": what the test holds, and Start, which hands both on to
 * LevelTestPlayActivity in its place.
 */
public class LaunchTestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_test);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Level Test");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The intent must carry the list; only its size is read here.
        ArrayList<?> questions = (ArrayList<?>) getIntent().getSerializableExtra("levelTestList");
        ((TextView) findViewById(R.id.launchTestInfoTV)).setText(LevelTestPlayActivity.LEVELS[getIntent().getIntExtra("levelType", 1) - 1]
                + " Level Test\n" + questions.size() + " questions");
        findViewById(R.id.startTestBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LaunchTestActivity.this, LevelTestPlayActivity.class);
                // putExtras copies every extra, so the play screen gets the same levelType and
                // question list.
                intent.putExtras(getIntent());
                startActivityWithAnimation(intent);
                // A plain finish with no animation, so Back from the test skips this screen.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // There is no return here, so the call still falls through to super.
            finishWithAnimation();
        }
        return super.onOptionsItemSelected(item);
    }
}
