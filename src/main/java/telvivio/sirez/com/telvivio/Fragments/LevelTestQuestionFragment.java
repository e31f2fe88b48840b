/*
 * Shows one multiple-choice question of a level test and records the answer on the host
 * LevelTestPlayActivity. That activity owns all test state: the question list, the current index,
 * the correct-answer counter, the missed-word list and the list of answered results. Each fragment
 * instance handles a single question. On Next it appends a result, advances the activity's index
 * and asks the activity to swap in a fresh instance of this class, or LevelTestCompleteFragment
 * after the last question. Choices are accepted only while the activity reports it is playing, and
 * a wrong answer triggers a database lookup of the question's word.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Activity.LevelTestPlayActivity;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.CombinedTestModel;
import telvivio.sirez.com.telvivio.Model.QuestionModel;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppUtils;

/**
 * Registered as the click listener for all five buttons, so onClick dispatches on the view id.
 */
public class LevelTestQuestionFragment extends Fragment implements View.OnClickListener
{
    private static final String TAG = "LearningQuestionsFragment";
    private QuestionModel questionModel;
    private Context context;
    private Button option1Btn,
            option2Btn,
            option3Btn,
            option4Btn,
            nextBtn;
    /**
     * Index 0 to 3 of the chosen option in the question's option list, or -1 until an option is
     * tapped; onClick reads it at Next only after isSelected confirms a choice, so -1 never
     * reaches the option lookup.
     */
    private int checkedBtn = -1;
    /**
     * Trimmed label of the chosen option, compared against the question's answer when Next is
     * pressed.
     */
    private String yourAnswer = "";

    public LevelTestQuestionFragment()
    {
    }

    /**
     * Replaced in onCreateView by a reference to the host activity's question list, so its size
     * and indexing are those of the activity's list.
     */
    private ArrayList<QuestionModel> questionModelArrayList = new ArrayList<>();
    private TextView titleTV;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootview = inflater.inflate(R.layout.fragment_level_test_question, container, false);
        // The host must be a LevelTestPlayActivity; context is set in onAttach, which runs before
        // onCreateView, so the cast sees the attached activity.
        questionModelArrayList = ((LevelTestPlayActivity) (context)).questionModelArrayList;
        initUi(rootview);
        return rootview;
    }

    private void initUi(View view)
    {
        try
        {
            // Reset on every view creation so a recreated view starts with no choice recorded.
            yourAnswer = "";
            checkedBtn = -1;
            option1Btn = (Button) view.findViewById(R.id.option1Btn);
            option2Btn = (Button) view.findViewById(R.id.option2Btn);
            option3Btn = (Button) view.findViewById(R.id.option3Btn);
            option4Btn = (Button) view.findViewById(R.id.option4Btn);
            nextBtn = (Button) view.findViewById(R.id.nextBtn);

            option1Btn.setOnClickListener(this);
            option2Btn.setOnClickListener(this);
            option3Btn.setOnClickListener(this);
            option4Btn.setOnClickListener(this);
            nextBtn.setOnClickListener(this);

            titleTV = (TextView) view.findViewById(R.id.titleTV);
            AppLogger.LogW(TAG, "questionModelArrayList.size()" + questionModelArrayList.size());
            // The activity's currentQuestionPageId selects the question this instance shows;
            // onClick advances it before creating the next instance, so each new fragment picks up
            // the following question. An index past the end of the list throws and lands in the
            // catch below.
            questionModel = questionModelArrayList.get(((LevelTestPlayActivity) context).currentQuestionPageId);

            // A null entry skips filling the texts, but the title below is still set; it is
            // one-based, so index 2 of ten questions gives (3/10).
            if (questionModel != null)
            {
                titleTV.setText(questionModel.getQuestion());
                // Only the first four options are shown; a question with fewer than four makes get
                // throw, which leaves the later buttons with their layout text and skips the title
                // update, with the exception only logged.
                option1Btn.setText(questionModel.getArrayList().get(0).getOptions());
                option2Btn.setText(questionModel.getArrayList().get(1).getOptions());
                option3Btn.setText(questionModel.getArrayList().get(2).getOptions());
                option4Btn.setText(questionModel.getArrayList().get(3).getOptions());
            }
            ((LevelTestPlayActivity) context).setTitle("(" + (((LevelTestPlayActivity) context).currentQuestionPageId + 1) +
                    "/" + questionModelArrayList.size() + ")");
            ((LevelTestPlayActivity) context).sendGoogleAnalytics("", "Question");
        }
        catch (Exception e)
        {
            AppLogger.LogE("TAG", e.getMessage());
        }
    }

    /**
     * Clears the selected state of all four options; each option tap calls it first, so at most
     * one option is selected at a time, which isSelected and checkedBtn rely on.
     */
    private void checkSelected()
    {
        option1Btn.setSelected(false);
        option2Btn.setSelected(false);
        option3Btn.setSelected(false);
        option4Btn.setSelected(false);
    }

    private void disableSelection()
    {
        option1Btn.setEnabled(false);
        option2Btn.setEnabled(false);
        option3Btn.setEnabled(false);
        option4Btn.setEnabled(false);
    }

    /**
     * True when any of the four options is selected; it is the guard that a choice was made before
     * Next is accepted.
     */
    private boolean isSelected()
    {
        if (option1Btn.isSelected() == true || option2Btn.isSelected() == true || option3Btn.isSelected() == true || option4Btn.isSelected() == true)
        {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view)
    {
        AppLogger.LogW("TAG", "" + view.getId());
        // While the activity is paused, every button, Next included, only shows an alert, so
        // neither the choice nor the progress changes.
        if (!((LevelTestPlayActivity) context).isPlaying)
        {
            ((LevelTestPlayActivity) context).showAlert("Please unpause to start");
            return;
        }
        switch (view.getId())
        {
            // Each option case clears the others, marks itself and stores its index and trimmed
            // label; tapping another option simply overwrites the previous choice.
            case R.id.option1Btn:
                checkSelected();
                option1Btn.setSelected(true);
                checkedBtn = 0;
                yourAnswer = option1Btn.getText().toString().trim();
                break;

            case R.id.option2Btn:
                checkSelected();
                option2Btn.setSelected(true);
                yourAnswer = option2Btn.getText().toString().trim();
                checkedBtn = 1;
                break;

            case R.id.option3Btn:
                checkSelected();
                option3Btn.setSelected(true);
                yourAnswer = option3Btn.getText().toString().trim();
                checkedBtn = 2;
                break;

            case R.id.option4Btn:
                checkSelected();
                option4Btn.setSelected(true);
                yourAnswer = option4Btn.getText().toString().trim();
                checkedBtn = 3;
                break;
            case R.id.nextBtn:
                WordModel wordModel;
                CombinedTestModel combinedTestModel = new CombinedTestModel();
                if (isSelected() == true)
                {
                    combinedTestModel.setQuestionModel(questionModel);
                    // Correctness is a case-insensitive substring test, so the stored answer only
                    // has to contain the chosen label: with the answer Big, Large, a chosen label
                    // large counts as correct.
                    if (questionModel.getAnswer().toLowerCase().contains(yourAnswer.toLowerCase()))
                    {
                        combinedTestModel.setCorrect_incorrect(1);
                        ((LevelTestPlayActivity) context).numcorrectQuestion++;
                    }
                    else
                    {
                        combinedTestModel.setCorrect_incorrect(0);
                        // Remember the missed word so it can be reviewed afterwards
                        DbManager.getInstance().openDatabase();
                        // The word id is concatenated into the query; each matching row is copied
                        // into a WordModel and appended to the activity's incorrectWordList, with
                        // the database opened before the cursor and closed after it.
                        Cursor wordCursor = DbManager.getInstance().getDetails("select * from word WHERE id = " + questionModel.getWordid());
                        wordCursor.moveToFirst();
                        while (!wordCursor.isAfterLast())
                        {
                            wordModel = new WordModel();
                            wordModel.setName((wordCursor.getString(wordCursor.getColumnIndex("name"))));
                            wordModel.setNicetoknow((wordCursor.getString(wordCursor.getColumnIndex("nicetoknow"))));
                            wordModel.setImagefilename((wordCursor.getString(wordCursor.getColumnIndex("imagefilename"))));
                            wordModel.setId(wordCursor.getInt(wordCursor.getColumnIndex("id")));
                            wordModel.setPronunciation((wordCursor.getString(wordCursor.getColumnIndex("pronunciation"))));
                            wordModel.setMeaning((wordCursor.getString(wordCursor.getColumnIndex("meaning"))));
                            wordModel.setLinkword((wordCursor.getString(wordCursor.getColumnIndex("linkword"))));
                            wordModel.setRelatedwords((wordCursor.getString(wordCursor.getColumnIndex("relatedwords"))));
                            wordModel.setTypeid(wordCursor.getInt(wordCursor.getColumnIndex("typeid")));
                            wordModel.setSynonyms((wordCursor.getString(wordCursor.getColumnIndex("synonyms"))));
                            wordModel.setAntonyms((wordCursor.getString(wordCursor.getColumnIndex("antonyms"))));
                            wordModel.setUsage((wordCursor.getString(wordCursor.getColumnIndex("usage"))));
                            wordModel.setAssociation((wordCursor.getString(wordCursor.getColumnIndex("association"))));
                            wordModel.setCreatedon((wordCursor.getString(wordCursor.getColumnIndex("createdon"))));
                            wordModel.setUpdatedon((wordCursor.getString(wordCursor.getColumnIndex("updatedon"))));
                            // The course id comes from the active course in preferences, not from
                            // the row.
                            wordModel.setCourseid(AppPrefs.getActiveCourseId(context));
                            wordModel.setFlashfilename((wordCursor.getString(wordCursor.getColumnIndex("flashfilename"))));
                            wordModel.setForm((wordCursor.getString(wordCursor.getColumnIndex("form"))));

                            ((LevelTestPlayActivity) context).incorrectWordList.add(wordModel);
                            wordCursor.moveToNext();
                        }
                        wordCursor.close();
                        DbManager.getInstance().closeDatabase();
                    }
                    // Stores the id of the chosen option entry, indexed by checkedBtn, next to the
                    // question and the correct flag; a result is added to the activity's list for
                    // every answered question, right or wrong.
                    combinedTestModel.setOption(questionModel.getArrayList().get(checkedBtn).getId());
                    ((LevelTestPlayActivity) context).combinedQuestionModel.add(combinedTestModel);
                    ((LevelTestPlayActivity) context).currentQuestionPageId++;
                    // currentQuestionPageId was incremented just above, so comparing it with the
                    // list size decides whether another question remains: with ten questions,
                    // answering index 9 makes it 10 and shows LevelTestCompleteFragment.
                    if (((LevelTestPlayActivity) context).currentQuestionPageId < questionModelArrayList.size())
                    {
                        ((LevelTestPlayActivity) context).replaceFragment(new LevelTestQuestionFragment());
                    }
                    else
                    {
                        ((LevelTestPlayActivity) context).replaceFragment(new LevelTestCompleteFragment());
                    }
                }
                else
                {
                    // Next without a choice only shows a dialog; nothing is recorded and the index
                    // does not move.
                    AppUtils.openUtilityDialog(context, "Please select an option.");
                }
                break;
        }
    }
}
