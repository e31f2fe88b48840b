/*
 * Shows one word card of the revision player: the word's name and a "n / total" label. Both the
 * word list and the current index are public fields of the host RevisePlayActivity, which every
 * cast here requires. Next and previous change that shared index first, then ask the activity to
 * replace this fragment with a fresh instance, which reads the new index when it builds its view.
 * Tapping the image opens ReviseContentActivity for the current word. When that activity returns
 * result code 111 or 112, this fragment replays a next or previous click.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import telvivio.sirez.com.telvivio.Activity.ReviseContentActivity;
import telvivio.sirez.com.telvivio.Activity.RevisePlayActivity;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;

public class RevisePlayFragment extends Fragment implements View.OnClickListener {

    private static final String TAG ="RevisePlayFragment" ;
    private Context context;
    private Button nextBtn,previousBtn;
    private ImageView flipImageView;
    private WordModel wordModel;
    private TextView wordNameTV,pageNumTV;
    /**
     * Request code for ReviseContentActivity; onActivityResult handles only this code.
     */
    private static int request_Code = 110;
    /**
     * Result codes ReviseContentActivity can return to step back (112) or forward (111).
     */
    private static int previousCode = 112;
    private static int nextCode = 111;
    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_revise_play, container, false);
        pageNumTV = (TextView) view.findViewById(R.id.pageNumTV);
        wordNameTV = (TextView) view.findViewById(R.id.wordNameTV);
        flipImageView =(ImageView) view.findViewById(R.id.flipImageView);
        nextBtn =(Button) view.findViewById(R.id.nextBtn);
        previousBtn =(Button) view.findViewById(R.id.previousBtn);
        // The index must be within the activity's list; a new instance picks up whatever index the
        // activity holds when its view is built.
        wordModel = ((RevisePlayActivity) context).wordModelArrayList.get(((RevisePlayActivity) context).currentQuestionPageId);
        // currentQuestionPageId + 1 is added as integers before the string join, so index 0 of 12
        // words shows "1 / 12".
        pageNumTV.setText( ((RevisePlayActivity) context).currentQuestionPageId +1 + " / "+((RevisePlayActivity) context).wordModelArrayList.size());
        wordNameTV.setText(wordModel.getName());
        previousBtn.setOnClickListener(this);
        flipImageView.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        // On the last word the next button closes the player instead of advancing.
        if(((RevisePlayActivity) context).wordModelArrayList.size() == ((RevisePlayActivity) context).currentQuestionPageId+1){
            nextBtn.setText("Close");
        }
        if(((RevisePlayActivity) context).currentQuestionPageId == 0){
            previousBtn.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextBtn:
                // Example with 5 words at index 4: this call finishes the activity, and the test
                // below fails, so the case ends at break.
                if(((RevisePlayActivity) context).wordModelArrayList.size() == ((RevisePlayActivity) context).currentQuestionPageId+1){
                    ((RevisePlayActivity) context).finishWithAnimation();
                }
                // The index is changed before the new fragment is created, because that fragment
                // reads it in onCreateView.
                if (((RevisePlayActivity) context).currentQuestionPageId< ((RevisePlayActivity) context).wordModelArrayList.size()-1) {
                    ((RevisePlayActivity) context).currentQuestionPageId++;
                    ((RevisePlayActivity) context).replaceFragment(new RevisePlayFragment());
                    return;
                }
                break;
            case R.id.previousBtn:
                // At index 0 nothing happens; the button is hidden there anyway.
                if (((RevisePlayActivity) context).currentQuestionPageId > 0) {
                    ((RevisePlayActivity) context).currentQuestionPageId--;
                    ((RevisePlayActivity) context).replaceFragmentwithReverseAnimation( new RevisePlayFragment());
                    return;
                }
                break;
            case R.id.flipImageView:

                // Passes the word, its zero-based index, the list size and a title joined from
                // mTitle and sessionName.
                Intent intent = new Intent(context, ReviseContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(WordModel.class.getName() , wordModel);
                bundle.putInt("currentWords" , ((RevisePlayActivity) context).currentQuestionPageId);
                bundle.putInt("wordlist" , ((RevisePlayActivity) context).wordModelArrayList.size());
                bundle.putString("title" , ((RevisePlayActivity) context).mTitle+ " " +((RevisePlayActivity) context).sessionName);
                intent.putExtras(bundle);
                // Started from the fragment, so the result is delivered to this fragment's
                // onActivityResult.
                startActivityForResult(intent,request_Code);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.LogW(TAG,"onActivityResult");
        if (requestCode == request_Code) {
            if (resultCode == previousCode) {
                // performClick goes through onClick, so its bounds checks still apply: a "next"
                // result on the last word closes the player.
                previousBtn.performClick();
            }else if(resultCode == nextCode){
                nextBtn.performClick();
            }
        }
    }
}
