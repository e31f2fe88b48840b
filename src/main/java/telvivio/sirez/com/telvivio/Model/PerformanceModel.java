/*
 * Holds the two values exactly as set, with no checks: testName stays null and badges 0 until the
 * setters run.
 */
package telvivio.sirez.com.telvivio.Model;

/**
 * One row of the performance summary: a session or test played and the badges its score earned.
 */
public class PerformanceModel {

    private String testName;
    private int badges;

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public int getBadges() {
        return badges;
    }

    public void setBadges(int badges) {
        this.badges = badges;
    }
}
