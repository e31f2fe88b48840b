/*
 * Holds a subscription payload as two lists, offline and online entries, which Gson fills by
 * matching the serialized keys; the Expose marks matter only when Gson is set to honor that
 * annotation.
 */
package telvivio.sirez.com.telvivio.Model.subscriptiondetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Subscriptioninfo {

    @SerializedName("offlinesubscription")
    @Expose
    private List<Offlinesubscription> offlinesubscription = new ArrayList<>();

    @SerializedName("onlinesubscription")
    @Expose
    private List<Onlinesubscription> onlinesubscription = new ArrayList<>();

    /**
     *
     * @return
     * The offlinesubscription
     */
    public List<Offlinesubscription> getOfflinesubscription() {
        return offlinesubscription;
    }

    /**
     *
     * @param offlinesubscription
     * The offlinesubscription
     */
    public void setOfflinesubscription(List<Offlinesubscription> offlinesubscription) {
        // Keeps the caller's list reference as is, so later changes to that list show here.
        this.offlinesubscription = offlinesubscription;
    }

    /**
     *
     * @return
     * The onlinesubscription
     */
    public List<Onlinesubscription> getOnlinesubscription() {
        return onlinesubscription;
    }

    /**
     *
     * @param onlinesubscription
     * The onlinesubscription
     */
    public void setOnlinesubscription(List<Onlinesubscription> onlinesubscription) {
        this.onlinesubscription = onlinesubscription;
    }

}
