/*
 * Serializable course record holding an id, a name, offline and online prices kept as strings, an
 * icon string and several int flags. Every field is read and written only through plain getters
 * and setters. Nothing is computed, converted or validated, so a price string reaches callers
 * exactly as it was set.
 */
package telvivio.sirez.com.telvivio.Model;

import java.io.Serializable;

public class CourseModel implements Serializable {

    private String courseIcon;
    /**
     * The explicit 0 matches the int default, so a course whose setId was never called reports id
     * 0.
     */
    private int id = 0;
    /**
     * The name and both prices start as empty strings rather than null, while courseIcon, having
     * no initialiser, starts null.
     */
    private String name = "", offlinePrice = "", onlinePrice = "";
    private int ispaid;

    public int getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(int updatedTime) {
        this.updatedTime = updatedTime;
    }

    /**
     * Declared below its accessors, which Java allows; like isActive, status and ispaid it
     * defaults to 0 until set.
     */
    private int updatedTime;

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    private int isActive;
    private int status;

    public String getCourseIcon() {
        return courseIcon;
    }

    public void setCourseIcon(String courseIcon) {
        this.courseIcon = courseIcon;
    }

    public int getIspaid() {
        return ispaid;
    }

    public void setIspaid(int ispaid) {
        this.ispaid = ispaid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOfflinePrice() {
        return offlinePrice;
    }

    public void setOfflinePrice(String offlinePrice) {
        this.offlinePrice = offlinePrice;
    }

    public String getOnlinePrice() {
        return onlinePrice;
    }

    public void setOnlinePrice(String onlinePrice) {
        this.onlinePrice = onlinePrice;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
