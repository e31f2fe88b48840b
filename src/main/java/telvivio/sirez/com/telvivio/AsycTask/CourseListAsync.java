package telvivio.sirez.com.telvivio.AsycTask;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import telvivio.sirez.com.telvivio.Activity.BaseActivity;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppUtils;
import telvivio.sirez.com.telvivio.network.NetworkConnection;

/**
 * This Async task runs on call of api to get the whole course list
 */
public class CourseListAsync extends AsyncTask<Void, Void, String> {

    // debug tag
    private static final String TAG = "CourseListAsync";
    /**
     * Must be a BaseActivity, because onPreExecute casts it; any other Context throws
     * ClassCastException before the request starts.
     */
    Context context;
    private CourseListFinishedListener finishedListener;


    /**
     * Constructor
     *
     * @param context          activity context
     * @param finishedListener result listener
     */
    public CourseListAsync(Context context, CourseListFinishedListener finishedListener) {
        this.context = context;
        this.finishedListener = finishedListener;
        AppLogger.LogE(TAG, "CourseListAsync");
    }

    /**
     * This method runs in background thread and gets the network response
     *
     * @param params Mandatory(Now), Not required at the moment
     * @return json response string
     */
    @Override
    protected String doInBackground(Void... params) {
        // Empty string is the fallback when encoding or the request throws; the listener gets it
        // as the result, which it cannot read as JSON.
        String result = "";
        try {
            // Form-encoded body with fixed values, giving "isupdate=0&updatedatetime=0&country=2".
            String data = URLEncoder.encode("isupdate", "UTF-8") + "=" + URLEncoder.encode("0", "UTF-8");
            data += "&" + URLEncoder.encode("updatedatetime", "UTF-8") + "=" + URLEncoder.encode("0", "UTF-8");
            data += "&" + URLEncoder.encode("country", "UTF-8") + "=" + URLEncoder.encode("2", "UTF-8");
            result = NetworkConnection.serverRequest(data, "getcourselist");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on the UI thread before doInBackground method
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ((BaseActivity) context).hideProgressBar();
        ((BaseActivity) context).showLayoutProgressBar();
    }

    /**
     * Runs on the UI thread after doInBackground method
     *
     * @param result response from server
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null, empty or unreadable response reaches the listener as it is, with no message, so
        // the caller learns that the request failed.
        if (result != null && !AppUtils.isStringEmpty(result)) {
            AppLogger.LogW("que result", "-->" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Each of these getters throws JSONException if its key is missing, and the catch
                // then hands the listener the raw result.
                boolean success = jsonObject.getBoolean("success");
                String message = jsonObject.getString("message");
                int code = jsonObject.getInt("code");
                // The listener gets the same message and raw result in both branches, so it must
                // check result itself to tell success from failure.
                if (success && code == 200) {
                    finishedListener.onCourseListFinished(message, result);
                } else {
                    finishedListener.onCourseListFinished(message, result);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                finishedListener.onCourseListFinished(null, result);
            }
        } else {
            finishedListener.onCourseListFinished(null, result);
        }
    }

    /**
     * Receives the server message and the raw JSON response; the message is null when the
     * response is empty or could not be read.
     */
    public interface CourseListFinishedListener {

        public abstract void onCourseListFinished(String message, String result);

    }

}
