/*
 * Posts the stored user id to the redemption endpoint for the given coupon id on a background
 * thread, then hands a status number to the listener on the UI thread. The status is 200 for any
 * non-empty reply and 400 for a null or empty one. The reply body is never read. If building the
 * data or the request throws, the code field keeps its starting 0, and that 0 is what the listener
 * receives.
 */
package telvivio.sirez.com.telvivio.AsycTask;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;

import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppUtils;
import telvivio.sirez.com.telvivio.network.NetworkConnectionForRedemption;

/*
*
* This Asynctask for use-coupon
*
* */
public class DoCouponRedemptionAsyncTask extends AsyncTask<Void, Void, Integer> {

    private String TAG = DoCouponRedemptionAsyncTask.class.getSimpleName();

    private Context context;
    private GetDoCouponRedemptionListener getDoCouponRedemptionListener;
    private String couponId;
    /**
     * Set only in doInBackground and then returned. As an int field it starts at 0, which is the
     * value left after an exception.
     */
    private int code;

    /*
    * Constructor with parameter
    * */
    public DoCouponRedemptionAsyncTask(Context context, GetDoCouponRedemptionListener getDoCouponRedemptionListener, String couponId) {
        this.context = context;
        this.getDoCouponRedemptionListener = getDoCouponRedemptionListener;
        this.couponId = couponId;

    }

    @Override
    protected Integer doInBackground(Void... params) {

        try {
            String data = "";
            // A null user id from AppPrefs makes URLEncoder.encode throw, so the code stays 0.
            data += URLEncoder.encode("user_id", "UTF-8")
                    + "="
                    + URLEncoder.encode(AppPrefs.getUserId(context), "UTF-8");

            AppLogger.LogE(TAG, "" + data);
            String result = NetworkConnectionForRedemption.serverRequest(data, "https://api.vauchar.com/coupons/" + couponId + "/redemptions");

            AppLogger.LogE(TAG, "result: " + result);

            // The body is not parsed, so any non-empty text gives 200, whatever it says.
            if (result != null && !AppUtils.isStringEmpty(result)) {
                code = 200;
            } else {
                code = 400;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // When an exception skips both assignments, this returns the field's starting 0, which
        // differs from both 200 and 400.
        return code;
    }


    @Override
    protected void onPostExecute(Integer code) {
        super.onPostExecute(code);
        // Runs on the UI thread and calls the listener in every case, passing 200, 400 or 0.
        getDoCouponRedemptionListener.onGetDoCouponRedemptionFinished(code);
    }

    /*
    *
    * For Coupons Response listener
    *
    * */
    public interface GetDoCouponRedemptionListener {
        public abstract void onGetDoCouponRedemptionFinished(int code);
    }
}
