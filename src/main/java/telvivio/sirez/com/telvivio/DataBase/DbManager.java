/*
 * Keeps one shared SQLiteDatabase for the app behind a singleton and wraps the inserts, replaces,
 * updates, deletes and queries the rest of the app runs on it. initializeInstance must run first;
 * after that, getInstance returns the same object. Callers bracket their work with openDatabase
 * and closeDatabase. A counter opens the writable database on the first open, and when the last
 * user closes it tells BackupManager the data changed and closes the database. The data methods
 * use mDb directly and never open it themselves, so they work only inside such a bracket.
 */
package telvivio.sirez.com.telvivio.DataBase;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import telvivio.sirez.com.telvivio.Utils.AppLogger;

public class DbManager {
	private SQLiteDatabase mDb;
	private static DbManager instance;
	private static SQLiteOpenHelper mDatabaseHelper;
	/**
	 * Number of callers currently holding the database open; each openDatabase must be matched by
	 * exactly one closeDatabase.
	 */
	public AtomicInteger mOpenCounter = new AtomicInteger();
	private static Context mContext;

	public DbManager() {
	}

	/**
	 * Only the first call takes effect; later calls keep the original helper and context even if
	 * they pass different ones.
	 */
	public static synchronized void initializeInstance(SQLiteOpenHelper helper,
			Context context) {
		if (instance == null) {
			instance = new DbManager();
			mDatabaseHelper = helper;
			mContext = context;
		}
	}

	public static synchronized DbManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DbManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return instance;
	}

	/**
	 * Passes the current mDb to the helper, so the database must be open through openDatabase. The
	 * cast needs the helper given to initializeInstance to be a DBHelper.
	 */
	public synchronized void resetCustomDb() {
		((DBHelper) mDatabaseHelper).dropWordAndWordInfoDb(mDb);
	}

	/**
	 * Synchronized with closeDatabase so each counter change happens together with its open or
	 * close step. With two users, the first open sets the counter to 1 and opens the database; the
	 * second raises it to 2 and reuses mDb.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			mDb = mDatabaseHelper.getWritableDatabase();
		}
		return mDb;
	}

	public synchronized void closeDatabase() {
		// The database closes only when the count falls from 1 to 0; closing earlier would break
		// other users still holding mDb.
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			BackupManager manger = new BackupManager(mContext);
			manger.dataChanged();
			mDb.close();
		}
	}

	/**
	 * The caller owns the returned Cursor and must close it; the query runs with no bound
	 * arguments.
	 */
	public Cursor getDetails(String query) {
		return mDb.rawQuery(query, null);
	}

	/**
	 * Runs one SQL statement in its own transaction. If execSQL throws, the transaction is never
	 * marked successful, so endTransaction rolls it back and the error is only printed.
	 */
	public void updateDeleted(String query) {
		try {
			mDb.beginTransaction();
			mDb.execSQL(query);
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Same steps as updateDeleted; the caller gets no signal of failure.
	 */
	public void updateQuery(String query) {
		try {
			mDb.beginTransaction();
			mDb.execSQL(query);
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * All rows go in through one transaction. An exception ends it unapplied and returns false; an
	 * empty list commits nothing and returns true.
	 */
	public boolean insert(String tableName, ArrayList<ContentValues> arrayList) {
		try {
			mDb.beginTransaction();
			try {
				for (ContentValues localContentValues : arrayList)
					mDb.insert(tableName, null, localContentValues);
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * All rows go in through replace inside one transaction, so a row with a conflicting key
	 * replaces the old one. Returns false when the transaction throws; it is then ended unapplied.
	 */
	public boolean updateList(String tableName, ArrayList<ContentValues> arrayList) {
		try {
			mDb.beginTransaction();
			try {
				for (ContentValues localContentValues : arrayList)
					mDb.replace(tableName, null, localContentValues);
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	
	/**
	 * this function will insert data into the database
	 *
	 * @param parTable
	 * @param parConetnt
	 * @return
	 */
	public boolean insert(String parTable, ContentValues parConetnt) {
		try {
			// Uses replace rather than insert, so a row with a conflicting key overwrites the old
			// one. The result is true even when an SQLiteException was caught.
			mDb.replace(parTable, null, parConetnt);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public int insertcombinedResult(String parTable, ContentValues parConetnt) {
		// Stays -1 when replace throws; otherwise it holds the new row id narrowed to int.
		int insertedRow_id=-1;
		try {
			insertedRow_id=(int) mDb.replace(parTable, null, parConetnt);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return insertedRow_id;
	}
	
	/**
	 * 
	 * @param tableName
	 * @param session_id
	 * @param typeId
	 * @return
	 */
	public boolean checkLockSessionTest(String tableName, String session_id,
			int typeId) {
		// session_id is joined into the SQL text as it is, so it must already be a valid literal
		// such as "7". The result is true when at least one row matches both conditions.
		Cursor cursor = mDb.rawQuery("Select * from " + tableName
				+ " where session_id = " + session_id + " AND typeid = "
				+ typeId, null);
		if (cursor.getCount() <= 0) {
			cursor.close();
			return false;
		}
		cursor.close();
		return true;

	}

	public boolean checkLearningCompleteSession(String tableName,
			int session_id, int id, int courseId) {
		// True when a row matches session, type and course together.
		Cursor cursor = mDb.rawQuery("Select * from " + tableName
				+ " where session_id = " + session_id + " AND typeid = " + id
				+ " AND course_id = " + courseId, null);
		if (cursor.getCount() <= 0) {
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
		
	}
	
	/**
	 * The two updates set the course with this id to isActive and set every other course to 0.
	 * With id 3 and isActive 1, course 3 becomes the only active course.
	 */
	public synchronized boolean setActive(int id, int isActive) {
		ContentValues values = new ContentValues();
		values.put("active", isActive);

		mDb.update("course", values, "id = ? ", new String[] { Integer.toString(id) });
		
		ContentValues values1 = new ContentValues();
		values1.put("active", 0);
		mDb.update("course", values1, "id != ? ", new String[] { Integer.toString(id) });
		
		return true;
	}
	
	public synchronized boolean setCoursePaid(int id) {
		ContentValues values = new ContentValues();
		values.put("ispaid", 1);
		mDb.update("course", values, "id = ? ", new String[] { Integer.toString(id) });
		return true;
	}
	
	/**
	 * this function will insert data into the database
	 *
	 * @param parTable
	 * @param parConetnt
	 * @return
	 */
	public boolean inserts(String parTable, ContentValues parConetnt) {
		try {
			mDb.insert(parTable, null, parConetnt);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return true;
	}

	public boolean checkTableIsEmpty(String tablename) {
		Cursor cursor = mDb.rawQuery("SELECT COUNT(*) FROM " + tablename, null);
		boolean isTableEmpty = true;

		// Short-circuiting means getInt is never read when the cursor is null or has no row; in
		// those cases the table is reported empty.
		if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) != 0)
			isTableEmpty = false;

		if (cursor != null)
			cursor.close();

		return isTableEmpty;
	}

	/**
	 * this function will update the data in the data base
	 *
	 * @param parTable
	 * @param parConetnt
	 * @param parColumn
	 * @param parValue
	 * @return
	 */
	public boolean update(String parTable, ContentValues parConetnt, String parColumn, String parValue) {
		try {
			// The where clause is column =? with the value bound as an argument, so
			// update("course", v, "id", "3") changes every row whose id is 3. Returns false only
			// on SQLiteException.
			mDb.update(parTable, parConetnt, parColumn + " =? ", new String[]{parValue});
		} catch (SQLiteException e) {
			return false;
		}
		return true;
	}

	public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		try {
			mDb.update(table, values, whereClause, whereArgs);
		} catch (SQLiteException e) {
			return false;
		}
		return true;
	}

	/**
	 * this function will update the data in the data base
	 *
	 * @param parTable
	 * @param parConetnt
	 * @return
	 */
	public boolean update(String parTable, ContentValues parConetnt) {
		try {
			// A null where clause applies the values to every row of the table.
			mDb.update(parTable, parConetnt, null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * DataBase delete method with where clause column matches value
	 *
	 * @param table
	 * @param column
	 * @param value
	 * @return
	 */
	public int delete(String table, String column, String value) {

		AppLogger.LogW("column: ", column);
		AppLogger.LogW("id: ", value);
		AppLogger.LogW("tableName: ", table);

		try {
			// Returns the number of rows deleted, which is 0 when none match. -100 sits outside
			// that count to mark an SQLiteException.
			return mDb.delete(table, column + " = ? ", new String[]{value});
		} catch (SQLiteException e) {

			return -100;
		}
	}

	/**
	 * DataBase delete method with where clause column matches value
	 *
	 * @param id
	 * @param courseid
	 * @return
	 */
	public int deleteBookmark(String id, String courseid) {
		try {
			// A bookmark row is removed only when both id and courseid match.
			return mDb.delete("bookmarked_word", "id = ? And courseid = ?  ", new String[]{id, courseid});
		} catch (SQLiteException e) {

			return -100;
		}
	}

	/**
	 * DataBase delete all method
	 *
	 * @param parTable
	 * @return
	 */
	public boolean delete(String parTable) {
		try {
			// No where clause, so every row is deleted while the table itself stays.
			mDb.delete(parTable, null, null);
		} catch (SQLiteException e) {
			return false;
		}
		return true;
	}

	public synchronized boolean setQuestionStatus(int id,
			ContentValues parConetnt) {

		// Updates every row of session_test_detail with this question_id, and returns true even if
		// no row matched.
		mDb.update("session_test_detail", parConetnt,
				"question_id = ? ", new String[] { Integer.toString(id) });
		return true;
	}

	public synchronized boolean setLearningQuestionStatus(int id,
			ContentValues parConetnt) {
		// Same as setQuestionStatus, but on learning_session_test_detail.
		mDb.update("learning_session_test_detail",
				parConetnt, "question_id = ? ",
				new String[] { Integer.toString(id) });
		return true;
	}
}
