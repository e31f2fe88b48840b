/*
 * Serializable row model for a session list, holding a title, an info line, the session's words,
 * an action code and a lock flag, each read and written through plain getters and setters.
 */
package telvivio.sirez.com.telvivio.Adapter;

import java.io.Serializable;
import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Model.WordModel;

public class LearningSessionListModel implements Serializable {
    private String title = "";
    private String sessionInfo = "";
    /**
     * Null until setWordModelArrayList is called.
     */
    private ArrayList<WordModel> wordModelArrayList;
    /**
     * Zero unless set; the list adapters choose button style and click destination from this code.
     */
    private int actionInfo;
    /**
     * False unless set; a locked row hides its button in LearningSessionListAdapter.
     */
    private boolean lock = false;

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public ArrayList<WordModel> getWordModelArrayList() {
        return wordModelArrayList;
    }

    public void setWordModelArrayList(ArrayList<WordModel> wordModelArrayList) {
        this.wordModelArrayList = wordModelArrayList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSessionInfo() {
        return sessionInfo;
    }

    public void setSessionInfo(String sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public int getActionInfo() {
        return actionInfo;
    }

    public void setActionInfo(int actionInfo) {
        this.actionInfo = actionInfo;
    }
}
