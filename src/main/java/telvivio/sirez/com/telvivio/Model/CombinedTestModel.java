/*
 * Serializable holder that pairs a QuestionModel with two int values, a selected option and a
 * correct/incorrect marker; it stores and returns them through plain accessors without checking
 * them.
 */
package telvivio.sirez.com.telvivio.Model;

import java.io.Serializable;

public class CombinedTestModel implements Serializable {
    private int correct_incorrect, Option;
    /**
     * Package-private, unlike the two int fields, so same-package code can read it directly; it
     * stays null until setQuestionModel is called.
     */
    QuestionModel questionModel;
    public int getCorrect_incorrect() {
        return correct_incorrect;
    }

    public void setCorrect_incorrect(int correct_incorrect) {
        this.correct_incorrect = correct_incorrect;
    }

    public int getOption() {
        return Option;
    }

    public void setOption(int option) {
        Option = option;
    }

    public QuestionModel getQuestionModel() {
        return questionModel;
    }

    public void setQuestionModel(QuestionModel questionModel) {
        this.questionModel = questionModel;
    }
}
