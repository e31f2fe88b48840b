/*
 * Plain data holder with no logic; like QuestionModel it declares no serialVersionUID, so changing
 * its fields breaks reading back copies serialized earlier.
 */
package telvivio.sirez.com.telvivio.Model;

import java.io.Serializable;

/**
 * One answer option of a question, as the server sends it (Gson reads the fields by name) and
 * as the option tables keep it.
 */
public class QuestionOptions implements Serializable {

    /**
     * Field names must stay equal to the server's keys for Gson to fill them; the isactive
     * accessors here are spelled getIsactive and setIsactive, unlike QuestionModel's getIsActive.
     */
    private int id;
    private String options;
    private int questionid;
    private int isactive;
    private String createdon;
    private String updatedon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public int getQuestionid() {
        return questionid;
    }

    public void setQuestionid(int questionid) {
        this.questionid = questionid;
    }

    public int getIsactive() {
        return isactive;
    }

    public void setIsactive(int isactive) {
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
}
