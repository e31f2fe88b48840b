/*
 * Shows one question of the latest combined test review, read from the hosting
 * CombinedAnalysisDetailActivity's list at its currentQuestionPageId, with four option buttons.
 * The option the user picked is marked selected by matching option ids, and the option whose text
 * matches the stored answer is coloured, so a right answer gets both marks on one button. Next and
 * Previous change the activity's index and replace this fragment with a new instance that reads
 * the new index. Next on the last question closes the activity instead. It also sets the activity
 * title to the position, e.g. (3/10).
 */
package telvivio.sirez.com.telvivio.Analyse;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import telvivio.sirez.com.telvivio.Model.QuestionOptions;
import telvivio.sirez.com.telvivio.Model.SessionDetailWithQuestionModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;

public class CombinedAnalysisQuestionDetailFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "CombinedAnalysisQuestionDetailFragment";

    /**
     * Every use casts this to CombinedAnalysisDetailActivity, so the fragment only works inside
     * that activity.
     */
    private Context context;

    private TextView titleTV;

    private Button option1Btn, option2Btn, option3Btn, option4Btn;

    /**
     * Found in the layout but given no listener here, like the option buttons.
     */
    private Button checkBtn;

    private Button nextBtn;

    private Button previousBtn;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_blank, container, false);

        initUi(rootView);

        // Last question: with 5 questions, index 4 gives 5 == 4+1, so Next is relabelled Close,
        // matching onClick finishing the activity there.
        if(((CombinedAnalysisDetailActivity)context).sesstionDetailWithQuestionModel.size()==((CombinedAnalysisDetailActivity)context).currentQuestionPageId+1)
            nextBtn.setText("Close");

        // The first question has nowhere to go back to, so Previous is hidden.
        if(((CombinedAnalysisDetailActivity)context).currentQuestionPageId==0)
            previousBtn.setVisibility(View.GONE);

        return rootView;
    }

    private void initUi(View rootView) {
        option1Btn = (Button) rootView.findViewById(R.id.option1Btn);
        option2Btn = (Button) rootView.findViewById(R.id.option2Btn);
        option3Btn = (Button) rootView.findViewById(R.id.option3Btn);
        option4Btn = (Button) rootView.findViewById(R.id.option4Btn);

        checkBtn = (Button) rootView.findViewById(R.id.checkBtn);

        nextBtn = (Button) rootView.findViewById(R.id.nextBtn);
        previousBtn = (Button) rootView.findViewById(R.id.previousBtn);
        // Only Previous and Next get this fragment as click listener.
        previousBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        titleTV = (TextView) rootView.findViewById(R.id.titleTV);

        SessionDetailWithQuestionModel sessionDetailWithQuestionModel = null;
        // An index outside the list, such as 0 on an empty list, throws here; the exception is
        // swallowed and the model stays null, so the views keep their layout values.
        try {
            sessionDetailWithQuestionModel = ((CombinedAnalysisDetailActivity) context).sesstionDetailWithQuestionModel.get(((CombinedAnalysisDetailActivity)context).currentQuestionPageId);
        }catch (Exception ex){

        }
        if(sessionDetailWithQuestionModel != null){
            titleTV.setText(sessionDetailWithQuestionModel.getQusetionquestion());
            // Uses the first four options in list order; the question needs at least four, and any
            // more are not shown.
            option1Btn.setText(sessionDetailWithQuestionModel.getQusetionarrayList().get(0).getOptions());
            option2Btn.setText(sessionDetailWithQuestionModel.getQusetionarrayList().get(1).getOptions());
            option3Btn.setText(sessionDetailWithQuestionModel.getQusetionarrayList().get(2).getOptions());
            option4Btn.setText(sessionDetailWithQuestionModel.getQusetionarrayList().get(3).getOptions());

            AppLogger.LogE(TAG,"Answer: "+sessionDetailWithQuestionModel.getQusetionanswer());
            AppLogger.LogE(TAG,"OptionId: "+sessionDetailWithQuestionModel.getSessionDetailOPTION_ID());

            // The option id is turned into a string to compare with the stored option_id, e.g. id
            // 12 becomes "12".
            if((""+sessionDetailWithQuestionModel.getQusetionarrayList().get(0).getId()).equals(sessionDetailWithQuestionModel.getSessionDetailOPTION_ID()))
                option1Btn.setSelected(true);

            if((""+sessionDetailWithQuestionModel.getQusetionarrayList().get(1).getId()).equals(sessionDetailWithQuestionModel.getSessionDetailOPTION_ID()))
                option2Btn.setSelected(true);

            if((""+sessionDetailWithQuestionModel.getQusetionarrayList().get(2).getId()).equals(sessionDetailWithQuestionModel.getSessionDetailOPTION_ID()))
                option3Btn.setSelected(true);

            if((""+sessionDetailWithQuestionModel.getQusetionarrayList().get(3).getId()).equals(sessionDetailWithQuestionModel.getSessionDetailOPTION_ID()))
                option4Btn.setSelected(true);

            // Case-insensitive match of the stored answer against the button text; only the button
            // text is trimmed, so "Paris" matches " paris ", but an answer stored with trailing
            // spaces matches no button.
            if(sessionDetailWithQuestionModel.getQusetionanswer().toLowerCase().equals(option1Btn.getText().toString().toLowerCase().trim())){
                // The gMatBtn colour resource as background, with white text, marks the correct
                // answer.
                option1Btn.setBackgroundDrawable(getResources().getDrawable(R.color.gMatBtn));
                option1Btn.setTextColor(Color.WHITE);
            }

            if(sessionDetailWithQuestionModel.getQusetionanswer().toLowerCase().equals(option2Btn.getText().toString().toLowerCase().trim())){
                option2Btn.setBackgroundDrawable(getResources().getDrawable(R.color.gMatBtn));
                option2Btn.setTextColor(Color.WHITE);
            }

            if(sessionDetailWithQuestionModel.getQusetionanswer().toLowerCase().equals(option3Btn.getText().toString().toLowerCase().trim())){
                option3Btn.setBackgroundDrawable(getResources().getDrawable(R.color.gMatBtn));
                option3Btn.setTextColor(Color.WHITE);
            }

            if(sessionDetailWithQuestionModel.getQusetionanswer().toLowerCase().equals(option4Btn.getText().toString().toLowerCase().trim())){
                option4Btn.setBackgroundDrawable(getResources().getDrawable(R.color.gMatBtn));
                option4Btn.setTextColor(Color.WHITE);
            }
        }

        ((CombinedAnalysisDetailActivity)context).setTitle("("+(((CombinedAnalysisDetailActivity)context).currentQuestionPageId+1)+"/"+((CombinedAnalysisDetailActivity) context).sesstionDetailWithQuestionModel.size()+")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With 5 questions, index 3 advances to 4 and a new fragment is shown; at index 4 the
            // activity finishes.
            case R.id.nextBtn:
                if(((CombinedAnalysisDetailActivity)context).currentQuestionPageId<((CombinedAnalysisDetailActivity) context).sesstionDetailWithQuestionModel.size()-1){
                    ((CombinedAnalysisDetailActivity)context).currentQuestionPageId++;
                    ((CombinedAnalysisDetailActivity)context).replaceFragment(new CombinedAnalysisQuestionDetailFragment());
                }else{
                    ((CombinedAnalysisDetailActivity)context).finish();
                }
                break;

            case R.id.previousBtn:
                // At index 0 nothing happens; the button is hidden there anyway.
                if(((CombinedAnalysisDetailActivity)context).currentQuestionPageId>0){
                    ((CombinedAnalysisDetailActivity)context).currentQuestionPageId--;
                    ((CombinedAnalysisDetailActivity)context).replaceFragmentwithReverseAnimation(new CombinedAnalysisQuestionDetailFragment());
                }
                break;
        }
    }

}
