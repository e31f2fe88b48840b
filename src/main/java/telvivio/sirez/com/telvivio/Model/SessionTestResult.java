/*
 * Serializable session test result holding course, session and level ids, badges and a score, all
 * as strings. Values pass through plain getters and setters with no parsing or validation.
 */
package telvivio.sirez.com.telvivio.Model;

import java.io.Serializable;

public class SessionTestResult implements Serializable {
    public String SESSION_TEST_RESULT_COURSE_ID = "";

    public String getSESSION_TEST_RESULT_COURSE_ID() {
        return SESSION_TEST_RESULT_COURSE_ID;
    }

    public void setSESSION_TEST_RESULT_COURSE_ID(String SESSION_TEST_RESULT_COURSE_ID) {
        this.SESSION_TEST_RESULT_COURSE_ID = SESSION_TEST_RESULT_COURSE_ID;
    }

    public String getSESSION_TEST_RESULT_SESSION_ID() {
        return SESSION_TEST_RESULT_SESSION_ID;
    }

    public void setSESSION_TEST_RESULT_SESSION_ID(String SESSION_TEST_RESULT_SESSION_ID) {
        this.SESSION_TEST_RESULT_SESSION_ID = SESSION_TEST_RESULT_SESSION_ID;
    }

    public String getSESSION_TEST_RESULT_LEVEL_ID() {
        return SESSION_TEST_RESULT_LEVEL_ID;
    }

    public void setSESSION_TEST_RESULT_LEVEL_ID(String SESSION_TEST_RESULT_LEVEL_ID) {
        this.SESSION_TEST_RESULT_LEVEL_ID = SESSION_TEST_RESULT_LEVEL_ID;
    }

    public String getBADGES() {
        return BADGES;
    }

    public void setBADGES(String BADGES) {
        this.BADGES = BADGES;
    }

    public String getScore() {
        return Score;
    }

    public void setScore(String score) {
        Score = score;
    }

    /**
     * Public like the course id field, so code may set these directly, skipping the setters; all
     * default to empty strings.
     */
    public String SESSION_TEST_RESULT_SESSION_ID = "", SESSION_TEST_RESULT_LEVEL_ID = "", BADGES = "";
    /**
     * Score alone is private, so it is reachable only through getScore and setScore.
     */
    private String Score = "";
}
