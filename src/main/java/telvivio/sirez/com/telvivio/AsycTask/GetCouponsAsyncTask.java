/*
 * Validates a coupon code for a user against the coupon service. onPreExecute shows the activity's
 * progress bar, doInBackground posts the code and user id and parses the reply into a
 * GetCouponsModel, and onPostExecute hides the bar and reports to the listener. A model is built
 * only when validation_status.status is 1000 and a data object is present; otherwise it stays
 * null. When the status differs and validation_status carries a message, that message is kept in a
 * field shared by the background and UI steps. The listener gets 200 with the model or 400 with
 * null, plus the message and the dialog handed in at construction, which the task only passes
 * through.
 */
package telvivio.sirez.com.telvivio.AsycTask;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;

import org.json.JSONObject;

import telvivio.sirez.com.telvivio.Activity.BaseActivity;
import telvivio.sirez.com.telvivio.Model.GetCouponsModel;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppUtils;
import telvivio.sirez.com.telvivio.network.NetworkConnectionForCoupons;

/**
 * This Asynctask for coupon validation
 */
public class GetCouponsAsyncTask extends AsyncTask<Void, Void, GetCouponsModel> {

    /**
     * Starts empty and is set only when the status is not 1000 and a message is present.
     * onPostExecute reads it after the background step, so it is empty on success and on most
     * failures.
     */
    private String message = "";
    private String TAG = GetCouponsAsyncTask.class.getSimpleName();

    private Context context;
    private String userId;
    private GetCouponsAsyncTaskListener getCouponsAsyncTaskListener;
    /**
     * The task never uses this dialog itself; it is handed back unchanged to the listener.
     */
    private Dialog dialog;
    private String couponCode;

    /*
    * Constructor with parameter
    * */
    public GetCouponsAsyncTask(Context context, String userId, GetCouponsAsyncTaskListener getCouponsAsyncTaskListener, Dialog dialog, String couponCode) {
        this.context = context;
        this.userId = userId;
        this.getCouponsAsyncTaskListener = getCouponsAsyncTaskListener;
        this.dialog = dialog;
        this.couponCode = couponCode;
    }


    @Override
    protected void onPreExecute() {
        // The context must be a BaseActivity, because it is cast to show the progress bar; any
        // other Context throws ClassCastException.
        super.onPreExecute();
        ((BaseActivity) context).showProgressBar();
    }

    @Override
    protected GetCouponsModel doInBackground(Void... params) {
        GetCouponsModel getCouponsModel = null;
        try {
            String data = "";
            // Builds a form-encoded body, e.g. coupon_code=ABC&user_id=7. A null couponCode or
            // userId makes encode throw, and the catch returns a null model, which is reported as
            // 400.
            data += URLEncoder.encode("coupon_code", "UTF-8")
                    + "="
                    + URLEncoder.encode(couponCode, "UTF-8");
            data += "&" + URLEncoder.encode("user_id", "UTF-8")
                    + "="
                    + URLEncoder.encode(userId, "UTF-8");


            AppLogger.LogE(TAG, "" + data);
            String result = NetworkConnectionForCoupons.serverRequest(data, "https://api.vauchar.com/coupons/validate");

            AppLogger.LogE(TAG, "result: " + result);

            // A null or empty reply skips parsing and leaves the model null.
            if (result != null && !AppUtils.isStringEmpty(result)) {

                JSONObject jsonObject = new JSONObject(result);

                //super status code
                if (jsonObject.has("validation_status")) {
                    // getJSONObject throws if validation_status is not an object; the catch then
                    // returns null.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("validation_status");

                    // Only status 1000 leads to a model. Any other status copies the server
                    // message instead, and without a status key nothing is set.
                    if (jsonObject1.has("status")) {
                        //checking status code...
                        if (jsonObject1.getInt("status") == 1000) {
                            // With status 1000 but no data object, the model stays null, so the
                            // listener gets 400 with an empty message.
                            if (jsonObject.has("data")) {
                                JSONObject jsonObject2 = jsonObject.getJSONObject("data");

                                // Each field below is copied only if its key exists, and a missing
                                // key leaves the model's default. A key of the wrong type makes
                                // its getter throw, and the catch then discards the partly filled
                                // model.
                                getCouponsModel = new GetCouponsModel();

                                if (jsonObject2.has("href")) {
                                    getCouponsModel.setH_REF(jsonObject2.getString("href"));
                                }

                                if (jsonObject2.has("type")) {
                                    getCouponsModel.setTYPE(jsonObject2.getString("type"));
                                }

                                if (jsonObject2.has("id")) {
                                    getCouponsModel.setID(jsonObject2.getString("id"));
                                }

                                if (jsonObject2.has("coupon_code")) {
                                    getCouponsModel.setCOUPON_CODE(jsonObject2.getString("coupon_code"));
                                }

                                if (jsonObject2.has("created")) {
                                    // created, start_time and expiry_time are read as longs.
                                    // Counts, value and active_status are read as ints, so getInt
                                    // truncates a fractional value.
                                    getCouponsModel.setCREATED(jsonObject2.getLong("created"));
                                }

                                if (jsonObject2.has("start_time")) {
                                    getCouponsModel.setSTART_TIME(jsonObject2.getLong("start_time"));
                                }

                                if (jsonObject2.has("expiry_time")) {
                                    getCouponsModel.setEXPIRY_TIME(jsonObject2.getLong("expiry_time"));
                                }

                                if (jsonObject2.has("allowed_users")) {
                                    getCouponsModel.setALLOWED_USERS(jsonObject2.getInt("allowed_users"));
                                }

                                if (jsonObject2.has("redemptions_limit_total")) {
                                    getCouponsModel.setREMEMPTION_LIMIT_TOTAL(jsonObject2.getInt("redemptions_limit_total"));
                                }

                                if (jsonObject2.has("redemptions_limit_per_user")) {
                                    getCouponsModel.setREMEMPTION_LIMIT_PER_USER(jsonObject2.getInt("redemptions_limit_per_user"));
                                }

                                if (jsonObject2.has("value")) {
                                    getCouponsModel.setVALUE(jsonObject2.getInt("value"));
                                }

                                if (jsonObject2.has("value_unit")) {
                                    getCouponsModel.setVALUE_UNIT(jsonObject2.getString("value_unit"));
                                }

                                if (jsonObject2.has("currency")) {
                                    getCouponsModel.setCURRENCY(jsonObject2.getString("currency"));
                                }

                                if (jsonObject2.has("active_status")) {
                                    getCouponsModel.setACTIVE_STATUS(jsonObject2.getInt("active_status"));
                                }
                            }
                        } else {
                            if (jsonObject1.has("message")) {
                                message = jsonObject1.getString("message");
                            }
                        }

                    }
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including malformed JSON, yields null, so onPostExecute reports 400.
            getCouponsModel = null;
        }

        return getCouponsModel;
    }


    @Override
    protected void onPostExecute(GetCouponsModel getCouponsModel) {
        super.onPostExecute(getCouponsModel);
        ((BaseActivity) context).hideProgressBar();
        // The code sent to the listener depends only on whether a model came back, not on the
        // server's status number.
        if (getCouponsModel != null) {
            getCouponsAsyncTaskListener.onGetCouponsAsyncTaskFinished(getCouponsModel, message, 200, dialog);
        } else {
            getCouponsAsyncTaskListener.onGetCouponsAsyncTaskFinished(null, message, 400, dialog);
        }
    }

    /*
    *
    * For Coupons Response listener
    *
    * */
    public interface GetCouponsAsyncTaskListener {
        public abstract void onGetCouponsAsyncTaskFinished(GetCouponsModel getCouponsModel, String message, int code, Dialog dialog);
    }
}
