/*
 * Keeps the app's account details, course choice, lesson-resume progress, onboarding flags and
 * per-permission flags in one preferences file, using static getter and setter pairs that each
 * reopen the file by name from the App_preferences resource. Because every call opens the file by
 * the same name, any Context of the app reaches the same data. Setters end with apply(), which
 * updates the in-memory copy at once and writes to disk in the background. Getters return a fixed
 * default when a key is absent, so a caller cannot tell a stored default from a missing value.
 * clearPrefs wipes everything, while clearResume drops only the resume-progress keys that the
 * setResume methods write.
 */
package telvivio.sirez.com.telvivio.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Model.QuestionModel;
import telvivio.sirez.com.telvivio.R;

/**
 * Static accessors over one SharedPreferences file named by R.string.App_preferences, opened with
 * Context.MODE_PRIVATE. Some keys come from string resources and others are literals, but
 * all share one namespace. Each key must keep a single value type, because reading it with a
 * getter of another type throws ClassCastException.
 */
public class AppPrefs {

    /**
     * Stores the int under the key read from R.string.sessionId. apply() changes the shared
     * in-memory map before returning, so a getSessionId call made right after already sees the new
     * value, even if the disk write is still pending.
     */
    public static void setsessionId(Context context, int sessionId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putInt(context.getString(R.string.sessionId), sessionId);
        editor.apply();
    }

    /**
     * Defaults to 0 when nothing is stored, unlike the resume ids further down, which default to
     * -1. A stored session id of 0 therefore reads the same as no session id at all.
     */
    public static int getSessionId(Context context) {
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getInt(context.getString(R.string.sessionId), 0);
    }
    /**
     * The price is kept exactly as the caller passes it; nothing here parses, rounds or formats
     * it.
     */
    public static void setSubcriptionPrice(Context context, String price) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putString(context.getString(R.string.subscriptionPrice), price);
        editor.apply();
    }

    /**
     * Falls back to the text "0", not a number, so a caller that parses the result must also
     * handle whatever text setSubcriptionPrice stored.
     */
    public static String getSubcriptionPrice(Context context) {
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.subscriptionPrice), "0");
    }
    /**
     * The key is the value of the R.string.name resource, not a literal. Changing that resource
     * value moves reads and writes to a different key, and the old stored name is no longer read.
     */
    public static void setname(Context context, String name) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putString(context.getString(R.string.name), name);
        editor.apply();
    }

    /**
     * Returns "" when no name has been stored or after clearPrefs.
     */
    public static String getname(Context context) {
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.name), "");
    }

    /**
     * The mobile number is stored as text under the R.string.mobile key, so leading zeros or a
     * plus sign are kept as given.
     */
    public static void setmobile(Context context, String mobile) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putString(context.getString(R.string.mobile), mobile);
        editor.apply();
    }

    public static String getmobile(Context context) {
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.mobile), "");
    }

    /**
     * Stores the argument under the R.string.registration key. The parameter's name has no effect
     * on where the value goes.
     */
    public static void setregistration(Context context, String fb) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putString(context.getString(R.string.registration), fb);
        editor.apply();
    }

    public static String getregistration(Context context) {
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.registration), "");
    }


    /**
     * Uses the R.string.user_fb_id resource as its key. The value is stored as given, with no
     * check that it is non-empty.
     */
    public static void setuser_fb_id(Context context, String fb) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putString(context.getString(R.string.user_fb_id), fb);
        editor.apply();
    }

    public static String getuser_fb_id(Context context) {
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.user_fb_id), "");
    }


    /**
     * Reads the R.string.email key and falls back to "" when no email has been saved.
     */
    public static String getEmail(Context context) {
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.email),"");
    }

    public static void setEmail(Context context,String email) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putString(context.getString(R.string.email),email);
        editor.apply();
    }

    /**
     * The login flag defaults to false, so a fresh install or a file wiped by clearPrefs reads as
     * logged out.
     */
    public static boolean getisLogin(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getBoolean(context.getString(R.string.is_login),false);
    }

    /**
     * The flag is written under the R.string.is_login key, which getisLogin reads back.
     */
    public static void setisLogin(Context context,boolean isLogin){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putBoolean(context.getString(R.string.is_login), isLogin);
        editor.apply();
    }

    /**
     * Unlike the login flag, this key is the literal "is_verified" rather than a string resource.
     * A change to the resources does not move it.
     */
    public static boolean getIsVerified(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getBoolean("is_verified",false);
    }

    public static void setIsVerified(Context context,boolean isVerified){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_verified", isVerified);
        editor.apply();
    }


    /**
     * clear() removes every key in the file. That includes resume progress, overlay flags, stored
     * word counts and every per-permission flag written by firstTimeAskingPermission. Afterwards
     * each getter returns its default; for example, getBasicWordsCount gives 400 and
     * isFirstTimeAskingPermission gives true.
     */
    public static void clearPrefs(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.clear().apply();
    }

    /**
     * The fallback is the four-letter text "null", not a null reference. Code that checks for a
     * missing id must compare against that text rather than test the result for null.
     */
    public static String getDeviceId(Context context) {
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.device_id), "null");
    }

    /**
     * The id is stored under the R.string.device_id key, exactly as passed.
     */
    public static void setDeviceId(Context context, String deviceId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putString(context.getString(R.string.device_id), deviceId);
        editor.apply();
    }

    /**
     * The user id is kept as text under the literal key "userid", separate from the resource-named
     * keys above.
     */
    public static String getUserId(Context context) {
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).getString("userid", "");
    }

    public static void setUserId(Context context, String userId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putString("userid", userId);
        editor.apply();
    }

    /**
     * The key is the bare literal "id". Because all keys share one file, nothing of another type
     * may be written under "id". That includes a call to firstTimeAskingPermission whose
     * permission text is "id", which would store a boolean there and make this getInt throw
     * ClassCastException. Returns -1 until a course id is stored.
     */
    public static int getActiveCourseId(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getInt("id",-1);
    }

    /**
     * Overwrites any earlier course id. clearResume leaves this key untouched.
     */
    public static void setActiveCourseId(Context context,int courseId){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putInt("id",courseId);
        editor.apply();
    }

    /**
     * Defaults to false. This flag is independent of getActiveCourseId, so the two can disagree
     * unless callers set both.
     */
    public static boolean getSelectedCourse(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getBoolean("course_selected",false);
    }

    public static void setSelectedCourse(Context context,boolean isCourseSelected){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putBoolean("course_selected",isCourseSelected);
        editor.apply();
    }

    /**
     * Returns "" until setCourseName stores a name. The name is not tied to the id under "id" in
     * any way.
     */
    public static String getCourseName(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getString("course_name","");
    }

    public static void setCourseName(Context context,String courseName){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putString("course_name",courseName);
        editor.apply();
    }

    /**
     * Returns the stored text under "profile_image", or "" when none was saved.
     */
    public static String getProfileImage(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getString("profile_image","");
    }

    public static void setProfileImage(Context context,String profileImage){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putString("profile_image",profileImage);
        editor.apply();
    }

    /**
     * Defaults to false, so the tutorial counts as unfinished until setisTutorialComplete(true) is
     * called.
     */
    public static boolean getIsTutorialComplete(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getBoolean("tutorial_done",false);
    }

    public static void setisTutorialComplete(Context context,boolean isTutorialComplete){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putBoolean("tutorial_done",isTutorialComplete);
        editor.apply();
    }

    /**
     * Defaults to false when nothing was stored. Only setisCoursePaid changes it, and clearPrefs
     * resets it.
     */
    public static boolean getisCoursePaid(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getBoolean("course_paid",false);
    }

    public static void setisCoursePaid(Context context,boolean isCoursePaid){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putBoolean("course_paid",isCoursePaid);
        editor.apply();
    }

    /**
     * The key is spelled "refferalcode", and the setter below uses the same spelling. Any other
     * code reading this file directly must use that exact spelling.
     */
    public static String getRefferalCode(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getString("refferalcode","");
    }

    public static void setRefferalCode(Context context,String refferalCode){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putString("refferalcode",refferalCode);
        editor.apply();
    }

    /**
     * Returns 400 until setBasicWordsCount stores a count. The three word-count getters each have
     * their own fixed default (400, 279 and 521), and a stored value fully replaces it. For
     * example, after setBasicWordsCount(context, 10) this returns 10, not 410.
     */
    public static int getBasicWordsCount(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getInt("basic_counts",400);
    }

    public static void setBasicWordsCount(Context context,int wordsCount){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putInt("basic_counts",wordsCount);
        editor.apply();
    }

    /**
     * Falls back to 279 when the "intermediate_counts" key is absent.
     */
    public static int getIntermediateWordsCount(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getInt("intermediate_counts",279);
    }

    public static void setIntermediateWordsCount(Context context,int wordsCount){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putInt("intermediate_counts",wordsCount);
        editor.apply();
    }

    /**
     * The key is spelled "advance_counts", while the method says Advanced. Falls back to 521 when
     * nothing is stored.
     */
    public static int getAdvancedWordsCount(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getInt("advance_counts",521);
    }

    public static void setAdvancedWordsCount(Context context,int wordsCount){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putInt("advance_counts",wordsCount);
        editor.apply();
    }

    /**
     * The resume ids default to -1 when absent, and clearResume removes all of them together.
     * After clearResume this returns -1 again.
     */
    public static int getResumeCourseID(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getInt("resume_course_id",-1);
    }

    public static void setResumeCourseID(Context context,int courseId){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putInt("resume_course_id",courseId);
        editor.apply();
    }

    /**
     * Returns -1 when no resume session id is stored. This key is separate from the one read by
     * getSessionId.
     */
    public static int getResumeSessionID(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getInt("resume_session_id",-1);
    }

    public static void setResumeSessionID(Context context,int sessionid){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putInt("resume_session_id",sessionid);
        editor.apply();
    }

    /**
     * Returns -1 until setResumeLevelID stores a level id.
     */
    public static int getResumeLevelID(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getInt("resume_level_id",-1);
    }

    public static void setResumeLevelID(Context context,int levelid){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putInt("resume_level_id",levelid);
        editor.apply();
    }

    /**
     * Returns -1 until setResumeWordID stores a word id.
     */
    public static int getResumeWordID(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getInt("resume_word_id",-1);
    }

    public static void setResumeWordID(Context context,int wordId){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putInt("resume_word_id",wordId);
        editor.apply();
    }

    /**
     * Returns -1 until setResumeQuestionID stores a question id.
     */
    public static int getResumeQuestionID(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getInt("resume_question_id",-1);
    }

    public static void setResumeQuestionID(Context context,int questionId){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putInt("resume_question_id",questionId);
        editor.apply();
    }

    /**
     * Defaults to false. clearResume removes this key, so the flag reads false again after a
     * reset.
     */
    public static boolean getResumeIsWordComplete(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getBoolean("resume_is_word_complete",false);
    }

    public static void setResumeIsWordComplete(Context context,boolean isWordComplete){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putBoolean("resume_is_word_complete",isWordComplete);
        editor.apply();
    }

    /**
     * Defaults to false when the "resume_is_complete" key is absent.
     */
    public static boolean getResumeIsComplete(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getBoolean("resume_is_complete",false);
    }

    public static void setResumeIsComplete(Context context,boolean isComplete){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putBoolean("resume_is_complete",isComplete);
        editor.apply();
    }

    /**
     * A position of -1 means nothing is stored, which keeps it distinct from a real first position
     * of 0.
     */
    public static int getResumeWordPosition(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getInt("resume_word_position",-1);
    }

    public static void setResumeWordPosition(Context context,int wordPosition){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putInt("resume_word_position",wordPosition);
        editor.apply();
    }

    /**
     * Same -1 default as the word position, kept under its own key.
     */
    public static int getResumeQuestionPosition(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getInt("resume_question_position",-1);
    }

    public static void setResumeQuestionPosition(Context context,int questionPosition){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putInt("resume_question_position",questionPosition);
        editor.apply();
    }

    /**
     * Defaults to false when no question run has been recorded.
     */
    public static boolean getResumeQuestionStarted(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getBoolean("resume_question_started",false);
    }

    public static void setResumeQuestionStarted(Context context,boolean isQuestionStarted){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putBoolean("resume_question_started",isQuestionStarted);
        editor.apply();
    }

    /**
     * If serializing the list throws IOException, the exception is only printed and putString is
     * skipped. apply() still runs, so whatever list was stored before stays in place and
     * getResumeQuestionList keeps returning it.
     */
    public static void setResumeQuestionList(Context context,ArrayList<QuestionModel> questionList){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        try {
            editor.putString("resume_question_list", ObjectSerializer.serialize(questionList));
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * All eleven removals are queued on one editor and applied together, so another reader never
     * sees only part of the resume state cleared. Keys outside the resume set, such as "id",
     * "course_selected" and the sessionId resource key, are left as they are. Afterwards
     * getResumeQuestionList returns an empty list and each resume int getter returns -1.
     */
    public static void clearResume(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.remove("resume_question_list");
        editor.remove("resume_question_started");
        editor.remove("resume_question_position");
        editor.remove("resume_word_position");
        editor.remove("resume_is_complete");
        editor.remove("resume_is_word_complete");
        editor.remove("resume_question_id");
        editor.remove("resume_word_id");
        editor.remove("resume_level_id");
        editor.remove("resume_session_id");
        editor.remove("resume_course_id");
        editor.apply();
    }

    /**
     * Returns an empty list, not null, when nothing was stored, because the default passed to
     * getString is a freshly serialized empty list. An empty list is also returned when serializing
     * that default or deserializing the stored text throws IOException. The default is built on
     * every call, even when the key exists.
     */
    public static ArrayList<QuestionModel> getResumeQuestionList(Context context){
        // The preferences object is fetched once here and reused for the single read below.
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE);
        try {
            // Only IOException is caught. If the stored object is not an ArrayList, the cast
            // throws ClassCastException, which propagates to the caller instead of producing an
            // empty list.
            return (ArrayList<QuestionModel>) ObjectSerializer.deserialize(prefs.getString("resume_question_list", ObjectSerializer.serialize(new ArrayList<QuestionModel>())));
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Defaults to false. The parameter name of the setter does not affect the key, which is always
     * "is_offline_purchased".
     */
    public static boolean getIsOfflinePurchased(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getBoolean("is_offline_purchased",false);
    }

    public static void setIsOfflinePurchased(Context context,boolean isOfflineExists){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_offline_purchased",isOfflineExists);
        editor.apply();
    }

    /**
     * getFloat returns a primitive that is boxed into Float, so the result is never null. When the
     * key is absent, the default 0 comes back as 0.0f.
     */
    public static Float getUserCredit(Context context) {
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getFloat("user_credit",0);
    }

    /**
     * The credit is stored as a float, so a value passed in is held at float precision.
     */
    public static void setUserCredit(Context context,float credit) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putFloat("user_credit",credit);
        editor.apply();
    }

    /**
     * The three overlay flags use separate keys ("home_overlay", "word_overlay" and
     * "revise_overlay") and each defaults to false. Each screen's overlay counts as unfinished
     * until its own setter stores true.
     */
    public static boolean getIsHomeScreenOverlayFinished(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getBoolean("home_overlay",false);
    }

    public static void setIsHomeScreenOverlayFinished(Context context,boolean isFinished) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putBoolean("home_overlay",isFinished);
        editor.apply();
    }

    /**
     * Reads "word_overlay", which only setIsWordScreenOverlayFinished writes.
     */
    public static boolean getIsWordScreenOverlayFinished(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getBoolean("word_overlay",false);
    }

    public static void setIsWordScreenOverlayFinished(Context context,boolean isFinished) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putBoolean("word_overlay",isFinished);
        editor.apply();
    }


    /**
     * Reads "revise_overlay" and returns false when that key is absent.
     */
    public static boolean getIsReviseScreenOverlayFinished(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getBoolean("revise_overlay",false);
    }

    public static void setIsReviseScreenOverlayFinished(Context context,boolean isFinished)  {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putBoolean("revise_overlay",isFinished);
        editor.apply();
    }

    /**
     * Defaults to false until setIsOfflineDataFinished stores true under "offline_data".
     */
    public static boolean getIsOfflineDataFinished(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getBoolean("offline_data",false);
    }

    public static void setIsOfflineDataFinished(Context context,boolean isFinished) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putBoolean("offline_data",isFinished);
        editor.apply();
    }



    /**
     * Returns the JSON text stored under "restore_array", or "" when none was stored. Nothing here
     * parses or validates it.
     */
    public static String getRestoredJsonArray(Context context) {
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getString("restore_array", "");
    }

    /**
     * The string is stored verbatim, so malformed JSON is only detected by whoever parses it
     * later.
     */
    public static void setRestoredJsonArray(Context context, String jsonString) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putString("restore_array", jsonString);
        editor.apply();
    }

    /**
     * The permission text itself becomes the key, so these flags live in the same namespace as
     * every literal key in this class. Storing false records that the permission has been asked
     * for before.
     */
    public static void firstTimeAskingPermission(Context context, String permission, boolean isFirstTime){
        context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit().putBoolean(permission, isFirstTime).apply();
    }

    /**
     * Defaults to true, so any permission never passed to firstTimeAskingPermission counts as a
     * first request. clearPrefs puts every permission back into that state.
     */
    public static boolean isFirstTimeAskingPermission(Context context, String permission){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).getBoolean(permission, true);
    }

    /**
     * getLong returns a primitive that is boxed, so the result is never null. It is -1 until
     * setAnimationTime stores a value.
     */
    public static Long getAnimationTime(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getLong("animation_update_time",-1);
    }

    /**
     * time is unboxed for putLong, so passing null throws NullPointerException before apply()
     * runs, and nothing is written.
     */
    public static void setAnimationTime(Context context,Long time){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putLong("animation_update_time", time);
        editor.apply();
    }

    /**
     * Defaults to false when the "is_animation_update" key has never been written.
     */
    public static boolean isAnimationUpdateRequired(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getBoolean("is_animation_update",false);
    }

    /**
     * Writes the flag in one chained put and apply, with the same effect as the editor-variable
     * style used elsewhere.
     */
    public static void setAnimationUpdateRequired(Context context,boolean isUpdateRequired){
        context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit().putBoolean("is_animation_update", isUpdateRequired).apply();
    }


    /**
     * Returns the text under "country", or "" when it is unset. The matching setter is named
     * setcountry, in lower case.
     */
    public static String getCountry(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).getString("country", "");
    }

    public static void setcountry(Context context,String country){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit();
        editor.putString("country", country);
        editor.apply();
    }

    /**
     * Defaults to false when "is_indian" has not been stored. Nothing here derives this flag from
     * the stored country.
     */
    public static boolean isUserIndian(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).getBoolean("is_indian", false);
    }

    public static void setUserIndian(Context context,boolean isIndian){
        context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit().putBoolean("is_indian",isIndian).apply();
    }


    /**
     * Returns the stored city text, or "" when none was saved.
     */
    public static String getCity(Context context){
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).getString("city", "");
    }

    public static void setCity(Context context,String city){
        context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit().putString("city",city).apply();
    }


    /**
     * Gender is stored as free text under "gender", and "" is returned when it is absent.
     */
    public static String getGender(Context context) {
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getString("gender", "");
    }

    public static void setGender(Context context, String gender) {
        context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit().putString("gender",gender).apply();
    }

    /**
     * Age is kept as a String, so a caller must parse it before doing any arithmetic. "" is
     * returned when it is unset.
     */
    public static String getAge(Context context) {
        return context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE)
                .getString("age", "");
    }

    public static void setAge(Context context, String age) {
        context.getSharedPreferences(context.getString(R.string.App_preferences), Context.MODE_PRIVATE).edit().putString("age",age).apply();
    }
}
