/*
 * Gson fills the one field from the subscriptioninfo key; when the answer lacks that key,
 * getSubscriptioninfo returns null.
 */
package telvivio.sirez.com.telvivio.Model.subscriptiondetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer of getsubscriptiondetails, as Gson reads it: the plans under subscriptioninfo.
 */
public class SubscriptionDetailModel {

    @SerializedName("subscriptioninfo")
    @Expose
    private Subscriptioninfo subscriptioninfo;

    public Subscriptioninfo getSubscriptioninfo() {
        return subscriptioninfo;
    }
}
