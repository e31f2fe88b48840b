/*
 * Fetches the user's wallet credit for a course, updates stored preferences from the reply, then
 * reports a code and an app control value to the listener. doInBackground posts userid and
 * courseid, saves the animationinfo time and the credit in AppPrefs, and returns the raw reply.
 * onPostExecute parses the same reply again to choose the listener arguments. The progress bar is
 * shown before the request and hidden after it, so the context must be a BaseActivity.
 */
package telvivio.sirez.com.telvivio.AsycTask;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import telvivio.sirez.com.telvivio.Activity.BaseActivity;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppUtils;
import telvivio.sirez.com.telvivio.network.NetworkConnection;

/**
 * This Async task runs on call of api to get the user credit and the animation info
 */
public class GetUserCreditAsyncTask extends AsyncTask<Void, Void, String> {

    // debug tag
    private String TAG = "WordListAsyncTask";
    private Context context;
    private GetUserCreditAmountListener getUserCreditAmountListener;
    private String userId, courseId;

    public GetUserCreditAsyncTask(Context context, String userId, String courseId,
                                  GetUserCreditAmountListener getUserCreditAmountListener) {
        this.context = context;
        this.userId = userId;
        this.courseId = courseId;
        this.getUserCreditAmountListener = getUserCreditAmountListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ((BaseActivity) context).showProgressBar();
    }

    @Override
    protected String doInBackground(Void... voids) {
        String result = "";
        AppLogger.LogE(TAG, "getAnimationTime: " + AppPrefs.getAnimationTime(context));
        try {
            String data = "";
            data += URLEncoder.encode("userid", "UTF-8")
                    + "="
                    + URLEncoder.encode(userId, "UTF-8");
            data += "&" + URLEncoder.encode("courseid", "UTF-8")
                    + "="
                    + URLEncoder.encode(courseId, "UTF-8");

            // The log line joins the encoded body with the context's class name.
            AppLogger.LogE(TAG, data + context.getClass().toString());

            result = NetworkConnection.serverRequest(data, "getwalletamount");

            if (result != null && !AppUtils.isStringEmpty(result)) {
                AppLogger.LogE(TAG, "Result: " + result);

                JSONObject jsonObject = new JSONObject(result);
                // getBoolean, getString and getInt throw if success, message or code is missing.
                // The catch then clears the result, so neither the animation time nor the credit
                // is saved and the listener gets (0, 0).
                boolean success = jsonObject.getBoolean("success");
                String message = jsonObject.getString("message");
                int code = jsonObject.getInt("code");

                if (jsonObject.has("animationinfo")) {
                    // The update flag is raised only when the server time is newer than the stored
                    // one; e.g. stored 100 and server 150 sets it. The flag is never cleared here,
                    // and the stored time is overwritten either way.
                    if (jsonObject.getLong("animationinfo") > AppPrefs.getAnimationTime(context))
                        AppPrefs.setAnimationUpdateRequired(context, true);
                    AppPrefs.setAnimationTime(context, jsonObject.getLong("animationinfo"));
                }

                if (success && code == 200) {
                    if (jsonObject.has("credit")){
                        // Credit is saved only when success is true, code is 200 and a credit key
                        // is present; it is narrowed from double to float.
                        AppPrefs.setUserCredit(context, (float) jsonObject.getDouble("credit"));
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the result makes onPostExecute report (0, 0) even though reply text was
            // received.
            result = "";
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        ((BaseActivity) context).hideProgressBar();
        if (result != null && !AppUtils.isStringEmpty(result)) {
            AppLogger.LogW("que result", "-->" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean success = jsonObject.getBoolean("success");
                int code = jsonObject.getInt("code");
                // Success gives (200, appcontrol), or (200, 0) when appcontrol is absent. Every
                // other outcome, including a parse error, gives (0, 0), so the first value
                // separates success from failure.
                if (success && code == 200) {
                    if (jsonObject.has("appcontrol")){
                        getUserCreditAmountListener.onGetUserCreditFinished(code, jsonObject.getInt("appcontrol"));
                    }else {
                        getUserCreditAmountListener.onGetUserCreditFinished(code, 0);

                    }
                }else {
                    getUserCreditAmountListener.onGetUserCreditFinished(0, 0);
                }
            } catch (JSONException e) {
                getUserCreditAmountListener.onGetUserCreditFinished(0, 0);
                e.printStackTrace();
            }
        }else {
            getUserCreditAmountListener.onGetUserCreditFinished(0, 0);
        }
    }

    /*
    *
    * For User Credit Amount listener
    *
    * */
    public interface GetUserCreditAmountListener {
        public abstract void onGetUserCreditFinished(int code, int appcontrol);
    }

}
