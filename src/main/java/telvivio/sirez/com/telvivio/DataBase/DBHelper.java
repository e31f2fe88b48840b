/*
 * Defines the schema of the app's local SQLite database and manages its life cycle through
 * SQLiteOpenHelper. The public table and column constants are shared with the code that reads and
 * writes rows, and the constructor joins them into CREATE TABLE statements held in instance
 * fields. The platform calls onCreate on the first open to build eighteen tables, and calls
 * onUpgrade when the stored version is below DATABASE_VERSION; onUpgrade rebuilds only the in-app
 * purchase table. dropDb and dropWordAndWordInfoDb take an already open database and wipe and
 * recreate course content tables, leaving the in-app purchase table and its rows untouched.
 */
package telvivio.sirez.com.telvivio.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file: a higher value
	 * triggers onUpgrade, and a lower value triggers onDowngrade, which throws by default.
	 * onUpgrade tests for newVersion == 18 literally. If this is raised to 19, none of its
	 * branches match, and the purchase table is dropped without being created again.
	 */
	private static final int DATABASE_VERSION = 18;
	/**
	 * The file name under the app's databases directory. Renaming it makes the helper open a new
	 * empty file, and onCreate then runs there.
	 */
	public static final String DATABASE_NAME = "Telvivio.sqlite";
	/**
	 * These notification constants are public and not final. The create statement built from them
	 * captures their values when the constructor runs, so reassigning one later does not change
	 * SQL that is already built.
	 */
	public static String TBL_NOTI = "notifications";
	public static String NOTI_ID = "id";
	public static String NOTI_NAME = "inviteeName";
	public static String NOTI_MNO = "contactNumber";
	public static String NOTI_MSG = "notificationMessage";
	public static String NOTI_DATA = "messageData";
	public static String NOTI_MSGTYPE = "messageType";
	public static String NOTI_INSERTED = "insertByNotification";
	public static String NOTI_URL = "imageUrl";
	public static String NOTI_STATUS = "status";
	public static String NOTI_STATUS_DEL = "isDeleted";
	public static String NOTI_BADGE = "badgesCount";
	public static String NOTI_UTIME = "updationTime";
	public static String NOTIID = "notificationId";

	private final String TABLE_NOTI_DROP = "DROP TABLE IF EXISTS " + TBL_NOTI;

	public static final String TBL_COURSE = "course";
	public static final String COURSE_ID = "id";
	public static final String COURSE_NAME = "name";
	public static final String COURSE_ICON = "courseicon";
	public static final String COURSE_IS_PAID = "ispaid";
	public static final String COURSE_STATUS = "status";
	public static final String COURSE_UPDATED_TIME = "updated_time";
	public static final String COURSE_ONLINE_PRICE= "onlinePrice";
	public static final String COURSE_OFFLINE_PRICE= "offlinePrice";
	public static final String COURSE_IS_ACTIVE= "active";
	private final String TABLE_COURSE_DROP = "DROP TABLE IF EXISTS " + TBL_COURSE;
	
	public static final String TBL_LEARNED_WORD="learned_word";
	public static final String LEARNED_WORD_ID="id";
	public static final String LEARNED_WORD_COURSE_ID="courseid";
	private final String TABLE_LEARNED_WORD_DROP = "DROP TABLE IF EXISTS " + TBL_LEARNED_WORD;
	
	
	public static final String TBL_SESSION_TEST_DETAIL="session_test_detail";
	public static final String SESSION_TEST_DETAIL_COURSE_ID="course_id";
	public static final String SESSION_TEST_DETAIL_SESSION_ID="session_id";
	public static final String SESSION_TEST_DETAIL_LEVEL_ID="typeid";
	public static final String SESSION_TEST_DETAIL_QUESTION_ID="question_id";
	public static final String SESSION_TEST_DETAIL_CORRECT_INCORRECT="correct_incorrect";
	public static final String SESSION_TEST_DETAIL_OPTION="option_id";
	public static final String SESSION_TEST_DETAIL_WORD_ID="wordid";
	
	private final String TABLE_SESSION_TEST_DETAIL_DROP = "DROP TABLE IF EXISTS "
			+ TBL_SESSION_TEST_DETAIL;
	
	
	
	
	public static final String TBL_LEARNING_SESSION_TEST_DETAIL="learning_session_test_detail";
	public static final String LEARNING_SESSION_TEST_DETAIL_COURSE_ID="course_id";
	public static final String LEARNING_SESSION_TEST_DETAIL_SESSION_ID="session_id";
	public static final String LEARNING_SESSION_TEST_DETAIL_LEVEL_ID="typeid";
	public static final String LEARNING_SESSION_TEST_DETAIL_QUESTION_ID="question_id";
	public static final String LEARNING_SESSION_TEST_DETAIL_CORRECT_INCORRECT="correct_incorrect";
	public static final String LEARNING_SESSION_TEST_DETAIL_OPTION="option_id";
	public static final String LEARNING_SESSION_TEST_DETAIL_WORD_ID="wordid";
	
	private final String TABLE_LEARNING_SESSION_TEST_DETAIL_DROP = "DROP TABLE IF EXISTS "
			+ TBL_LEARNING_SESSION_TEST_DETAIL;
	
	
	public static final String TBL_SESSION_TEST_RESULT="session_test_result";
	public static final String SESSION_TEST_RESULT_ID="id";
	public static final String SESSION_TEST_RESULT_COURSE_ID="course_id";
	public static final String SESSION_TEST_RESULT_SESSION_ID="session_id";
	public static final String SESSION_TEST_RESULT_LEVEL_ID="typeid";
	public static final String SESSION_TEST_RESULT_SCORE="score";
	public static final String SESSION_TEST_RESULT_BADGES="badges";
	private final String TABLE_SESSION_TEST_RESULT_DROP = "DROP TABLE IF EXISTS "
			+ TBL_SESSION_TEST_RESULT;
	
	public static final String TBL_COMBINED_TEST_DETAIL="combined_test_detail";
	public static final String COMBINED_TEST_DETAIL_COMBINED_ID="id";
	public static final String COMBINED_TEST_DETAIL_COURSE_ID="course_id";
	public static final String COMBINED_TEST_DETAIL_LEVEL_ID="typeid";
	public static final String COMBINED_TEST_DETAIL_QUESTION_ID="question_id";
	public static final String COMBINED_TEST_DETAIL_CORRECT_INCORRECT="correct_incorrect";
	public static final String COMBINED_TEST_DETAIL_OPTION="option_id";
	public static final String COMBINED_TEST_DETAIL_WORD_ID="wordid";
	private final String TABLE_COMBINED_SESSION_DETAIL_DROP = "DROP TABLE IF EXISTS "
			+ TBL_COMBINED_TEST_DETAIL;
	
	public static final String TBL_COMBINED_TEST_RESULT="combined_test_result";
	public static final String COMBINED_TEST_RESULT_COMBINED_ID="id";
	public static final String COMBINED_TEST_RESULT_COURSE_ID="course_id";
	public static final String COMBINED_TEST_RESULT_LEVEL_ID="typeid";
	public static final String COMBINED_TEST_RESULT_SCORE="score";
	public static final String COMBINED_TEST_RESULT_BADGES="badges";
	public static final String COMBINED_TEST_RESULT_LEVEL_RESULT="level_result";
	private final String TABLE_COMBINED_SESSION_RESULT_DROP = "DROP TABLE IF EXISTS "
			+ TBL_COMBINED_TEST_RESULT;
	
	public static final String TBL_QUESTION="question";
	public static final String QUESTION_ID="id";
	public static final String QUESTION_ANSWER="answer";
	public static final String QUESTION_WORD_ID="wordid";
	public static final String QUESTION_UPDATED_ON="updatedon";
	public static final String QUESTION_IS_ACTIVE="isactive";
	public static final String QUESTION_QUESTION="question";
	public static final String QUESTION_CREATED_ON="createdon";
	private final String TABLE_QUESTION_DROP = "DROP TABLE IF EXISTS " + TBL_QUESTION;
	
	public static final String TBL_QUESTION_OPTIONS="question_options";
	public static final String QUESTION_OPTIONS_ID="id";
	public static final String QUESTION_OPTIONS_QUESTION_ID="questionid";
	public static final String QUESTION_OPTIONS_IS_ACTIVE="isactive";
	public static final String QUESTION_OPTIONS_CREATED_ON = "createdon";
	public static final String QUESTION_OPTIONS_OPTION = "options";
	public static final String QUESTION_OPTIONS_UPDATED_ON = "updatedon";
	private final String TABLE_QUESTION_OPTIONS_DROP = "DROP TABLE IF EXISTS " + TBL_QUESTION_OPTIONS;
	
	
	
	public static final String TBL_BOOKMARKED_WORD="bookmarked_word";
	public static final String BOOKMARKED_WORD_ID="id";
	public static final String BOOKMARKED_WORD_COURSE_ID="courseid";
	private final String TABLE_BOOKMARKED_DROP = "DROP TABLE IF EXISTS " + TBL_BOOKMARKED_WORD;
	
	public static final String TBL_LEARNING_COMPLETE="learning_complete";
	public static final String LEARNING_COMPLETE_COURSE_ID="course_id";
	public static final String LEARNING_COMPLETE_SESSION_ID="session_id";
	public static final String LEARNING_COMPLETE_LEVEL_ID="typeid";
	private final String TABLE_LEARNING_COMPLETE_DROP = "DROP TABLE IF EXISTS " + TBL_LEARNING_COMPLETE;

	public static final String TBL_LEVEL_QUESTION="level_question";
	public static final String LEVEL_QUESTION_TYPE_ID="typeid";
	private final String TABLE_LEVEL_QUESTION_DROP = "DROP TABLE IF EXISTS " + TBL_LEVEL_QUESTION;

	public static final String TBL_LEVEL_QUESTION_OPTIONS="level_question_options";
	private final String TABLE_LEVEL_QUESTION_OPTIONS_DROP = "DROP TABLE IF EXISTS " + TBL_LEVEL_QUESTION_OPTIONS;
	
	
	
	public static final String TBL_LEARNING_RESUME="learning_resume";
	public static final String LEARNING_RESUME_COURSE_ID="course_id";
	public static final String LEARNING_RESUME_SESSION_ID="session_id";
	public static final String LEARNING_RESUME_LEVEL_ID="typeid";
	public static final String LEARNING_RESUME_IS_COMPLETE="is_complete";
	public static final String LEARNING_RESUME_IS_WORD_COMPLETE="is_word_complete";
	public static final String LEARNING_RESUME_WORD_ID="wordid";
	public static final String LEARNING_RESUME_QUESTION_ID="question_id";
	private final String TABLE_LEARNING_RESUME_DROP = "DROP TABLE IF EXISTS " + TBL_LEARNING_RESUME;
	
	public static final String TBL_COURSE_PAID="course_paid";
	public static final String COURSE_PAID_COURSE_ID="id";
	public static final String COURSE_PAID_OFFLINE_PAID= "offline_paid";
	public static final String COURSE_PAID_ONLINE_PAID= "online_paid";
	private final String TABLE_COURSE_PAID_DROP = "DROP TABLE IF EXISTS " + TBL_COURSE_PAID;
		
	public static final String TBL_IN_APP_PURCHASE= "in_app_purchase";
	public static final String IN_APP_PURCHASE_INFO= "purchase_info";
	public static final String IN_APP_PRODUCT_ID= "product_id";
	public static final String IN_APP_PACKAGE_ID= "package_id";
	public static final String IN_APP_ID= "id";
	public static final String IN_APP_TRANSACTION_ID= "transaction_id";
	public static final String IN_APP_TOTAL_AMOUNT= "total_amount";
	public static final String IN_APP_COURSE_ID= "course_id";
	public static final String IN_APP_PURCHASE_MODE= "purchase_mode";
	public static final String IN_APP_COUPON_CODE= "coupon_code";
	public static final String IN_APP_AMOUNT_HAVE_TO_PAY= "amount_have_to_pay";
	public static final String IN_APP_FLAG= "flag";
	public static final String IN_APP_WALLET_AMOUNT= "wallet_amount";
	private final String TABLE_IN_APP_DROP = "DROP TABLE IF EXISTS " + TBL_IN_APP_PURCHASE;
	
	public static final String TBL_WORD_INFO = "word_info";
	public static final String WORD_INFO_COURSE_ID = "courseid";
	public static final String WORD_INFO_COURSE_TYPE_ID = "coursetypeid";
	public static final String WORD_INFO_ID = "id";
	public static final String WORD_INFO_WORD_ID = "wordid";
	public static final String WORD_INFO_CREATED_ON = "createdon";
	/**
	 * The backticks are part of the string. SQLite reads them as identifier quotes, so the created
	 * column is named updatedon. Code that compares column names as plain text must allow for the
	 * quotes.
	 */
	public static final String WORD_INFO_UPDATED_ON = "`updatedon`";

	public static final String TBL_WORD = "word";
	public static final String WORD_ID = "id";
	public static final String WORD_STATUS = "status";
	public static final String WORD_DISPLAY_ORDER = "displayorder";
	public static final String WORD_NICE_TO_KNOW = "nicetoknow";
	public static final String WORD_NAME = "name";
	public static final String WORD_PRONOUNCIATION = "pronunciation";
	public static final String WORD_MEANING = "meaning";
	public static final String WORD_LINK_WORD = "linkword";
	public static final String WORD_RELATED_WORDS = "relatedwords";
	public static final String WORD_SYNONYMS = "synonyms";
	public static final String WORD_ANTONYMS = "antonyms";
	public static final String WORD_USAGE = "usage";
	public static final String WORD_FORM = "form";
	public static final String WORD_ASSOCIATION = "association";
	public static final String WORD_IMAGE_FILE_NAME = "imagefilename";
	public static final String WORD_FLASH_FILE_NAME = "flashfilename";
	public static final String WORD_UPDATED_ON = "updatedon";
	/**
	 * Unlike the typeid columns in the other tables, this one is declared text, so SQLite stores
	 * values bound as numbers here as text.
	 */
	public static final String WORD_TYPE_ID = "typeid";
	public static final String WORD_CREATED_ON = "createdon";

	/**
	 * These two statements spell out the table names as literals instead of using TBL_WORD_INFO
	 * and TBL_WORD. Renaming those constants would leave these drops pointing at the old names
	 * while the create statements use the new ones.
	 */
	public static final String TABLE_WORD_INFO_DROP = "DROP TABLE IF EXISTS word_info";
	public static final String TABLE_WORD_DROP = "DROP TABLE IF EXISTS word";

	private Context ctx;
	// create query ...
	private String TBL_CREATE_IN_APP_PURCHASE;
	/**
	 * Each create statement is assigned exactly once, in the constructor, and is reused by
	 * onCreate, onUpgrade and the reset methods. Those methods therefore need a constructed
	 * helper, not just the static constants.
	 */
	private String TBL_CREATE_COURSE;
	private String TBL_CREATE_COURSE_PAID;
	private String TBL_CREATE_WORD_INFO;
	private String TBL_CREATE_LEARNED_WORD;
	private String TBL_CREATE_BOOKMARKED_WORD;
	private String TBL_CREATE_WORD;
	private String TBL_CREATE_QUESTION;
	private String TBL_CREATE_QUESTION_OPTIONS;
	private String TBL_CREATE_LEVEL_QUESTION;
	private String TBL_CREATE_LEVEL_QUESTION_OPTIONS;
	private String TBL_CREATE_LEARNING_SESSION_TEST_DETAIL;
	private String TBL_CREATE_SESSION_TEST_RESULT;
	private String TBL_CREATE_SESSION_TEST_DETAIL;
	private String TBL_CREATE_COMBINE_TEST_DETAIL;
	private String TBL_CREATE_COMBINED_TEST_TEST_RESULT;
	private String TBL_CREATE_LEARNING_COMPLETE;
	private String TBL_CREATE_LEARNING_RESUME;
	private String TBL_CREATE_NOTI;

	
	public DBHelper(Context context) {
		// The database file is not opened here. onCreate or onUpgrade run on the first
		// getWritableDatabase or getReadableDatabase call. The null factory means the default
		// cursor implementation is used.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// AUTOINCREMENT keeps id values from being reused after deletes. With UNIQUE
		// transaction_id ON CONFLICT REPLACE, inserting a second row with an existing transaction
		// id deletes the old row first. If no id is supplied, the new row then receives a fresh,
		// higher id.
		TBL_CREATE_IN_APP_PURCHASE="create table "+TBL_IN_APP_PURCHASE
				+" ("
				+ IN_APP_PURCHASE_INFO+" text,"
				+ IN_APP_PACKAGE_ID+" text,"
				+ IN_APP_ID +" integer "+" PRIMARY KEY AUTOINCREMENT"
				+","+IN_APP_TRANSACTION_ID+" text,"
				+ IN_APP_TOTAL_AMOUNT+" text,"
				+ IN_APP_PRODUCT_ID+" text,"
				+ IN_APP_COURSE_ID+" text,"
				+ IN_APP_PURCHASE_MODE+" text,"
				+ IN_APP_COUPON_CODE+" text,"
				+ IN_APP_AMOUNT_HAVE_TO_PAY+" integer,"
				+ IN_APP_FLAG+" integer,"
				+ IN_APP_WALLET_AMOUNT+" integer,"
				+ "UNIQUE ( "+IN_APP_TRANSACTION_ID+" ) ON CONFLICT REPLACE"
				+ ")";
				
		// An integer primary key makes id an alias for the rowid. Inserting a row without an id
		// assigns the next free rowid, and inserting an existing id fails with a constraint error
		// because no conflict clause is given.
		TBL_CREATE_COURSE= "create table "+TBL_COURSE
				+ " ("
				+ COURSE_ID+" integer  primary key,"
				+ COURSE_NAME+" text,"
				+ COURSE_ICON+" text,"
				+ COURSE_IS_PAID+" integer,"
				+ COURSE_STATUS+" integer,"
				+ COURSE_UPDATED_TIME+" integer,"
				+ COURSE_ONLINE_PRICE+" text,"
				+ COURSE_OFFLINE_PRICE+" text,"
				+ COURSE_IS_ACTIVE+" integer"
				+")";
		
		// Keyed by course id, so each course has at most one row. Both paid flags are stored as
		// integers.
		TBL_CREATE_COURSE_PAID= "create table "+TBL_COURSE_PAID
				+ " ("
				+ COURSE_PAID_COURSE_ID+" integer  primary key,"
				+ COURSE_PAID_OFFLINE_PAID+" integer,"
				+ COURSE_PAID_ONLINE_PAID+" integer"
				+")";
		// This table has no key or unique constraint, so inserting the same word mapping twice
		// leaves two identical rows. Callers that reload it clear it first through
		// dropWordAndWordInfoDb.
		TBL_CREATE_WORD_INFO = "create table "+ TBL_WORD_INFO 
				+" ("
				+ WORD_INFO_COURSE_ID +" integer,"
				+ WORD_INFO_COURSE_TYPE_ID +" integer,"
				+ WORD_INFO_ID +" integer,"
				+ WORD_INFO_WORD_ID +" integer,"
				+ WORD_INFO_CREATED_ON +" text,"
				+ WORD_INFO_UPDATED_ON +" text"
				+ ")";
		
		// Uniqueness covers the pair (id, courseid). Inserting (5, 2) twice keeps one row, while
		// (5, 3) is kept as a separate row, so the same word can be marked learned once per
		// course.
		TBL_CREATE_LEARNED_WORD="create table "+TBL_LEARNED_WORD
				+" (" 
				+ LEARNED_WORD_ID+ " integer," 
				+ LEARNED_WORD_COURSE_ID+ " integer," 
				+ " UNIQUE ( "+LEARNED_WORD_ID+" , "+LEARNED_WORD_COURSE_ID+" ) ON CONFLICT REPLACE"
				+")";
		
		
		// Same pair rule as learned_word: re-bookmarking a word within a course replaces the
		// existing row instead of adding a duplicate.
		TBL_CREATE_BOOKMARKED_WORD="create table "+TBL_BOOKMARKED_WORD
				+" (" 
				+ BOOKMARKED_WORD_ID+ " integer," 
				+ BOOKMARKED_WORD_COURSE_ID+ " integer," 
				+ " UNIQUE ( "+BOOKMARKED_WORD_ID+" , "+BOOKMARKED_WORD_COURSE_ID+" ) ON CONFLICT REPLACE"
				+")";
		
		// The word id is the rowid alias, so each word id appears once. All descriptive fields are
		// stored as text.
		TBL_CREATE_WORD = "create table "+TBL_WORD
				+" (" 
				+ WORD_ID+ " integer primary key," 
				+ WORD_STATUS+ " integer," 
				+ WORD_DISPLAY_ORDER+ " integer,"
				+ WORD_NICE_TO_KNOW+ " text,"
				+ WORD_NAME+ " text,"
				+ WORD_PRONOUNCIATION+ " text,"
				+ WORD_MEANING+ " text,"
				+ WORD_LINK_WORD+ " text,"
				+ WORD_RELATED_WORDS+ " text,"
				+ WORD_SYNONYMS+ " text,"
				+ WORD_ANTONYMS+ " text,"
				+ WORD_USAGE+ " text,"
				+ WORD_FORM+ " text,"
				+ WORD_ASSOCIATION+ " text,"
				+ WORD_IMAGE_FILE_NAME+ " text,"
				+ WORD_FLASH_FILE_NAME+ " text,"
				+ WORD_UPDATED_ON+ " text,"
				+ WORD_TYPE_ID+ " text,"
				+ WORD_CREATED_ON+ " text"
				+")";
		
		// The question id alone is unique, and REPLACE overwrites the whole row. Re-inserting
		// question 7 with a different wordid moves that question to the new word.
		TBL_CREATE_QUESTION="create table "+TBL_QUESTION
				+" (" 
				+ QUESTION_ID+ " integer," 
				+ QUESTION_ANSWER+ " text," 
				+ QUESTION_WORD_ID+ " integer,"
				+ QUESTION_CREATED_ON+ " text,"
				+ QUESTION_UPDATED_ON+ " text,"
				+ QUESTION_IS_ACTIVE+ " integer,"
				+ QUESTION_QUESTION+ " text,"
				+ " UNIQUE ( "+QUESTION_ID+" ) ON CONFLICT REPLACE"
				+")";
		
		// Each option id is unique across all questions, and a repeated insert overwrites the
		// earlier option's text and question link.
		TBL_CREATE_QUESTION_OPTIONS="create table "+TBL_QUESTION_OPTIONS
				+" (" 
				+ QUESTION_OPTIONS_ID+ " integer,"
				+ QUESTION_OPTIONS_OPTION+ " text,"
				+ QUESTION_OPTIONS_QUESTION_ID+ " integer,"
				+ QUESTION_OPTIONS_IS_ACTIVE+ " integer,"
				+ QUESTION_OPTIONS_CREATED_ON+ " text,"
				+ QUESTION_OPTIONS_UPDATED_ON+ " text,"
				+ " UNIQUE ( "+QUESTION_OPTIONS_ID+" ) ON CONFLICT REPLACE"
				+")";
		
		// Uniqueness here is on (id, wordid), unlike the question table. Question 7 can be stored
		// once for word 1 and once for word 2, and re-inserting (7, 1) replaces only the first
		// row.
		TBL_CREATE_LEVEL_QUESTION="create table "+TBL_LEVEL_QUESTION
				+" ("
				+ QUESTION_ID+ " integer,"
				+ QUESTION_ANSWER+ " text,"
				+ QUESTION_CREATED_ON+ " text,"
				+ QUESTION_UPDATED_ON+ " text,"
				+ QUESTION_WORD_ID+ " integer,"
				+ QUESTION_IS_ACTIVE+ " integer,"
				+ LEVEL_QUESTION_TYPE_ID+ " integer,"
				+ QUESTION_QUESTION+ " text,"
				+ " UNIQUE ("+QUESTION_ID+","+QUESTION_WORD_ID+") ON CONFLICT REPLACE "
				+")";
		// There is no unique constraint, so repeated inserts of the same option accumulate as
		// duplicate rows until the table is dropped and recreated.
		TBL_CREATE_LEVEL_QUESTION_OPTIONS= "create table "+TBL_LEVEL_QUESTION_OPTIONS
				+ " ("
				+ QUESTION_OPTIONS_ID+" integer,"
				+ QUESTION_OPTIONS_OPTION+" text,"
				+ QUESTION_OPTIONS_QUESTION_ID+" integer,"
				+ QUESTION_OPTIONS_IS_ACTIVE+" integer,"
				+ QUESTION_OPTIONS_CREATED_ON+" text,"
				+ QUESTION_OPTIONS_UPDATED_ON+" text"
				+")";
		// The type name bool gets NUMERIC affinity in SQLite, so true and false bound from Java
		// are stored as 1 and 0. The unique key leaves out question_id, so one row is kept per
		// word in a course, session and level.
		TBL_CREATE_LEARNING_SESSION_TEST_DETAIL="create table "+TBL_LEARNING_SESSION_TEST_DETAIL
				+" ("
				+ LEARNING_SESSION_TEST_DETAIL_COURSE_ID+" integer,"
				+ LEARNING_SESSION_TEST_DETAIL_SESSION_ID+" integer,"
				+ LEARNING_SESSION_TEST_DETAIL_LEVEL_ID+" integer,"
				+ LEARNING_SESSION_TEST_DETAIL_QUESTION_ID+" integer,"
				+ LEARNING_SESSION_TEST_DETAIL_CORRECT_INCORRECT+" bool,"
				+ LEARNING_SESSION_TEST_DETAIL_OPTION+" integer,"
				+ LEARNING_SESSION_TEST_DETAIL_WORD_ID+" integer,"
				+ " UNIQUE ( "+LEARNING_SESSION_TEST_DETAIL_COURSE_ID+" , "+LEARNING_SESSION_TEST_DETAIL_SESSION_ID+" , "+LEARNING_SESSION_TEST_DETAIL_LEVEL_ID+" , "+LEARNING_SESSION_TEST_DETAIL_WORD_ID+" ) ON CONFLICT REPLACE"
				+")";
		
		
		// The triple (course_id, session_id, typeid) is unique. Saving a new score for course 2,
		// session 3, level 1 replaces the old row. If id is not supplied, that replacement gets a
		// new rowid.
		TBL_CREATE_SESSION_TEST_RESULT="create table "+TBL_SESSION_TEST_RESULT
				+" ("
				+ SESSION_TEST_RESULT_COURSE_ID+" integer,"
				+ SESSION_TEST_RESULT_SESSION_ID+" integer,"
				+ SESSION_TEST_RESULT_LEVEL_ID+" integer,"
				+ SESSION_TEST_RESULT_SCORE+" text,"
				+ SESSION_TEST_RESULT_BADGES+" text,"
				+ SESSION_TEST_RESULT_ID+" integer primary key,"
				+ " UNIQUE ( "+SESSION_TEST_RESULT_COURSE_ID+" , "+SESSION_TEST_RESULT_SESSION_ID+" , "+SESSION_TEST_RESULT_LEVEL_ID+" ) ON CONFLICT REPLACE"
				+")";
		
		// The schema matches learning_session_test_detail. Because question_id is not in the key,
		// answering a second question for the same word in the same session and level overwrites
		// the first answer.
		TBL_CREATE_SESSION_TEST_DETAIL="create table "+TBL_SESSION_TEST_DETAIL
				+" ("
				+ SESSION_TEST_DETAIL_COURSE_ID+" integer,"
				+ SESSION_TEST_DETAIL_SESSION_ID+" integer,"
				+ SESSION_TEST_DETAIL_LEVEL_ID+" integer,"
				+ SESSION_TEST_DETAIL_QUESTION_ID+" integer,"
				+ SESSION_TEST_DETAIL_CORRECT_INCORRECT+" bool,"
				+ SESSION_TEST_DETAIL_OPTION+" integer,"
				+ SESSION_TEST_DETAIL_WORD_ID+" integer,"
				+ " UNIQUE ( "+SESSION_TEST_DETAIL_COURSE_ID+" , "+SESSION_TEST_DETAIL_SESSION_ID+" , "+SESSION_TEST_DETAIL_LEVEL_ID+" , "+SESSION_TEST_DETAIL_WORD_ID+" ) ON CONFLICT REPLACE"
				+")";
		// Unlike the session detail tables, the key also includes question_id, so several
		// questions for one word are kept side by side. Only an exact repeat of all five values
		// replaces a row.
		TBL_CREATE_COMBINE_TEST_DETAIL="create table "+TBL_COMBINED_TEST_DETAIL
				+" ("
				+ COMBINED_TEST_DETAIL_COURSE_ID+" integer,"
				+ COMBINED_TEST_DETAIL_COMBINED_ID+" integer,"
				+ COMBINED_TEST_DETAIL_LEVEL_ID+" integer,"
				+ COMBINED_TEST_DETAIL_QUESTION_ID+" integer,"
				+ COMBINED_TEST_DETAIL_CORRECT_INCORRECT+" bool,"
				+ COMBINED_TEST_DETAIL_OPTION+" integer,"
				+ COMBINED_TEST_DETAIL_WORD_ID+" integer,"
				+ " UNIQUE ( "+COMBINED_TEST_DETAIL_COURSE_ID+" , "+COMBINED_TEST_DETAIL_COMBINED_ID+" , "+COMBINED_TEST_DETAIL_LEVEL_ID+" , "+COMBINED_TEST_DETAIL_WORD_ID+" , "+COMBINED_TEST_DETAIL_QUESTION_ID+" ) ON CONFLICT REPLACE"
				+")";
		
		
		// Only the id primary key constrains rows here. Inserting an existing id fails, and
		// results with a new id are added without touching earlier rows for the same course and
		// level.
		TBL_CREATE_COMBINED_TEST_TEST_RESULT="create table "+TBL_COMBINED_TEST_RESULT
				+" ("
				+ COMBINED_TEST_RESULT_COURSE_ID+" integer,"
				+ COMBINED_TEST_RESULT_LEVEL_ID+" integer,"
				+ COMBINED_TEST_RESULT_SCORE+" text,"
				+ COMBINED_TEST_RESULT_BADGES+" text,"
				+ COMBINED_TEST_RESULT_LEVEL_RESULT+" integer,"
				+ COMBINED_TEST_RESULT_COMBINED_ID+" integer primary key"
				+")";
		
		// A row marks a course, session and level as done, and the REPLACE rule makes marking it
		// again harmless because one row remains.
		TBL_CREATE_LEARNING_COMPLETE="create table "+TBL_LEARNING_COMPLETE
				+" ("
				+ LEARNING_COMPLETE_COURSE_ID+" integer,"
				+ LEARNING_COMPLETE_SESSION_ID+" integer,"
				+ LEARNING_COMPLETE_LEVEL_ID+" integer,"
				+ " UNIQUE ( "+LEARNING_COMPLETE_COURSE_ID+","+LEARNING_COMPLETE_SESSION_ID+","+LEARNING_COMPLETE_LEVEL_ID+" ) ON CONFLICT REPLACE"
				+")";
		// The unique key is (course_id, typeid, wordid) and leaves out session_id. Two saves for
		// the same word and level in different sessions keep only the later row.
		TBL_CREATE_LEARNING_RESUME="create table "+TBL_LEARNING_RESUME
				+" ("
				+ LEARNING_RESUME_COURSE_ID+" integer,"
				+ LEARNING_RESUME_SESSION_ID+" integer,"
				+ LEARNING_RESUME_LEVEL_ID+" integer,"
				+ LEARNING_RESUME_IS_WORD_COMPLETE+" integer,"
				+ LEARNING_RESUME_IS_COMPLETE+" integer,"
				+ LEARNING_RESUME_WORD_ID+" integer,"
				+ LEARNING_RESUME_QUESTION_ID+" integer,"
				+ " UNIQUE ( "+LEARNING_RESUME_COURSE_ID+" , "+LEARNING_RESUME_LEVEL_ID+" , "+LEARNING_RESUME_WORD_ID+" ) ON CONFLICT REPLACE"
				+")";
		
		// The notificationId column is UNIQUE with no conflict clause, so inserting a repeated
		// value aborts that insert with a constraint error. The status, deleted, badge, time and
		// inserted flags default to 0 when an insert omits them.
		TBL_CREATE_NOTI = "CREATE TABLE " + TBL_NOTI + " ( " + NOTI_ID
				+ " integer PRIMARY KEY , " + NOTI_MNO + " text, " + NOTI_NAME
				+ " text, " + NOTI_MSG + " text, " + NOTI_DATA + " text, "
				+ NOTI_MSGTYPE + " text, " + NOTI_URL + " text, " + NOTI_STATUS
				+ " integer DEFAULT (0), " + NOTI_STATUS_DEL
				+ " integer DEFAULT (0), " + NOTI_BADGE
				+ " integer DEFAULT (0), " + NOTI_UTIME
				+ " integer DEFAULT (0), " + NOTIID + " text UNIQUE ,"
				+ NOTI_INSERTED + " integer DEFAULT (0) )";
		this.ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table declares a foreign key, so the order of these statements carries no dependency.
		// A failure here propagates and leaves the database version unset, so onCreate runs again
		// on the next open.
		db.execSQL(TBL_CREATE_COURSE);
		db.execSQL(TBL_CREATE_WORD);
		db.execSQL(TBL_CREATE_WORD_INFO);
		db.execSQL(TBL_CREATE_LEARNED_WORD);
		db.execSQL(TBL_CREATE_SESSION_TEST_RESULT);
		db.execSQL(TBL_CREATE_SESSION_TEST_DETAIL);
		db.execSQL(TBL_CREATE_LEARNING_SESSION_TEST_DETAIL);
		db.execSQL(TBL_CREATE_COMBINE_TEST_DETAIL);
		db.execSQL(TBL_CREATE_COMBINED_TEST_TEST_RESULT);
		db.execSQL(TBL_CREATE_QUESTION);
		db.execSQL(TBL_CREATE_QUESTION_OPTIONS);
		db.execSQL(TBL_CREATE_LEARNING_COMPLETE);
		db.execSQL(TBL_CREATE_BOOKMARKED_WORD);
		db.execSQL(TBL_CREATE_LEVEL_QUESTION);
		db.execSQL(TBL_CREATE_LEVEL_QUESTION_OPTIONS);
		db.execSQL(TBL_CREATE_LEARNING_RESUME);
		db.execSQL(TBL_CREATE_COURSE_PAID);
		db.execSQL(TBL_CREATE_IN_APP_PURCHASE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade drops the purchase table first, so any purchase rows on the device are
		// lost whatever the old version was.
		try {
			db.execSQL(TABLE_IN_APP_DROP);
			// The table is recreated only when the upgrade goes from one of the old versions 1, 2,
			// 3, 16 or 17 to 18. Upgrading from 16 runs the drop and then this recreate; upgrading
			// from version 10 runs the drop and none of the branches. None of the other tables
			// change.
			if(oldVersion==1 && newVersion==18){
				db.execSQL(TBL_CREATE_IN_APP_PURCHASE);
			}
			if(oldVersion==2 && newVersion==18){
				db.execSQL(TBL_CREATE_IN_APP_PURCHASE);
			}
			if(oldVersion==3 && newVersion==18){
				db.execSQL(TBL_CREATE_IN_APP_PURCHASE);
			}
			if(oldVersion==16 && newVersion==18){
				db.execSQL(TBL_CREATE_IN_APP_PURCHASE);
			}
			if(oldVersion==17 && newVersion==18){
				// A failure to create the table when coming from 17 is printed here, and the
				// method then returns normally.
				try {
					db.execSQL(TBL_CREATE_IN_APP_PURCHASE);
				}catch (Exception ee){
					ee.printStackTrace();
				}
			}
			

		} catch (Exception e) {
			// Exceptions are printed and not rethrown. SQLiteOpenHelper then commits and records
			// the new version, so the same upgrade is not attempted again.
			e.printStackTrace();
		}
	}
	
	private void alterTableNotification(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + TBL_NOTI + " ADD COLUMN " + NOTI_BADGE
				+ " integer DEFAULT 0 ");
		db.execSQL("update notifications set badgesCount = status");
	}
	
	/**
	 * The caller must pass a writable database. Each execSQL throws on failure and no transaction
	 * is opened here, so an error partway through stops the remaining steps and leaves some tables
	 * missing until dropDb is called again.
	 */
	public void dropDb(SQLiteDatabase db){
		// Seventeen tables are dropped. The in-app purchase table is not among them, so purchase
		// records survive a reset.
		db.execSQL(TABLE_COURSE_DROP);
		db.execSQL(TABLE_WORD_DROP);
		db.execSQL(TABLE_WORD_INFO_DROP);
		db.execSQL(TABLE_LEARNED_WORD_DROP);
		db.execSQL(TABLE_SESSION_TEST_DETAIL_DROP);
		db.execSQL(TABLE_LEARNING_SESSION_TEST_DETAIL_DROP);
		db.execSQL(TABLE_SESSION_TEST_RESULT_DROP);
		db.execSQL(TABLE_COMBINED_SESSION_DETAIL_DROP);
		db.execSQL(TABLE_COMBINED_SESSION_RESULT_DROP);
		db.execSQL(TABLE_QUESTION_DROP);
		db.execSQL(TABLE_QUESTION_OPTIONS_DROP);
		db.execSQL(TABLE_BOOKMARKED_DROP);
		db.execSQL(TABLE_LEARNING_COMPLETE_DROP);
		db.execSQL(TABLE_LEVEL_QUESTION_DROP);
		db.execSQL(TABLE_LEVEL_QUESTION_OPTIONS_DROP);

		// Drops use IF EXISTS, so calling this on a database where a table is already missing
		// still reaches the create phase.
		db.execSQL(TABLE_LEARNING_RESUME_DROP);
		db.execSQL(TABLE_COURSE_PAID_DROP);
		// The same seventeen tables are created again, empty, from the statements built in the
		// constructor. None of them references another, so the creation order differs from the
		// drop order without effect.
		db.execSQL(TBL_CREATE_COURSE);
		db.execSQL(TBL_CREATE_WORD);
		db.execSQL(TBL_CREATE_WORD_INFO);
		db.execSQL(TBL_CREATE_LEARNED_WORD);
		db.execSQL(TBL_CREATE_SESSION_TEST_RESULT);
		db.execSQL(TBL_CREATE_SESSION_TEST_DETAIL);
		db.execSQL(TBL_CREATE_QUESTION);
		db.execSQL(TBL_CREATE_QUESTION_OPTIONS);
		db.execSQL(TBL_CREATE_COMBINE_TEST_DETAIL);
		db.execSQL(TBL_CREATE_LEARNING_SESSION_TEST_DETAIL);
		db.execSQL(TBL_CREATE_COMBINED_TEST_TEST_RESULT);
		db.execSQL(TBL_CREATE_BOOKMARKED_WORD);
		db.execSQL(TBL_CREATE_LEARNING_COMPLETE);
		db.execSQL(TBL_CREATE_LEVEL_QUESTION);
		db.execSQL(TBL_CREATE_LEVEL_QUESTION_OPTIONS);
		db.execSQL(TBL_CREATE_LEARNING_RESUME);
		db.execSQL(TBL_CREATE_COURSE_PAID);
	}
	
	/**
	 * Clears only the word content by dropping and recreating word and word_info. Learned,
	 * bookmarked, question and result rows that refer to word ids are kept as they are.
	 */
	public void dropWordAndWordInfoDb(SQLiteDatabase db){
		db.execSQL(TABLE_WORD_DROP);
		db.execSQL(TABLE_WORD_INFO_DROP);
		db.execSQL(TBL_CREATE_WORD);
		db.execSQL(TBL_CREATE_WORD_INFO);
	}
}
