package telvivio.sirez.com.telvivio.Activity;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;

/**
 * One revised word's full content, opened from its flash card (RevisePlayFragment). The arrows
 * close it with result 111 (next word) or 112 (previous word), which the card then follows.
 */
public class ReviseContentActivity extends BaseActivity implements View.OnClickListener {
    private static final int NEXT_CODE = 111;
    private static final int PREVIOUS_CODE = 112;
    private TextToSpeech textToSpeech;
    private TextView wordTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_content);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        wordTV = (TextView) findViewById(R.id.wordTV);
        findViewById(R.id.preWord).setOnClickListener(this);
        findViewById(R.id.nextWord).setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int currentWords = bundle.getInt("currentWords");
            getSupportActionBar().setTitle(bundle.getString("title") + " (" + (currentWords + 1) + "/" + bundle.getInt("wordlist") + ")");
            if (currentWords == 0) {
                findViewById(R.id.preWord).setVisibility(View.GONE);
            }
            WordModel wordModel = (WordModel) bundle.getSerializable(WordModel.class.getName());
            if (wordModel != null) {
                wordTV.setText(wordModel.getName());
                ((TextView) findViewById(R.id.formTV)).setText("(" + wordModel.getForm() + ")");
                ((TextView) findViewById(R.id.linkTV)).setText(wordModel.getLinkword());
                ((TextView) findViewById(R.id.meaningTV)).setText(wordModel.getMeaning());
                ((TextView) findViewById(R.id.synonymsTV)).setText(wordModel.getSynonyms());
                ((TextView) findViewById(R.id.antonymsTV)).setText(wordModel.getAntonyms());
                ((TextView) findViewById(R.id.usageTV)).setText(wordModel.getUsage());
                ((TextView) findViewById(R.id.associationTV)).setText(wordModel.getAssociation());
                ((TextView) findViewById(R.id.nice_to_knowTV)).setText(wordModel.getNicetoknow());
            }
        }

        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.UK);
                }
            }
        });
        findViewById(R.id.audioTMG).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textToSpeech.speak(wordTV.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        setResult(v.getId() == R.id.nextWord ? NEXT_CODE : PREVIOUS_CODE);
        finishWithAnimation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        textToSpeech.shutdown();
    }
}
