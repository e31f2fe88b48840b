/*
 * Sends a product-purchase request in the background and passes the server reply to a listener.
 * The constructor stores the purchase fields and shows the activity's progress bar; doInBackground
 * builds a parameter string, signs it with the key from getApiKey and sends it through
 * NetworkConnectionForPayment; onPostExecute hides the bar and reports the reply. The context must
 * be a BaseActivity, or both casts throw ClassCastException.
 */
package telvivio.sirez.com.telvivio.Payment;

import android.content.Context;
import android.os.AsyncTask;

import com.mopub.common.util.Utils;

import java.net.URLEncoder;

import org.apache.commons.codec.binary.Hex;

import telvivio.sirez.com.telvivio.Activity.BaseActivity;
import telvivio.sirez.com.telvivio.Model.PurchaseModel;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.ServerVars;
import telvivio.sirez.com.telvivio.network.NetworkConnectionForPayment;

public class PaymentAsyncTask extends AsyncTask<Void, Void, String> {

    /**
     * Each constant is hex text turned into UTF-8 at request time and placed before its
     * URL-encoded value; declaration order is not the order used in the string.
     */
    private static String ORDER_ID = "266f7264657269643d";
    private static String TRANSACTION_ID = "267472616e73616374696f6e69643d";
    private static String COUPON_CODE = "26636f75706f6e5f636f64653d";
    private static String TOTAL_AMOUNT = "26746f74616c5f616d6f756e743d";
    private static String WALLET_AMOUNT = "2677616c6c65745f616d6f756e743d";
    private static String COURSE_ID = "26636f7572736569643d";
    private static String USER_ID = "7573657269643d";
    private static String PRODUCT_ID = "2670726f6475637469643d";
    private static String PURCHASE_MODE = "2670757263686173656d6f64653d";
    private static String DEVICE_PRIMARY_ACCOUNT = "266465766963656163636f756e74656d61696c3d";
    private static String INAPP_AMOUNT = "26696e6170705f616d6f756e743d";
    private GetPaymentAsyncTaskListener getPaymentAsyncTaskListener;
    private Context context;
    private String userId;
    private String productId;
    private String totalAmount;
    private String walletAmount;
    private String inappAmount;
    private String primaryAccount;
    private String purchaseMode;
    private String orderId;
    private String transactionId;
    private String couponCode;
    private PurchaseModel purchaseModel;
    private String TAG = "PaymentAsyncTask";


    /**
     * Runs on the caller's thread, so the progress bar appears as soon as the task is built, even
     * if execute is never called.
     */
    public PaymentAsyncTask(Context context, String userId, String productId, String totalAmount, String walletAmount
            , String inappAmount, String primaryAccount, String purchaseMode, String orderId, String transactionId,
                            String couponCode, GetPaymentAsyncTaskListener getPaymentAsyncTaskListener,PurchaseModel purchaseModel) {
        this.context = context;
        this.userId = userId;
        this.productId = productId;
        this.totalAmount = totalAmount;
        this.walletAmount = walletAmount;
        this.inappAmount = inappAmount;
        this.primaryAccount = primaryAccount;
        this.purchaseMode = purchaseMode;
        this.orderId = orderId;
        this.transactionId = transactionId;
        this.couponCode = couponCode;
        this.purchaseModel = purchaseModel;
        this.getPaymentAsyncTaskListener = getPaymentAsyncTaskListener;
        ((BaseActivity) context).showProgressBar();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String serverParams;

            // Joins the fixed fields in a fixed order; URLEncoder escapes separators and turns
            // spaces into plus signs, so a value like "a&b" stays one parameter. A null field
            // makes encode throw and the task returns an empty string, while the course id gets +
            // "" and so becomes the text "null".
            serverParams = new String(Hex.decodeHex(USER_ID.toCharArray()), "UTF-8") +
                    URLEncoder.encode(userId, "UTF-8") +
                    new String(Hex.decodeHex(COURSE_ID.toCharArray()), "UTF-8") +
                    URLEncoder.encode(AppPrefs.getActiveCourseId(context) + "", "UTF-8") +
                    new String(Hex.decodeHex(PRODUCT_ID.toCharArray()), "UTF-8") +
                    URLEncoder.encode(productId, "UTF-8") +
                    new String(Hex.decodeHex(TOTAL_AMOUNT.toCharArray()), "UTF-8") +
                    URLEncoder.encode(totalAmount, "UTF-8") +
                    new String(Hex.decodeHex(WALLET_AMOUNT.toCharArray()), "UTF-8") +
                    URLEncoder.encode(walletAmount, "UTF-8") +
                    new String(Hex.decodeHex(INAPP_AMOUNT.toCharArray()), "UTF-8") +
                    URLEncoder.encode(inappAmount, "UTF-8") +
                    new String(Hex.decodeHex(DEVICE_PRIMARY_ACCOUNT.toCharArray()), "UTF-8") +
                    URLEncoder.encode(primaryAccount, "UTF-8") +
                    new String(Hex.decodeHex(PURCHASE_MODE.toCharArray()), "UTF-8") +
                    URLEncoder.encode(purchaseMode, "UTF-8") +
                    new String(Hex.decodeHex(ORDER_ID.toCharArray()), "UTF-8") +
                    URLEncoder.encode(orderId, "UTF-8") +
                    new String(Hex.decodeHex(TRANSACTION_ID.toCharArray()), "UTF-8") +
                    URLEncoder.encode(transactionId, "UTF-8");


            // The check reads purchaseModel's coupon but the value sent is the couponCode field;
            // with no coupon the key is still added with an empty value.
            if (purchaseModel.getIN_APP_COUPON_CODE() != null && !purchaseModel.getIN_APP_COUPON_CODE().equals("") ) {
                serverParams = serverParams + new String(Hex.decodeHex(COUPON_CODE.toCharArray()), "UTF-8") +
                        URLEncoder.encode(couponCode, "UTF-8");
            } else {
                serverParams = serverParams + new String(Hex.decodeHex(COUPON_CODE.toCharArray()), "UTF-8") +
                        URLEncoder.encode("", "UTF-8");
            }

            AppLogger.LogE(TAG, serverParams + "");
            // The API key is computed here on the background thread, and this return value goes
            // straight to onPostExecute.
            return NetworkConnectionForPayment.serverRequest(serverParams, ServerVars.PRODUCTPURCHASE, getApiKey());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        ((BaseActivity) context).hideProgressBar();
        // The code passed is always 200, so listeners must inspect the body; an empty string may
        // mean the request failed.
        getPaymentAsyncTaskListener.onPaymentAsyncTaskFinished(200, result,purchaseModel);
    }

    public String getClientSecret() {
        // Hashes a fixed string twice with SHA-1 and reverses the text, so every call gives the
        // same value.
        return new StringBuffer(Utils.sha1(Utils.sha1("CLIENT_SECRET_PLACEHOLDER"))).reverse().toString();
    }

    public String getApiKey() {
        // User id here comes from AppPrefs, not the userId field; changing field order or the "|"
        // separator changes the key.
        return Utils.sha1(AppPrefs.getUserId(context) + "|" +
                AppPrefs.getActiveCourseId(context) + "|" +
                totalAmount + "|" +
                primaryAccount + "|" +
                purchaseMode + "|" +
                getClientSecret());
    }

    public interface GetPaymentAsyncTaskListener {
        void onPaymentAsyncTaskFinished(int responsecode, String response,PurchaseModel purchaseModel);
    }

}
