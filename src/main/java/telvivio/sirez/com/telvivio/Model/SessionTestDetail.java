/*
 * Serializable record of one answered test question, with course, session, level, question,
 * correctness, option and word ids all held as strings. Fields are public and also reachable
 * through getters and setters, with no parsing or checks.
 */
package telvivio.sirez.com.telvivio.Model;

import java.io.Serializable;

public class SessionTestDetail implements Serializable {
    /**
     * Starts as an empty string, as do the other ids, so an unset field is "" rather than null.
     */
    public String COURSE_ID = "";

    public String getCOURSE_ID() {
        return COURSE_ID;
    }

    public void setCOURSE_ID(String COURSE_ID) {
        this.COURSE_ID = COURSE_ID;
    }

    public String getSESSION_ID() {
        return SESSION_ID;
    }

    public void setSESSION_ID(String SESSION_ID) {
        this.SESSION_ID = SESSION_ID;
    }

    public String getLEVEL_ID() {
        return LEVEL_ID;
    }

    public void setLEVEL_ID(String LEVEL_ID) {
        this.LEVEL_ID = LEVEL_ID;
    }

    public String getQUESTION_ID() {
        return QUESTION_ID;
    }

    public void setQUESTION_ID(String QUESTION_ID) {
        this.QUESTION_ID = QUESTION_ID;
    }

    public String getCORRECT_INCORRECT() {
        return CORRECT_INCORRECT;
    }

    public void setCORRECT_INCORRECT(String CORRECT_INCORRECT) {
        this.CORRECT_INCORRECT = CORRECT_INCORRECT;
    }

    public String getOPTION_ID() {
        return OPTION_ID;
    }

    public void setOPTION_ID(String OPTION_ID) {
        this.OPTION_ID = OPTION_ID;
    }

    public String getWORD_ID() {
        return WORD_ID;
    }

    public void setWORD_ID(String WORD_ID) {
        this.WORD_ID = WORD_ID;
    }

    /**
     * Declared after the accessors that use them; all are public and default to empty strings.
     */
    public String SESSION_ID = "", LEVEL_ID = "", QUESTION_ID = "", CORRECT_INCORRECT = "",
            OPTION_ID = "", WORD_ID = "";
}
