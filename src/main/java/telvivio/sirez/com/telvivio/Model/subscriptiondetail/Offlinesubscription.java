package telvivio.sirez.com.telvivio.Model.subscriptiondetail;

/**
 * One offline plan of the active course as getsubscriptiondetails sends it: the same fields as an
 * online plan (id, price, description, and ispurchase 1 once the user has bought it).
 */
public class Offlinesubscription extends Onlinesubscription {
}
