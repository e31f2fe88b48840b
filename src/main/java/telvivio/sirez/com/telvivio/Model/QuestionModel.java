/*
 * Plain data holder with no logic: each getter returns what its setter or Gson stored. No
 * serialVersionUID is declared, so changing the fields changes the computed one, and copies
 * serialized earlier no longer read back.
 */
package telvivio.sirez.com.telvivio.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A question of a word, as the server sends it (Gson reads the fields by name) and as the
 * question tables keep it. The options are read separately into arrayList.
 */
public class QuestionModel implements Serializable {

    /**
     * Gson matches these field names, not the accessor names, to the server's keys, so renaming a
     * field stops it being filled; isactive keeps its spelling although its accessors read
     * getIsActive and setIsActive.
     */
    private int id;
    private String question;
    private String answer;
    private int wordid;
    private int isactive;
    private String createdon;
    private String updatedon;
    /**
     * No initializer, so this is null until setArrayList runs; callers must check before
     * iterating.
     */
    private ArrayList<QuestionOptions> arrayList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getWordid() {
        return wordid;
    }

    public void setWordid(int wordid) {
        this.wordid = wordid;
    }

    public int getIsActive() {
        return isactive;
    }

    public void setIsActive(int isactive) {
        this.isactive = isactive;
    }

    public String getCreatedon() {
        return createdon;
    }

    public void setCreatedon(String createdon) {
        this.createdon = createdon;
    }

    public String getUpdatedon() {
        return updatedon;
    }

    public void setUpdatedon(String updatedon) {
        this.updatedon = updatedon;
    }

    public ArrayList<QuestionOptions> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<QuestionOptions> arrayList) {
        this.arrayList = arrayList;
    }
}
