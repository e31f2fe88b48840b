/*
 * Downloads a course's word list and its word-type info from two POST endpoints, stores them in
 * the local "word" and "word_info" tables, then reports success or failure to a listener.
 * doInBackground skips each download when BaseActivity reports the table already present. It calls
 * postData and then postWordInfoData in that order, parses each JSON reply into ContentValues rows
 * and inserts them through DbManager. Results are coded 0 for success and 1 for failure.
 * onPostExecute passes the code to WordListFinishedListener, and on failure also clears the
 * selected-course preference and shows an alert. The context must be a BaseActivity, because both
 * background and UI callbacks cast it.
 */
package telvivio.sirez.com.telvivio.AsycTask;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import telvivio.sirez.com.telvivio.Activity.BaseActivity;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.ServerVars;

/**
 * AsyncTask Related to word list and wordlist information. All the methods which needs to perform on Background Thread it will do there.
 */

// Parameters,Progress, Result
public class WordListAsync extends AsyncTask<Integer, Integer, Integer> {

    ArrayList<ContentValues> contentValuesWords = new ArrayList<>();
    /**
     * Collects every parsed word row so the word table gets one insert call per download.
     */
    private ArrayList<ContentValues> contentValuesArrayList = new ArrayList<>();
    private WordListFinishedListener finishedListener;
    /**
     * Cast to BaseActivity in doInBackground and onPostExecute, so passing any other Context
     * throws ClassCastException.
     */
    Context context;
    private static final String TAG = "WordListAsync";
    /**
     * Sent as the courseid form parameter to both endpoints.
     */
    private int courseID;

    public WordListAsync(Context context, int courseId, WordListFinishedListener finishedListener) {

        AppLogger.LogE(TAG, "WordListAsync");
        this.context = context;
        this.finishedListener = finishedListener;
        courseID = courseId;
    }


    @Override
    protected Integer doInBackground(Integer... params) {
        // These two values are the only results this method returns; onPostExecute treats 0 as
        // success and anything else as failure.
        int responsefailed = 1;
        int responseSuccess = 0;
        try {

            // This check if is not present in DB then only call the service
            if (!((BaseActivity) context).isNotPresent("word"))
                return responseSuccess;

            // Because of the check above, a word table that already has rows ends as success with
            // no network call and no word_info check. postData catches network errors itself and
            // returns "" or the HTTP status message, so failures arrive here as an empty or
            // non-JSON string.
            String wordResponse = postData(courseID);


            AppLogger.LogE(TAG, "wordResponse: " + wordResponse);
            //for word list.................................
            if (!wordResponse.equals("")) {
                // Turns JSON errors into failure, including the non-JSON status text returned for
                // a non-200 HTTP reply, and does the same for database errors.
                try {
                    JSONObject getWordReslult = new JSONObject(wordResponse);
                    int code = getWordReslult.getInt("code");
                    // Any code other than 200 leaves this block and ends as failure.
                    if (code == 200) {
                        JSONArray wordListJsonArray = getWordReslult.getJSONArray("wordlist");
                        AppLogger.LogW(TAG, "wordListJsonArray: " + wordListJsonArray.toString());
                        AppLogger.LogW(TAG, "wordListJsonArray.length(): " + wordListJsonArray.length());
                        for (int i = 0; i < wordListJsonArray.length(); i++) {
                            JSONObject createWordObject = wordListJsonArray.getJSONObject(i);
                            ContentValues createWord = new ContentValues();

                            // Each field is copied only when its key is present, so a missing key
                            // gives a row without that column instead of a JSON error. Every value
                            // is stored as a string.
                            if (createWordObject.has("id"))
                                createWord.put("id", createWordObject.getString("id"));
                            if (createWordObject.has("name"))
                                createWord.put("name", createWordObject.getString("name"));
                            if (createWordObject.has("nicetoknow"))
                                createWord.put("nicetoknow", createWordObject.getString("nicetoknow"));
                            if (createWordObject.has("pronunciation"))
                                createWord.put("pronunciation", createWordObject.getString("pronunciation"));
                            if (createWordObject.has("meaning"))
                                createWord.put("meaning", createWordObject.getString("meaning"));
                            if (createWordObject.has("linkword"))
                                createWord.put("linkword", createWordObject.getString("linkword"));
                            if (createWordObject.has("relatedwords"))
                                createWord.put("relatedwords", createWordObject.getString("relatedwords"));
                            if (createWordObject.has("synonyms"))
                                createWord.put("synonyms", createWordObject.getString("synonyms"));
                            if (createWordObject.has("antonyms"))
                                createWord.put("antonyms", createWordObject.getString("antonyms"));
                            // Worked example: "a #b" becomes "• a\n•b". A leading bullet and space
                            // are added, and each " #" separator becomes a newline and a bullet
                            // with no space after it.
                            if (createWordObject.has("usage"))
                                //for bullet points
                                createWord.put("usage", "\u2022 " + (createWordObject.getString("usage").replace(" #", "\n" + "\u2022")));
                            if (createWordObject.has("association"))
                                createWord.put("association", createWordObject.getString("association"));
                            if (createWordObject.has("imagefilename"))
                                createWord.put("imagefilename", createWordObject.getString("imagefilename"));
                            if (createWordObject.has("createdon"))
                                createWord.put("createdon", createWordObject.getString("createdon"));
                            if (createWordObject.has("updatedon"))
                                createWord.put("updatedon", createWordObject.getString("updatedon"));
                            if (createWordObject.has("typeid"))
                                createWord.put("typeid", createWordObject.getString("typeid"));
                            if (createWordObject.has("form"))
                                createWord.put("form", createWordObject.getString("form"));
                            if (createWordObject.has("status"))
                                createWord.put("status", createWordObject.getString("status"));
                            if (createWordObject.has("displayorder"))
                                createWord.put("displayorder", createWordObject.getString("displayorder"));

                            contentValuesArrayList.add(createWord);
                        }
                        // The database is opened and closed around each insert. Word rows are
                        // stored before word_info is fetched, so a later word_info failure still
                        // leaves the words saved.
                        DbManager.getInstance().openDatabase();
                        DbManager.getInstance().insert("word", contentValuesArrayList);
                        DbManager.getInstance().closeDatabase();

                        // This check if is not present in DB then only call the service
                        if (!((BaseActivity) context).isNotPresent("word_info"))
                            return responseSuccess;

                        // Reached only after the word list was inserted and while the word_info
                        // table is still empty.
                        String wordIndoResponse = postWordInfoData(courseID);


                        AppLogger.LogE(TAG, "wordIndoResponse: " + wordIndoResponse);
                        if (!wordIndoResponse.equals("")) {
                            AppLogger.LogE(TAG, "wordIndoResponse: " + wordIndoResponse);
                            // Kept local, unlike the word rows, because it serves only this one
                            // insert.
                            ArrayList<ContentValues> contentValuesWordInfoArray = new ArrayList<>();
                            JSONObject getWordInfoReslult = new JSONObject(wordIndoResponse);
                            int wordInfoCode = getWordInfoReslult.getInt("code");
                            if (wordInfoCode == 200) {
                                JSONArray wordInfoJsonArray = getWordInfoReslult.getJSONArray("wordtypeinfo");
                                for (int i = 0; i < wordInfoJsonArray.length(); i++) {
                                    JSONObject createWordObject = wordInfoJsonArray.getJSONObject(i);
                                    ContentValues createWord = new ContentValues();
                                    if (createWordObject.has("id"))
                                        createWord.put("id", createWordObject.getString("id"));
                                    if (createWordObject.has("courseid"))
                                        createWord.put("courseid", createWordObject.getString("courseid"));
                                    if (createWordObject.has("wordid"))
                                        createWord.put("wordid", createWordObject.getString("wordid"));
                                    if (createWordObject.has("coursetypeid"))
                                        createWord.put("coursetypeid", createWordObject.getString("coursetypeid"));
                                    if (createWordObject.has("createdon"))
                                        createWord.put("createdon", createWordObject.getString("createdon"));
                                    // The key includes backticks both when it is read from the
                                    // JSON and when it is stored as the column name.
                                    if (createWordObject.has("`updatedon`"))
                                        createWord.put("`updatedon`", createWordObject.getString("`updatedon`"));
                                    contentValuesWordInfoArray.add(createWord);
                                }
                                DbManager.getInstance().openDatabase();
                                DbManager.getInstance().insert("word_info", contentValuesWordInfoArray);
                                DbManager.getInstance().closeDatabase();
                            }
                            // A non-empty word_info response ends as success only with code 200.
                            return wordInfoCode == 200 ? responseSuccess : responsefailed;
                        }
                        // An empty word_info reply ends as failure even though the words were
                        // already stored.
                        return responsefailed;
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                    return responsefailed;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return responsefailed;
        }
        // Reached when the word list reply is empty or its code is not 200.
        return responsefailed;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Integer integer) {
        // Runs on the UI thread and hides the progress layout for both outcomes before the
        // listener is called.
        AppLogger.LogE(TAG, "NEver");
        ((BaseActivity) context).hideLayoutProgressBar();
        // Both branches pass the code to the listener. Only failure also marks no course as
        // selected and shows the connection alert, and it does so whatever caused the failure,
        // including a parse error.
        if (integer == 0)
            finishedListener.onWordListFinished(integer);
        else {
            finishedListener.onWordListFinished(integer);
            AppPrefs.setSelectedCourse(context, false);
            ((BaseActivity) context).showAlert("Please check your internet connection.");
        }
        super.onPostExecute(integer);
    }

    public interface WordListFinishedListener {
        void onWordListFinished(int value);
    }

    /**
     * Method is used to post data to server.
     * It hit the server and return the response received from server.
     */

    public String postData(int courseId) throws IOException {
        // Returns the body on HTTP 200, the status message on any other status, or "" when the URL
        // is malformed or an IOException occurs, because those exceptions are caught and printed.
        // The outer catch disconnects and rethrows any other Throwable; on the normal path the
        // inner finally disconnects.
        HttpURLConnection urlConnection = null;
        try {
            URL url = null;
            String data = "";
            int resCode = -1;
            StringBuilder result = new StringBuilder();

            try {
                url = new URL(ServerVars.WORD_LIST);
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches(false);
                // 100000 ms gives 100 seconds each for connecting and for reading.
                urlConnection.setConnectTimeout(100000);
                urlConnection.setReadTimeout(100000);
                urlConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                // The form content type matches what getPostDataString produces, and
                // setDoOutput(true) above allows the body to be written after connecting.
                urlConnection.connect();


                HashMap<String, String> params = new HashMap<>();

                // The only parameter; for example, courseId 12 is sent as courseid=12.
                params.put("courseid", "" + courseId);


                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(getPostDataString(params));

                writer.close();

                // Blocks until the server's status arrives, after the body written above is sent.
                resCode = urlConnection.getResponseCode();


                if (resCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            urlConnection.getInputStream(), "utf-8"));

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line endings, so each line gets "\n" back; a non-empty
                        // body therefore always ends with a newline.
                        result.append(line + "\n");
                    }
                    reader.close();
                    data = result.toString();
                } else {
                    // The status text returned here is not JSON, so doInBackground's parse throws
                    // and the task reports failure.
                    data = urlConnection.getResponseMessage();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return data;
        } catch (Throwable th) {
            if (urlConnection != null)
                urlConnection.disconnect();
            throw th;
        }
    }


    /**
     * Makes the same request with the same error handling as postData, but against the WORD_INFO
     * endpoint; its reply feeds the word_info table.
     */
    public String postWordInfoData(int courseId) throws IOException {
        HttpURLConnection urlConnection = null;
        try {
            URL url = null;
            String data = "";
            int resCode = -1;
            StringBuilder result = new StringBuilder();

            try {
                url = new URL(ServerVars.WORD_INFO);
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches(false);
                urlConnection.setConnectTimeout(100000);
                urlConnection.setReadTimeout(100000);
                urlConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                urlConnection.connect();


                HashMap<String, String> params = new HashMap<>();

                params.put("courseid", "" + courseId);


                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(getPostDataString(params));

                writer.close();

                resCode = urlConnection.getResponseCode();


                if (resCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            urlConnection.getInputStream(), "utf-8"));

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        result.append(line + "\n");
                    }
                    reader.close();
                    data = result.toString();
                } else {
                    data = urlConnection.getResponseMessage();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return data;
        } catch (Throwable th) {
            if (urlConnection != null)
                urlConnection.disconnect();
            throw th;
        }
    }


    /**
     * @param params HashMap of paramters.
     * @return It returns the url-encoded form string
     * @throws UnsupportedEncodingException Type Conversion to supported type
     */
    public String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        // Joins the entries as key=value pairs separated by "&", URL-encoding keys and values as
        // UTF-8. HashMap iteration order is unspecified, so with several entries the pair order
        // can vary. An empty map gives "".
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The flag puts "&" only between pairs: entries a=1 and b=2 give "a=1&b=2" in
            // iteration order, never with a leading or trailing "&".
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }


}
