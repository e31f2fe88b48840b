/*
 * Shows every text field of one word as a single page of the revision pager. It also has a button
 * that reads the word aloud with TextToSpeech, and arrows that move the parent's ViewPager.
 * newInstance puts the word, its zero-based index and the list size into arguments. onCreateView
 * turns the index into a 1-based position, uses it to hide the arrows at either end and fills in
 * the texts. The fragment must be a child of RevisionContainerFragment. Each view creates a
 * TextToSpeech engine, and onDetach shuts it down.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;

public class RevisionFragment extends Fragment implements View.OnClickListener {
    private ImageView preWord,nextWord,audioTMG;
    /**
     * currentWords becomes the 1-based position in onCreateView; totalWords is the list size.
     */
    int currentWords , totalWords;
    private TextView wordTV,formTV,linkTV,meaningTV,synonymsTV,antonymsTV,usageTV,associationTV,nice_to_knowTV;
    private WordModel wordModel;
     private TextToSpeech textToSpeech;
    private Context context;
    private ViewPager viewPager;

    /**
     * The argument keys set here are the ones onCreateView reads; i is the zero-based index.
     */
    public static RevisionFragment newInstance(Context context, WordModel wordModel, int i, int size) {
        RevisionFragment fragment = new RevisionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(WordModel.class.getName() , wordModel);
        bundle.putInt("currentWords" ,i);
        bundle.putInt("totalWords" , size);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_revision, container, false);
        wordTV = (TextView) view.findViewById(R.id.wordTV);
        formTV = (TextView) view.findViewById(R.id.formTV);
        linkTV = (TextView) view.findViewById(R.id.linkTV);
        meaningTV = (TextView) view.findViewById(R.id.meaningTV);
        synonymsTV = (TextView) view.findViewById(R.id.synonymsTV);
        antonymsTV = (TextView) view.findViewById(R.id.antonymsTV);
        usageTV = (TextView) view.findViewById(R.id.usageTV);
        associationTV = (TextView) view.findViewById(R.id.associationTV);
        nice_to_knowTV = (TextView) view.findViewById(R.id.nice_to_knowTV);
        preWord = (ImageView) view.findViewById(R.id.preWord);
        nextWord = (ImageView) view.findViewById(R.id.nextWord);
        audioTMG = (ImageView) view.findViewById(R.id.audioTMG);
        preWord.setOnClickListener(this);
        nextWord.setOnClickListener(this);
        // The cast requires the parent fragment to be RevisionContainerFragment.
        viewPager = ((RevisionContainerFragment)getParentFragment()).learniggameContainerViewPager;
        if(getArguments()!=null){
            currentWords = getArguments().getInt("currentWords");
            totalWords = getArguments().getInt("totalWords");
            // Converts the index to a 1-based position: index 0 becomes 1, so it can be compared
            // with totalWords.
            currentWords ++;

            if(currentWords == 1){
                preWord.setVisibility(View.GONE);
            }
            if(getArguments().getSerializable(WordModel.class.getName())!=null) {
                wordModel = (WordModel) getArguments().getSerializable(WordModel.class.getName());
                if(wordModel!=null){
                    wordTV.setText(wordModel.getName());
                    // The form is shown in parentheses, for example "(noun)".
                    formTV.setText("("+wordModel.getForm()+")");
                    linkTV.setText(wordModel.getLinkword());
                    synonymsTV.setText(wordModel.getSynonyms());
                    antonymsTV.setText(wordModel.getAntonyms());
                    usageTV.setText(wordModel.getUsage());
                    nice_to_knowTV.setText(wordModel.getNicetoknow());
                    meaningTV.setText(wordModel.getMeaning());
                    associationTV.setText(wordModel.getAssociation());
                }
            }
        }

        // onInit is called later, so the UK locale is applied only once the engine reports
        // something other than ERROR.
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.UK);
                }
            }
        });
        audioTMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks whatever wordTV shows; QUEUE_FLUSH drops any speech still queued.
                textToSpeech.speak(wordTV.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });
        // This page's own 1-based index: the last word hides the next arrow, the first the previous.
        if(totalWords == currentWords){
            nextWord.setVisibility(View.GONE);
        }
        if(currentWords == 1){
            preWord.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the engine created in onCreateView.
        textToSpeech.shutdown();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.preWord:
                // Moves the parent pager rather than this page; ViewPager clamps an index that is
                // out of range.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case R.id.nextWord:

                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
        }
    }
}
