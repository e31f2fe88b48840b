/*
 * Runs the launch screen: it animates a dot image, stores the Firebase token as the device id,
 * works out the user's country from the SIM card on first run, and after a short delay either asks
 * GetUserCreditAsyncTask for the server's app version or goes straight to goAhead.
 * onGetUserCreditFinished may first show an update prompt and then also calls goAhead. goAhead
 * offers to resume the offline course download when it was bought but never finished. getOfflineDb
 * runs a background AsyncTask that fills the question and level-question tables and then fetches
 * one gif per word; the task shares the downloading flag, the progress dialog and the asyncTask
 * field with the dialog's cancel button, so every stage can stop early. Every path ends in
 * goToNextScreen, which picks the next activity from stored preferences and finishes this one.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.onesignal.OneSignal;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvivio.sirez.com.telvivio.AsycTask.GetUserCreditAsyncTask;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.QuestionModel;
import telvivio.sirez.com.telvivio.Model.QuestionOptions;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppUtils;
import telvivio.sirez.com.telvivio.Utils.ServerVars;
import telvivio.sirez.com.telvivio.network.NetworkConnection;

/**
 * Acts as the credit listener so that the result of the version check started in onCreate comes
 * back to onGetUserCreditFinished.
 */
public class SplashActivity extends BaseActivity implements GetUserCreditAsyncTask.GetUserCreditAmountListener {

    private static final String TAG = "SplashActivity";
    private ImageView dots;
    private Context context;
    /**
     * The running offline download, kept so the dialog's cancel button can cancel it; it is null
     * until getOfflineDb first runs, and each retry replaces it.
     */
    private AsyncTask<Void, Void, Boolean> asyncTask;
    /**
     * Set true when getOfflineDb starts and false by the cancel button; the background stages poll
     * it between network calls and inside their loops, so a cancel takes effect at the next check
     * rather than at once.
     */
    private boolean downloading;
    /**
     * Progress dialog for the offline download, using the default maximum of 100; the stages push
     * it to 5, 10, 15 and 20 percent, and the word downloads add single steps after that.
     */
    private ProgressDialog progress;
    /**
     * Used as the OneSignal tag key, with the value "1" or "0" depending on whether the SIM
     * country matched India.
     */
    String countryType = "India";

    /**
     * Computes a SHA digest of each signing certificate and Base64-encodes it, logging each one.
     * Any failure is logged and swallowed, so the result is null when the lookup throws or there
     * are no signatures. Base64.DEFAULT wraps its output, so the returned string ends with a
     * newline.
     */
    public static String printKeyHash(Context context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Signature[] signatures = packageInfo.signatures;

            // Each pass overwrites key, so when there are several signers only the last one's hash
            // is returned.
            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));

                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }


        return key;
    }

    /**
     * Reads the whole response body into memory through AppUtils.readToEnd, then writes it to the
     * given path; despite its name, the directory parameter is the target file that
     * FileOutputStream opens. Any IOException, including an error status that makes getInputStream
     * throw, gives false instead of an exception.
     */
    private static boolean downloadFile(String fileURL, File directory) {

        try {
            URL u = new URL(fileURL);
            URLConnection urlConnection = u.openConnection();
            DataInputStream stream = new DataInputStream(urlConnection.getInputStream());
            ByteArrayOutputStream buffer = AppUtils.readToEnd(stream);

            DataOutputStream fos = new DataOutputStream(new FileOutputStream(directory));
            try {
                buffer.writeTo(fos);
                fos.flush();
            } finally {
                fos.close();
            }

            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = SplashActivity.this;
        // Firebase has to be initialised before FirebaseInstanceId is used two lines below.
        FirebaseApp.initializeApp(context);

        dots = (ImageView) findViewById(R.id.dots);

        // String concatenation turns a null token into the text "null", so the stored device id is
        // never null but can be that literal word.
        AppPrefs.setDeviceId(SplashActivity.this, "" + FirebaseInstanceId.getInstance().getToken());

        AppLogger.LogE(TAG, AppPrefs.getDeviceId(SplashActivity.this));

        final Animation animTranslate = AnimationUtils.loadAnimation(SplashActivity.this,
                R.anim.traslate_to_hald);
        animTranslate.setInterpolator(new BounceInterpolator());
        // Fill-after keeps the dot at the animation's end position instead of snapping it back
        // when the bounce finishes.
        animTranslate.setFillAfter(true);
        dots.setAnimation(animTranslate);
        animTranslate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                dots.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // An empty ISO code, such as on a device with no SIM, gives a Locale whose display country
        // is empty, and the check below then leaves the stored country unset.
        String networkCountryISO = tm.getSimCountryIso();

        // A Locale with an empty language and only a region gives the country's name in the
        // device's default language, so the comparison below is made between display names rather
        // than codes.
        Locale loc = new Locale("", networkCountryISO);

        // Read before the first-run block, so on the very first launch this stays "" and the block
        // at the next if is skipped for that run.
        String country = AppPrefs.getCountry(context);
        AppLogger.LogE(TAG, "country: " + country);
        // Only on first launch (no stored country) with a known SIM country. For example, a SIM
        // reporting "in" gives the same display name as the "IN" locale, so the user is marked
        // Indian, tagged "1" and stored as "India"; any other country is stored as
        // "International".
        if (AppPrefs.getCountry(context).equals("") && !loc.getDisplayCountry().equals("")) {
            if (loc.getDisplayCountry().equalsIgnoreCase(new Locale("", "IN").getDisplayCountry())) {
                AppPrefs.setUserIndian(context, true);
                OneSignal.sendTag(countryType, "1");
                AppPrefs.setcountry(this, "India");
            } else {
                AppPrefs.setUserIndian(context, false);
                OneSignal.sendTag(countryType, "0");
                AppPrefs.setcountry(this, "International");
            }
        }

        // On later launches the Indian flag is derived again from the stored country on every
        // start, overriding whatever flag was set before.
        if (!country.equals("")) {
            // "India" as stored above, or India's name in the device language from the country screen
            if (country.equalsIgnoreCase("India") || country.equalsIgnoreCase(new Locale("", "IN").getDisplayCountry()))
                AppPrefs.setUserIndian(context, true);
            else
                AppPrefs.setUserIndian(context, false);

        }

        AppLogger.LogE(TAG, "networkCountryISO: " + loc.getDisplayCountry());

        // Runs 100 ms after creation. The credit and version check runs only when online, logged
        // in and with an active course id other than -1 or 0; both values count as no course.
        // Otherwise goAhead waits a further 1000 ms before routing.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (AppUtils.checkInternetConnection(context) && AppPrefs.getisLogin(context) &&
                        AppPrefs.getActiveCourseId(context) != -1 && AppPrefs.getActiveCourseId(context) != 0) {
                    new GetUserCreditAsyncTask(context, AppPrefs.getUserId(context), AppPrefs.getActiveCourseId(context) + "", SplashActivity.this).execute();
                } else {
                    goAhead(1000);
                }
            }
        }, 100);

    }

    /**
     * Posts the routing step after time milliseconds. The order is: no stored country goes to
     * CountryActivity, an unfinished tutorial goes to TutorialActivity, no selected course goes to
     * SelectCourseActivity for Indian users and TelviVioActivity for the rest, and otherwise
     * TelviVioActivity. Every branch finishes this activity so Back does not return to the splash.
     * The try only guards the posting, not the delayed run.
     */
    private void goToNextScreen(final int time) {
        try {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (AppPrefs.getCountry(context).equals("")) {
                        startActivityWithAnimation(new Intent(SplashActivity.this, CountryActivity.class));
                        finish();
                        return;
                    }
                    if (!AppPrefs.getIsTutorialComplete(context)) {
                        startActivityWithAnimation(new Intent(SplashActivity.this,
                                TutorialActivity.class));
                        finish();
                        return;
                    } else {
                        if (!AppPrefs.getSelectedCourse(SplashActivity.this)) {
                            if (AppPrefs.isUserIndian(context)) {
                                startActivityWithAnimation(new Intent(SplashActivity.this, SelectCourseActivity.class));
                            } else {
                                startActivityWithAnimation(new Intent(SplashActivity.this, TelviVioActivity.class));
                            }
                            finish();
                            return;
                        } else {
                            startActivityWithAnimation(new Intent(SplashActivity.this, TelviVioActivity.class));
                            finish();
                            return;
                        }
                    }
                }
            }, time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable progress dialog and starts the background download. Each call builds
     * a new dialog and a new task, so a retry starts again from the question stage.
     */
    public void getOfflineDb() {
        downloading = true;
        progress = new ProgressDialog(context);
        progress.setMessage("Downloading data, please wait");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setProgress(0);
        // The listener is left empty so the button exists; the real handler is attached in onShow
        // below.
        progress.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel and restart later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // A null number format hides the "n/100" text, leaving only the percentage.
        progress.setProgressNumberFormat(null);
        progress.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                ProgressDialog s = (ProgressDialog) dialogInterface;
                // Replacing the button's listener after show stops the dialog's automatic dismiss,
                // so the dialog stays up showing "Terminating..." until onCancelled dismisses it.
                s.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is cleared before cancel(true) so the stages stop at their next
                        // check even while a blocking call is still running. The isCancelled test
                        // keeps repeated taps from cancelling again.
                        if (asyncTask != null) {
                            downloading = false;
                            if (!asyncTask.isCancelled()) {
                                AppLogger.LogE("on", "cancel");
                                asyncTask.cancel(true);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.setMessage("Terminating...");
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
        if (progress != null && !progress.isShowing()) {
            progress.show();
        }

        asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onCancelled() {
                super.onCancelled();
                AppLogger.LogE("on", "cancelled");
                goToNextScreen(500);
                progress.dismiss();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    if (!downloading) return false;
                    AppLogger.LogE("SplashActivity", "Downloading");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setMessage("Downloading the Course...");
                        }
                    });
                    AppLogger.LogE("SplashActivity", "Downloading the Course...");
                    // Throws JSONException when the server reply is not JSON; that is caught below
                    // and turns into a failed run.
                    setQuestionsToDb();

                    progress.setProgress(5);/////5%

                    if (!downloading) return false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setMessage("Downloading the Course...");
                        }
                    });
                    setBasicLevelToDb();

                    progress.setProgress(10);/////10%

                    if (!downloading) return false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setMessage("Downloading the Course...");
                        }
                    });
                    setIntermediateToDb();

                    progress.setProgress(15);///15%

                    if (!downloading) return false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setMessage("Downloading the Course...");
                        }
                    });
                    setAdvanceLevelToDb();
                    progress.setProgress(20);///20%

                    if (!downloading) return true;
                    final ArrayList<WordModel> wordModelArrayList = new ArrayList<>();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setMessage("Downloading animations...");
                        }
                    });
                    // Word rows are read into memory first so the database is closed again before
                    // the long series of network calls.
                    DbManager.getInstance().openDatabase();
                    Cursor c = DbManager.getInstance().getDetails("select * from word");
                    // On an empty table moveToFirst fails and isAfterLast is already true, so the
                    // loop is skipped and no files are fetched.
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        // A cancel during the scan closes the cursor and the database before
                        // returning, so neither is left open.
                        if (!downloading) {
                            c.close();
                            DbManager.getInstance().closeDatabase();
                            return false;
                        }
                        WordModel wordModel = new WordModel();
                        wordModel.setName(c.getString(c.getColumnIndex("name")));
                        wordModel.setNicetoknow(c.getString(c.getColumnIndex("nicetoknow")));
                        wordModel.setImagefilename(c.getString(c.getColumnIndex("imagefilename")));
                        wordModel.setId(c.getInt(c.getColumnIndex("id")));
                        wordModel.setPronunciation(c.getString(c.getColumnIndex("pronunciation")));
                        wordModel.setMeaning(c.getString(c.getColumnIndex("meaning")));
                        wordModel.setLinkword(c.getString(c.getColumnIndex("linkword")));
                        wordModel.setRelatedwords(c.getString(c.getColumnIndex("relatedwords")));
                        wordModel.setTypeid(c.getInt(c.getColumnIndex("typeid")));
                        wordModel.setSynonyms(c.getString(c.getColumnIndex("synonyms")));
                        wordModel.setAntonyms(c.getString(c.getColumnIndex("antonyms")));
                        wordModel.setUsage(c.getString(c.getColumnIndex("usage")));
                        wordModel.setAssociation(c.getString(c.getColumnIndex("association")));
                        wordModel.setCreatedon(c.getString(c.getColumnIndex("createdon")));
                        wordModel.setUpdatedon(c.getString(c.getColumnIndex("updatedon")));
                        // The course id comes from the active course preference, not from a column
                        // of the word row.
                        wordModel.setCourseid(AppPrefs.getActiveCourseId(context));
                        wordModel.setFlashfilename(c.getString(c.getColumnIndex("flashfilename")));
                        wordModel.setForm(c.getString(c.getColumnIndex("form")));
                        wordModelArrayList.add(wordModel);
                        c.moveToNext();
                    }
                    c.close();
                    DbManager.getInstance().closeDatabase();
                    // the remaining 80% of the bar is spread over the words
                    final int percentage = wordModelArrayList.size() / 80;
                    AppLogger.LogE(TAG, "Percentage: " + percentage);
                    for (int i = 0; i < wordModelArrayList.size(); i++) {
                        if (!downloading) {
                            return false;
                        }
                        // Apostrophes are stripped, so a word "don't" gives "dont.gif". The name
                        // is not URL-encoded, so any other characters go into the URL path as they
                        // are.
                        String imageFile = wordModelArrayList.get(i).getName().replace("'", "") + ".gif";
                        String fileUrl = "http://media.example/wordimage/" + imageFile;
                        try {
                            // This is a static setting, so it also turns off redirects for every
                            // later HttpURLConnection in the process, including the one inside
                            // downloadFile.
                            HttpURLConnection.setFollowRedirects(false);
                            HttpURLConnection con = (HttpURLConnection) new URL(fileUrl).openConnection();
                            // The HEAD request's status is only printed; the file itself is
                            // fetched over a separate connection in downloadFile. If
                            // getResponseCode throws, the catch below ends the whole download.
                            con.setRequestMethod("HEAD");
                            System.out.println(con.getResponseCode());
                            if (!downloadFile(fileUrl, new File("data/data/telvivio.sirez.com.telvivio/" + imageFile))) {
                                return false;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            return false;
                        }
                        // A final copy of the index is needed for the UI runnable. Index 0 is
                        // skipped, so after the third file (i = 2) the message reads "(2/N)", and
                        // one percent is added each time x is a multiple of the step.
                        final int x = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (x != 0) {
                                    progress.setMessage("Downloading animations (" + x + "/" +
                                            wordModelArrayList.size() + ")");
                                    if (percentage > 0 && x % percentage == 0) {
                                        progress.setProgress(progress.getProgress() + 1);
                                    }
                                }
                            }
                        });
                        AppLogger.LogE(TAG, "I: " + i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            // Runs on the UI thread after a run that was not cancelled. Success sets the
            // offline-data-finished flag and clears the animation-update flag before routing.
            // Failure offers a retry: "Yes" calls getOfflineDb again from the first stage, and
            // "No" routes on, leaving the data unfinished so goAhead asks again next time.
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                progress.dismiss();
                if (aBoolean) {
                    AppPrefs.setIsOfflineDataFinished(context, true);
                    AppPrefs.setAnimationUpdateRequired(context, false);
                    goToNextScreen(500);
                } else {
                    new AlertDialog.Builder(context)
                            .setMessage("Some error occured, please try again")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    getOfflineDb();
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    goToNextScreen(500);
                                }
                            }).show();
                }
            }
        };
        asyncTask.execute();

    }

    /**
     * Posts to the question list endpoint and stores the result only when the JSON code is 200;
     * any other code skips quietly to the next stage. An empty or non-JSON reply makes the
     * JSONObject constructor throw, which ends the run.
     */
    private void setQuestionsToDb() throws IOException, JSONException {
        String result;
        // Both lists start empty and are filled and written by setquestiondataToDatabase.
        ArrayList<ContentValues> questionList = new ArrayList<>();
        ArrayList<ContentValues> optionsList = new ArrayList<>();

        result = postAllQuestionsData();

        if (!downloading) return;
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.getInt("code");
        if (code == 200) {
            if (!downloading) return;
            setquestiondataToDatabase(questionList, optionsList, jsonObject);

        }
    }

    /**
     * Posts the course id with course type 3 to "leveltestquestion" and stores the
     * "learnquestions" array as type 3. It needs both success true and code 200; a null or empty
     * reply, or any other status, writes nothing and does not fail the run.
     */
    private void setAdvanceLevelToDb() throws UnsupportedEncodingException, JSONException {
        String parameters = "courseid" + "=" + URLEncoder.encode(AppPrefs.getActiveCourseId(context) + "", "UTF-8");
        parameters += "&" + "coursetypeid" + "=" + URLEncoder.encode("3", "UTF-8");

        String responseStr = NetworkConnection.serverRequest(parameters, "leveltestquestion");
        if (!downloading) return;
        if (responseStr != null && !AppUtils.isStringEmpty(responseStr)) {
            JSONObject jObjJson = new JSONObject(responseStr);
            boolean success = jObjJson.getBoolean("success");
            int code = jObjJson.getInt("code");
            if (success) {
                if (code == 200) {
                    if (!downloading) return;
                    requestSuccess(jObjJson.getString("learnquestions"), 3);
                }
            }
        }
    }

    /**
     * Same request and checks as the advanced stage, with course type 2 stored as type id 2.
     */
    private void setIntermediateToDb() throws UnsupportedEncodingException, JSONException {
        String parameters = "courseid" + "=" + URLEncoder.encode(AppPrefs.getActiveCourseId(context) + "", "UTF-8");
        parameters += "&" + "coursetypeid" + "=" + URLEncoder.encode("2", "UTF-8");

        String responseStr = NetworkConnection.serverRequest(parameters, "leveltestquestion");
        if (!downloading) return;
        if (responseStr != null && !AppUtils.isStringEmpty(responseStr)) {
            JSONObject jObjJson = new JSONObject(responseStr);
            boolean success = jObjJson.getBoolean("success");
            int code = jObjJson.getInt("code");
            if (success) {
                if (code == 200) {
                    if (!downloading) return;
                    requestSuccess(jObjJson.getString("learnquestions"), 2);
                }
            }
        }
    }

    /**
     * Same as the other level stages with type 1; there is no flag check before requestSuccess,
     * but requestSuccess checks the flag for each question.
     */
    private void setBasicLevelToDb() throws UnsupportedEncodingException, JSONException {
        String parameters = "courseid" + "=" + URLEncoder.encode(AppPrefs.getActiveCourseId(context) + "", "UTF-8");
        parameters += "&" + "coursetypeid" + "=" + URLEncoder.encode("1", "UTF-8");

        String responseStr = NetworkConnection.serverRequest(parameters, "leveltestquestion");

        if (!downloading) return;
        if (responseStr != null && !AppUtils.isStringEmpty(responseStr)) {
            JSONObject jObjJson = new JSONObject(responseStr);
            boolean success = jObjJson.getBoolean("success");
            int code = jObjJson.getInt("code");
            if (success) {
                if (code == 200) {

                    requestSuccess(jObjJson.getString("learnquestions"), 1);
                }
            }
        }
    }

    /**
     * Maps each element of "questions" through Gson to a question row and each nested "options"
     * element to an option row, then writes both lists inside one open and close of the database.
     * A cancel in the loop returns before anything is written, so the tables never get a partial
     * list from this method.
     */
    private void setquestiondataToDatabase(ArrayList<ContentValues> questionList,
                                           ArrayList<ContentValues> optionsList,
                                           JSONObject jsonObject) throws JSONException {
        JSONArray questionsListJsonArray = jsonObject.getJSONArray("questions");
        AppLogger.LogW(TAG, "questionsListJsonArray.length(): " + questionsListJsonArray.length());
        for (int i = 0; i < questionsListJsonArray.length(); i++) {
            if (!downloading) return;
            Gson gson = new Gson();
            QuestionModel questionModel = gson.fromJson(questionsListJsonArray.getJSONObject(i).toString(), QuestionModel.class);

            ContentValues values = new ContentValues();
            values.put("id", questionModel.getId());
            values.put("answer", questionModel.getAnswer());
            values.put("question", questionModel.getQuestion());
            values.put("wordid", questionModel.getWordid());
            values.put("isactive", questionModel.getIsActive());
            if (questionModel != null) {

                JSONArray optionJsonArray = questionsListJsonArray.getJSONObject(i).getJSONArray("options");

                for (int ii = 0; ii < optionJsonArray.length(); ii++) {
                    QuestionOptions questionOptions = gson.fromJson(
                            optionJsonArray.getJSONObject(
                                    ii).toString(), QuestionOptions.class);

                    if (questionOptions != null) {
                        ContentValues optionsValues = new ContentValues();
                        optionsValues.put("id", questionOptions.getId());
                        optionsValues.put("options", questionOptions.getOptions());
                        optionsValues.put("questionid", questionOptions.getQuestionid());
                        optionsValues.put("isactive", questionOptions.getIsactive());
                        optionsValues.put("createdon", questionOptions.getCreatedon());
                        optionsValues.put("updatedon", questionOptions.getUpdatedon());
                        optionsList.add(optionsValues);

                    }
                }
                AppLogger.LogE("questionList", questionList.size() + "");
                questionList.add(values);
            }
        }

        // Questions are handed to DbManager.updateList before their options, using the lists built
        // above.
        DbManager.getInstance().openDatabase();
        DbManager.getInstance().updateList("question", questionList);
        DbManager.getInstance().updateList("question_options", optionsList);
        DbManager.getInstance().closeDatabase();
    }

    /**
     * Sends a form-encoded POST with an empty body, since the parameter map has no entries, using
     * 100-second connect and read timeouts. On HTTP 200 it returns the body with a newline after
     * every line. On any other status it returns the HTTP reason phrase, and on an IOException it
     * prints the error and returns "", so the caller's JSON parse fails in both cases. The
     * connection is always disconnected in finally.
     */
    public String postAllQuestionsData() throws IOException {
        URL url = null;
        HttpURLConnection connection = null;
        StringBuilder result = new StringBuilder();
        String responseMessage = "";

        try {

            url = new URL(ServerVars.QUESTION_LIST);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setConnectTimeout(100000);
            connection.setReadTimeout(100000);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.connect();

            HashMap<String, String> postDataParams = new HashMap<String, String>();

            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());

            writer.write(getPostDataString(postDataParams));
            writer.close();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader r = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                String line;
                while ((line = r.readLine()) != null) {
                    result.append(line + "\n");
                }
                r.close();
                responseMessage = result.toString();
            } else {
                responseMessage = connection.getResponseMessage();

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return responseMessage;
    }

    /**
     * Joins URL-encoded key=value pairs with "&"; for example, a map with "a" to "x y" gives
     * "a=x+y". An empty map gives "". The order follows HashMap iteration, which is not fixed.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Parses the level question array, tags every question with typeId, and reads each option's
     * fields directly with getString. A missing field throws JSONException, which is rethrown and
     * ends the run. The database opened at the start is closed in finally on every exit, including
     * a cancel or an exception.
     */
    private void requestSuccess(String response, int typeId) throws JSONException {
        try {
            ArrayList<ContentValues> levelQuestionValues = new ArrayList<>();
            ArrayList<ContentValues> levelOptionValues = new ArrayList<>();
            DbManager.getInstance().openDatabase();
            JSONArray questionsArray = new JSONArray(response);

            for (int i = 0; i < questionsArray.length(); i++) {
                if (!downloading) return;
                JSONObject questionObj = questionsArray.getJSONObject(i);
                Gson gson = new Gson();
                QuestionModel questionModel = gson.fromJson(questionsArray.getJSONObject(i).toString(), QuestionModel.class);

                ContentValues questionValues = new ContentValues();

                questionValues.put("id", questionModel.getId());
                questionValues.put("question", questionModel.getQuestion());
                questionValues.put("answer", questionModel.getAnswer());
                questionValues.put("wordid", questionModel.getWordid());
                questionValues.put("isactive", questionModel.getIsActive());
                // typeId is the only column that keeps basic (1), intermediate (2) and advanced
                // (3) rows apart in level_question.
                questionValues.put("typeid", typeId);

                levelQuestionValues.add(questionValues);
                JSONArray optionsJsonArray = questionObj.getJSONArray("options");

                for (int j = 0; j < optionsJsonArray.length(); j++) {
                    JSONObject optionJsonObject = optionsJsonArray.getJSONObject(j);
                    ContentValues contentValues = new ContentValues();
                    // getString also accepts numeric JSON values and stores them as their text
                    // form.
                    contentValues.put("id", optionJsonObject.getString("id"));
                    contentValues.put("questionid", optionJsonObject.getString("questionid"));
                    contentValues.put("isactive", optionJsonObject.getString("isactive"));
                    contentValues.put("createdon", optionJsonObject.getString("createdon"));
                    contentValues.put("updatedon", optionJsonObject.getString("updatedon"));
                    contentValues.put("options", optionJsonObject.getString("options"));
                    levelOptionValues.add(contentValues);
                }
            }

            // An empty array writes nothing, and since options only come from questions, it also
            // writes no options.
            if (levelQuestionValues.size() > 0) {
                AppLogger.LogE("levelQuestions: ", "Size" + levelQuestionValues.size());
                DbManager.getInstance().updateList("level_question", levelQuestionValues);
                DbManager.getInstance().updateList("level_question_options", levelOptionValues);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Compares the server's version number with the installed versionCode. When the server's is
     * higher, a non-cancelable dialog offers "Later", which continues through goAhead, or "Update
     * now", which opens the store page and finishes without routing. Any exception, such as a
     * failed package lookup, falls through to goAhead(100). The credit value is not read here.
     */
    @Override
    public void onGetUserCreditFinished(int credit, int serverVersion) {
        try {
            int appVersion = getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (serverVersion > appVersion) {
                new AlertDialog.Builder(context)
                        .setMessage("A new version of the app is now available")
                        .setCancelable(false)
                        .setTitle("Note")
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton("Later", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                goAhead(100);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Update now", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String packageName = context.getPackageName();
                                try {
                                    // The market: scheme needs a store app to handle it;
                                    // ActivityNotFoundException falls back to the web page for the
                                    // same package id.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                }
                                finish();
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                goAhead(100);
            }
        } catch (Exception e) {
            goAhead(100);
        }

    }

    /**
     * Asks to resume only when the offline course was bought, its data is not finished and the
     * device is online. "yes" on the negative button starts getOfflineDb, and "no" routes after
     * 100 ms. Otherwise it routes after delay; for example, the offline path in onCreate passes
     * 1000 ms. A bought but unfinished course with no connection routes after 100 ms instead of
     * delay.
     */
    private void goAhead(int delay) {
        if (AppPrefs.getIsOfflinePurchased(this)) {
            if (!AppPrefs.getIsOfflineDataFinished(this)) {
                if (AppUtils.checkInternetConnection(context)) {  ///need to check for internet connection
                    new AlertDialog.Builder(context)
                            .setMessage("Your course download was interrupted, would you like to continue now?")
                            .setCancelable(false)
                            .setTitle("Note")
                            .setIcon(R.mipmap.ic_launcher)
                            .setPositiveButton("no", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    goToNextScreen(100);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    getOfflineDb();
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    goToNextScreen(100);
                }
            } else {
                goToNextScreen(delay);
            }
        } else {
            goToNextScreen(delay);
        }
    }

}
