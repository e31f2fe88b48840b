/*
 * Downloads level test questions for a course and course type, stores them with their options in
 * the local database, then tells the listener, passing the course type as an int. doInBackground
 * posts courseid, coursetypeid and updatedatetime. On success with code 200, requestSuccess turns
 * the learnquestions array into rows for level_question and level_question_options. onPostExecute
 * parses the reply again: success calls the listener, a server-side failure shows a toast, and a
 * null or empty result calls the listener with that result as the message.
 */
package telvivio.sirez.com.telvivio.AsycTask;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.QuestionModel;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppUtils;
import telvivio.sirez.com.telvivio.network.NetworkConnection;

/**
 * courseTypeId is used three ways: it is sent to the server, written as typeid on each question
 * row, and parsed to an int for the listener.
 */
public class LevelTestAsyncTask extends AsyncTask<Void, Void, String> {

    /**
     * These "" defaults are always replaced by the constructor's arguments, which may be null.
     */
    private String courseId = "";
    private String courseTypeId = "";
    private String updateTime = "";
    private LevelTestFinishedListener finishedListener;
    /**
     * Must be a TelviVioActivity, because the pre and post steps cast it.
     */
    Context context;


    /**
     * Constructor
     *
     * @param context          activity context
     * @param finishedListener result listener
     */
    public LevelTestAsyncTask(Context context, String courseId, String courseTypeId, String updateTime, LevelTestFinishedListener finishedListener) {
        this.context = context;
        this.courseId = courseId;
        this.updateTime = updateTime;
        this.finishedListener = finishedListener;
        this.courseTypeId = courseTypeId;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String result = "";
        try {
            String data = URLEncoder.encode("courseid", "UTF-8") + "=" + URLEncoder.encode(courseId, "UTF-8");
            data += "&" + URLEncoder.encode("coursetypeid", "UTF-8") + "=" + URLEncoder.encode(courseTypeId, "UTF-8");
            // A null courseId, courseTypeId or updateTime makes URLEncoder.encode throw. The
            // result then becomes "", as for a failed request.
            data += "&" + URLEncoder.encode("updatedatetime", "UTF-8") + "=" + URLEncoder.encode(updateTime, "UTF-8");
            result = NetworkConnection.serverRequest(data, "leveltestquestion");
            if (result != null && !AppUtils.isStringEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                boolean success = jsonObject.getBoolean("success");
                String message = jsonObject.getString("message");
                int code = jsonObject.getInt("code");
                if (success && code == 200) {
                    // The database is written here on the background thread. If storing throws,
                    // the catch clears the result and onPostExecute treats the run like a failed
                    // request.
                    requestSuccess(jsonObject.getString("learnquestions"), message);
                }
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
        ((TelviVioActivity) context).showProgressBar();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        ((TelviVioActivity) context).hideProgressBar();
        if (result != null && !AppUtils.isStringEmpty(result)) {
            AppLogger.LogW("que result", "-->" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean success = jsonObject.getBoolean("success");
                String message = jsonObject.getString("message");
                int code = jsonObject.getInt("code");
                if (success && code == 200) {
                    try {
                        // A null courseTypeId gives type 1, and a non-numeric one throws
                        // NumberFormatException, which the catch below also turns into 1.
                        if (courseTypeId != null) {
                            finishedListener.onLevelTestFinished(message, Integer.parseInt(courseTypeId));
                        } else {
                            finishedListener.onLevelTestFinished(message, 1);
                        }
                    } catch (Exception e) {
                        finishedListener.onLevelTestFinished(message, 1);
                    }
                } else {
                    // A server-side failure shows a toast without calling the listener.
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Unreadable JSON is only logged: the listener is not called, though the progress
                // bar is already hidden.
                e.printStackTrace();
            }
        } else {
            // A failed request is handed on as a start without a connection is: the listener
            // loads the questions kept locally.
            finishedListener.onLevelTestFinished(result, Integer.parseInt(courseTypeId));
        }
    }

    /**
     * Reads each question's fields through Gson and its options array directly, collecting every
     * row in memory before any write. The database is opened first and closed in finally, so it is
     * closed even when parsing throws.
     */
    private void requestSuccess(String result, String message) throws JSONException {
        try {
            ArrayList<ContentValues> questionTableList = new ArrayList<>();
            ArrayList<ContentValues> optionsList = new ArrayList<>();

            DbManager.getInstance().openDatabase();
            JSONArray questions_array = new JSONArray(result);
            for (int i = 0; i < questions_array.length(); i++) {
                // Each element is read twice: as a JSONObject for its options, and through Gson
                // for the question fields.
                JSONObject json = questions_array.getJSONObject(i);
                QuestionModel questionModel = new Gson().fromJson(questions_array.getJSONObject(i).toString(), QuestionModel.class);

                ContentValues questionTable = new ContentValues();
                questionTable.put("id", questionModel.getId());
                questionTable.put("question", questionModel.getQuestion());
                questionTable.put("answer", questionModel.getAnswer());
                questionTable.put("wordid", questionModel.getWordid());

                questionTable.put("createdon", questionModel.getCreatedon());
                questionTable.put("updatedon", questionModel.getUpdatedon());
                AppLogger.LogE("TAG", "questionModel.getIsActive()" + ": " + questionModel.getIsActive());
                questionTable.put("isactive", questionModel.getIsActive());
                // typeid comes from the request's courseTypeId, not from the reply.
                questionTable.put("typeid", courseTypeId);
                questionTableList.add(questionTable);


                // getJSONArray throws if any question lacks "options". Rows are written only after
                // the loop, so one bad element means nothing is written and the request counts as
                // failed.
                JSONArray options_array = json.getJSONArray("options");
                for (int j = 0; j < options_array.length(); j++) {

                    JSONObject obj = options_array.getJSONObject(j);
                    ContentValues optionsTable = new ContentValues();
                    optionsTable.put("id", obj.getString("id"));
                    optionsTable.put("questionid", obj.getString("questionid"));
                    optionsTable.put("isactive", obj.getString("isactive"));
                    optionsTable.put("createdon", obj.getString("createdon"));
                    optionsTable.put("updatedon", obj.getString("updatedon"));
                    optionsTable.put("options", obj.getString("options"));
                    optionsList.add(optionsTable);
                }
            }

            // An empty questions array writes nothing, so the options table is left as it is too.
            if (questionTableList.size() > 0) {
                DbManager.getInstance().updateList("level_question", questionTableList);
                DbManager.getInstance().updateList("level_question_options", optionsList);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // Rethrown so that doInBackground's catch clears the result.
            throw e;
        } finally {
            DbManager.getInstance().closeDatabase();
        }


    }


    public interface LevelTestFinishedListener {
        public abstract void onLevelTestFinished(String message, int courseTypeId);

    }
}
