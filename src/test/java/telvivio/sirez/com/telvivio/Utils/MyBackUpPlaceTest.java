/*
 * Seeds one learned and one bookmarked row and a restored backup for user 3, then drives the
 * backup agent through Robolectric. Logged out, it writes nothing; logged in as user 7, it writes
 * one entity whose JSON keeps user 3's data and adds user 7's rows. The rows and the restored
 * backup are then cleared before onRestore replays that entity, so whatever is found afterwards
 * can only come from the restore.
 */
package telvivio.sirez.com.telvivio.Utils;

import android.app.backup.BackupDataOutput;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.DataBase.DbManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backup agent as the system drives it: it backs up the logged-in user's progress beside the
 * other users' progress it restored before, and restores the user's rows and the whole backup.
 */
public class MyBackUpPlaceTest extends AppTest {

    /**
     * A backup restored earlier for user 3, holding one learned word (id 9, course 2), which
     * onBackup must carry over beside the current user's rows.
     */
    private static final String OTHER_USER = "{\"3\":{\"learned_word\":[{\"courseid\":2,\"id\":9}]}}";

    @Test
    public void backsUpTheUsersProgressAndRestoresItOnANewInstall() throws Exception {
        row("learned_word", 5);
        row("bookmarked_word", 6);
        AppPrefs.setRestoredJsonArray(app, OTHER_USER);
        MyBackUpPlace agent = Robolectric.setupBackupAgent(MyBackUpPlace.class);

        BackupDataOutput loggedOut = BackupDataOutputFactory.newInstance();
        // The state descriptors are null, so the agent is expected not to read them.
        agent.onBackup(null, loggedOut, null);
        assertTrue(shadowOf(loggedOut).getEntities().isEmpty());

        AppPrefs.setisLogin(app, true);
        AppPrefs.setUserId(app, "7");
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        agent.onBackup(null, out, null);
        // The first entity is the backup, and its key is the one fed back to onRestore below.
        BackupDataEntity entity = shadowOf(out).getEntities().get(0);
        assertEquals("Telvivio.sqlite", entity.key());
        JSONObject backup = new JSONObject(new String(entity.data()));
        assertEquals(9, backup.getJSONObject("3").getJSONArray("learned_word").getJSONObject(0).getInt("id"));
        assertEquals(6, backup.getJSONObject("7").getJSONArray("bookmarked_word").getJSONObject(0).getInt("id"));

        // A new install: no rows, no restored backup, the same user logs in.
        DbManager.getInstance().delete("learned_word");
        DbManager.getInstance().delete("bookmarked_word");
        AppPrefs.setRestoredJsonArray(app, "");
        // The leading entity with another key has to be skipped. User 7 is still logged in from
        // above, so only user 7's rows (5 and 6, course 1) come back, not user 3's word 9, and the
        // whole backup becomes the restored JSON again.
        agent.onRestore(BackupDataInputBuilder.newBuilder()
                .addEntity(BackupDataEntity.create("other", "skipped"))
                .addEntity(BackupDataEntity.create("Telvivio.sqlite", entity.data())).build(), 1, null);
        assertEquals("5/1", ids("learned_word"));
        assertEquals("6/1", ids("bookmarked_word"));
        assertEquals(backup.toString(), AppPrefs.getRestoredJsonArray(app));
    }

    /**
     * Each helper pairs openDatabase with closeDatabase.
     */
    private static void row(String table, int id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("courseid", 1);
        DbManager.getInstance().openDatabase().insert(table, null, values);
        DbManager.getInstance().closeDatabase();
    }

    /**
     * Lists rows as id/courseid joined by commas in query order, for example 5/1 for the single
     * row seeded above; an empty table gives the empty string.
     */
    private static String ids(String table) {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        StringBuilder rows = new StringBuilder();
        try (Cursor c = db.query(table, new String[]{"id", "courseid"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                rows.append(rows.length() > 0 ? "," : "").append(c.getInt(0)).append('/').append(c.getInt(1));
            }
        }
        DbManager.getInstance().closeDatabase();
        return rows.toString();
    }
}
