/*
 * Serializable record for one session question, holding int question and word ids, question and
 * answer text, a list of QuestionOptions and seven string ids for course, session, level,
 * question, correctness, option and word. The string id fields have the same names as the fields
 * of SessionTestDetail behind a sessionDetail prefix. The question id is kept twice, as the int
 * qusetionid and as the string sessionDetailQUESTION_ID, and nothing here keeps the two in step,
 * so code that sets one must also set the other if both are read.
 */
package telvivio.sirez.com.telvivio.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionDetailWithQuestionModel implements Serializable {
    /**
     * Both int ids default to 0 until set.
     */
    private int qusetionid, qusetionwordid;

    public int getQusetionid() {
        return qusetionid;
    }

    public void setQusetionid(int qusetionid) {
        this.qusetionid = qusetionid;
    }

    public int getQusetionwordid() {
        return qusetionwordid;
    }

    public void setQusetionwordid(int qusetionwordid) {
        this.qusetionwordid = qusetionwordid;
    }

    /**
     * Question and answer text start as empty strings rather than null.
     */
    private String qusetionquestion = "", qusetionanswer = "";

    public String getQusetionquestion() {
        return qusetionquestion;
    }

    public void setQusetionquestion(String qusetionquestion) {
        this.qusetionquestion = qusetionquestion;
    }

    public String getQusetionanswer() {
        return qusetionanswer;
    }

    public void setQusetionanswer(String qusetionanswer) {
        this.qusetionanswer = qusetionanswer;
    }

    /**
     * Null until setQusetionarrayList is called; the getter returns the stored list itself, not a
     * copy.
     */
    private ArrayList<QuestionOptions> qusetionarrayList;

    public ArrayList<QuestionOptions> getQusetionarrayList() {
        return qusetionarrayList;
    }

    public void setQusetionarrayList(ArrayList<QuestionOptions> qusetionarrayList) {
        this.qusetionarrayList = qusetionarrayList;
    }

    /**
     * These ids are kept as strings and all start empty; callers that need numbers must parse
     * them, and parsing an unset empty value throws NumberFormatException.
     */
    private String sessionDetailCOURSE_ID = "",
            sessionDetailSESSION_ID = "", sessionDetailLEVEL_ID = "", sessionDetailQUESTION_ID = "",
            sessionDetailCORRECT_INCORRECT = "",
            sessionDetailOPTION_ID = "", sessionDetailWORD_ID = "";

    public String getSessionDetailCOURSE_ID() {
        return sessionDetailCOURSE_ID;
    }

    public void setSessionDetailCOURSE_ID(String sessionDetailCOURSE_ID) {
        this.sessionDetailCOURSE_ID = sessionDetailCOURSE_ID;
    }

    public String getSessionDetailSESSION_ID() {
        return sessionDetailSESSION_ID;
    }

    public void setSessionDetailSESSION_ID(String sessionDetailSESSION_ID) {
        this.sessionDetailSESSION_ID = sessionDetailSESSION_ID;
    }

    public String getSessionDetailLEVEL_ID() {
        return sessionDetailLEVEL_ID;
    }

    public void setSessionDetailLEVEL_ID(String sessionDetailLEVEL_ID) {
        this.sessionDetailLEVEL_ID = sessionDetailLEVEL_ID;
    }

    public String getSessionDetailQUESTION_ID() {
        return sessionDetailQUESTION_ID;
    }

    public void setSessionDetailQUESTION_ID(String sessionDetailQUESTION_ID) {
        this.sessionDetailQUESTION_ID = sessionDetailQUESTION_ID;
    }

    public String getSessionDetailCORRECT_INCORRECT() {
        return sessionDetailCORRECT_INCORRECT;
    }

    public void setSessionDetailCORRECT_INCORRECT(String sessionDetailCORRECT_INCORRECT) {
        this.sessionDetailCORRECT_INCORRECT = sessionDetailCORRECT_INCORRECT;
    }

    public String getSessionDetailOPTION_ID() {
        return sessionDetailOPTION_ID;
    }

    public void setSessionDetailOPTION_ID(String sessionDetailOPTION_ID) {
        this.sessionDetailOPTION_ID = sessionDetailOPTION_ID;
    }

    public String getSessionDetailWORD_ID() {
        return sessionDetailWORD_ID;
    }

    public void setSessionDetailWORD_ID(String sessionDetailWORD_ID) {
        this.sessionDetailWORD_ID = sessionDetailWORD_ID;
    }
}
