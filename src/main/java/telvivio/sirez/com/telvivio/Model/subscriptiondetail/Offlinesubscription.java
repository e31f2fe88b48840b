package telvivio.sirez.com.telvivio.Model.subscriptiondetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One offline plan of the active course as getsubscriptiondetails sends it; ispurchase is 1 once the
 * user has bought it.
 */
public class Offlinesubscription {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("price")
    @Expose
    private String price;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("ispurchase")
    @Expose
    private int ispurchase;

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public int getIspurchase() {
        return ispurchase;
    }
}
