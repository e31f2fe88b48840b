/*
 * Backs up and restores the app's learning progress through Android's key/value backup. onBackup
 * reads eight progress tables through DbManager and turns them into one JSON object keyed by user
 * id. It merges in other users' data kept from an earlier restore and writes the result as a
 * single entity under DB_NAME. onRestore reads that entity back and saves the whole object in
 * AppPrefs, so the next backup can merge it again. It then rebuilds the current user's tables row
 * by row from their part of the object. Both paths use the DbManager singleton, which onCreate
 * opens before any callback runs.
 */
package telvivio.sirez.com.telvivio.Utils;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import telvivio.sirez.com.telvivio.DataBase.DbManager;

public class MyBackUpPlace extends BackupAgent {

    /**
     * Entity key used both when writing the backup header and when matching entities on restore,
     * so the two must stay identical or restores skip the data.
     */
    private final String DB_NAME = "Telvivio.sqlite";

    @Override
    public void onCreate() {
        super.onCreate();
        // Opens the shared database once, so the queries in onBackup and the deletes and inserts
        // in onRestore find it ready.
        DbManager.getInstance().openDatabase();
    }

    /**
     * The full-backup path writes nothing; only the key/value path in onBackup produces data.
     */
    @Override
    public void onFullBackup(FullBackupDataOutput data) throws IOException {

    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        // When no user is logged in, nothing is written for this backup pass.
        if (AppPrefs.getisLogin(this)) {
            JSONObject finalObject = convertDataTOJSON();
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                // writeBytes keeps only the low eight bits of each char, so the entity holds
                // exactly one byte per character of the JSON text.
                dos.writeBytes(finalObject.toString());
                byte[] buffer = bos.toByteArray();
                int len = buffer.length;
                // The header's declared size must equal the byte count passed to writeEntityData,
                // so both use the same len taken from the finished buffer.
                data.writeEntityHeader(DB_NAME, len);
                data.writeEntityData(buffer, len);
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        // There should be only one entity, but the safest
        // way to consume it is using a while loop
        while (data.readNextHeader()) {
            String key = data.getKey();
            int dataSize = data.getDataSize();

            // If the key is ours. Note this key was used when
            // we wrote the backup entity header
            if (DB_NAME.equals(key)) {

                // Create an input stream for the BackupDataInput
                byte[] buffer = new byte[dataSize];
                // Reads exactly dataSize bytes, which consumes this entity fully before the next
                // readNextHeader call.
                data.readEntityData(buffer, 0, dataSize);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer json = null;
                try {
                    String line = null;
                    json = new StringBuffer();
                    // readLine drops line breaks, but the JSON written by onBackup is a single
                    // line, so joining the lines rebuilds the same text.
                    while ((line = reader.readLine()) != null) {
                        json.append(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Close the stream
                    reader.close();
                }
                try {
                    // nextValue parses only the first value in the text, and its type picks the
                    // branch below: an array, an object, or anything else.
                    Object restoredValue = new JSONTokener(json.toString()).nextValue();
                    JSONObject jsonObject = new JSONObject();
                    if (restoredValue instanceof JSONArray) {
                        JSONArray m_jArry = (JSONArray) restoredValue;
                        if (m_jArry.length() > 0) {
                            for (int i = 0; i < m_jArry.length(); i++) {
                                // Array entries that are JSON null, or whose text is "null" or
                                // empty, are skipped, and the rest are keyed by their index. For
                                // example, [null, {...}, ""] becomes {"1": {...}}.
                                if (m_jArry.get(i) != null && !m_jArry.getString(i).equals("null") && !m_jArry.getString(i).equals("")) {
                                    jsonObject.put("" + i, m_jArry.get(i));
                                }
                            }
                        }
                    } else if (restoredValue instanceof JSONObject) {
                        jsonObject = new JSONObject(json.toString());
                    } else {
                        // A value that is neither an array nor an object ends the whole restore,
                        // including any entities not yet read.
                        return;
                    }

                    /*Saving Complete jsonObject*/
                    AppPrefs.setRestoredJsonArray(this, jsonObject.toString());

                    /*Getting Current User jsonObject*/
                    if (jsonObject.has(AppPrefs.getUserId(this))) {
                        // Only the part stored under the current user's id is written to the
                        // database; other users' parts live only in the saved prefs string.
                        JSONObject userJsonObject = jsonObject.getJSONObject(AppPrefs.getUserId(this));
                        if (userJsonObject != null) {
                            AppLogger.LogE("JSONObjectRestore: ", userJsonObject.toString());
                            ProcessSyncJSON(userJsonObject);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                data.skipEntityData(); // We don't need the data from this entity
            }
        }

    }

    /**
     * Treats each key of the user object as a table name and calls DbManager.delete with it before
     * inserting that key's array. Delete runs before insert, so restored rows are not added on top
     * of rows already present. The try wraps the whole loop, so one failing table stops every
     * table after it.
     */
    private void ProcessSyncJSON(JSONObject jsonObject) {
        try {
            Iterator<?> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next().toString();
                DbManager.getInstance().delete(key);
                InsertJSONArray(key, jsonObject.getJSONArray(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts each array element as a row in the table named by key. An element that is not a JSON
     * object is logged and skipped, and the loop goes on with the next one.
     */
    private void InsertJSONArray(String key, JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                ContentValues contentValues = GetJSONContentValues(jsonArray.getJSONObject(i));
                DbManager.getInstance().insert(key, contentValues);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts one JSON row into ContentValues with every value stored as a trimmed string. A
     * value whose text is "null" in any case becomes SQL NULL. For example, {"score": 5, "name": "
     * ab "} gives score "5" and name "ab".
     */
    private ContentValues GetJSONContentValues(JSONObject jsonObject) {
        ContentValues contentValues = new ContentValues();
        Iterator<?> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = null;
            try {
                key = iter.next().toString();
                String value = jsonObject.getString(key);
                if (value.equalsIgnoreCase("null"))
                    value = null;
                contentValues.put(key, value == null ? null : value.trim());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contentValues;
    }

    /**
     * Builds the object that onBackup writes. The current user's tables go into userObject,
     * entries from the prefs string saved at the last restore are copied in, and finally the
     * current user's key is overwritten with the fresh data. For example, a stored {"7": {...},
     * "9": {...}} with current user "9" keeps "7" as it was and replaces "9".
     */
    private JSONObject convertDataTOJSON() {
        JSONObject finalObject = new JSONObject();

        JSONObject userObject = null;

        try {
            userObject = new JSONObject();

            JSONArray learnParentArray = getLearnedWords();
            JSONArray bookmarkedParentArray = getBookmarkedWords();
            JSONArray learningSessionTestDetailParent = getLearningSessionDetail();
            JSONArray sessionTestDetailParent = getSessionTestDetail();
            JSONArray sessionTestResultParent = getSessionTestResult();
            JSONArray combinedAndLevelTestDetailParent = getCombinedAndLevelTestDetail();
            JSONArray combinedTestResultParent = getCombinedAndLevelTestResultDetail();
            JSONArray learningCompleteParent = getLearningTestCompleteDetail();

            // Each getter below always returns an array, never null, so every table key is present
            // even when its table has no rows.
            if (learnParentArray != null)
                userObject.put("learned_word", learnParentArray);
            if (bookmarkedParentArray != null)
                userObject.put("bookmarked_word", bookmarkedParentArray);
            if (learningSessionTestDetailParent != null)
                userObject.put("learning_session_test_detail", learningSessionTestDetailParent);
            if (sessionTestDetailParent != null)
                userObject.put("session_test_detail", sessionTestDetailParent);
            if (sessionTestResultParent != null)
                userObject.put("session_test_result", sessionTestResultParent);
            if (combinedAndLevelTestDetailParent != null)
                userObject.put("combined_test_detail", combinedAndLevelTestDetailParent);
            if (combinedTestResultParent != null)
                userObject.put("combined_test_result", combinedTestResultParent);
            if (learningCompleteParent != null)
                userObject.put("learning_complete", learningCompleteParent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.LogE("finalObject: ", "" + userObject.toString());

        try {
            JSONArray jsonArray = null;
            Object array = new JSONTokener(AppPrefs.getRestoredJsonArray(this)).nextValue();

            if (array instanceof JSONArray) {
                jsonArray = new JSONArray();

                for (int i = 0; i < jsonArray.length(); i++) {
                    if (i != Integer.parseInt(AppPrefs.getUserId(this)) && jsonArray.get(i) != null) {
                        finalObject.put("" + i, jsonArray.get(i));
                    }
                }
            } else if (array instanceof JSONObject) {
                jsonArray = null;
                // Copies every stored user's entry as it was, which keeps other users' progress in
                // future backups.
                JSONObject jsonObject = new JSONObject(AppPrefs.getRestoredJsonArray(this));
                Iterator<String> iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        finalObject.put(key, jsonObject.get(key));
                    } catch (JSONException e) {
                    }
                }

            }

            // Put last, so the fresh data for the current user replaces whatever the stored copy
            // held under that id.
            finalObject.put(AppPrefs.getUserId(this), userObject);

        } catch (JSONException e) {
            e.printStackTrace();
            try {
                // If reading the stored prefs string fails, the backup still carries the current
                // user's data, just without other users' entries.
                finalObject.put(AppPrefs.getUserId(this), userObject);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return finalObject;
    }

    /**
     * Get learned words
     *
     * @return JSONArray of Learned Words
     */
    private JSONArray getLearnedWords() {
        // Each getter runs SELECT * on one table and copies the named integer columns into one
        // JSON object per row. A null cursor gives an empty array. Any non-JSON exception while
        // reading ends the loop, and the rows read so far are returned.
        Cursor cursor = null;
        JSONArray learningParentArray = new JSONArray();
        String sql = "SELECT * from learned_word";
        cursor = DbManager.getInstance().getDetails(sql);
        try {
            while (cursor != null && cursor.moveToNext()) {
                JSONObject learnedWordObj = new JSONObject();
                try {
                    learnedWordObj.put("courseid", cursor.getInt(cursor.getColumnIndex("courseid")));
                    learnedWordObj.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                    learningParentArray.put(learnedWordObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        } finally {
            // The cursor is closed in finally on every path, including after an exception that
            // ends the loop early.
            if (cursor != null)
                cursor.close();
        }
        return learningParentArray;
    }

    /**
     * Get Bookmarked words
     *
     * @return JSONArray of Bookmarked Words
     */
    private JSONArray getBookmarkedWords() {
        // Same row shape as learned_word: courseid and id for each bookmarked row.
        Cursor cursor = null;
        JSONArray bookmarkedParentArray = new JSONArray();
        String sql = "SELECT * from bookmarked_word";
        cursor = DbManager.getInstance().getDetails(sql);
        try {
            while (cursor != null && cursor.moveToNext()) {
                JSONObject bookmarkedObj = new JSONObject();
                try {
                    bookmarkedObj.put("courseid", cursor.getInt(cursor.getColumnIndex("courseid")));
                    bookmarkedObj.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                    bookmarkedParentArray.put(bookmarkedObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bookmarkedParentArray;
    }

    /**
     * get Learning Session detail during every test
     *
     * @return Learning Session Detail
     */
    private JSONArray getLearningSessionDetail() {
        // Each row carries the course, session, type, question, chosen option, word and the
        // correct_incorrect flag, all read as ints.
        Cursor cursor = null;
        JSONArray learningTestDetailParent = new JSONArray();
        String sql = "SELECT * from learning_session_test_detail";
        cursor = DbManager.getInstance().getDetails(sql);
        try {
            while (cursor != null && cursor.moveToNext()) {
                JSONObject testDetailObj = new JSONObject();
                try {
                    testDetailObj.put("course_id", cursor.getInt(cursor.getColumnIndex("course_id")));
                    testDetailObj.put("session_id", cursor.getInt(cursor.getColumnIndex("session_id")));
                    testDetailObj.put("typeid", cursor.getInt(cursor.getColumnIndex("typeid")));
                    testDetailObj.put("question_id", cursor.getInt(cursor.getColumnIndex("question_id")));
                    testDetailObj.put("correct_incorrect", cursor.getInt(cursor.getColumnIndex("correct_incorrect")));
                    testDetailObj.put("option_id", cursor.getInt(cursor.getColumnIndex("option_id")));
                    testDetailObj.put("wordid", cursor.getInt(cursor.getColumnIndex("wordid")));

                    learningTestDetailParent.put(testDetailObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return learningTestDetailParent;
    }

    // Session Test Detail
    private JSONArray getSessionTestDetail() {
        // Produces the same seven fields as getLearningSessionDetail, read from
        // session_test_detail.
        Cursor cursor = null;
        JSONArray sessionParentArray = new JSONArray();
        String sql = "SELECT * from session_test_detail";
        cursor = DbManager.getInstance().getDetails(sql);
        try {
            while (cursor != null && cursor.moveToNext()) {
                JSONObject testDetailObj = new JSONObject();
                try {
                    testDetailObj.put("course_id", cursor.getInt(cursor.getColumnIndex("course_id")));
                    testDetailObj.put("session_id", cursor.getInt(cursor.getColumnIndex("session_id")));
                    testDetailObj.put("typeid", cursor.getInt(cursor.getColumnIndex("typeid")));
                    testDetailObj.put("question_id", cursor.getInt(cursor.getColumnIndex("question_id")));
                    testDetailObj.put("correct_incorrect", cursor.getInt(cursor.getColumnIndex("correct_incorrect")));
                    testDetailObj.put("option_id", cursor.getInt(cursor.getColumnIndex("option_id")));
                    testDetailObj.put("wordid", cursor.getInt(cursor.getColumnIndex("wordid")));

                    sessionParentArray.put(testDetailObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return sessionParentArray;
    }


    /**
     * Each result row carries course, session, type, id, score and badges as ints.
     */
    private JSONArray getSessionTestResult() {
        Cursor cursor = null;
        JSONArray resultParentArray = new JSONArray();
        String sql = "SELECT * from session_test_result";
        cursor = DbManager.getInstance().getDetails(sql);
        try {
            while (cursor != null && cursor.moveToNext()) {
                JSONObject resultDetailObj = new JSONObject();
                try {
                    resultDetailObj.put("course_id", cursor.getInt(cursor.getColumnIndex("course_id")));
                    resultDetailObj.put("session_id", cursor.getInt(cursor.getColumnIndex("session_id")));
                    resultDetailObj.put("typeid", cursor.getInt(cursor.getColumnIndex("typeid")));
                    resultDetailObj.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                    resultDetailObj.put("score", cursor.getInt(cursor.getColumnIndex("score")));
                    resultDetailObj.put("badges", cursor.getInt(cursor.getColumnIndex("badges")));

                    resultParentArray.put(resultDetailObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return resultParentArray;
    }

    /**
     * Uses id where the session tables use session_id; the other fields match the session detail
     * rows.
     */
    private JSONArray getCombinedAndLevelTestDetail() {
        Cursor cursor = null;
        JSONArray learningTestDetailParent = new JSONArray();
        String sql = "SELECT * from combined_test_detail";
        cursor = DbManager.getInstance().getDetails(sql);
        try {
            while (cursor != null && cursor.moveToNext()) {
                JSONObject testDetailObj = new JSONObject();
                try {
                    testDetailObj.put("course_id", cursor.getInt(cursor.getColumnIndex("course_id")));
                    testDetailObj.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                    testDetailObj.put("typeid", cursor.getInt(cursor.getColumnIndex("typeid")));
                    testDetailObj.put("question_id", cursor.getInt(cursor.getColumnIndex("question_id")));
                    testDetailObj.put("correct_incorrect", cursor.getInt(cursor.getColumnIndex("correct_incorrect")));
                    testDetailObj.put("option_id", cursor.getInt(cursor.getColumnIndex("option_id")));
                    testDetailObj.put("wordid", cursor.getInt(cursor.getColumnIndex("wordid")));
                    learningTestDetailParent.put(testDetailObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return learningTestDetailParent;
    }

    /**
     * Adds level_result to the score and badges fields of each combined test result row.
     */
    private JSONArray getCombinedAndLevelTestResultDetail() {
        Cursor cursor = null;
        JSONArray learningTestResultParent = new JSONArray();
        String sql = "SELECT * from combined_test_result";
        cursor = DbManager.getInstance().getDetails(sql);
        try {
            while (cursor != null && cursor.moveToNext()) {
                JSONObject testDetailObj = new JSONObject();
                try {
                    testDetailObj.put("course_id", cursor.getInt(cursor.getColumnIndex("course_id")));
                    testDetailObj.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                    testDetailObj.put("typeid", cursor.getInt(cursor.getColumnIndex("typeid")));
                    testDetailObj.put("score", cursor.getInt(cursor.getColumnIndex("score")));
                    testDetailObj.put("badges", cursor.getInt(cursor.getColumnIndex("badges")));
                    testDetailObj.put("level_result", cursor.getInt(cursor.getColumnIndex("level_result")));

                    learningTestResultParent.put(testDetailObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return learningTestResultParent;
    }

    /**
     * Only course_id, session_id and typeid are kept for each completed row.
     */
    private JSONArray getLearningTestCompleteDetail() {
        Cursor cursor = null;
        JSONArray learningTestResultParent = new JSONArray();
        String sql = "SELECT * from learning_complete";
        cursor = DbManager.getInstance().getDetails(sql);
        try {
            while (cursor != null && cursor.moveToNext()) {
                JSONObject testDetailObj = new JSONObject();
                try {
                    testDetailObj.put("course_id", cursor.getInt(cursor.getColumnIndex("course_id")));
                    testDetailObj.put("session_id", cursor.getInt(cursor.getColumnIndex("session_id")));
                    testDetailObj.put("typeid", cursor.getInt(cursor.getColumnIndex("typeid")));

                    learningTestResultParent.put(testDetailObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return learningTestResultParent;
    }

}
