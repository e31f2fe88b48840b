/*
 * Serializable entry for one learning session in a list, holding a title, a session info string,
 * badge and action ints, a lock flag and a list of WordModel items. Values pass in and out through
 * plain accessors with no derivation or checks.
 */
package telvivio.sirez.com.telvivio.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class LearningSessionListModel implements Serializable {
    private String title = "", sessionInfo = "";
    private int badge, actionInfo;

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    /**
     * Sessions start unlocked unless setLock(true) is called.
     */
    private boolean lock = false;

    /**
     * Null until setWordModelArrayList is called; the getter returns the stored list itself, so
     * changes a caller makes to it show up in this object.
     */
    private ArrayList<WordModel> wordModelArrayList;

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
