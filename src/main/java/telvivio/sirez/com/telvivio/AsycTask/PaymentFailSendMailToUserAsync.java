/*
 * Asks the server to send a payment-failure mail of the given type to the stored email address,
 * then passes a result string to the listener. If the reply parses with success, message and code,
 * doInBackground returns the code as text such as "200". A null or empty reply is returned
 * unchanged, and any exception gives an empty string. The progress bar of the BaseActivity context
 * is shown before the request and hidden after it.
 */
package telvivio.sirez.com.telvivio.AsycTask;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;

import org.json.JSONObject;

import telvivio.sirez.com.telvivio.Activity.BaseActivity;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppUtils;
import telvivio.sirez.com.telvivio.network.NetworkConnection;

public class PaymentFailSendMailToUserAsync extends AsyncTask<Void, Void, String> {


    private final String TAG = "PaymentFailSendMailToUserAsync";
    Context context;
    private PaymentFailSendMailToUserAsyncListener finishedListener;
    private int type;

    /**
     * Constructor
     *
     * @param context          activity context
     * @param finishedListener result listener
     */
    public PaymentFailSendMailToUserAsync(Context context, int type, PaymentFailSendMailToUserAsyncListener finishedListener) {
        this.context = context;
        this.type = type;
        this.finishedListener = finishedListener;
    }


    @Override
    protected String doInBackground(Void... voids) {
        String result = "";
        try {
            // String.valueOf turns a null email into the text "null", so encoding does not throw
            // here. type is appended as a plain number; e.g. type 2 gives "&type=2".
            String url = "paynow/mail.php?email="
                    + URLEncoder.encode(String.valueOf(AppPrefs.getEmail(context)), "UTF-8")
                    + "&type="
                    + type;
            result = NetworkConnection.serverRequest(url, true);
            if (result != null && !AppUtils.isStringEmpty(result)) {
                AppLogger.LogE(TAG, "result: " + result);

                JSONObject jsonObject = new JSONObject(result);
                boolean success = jsonObject.getBoolean("success");
                String message = jsonObject.getString("message");
                int code = jsonObject.getInt("code");

                // The returned text holds only the code, e.g. "200". A missing success, message or
                // code key throws instead, and the result becomes empty.
                return  "" + code;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ((BaseActivity) context).showProgressBar();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        ((BaseActivity) context).hideProgressBar();
        // Called in every case, with the code text, the unchanged null or empty reply, or an empty
        // string.
        finishedListener.onPaymentFailSendMailToUserAsyncFinished(result);

    }

    public interface PaymentFailSendMailToUserAsyncListener {
        public abstract void onPaymentFailSendMailToUserAsyncFinished(String result);

    }
}
