/*
 * Fetches a course's word list from the server in the background, stores each word as a row in the
 * local word table, and then notifies a listener on the UI thread. doInBackground posts the form
 * parameters, and on a reply with success true and code 200 hands the wordlist array to
 * requestSuccess. requestSuccess turns the array into ContentValues and writes them with
 * DbManager.updateList. The raw reply string goes on to onPostExecute, which hides the activity's
 * progress bar and checks success and code again before calling
 * WordFinishedListener.onWordFinished.
 */
package telvivio.sirez.com.telvivio.AsycTask;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppUtils;
import telvivio.sirez.com.telvivio.network.NetworkConnection;

public class WordListAsyncTask extends AsyncTask<Void, Void, String> {
    /**
     * Must be a TelviVioActivity, because onPostExecute casts it to call hideProgressBar.
     */
    private Context context;
    private WordFinishedListener wordFinishedListener;
    /**
     * update, courseId and date are sent unchanged as the isupdate, courseid and updatedatetime
     * parameters.
     */
    private String update;
    private String courseId;
    private String date;
    private String TAG = "WordListAsyncTask";

    public WordListAsyncTask(Context context, String update, String courseId, String date, WordFinishedListener wordFinishedListener) {
        this.context = context;
        this.update = update;
        this.courseId = courseId;
        this.date = date;
        this.wordFinishedListener = wordFinishedListener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            StringBuilder param = new StringBuilder();

            // URLEncoder turns spaces into + and escapes & and =, so a value cannot split the
            // query string. A null courseId, date or update throws here, and the task then ends
            // with "" through the catch. With courseId "12" and update "1", the string starts
            // courseid=12 and ends &isupdate=1.
            param.append("courseid").append("=").append(URLEncoder.encode(courseId, "UTF-8"));
            param.append("&").append("updatedatetime").append("=").append(URLEncoder.encode(date, "UTF-8"));
            param.append("&").append("isupdate").append("=").append(URLEncoder.encode(update, "UTF-8"));
            AppLogger.LogE(TAG, "" + param.toString());
            String response = NetworkConnection.serverRequest(param.toString(), "wordlist");
            // Parsing and saving happen here, off the UI thread. A reply with success false or
            // another code is still returned so onPostExecute can read it, but nothing is stored.
            if (response != null && !AppUtils.isStringEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                boolean success = jsonObject.getBoolean("success");
                jsonObject.getString("message");
                int code = jsonObject.getInt("code");
                if (success && code == 200) {
                    String wordList = jsonObject.getString("wordlist");
                    requestSuccess(wordList);
                }
            }

            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception. The empty result makes onPostExecute skip the listener
        // while still hiding the progress bar.
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        ((TelviVioActivity) context).hideProgressBar();
        // The reply is parsed a second time because only the string reaches the UI thread. The
        // listener fires on the same success-and-200 test that triggered the save. requestSuccess
        // catches its own JSONException, so the listener can fire even when the word array did not
        // parse.
        if (result != null && !AppUtils.isStringEmpty(result)) {
            AppLogger.LogW("que result", "-->" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean success = jsonObject.getBoolean("success");
                jsonObject.getString("message");
                int code = jsonObject.getInt("code");
                if (success && code == 200) {
                    wordFinishedListener.onWordFinished(code);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called on the UI thread after a successful fetch; code is always 200 when it is called.
     */
    public interface WordFinishedListener {
        void onWordFinished(int code);
    }

    /**
     * Builds one ContentValues per array element and copies only the keys that are present, so an
     * absent field is left out of the row rather than set to null. Every value is stored as a
     * string. The whole list is written in one updateList call between openDatabase and
     * closeDatabase, which keeps the shared DbManager's open count balanced.
     */
    private void requestSuccess(String wordList) {
        try {
            JSONArray wordListJsonArray = new JSONArray(wordList);
            AppLogger.LogW(TAG, "wordListJsonArray: " + wordListJsonArray.toString());
            AppLogger.LogW(TAG, "wordListJsonArray.length(): " + wordListJsonArray.length());
            ContentValues content;
            JSONObject object;
            ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
            for (int i = 0; i < wordListJsonArray.length(); i++) {
                object = wordListJsonArray.getJSONObject(i);
                content = new ContentValues();
                if (object.has("id"))
                    content.put("id", object.getString("id"));
                if (object.has("name"))
                    content.put("name", object.getString("name"));
                if (object.has("nicetoknow"))
                    content.put("nicetoknow", object.getString("nicetoknow"));
                if (object.has("pronunciation"))
                    content.put("pronunciation", object.getString("pronunciation"));
                if (object.has("meaning"))
                    content.put("meaning", object.getString("meaning"));
                if (object.has("linkword"))
                    content.put("linkword", object.getString("linkword"));
                if (object.has("relatedwords"))
                    content.put("relatedwords", object.getString("relatedwords"));
                if (object.has("synonyms"))
                    content.put("synonyms", object.getString("synonyms"));
                if (object.has("antonyms"))
                    content.put("antonyms", object.getString("antonyms"));
                // Each " #" marks the start of a new usage line. For example, "Run fast #Jump
                // high" becomes "• Run fast\n•Jump high", and the leading "• " adds the bullet for
                // the first line.
                if (object.has("usage")) {
                    String usage = object.getString("usage");
                    usage = usage.replace(" #", "\n•");
                    content.put("usage", "• "+usage);
                }
                if (object.has("association"))
                    content.put("association", object.getString("association"));
                if (object.has("imagefilename"))
                    content.put("imagefilename", object.getString("imagefilename"));
                if (object.has("createdon"))
                    content.put("createdon", object.getString("createdon"));
                if (object.has("updatedon"))
                    content.put("updatedon", object.getString("updatedon"));
                if (object.has("typeid"))
                    content.put("typeid", object.getString("typeid"));
                if (object.has("form"))
                    content.put("form", object.getString("form"));
                if (object.has("status"))
                    content.put("status", object.getString("status"));
                if (object.has("displayorder"))
                    content.put("displayorder", object.getString("displayorder"));
                arrayList.add(content);
            }
            DbManager.getInstance().openDatabase();
            DbManager.getInstance().updateList("word", arrayList);
            DbManager.getInstance().closeDatabase();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
