/*
 * Shows the course's online and offline subscription plans, fetched from the server on every
 * resume, and lets a logged-in user buy a plan or download the offline content. The subscription
 * reply fills in prices, descriptions and product ids, records purchases in preferences and the
 * local database, and sets the text of the two subscribe buttons. That button text then decides
 * what a tap does: pay, restart the download, fetch updates or just report the existing
 * subscription. The offline download runs in a background task that stores question sets, level
 * test questions and one animation file per word. It can be stopped through a shared cancellation
 * flag that is checked between steps.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.QuestionModel;
import telvivio.sirez.com.telvivio.Model.QuestionOptions;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.Model.subscriptiondetail.Offlinesubscription;
import telvivio.sirez.com.telvivio.Model.subscriptiondetail.Onlinesubscription;
import telvivio.sirez.com.telvivio.Model.subscriptiondetail.SubscriptionDetailModel;
import telvivio.sirez.com.telvivio.Payment.PaymentActivity;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppUtils;
import telvivio.sirez.com.telvivio.Utils.MySingleton;
import telvivio.sirez.com.telvivio.Utils.ServerVars;
import telvivio.sirez.com.telvivio.network.NetworkConnection;

/**
 * The activity is both the screen and the click handler for the two subscribe panels. All network
 * and download state lives in its fields, so only one download task is tracked at a time.
 */
public class SubsciptionActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    LinearLayout ll_subscribe_ol,ll_subscribe_offline,ll_subscribedetailol,ll_subscribedetailoffline;

    TextView txtpriceol,txtpriceoffline,txtcoursename;

    private WebView txtonlinedesc,txtofflinedesc;
    private Toolbar toolbar;

    /**
     * Prefix put before every displayed price, chosen once in onCreate from the user's region as
     * "Rs " or "USD ", so a price of 499 shows as "Rs 499".
     */
    private String currencyType;
    public static final String TAG = "SubsciptionActivity";
    /**
     * Serves both as the offline button label and as the value onClick compares against, so the
     * two must stay identical.
     */
    private final String GET_UPDATES = "Get Updates";
    private TextView onlineSubscribeTv;
    private TextView offlineSubscribeTv;
    private ProgressDialog progress;
    int purchasemode=1;
    /**
     * Product ids and prices of the first online and offline plans from the last subscription
     * reply. They stay empty until that reply arrives, and they are what the payment screens
     * receive.
     */
    String productIdOnline = "", productIdOfflin = "";
    private String onlineprice="", offlineprice="";

    /**
     * Current download task, kept so the progress dialog's cancel button can reach it.
     */
    private AsyncTask<Void, Void, Boolean> asyncTask;
    /**
     * Cancellation flag shared by the UI thread and the background download. Every download step
     * checks it and stops early once it is false, and getOfflineDb sets it back to true before
     * each new run.
     */
    private boolean downloading = true;

    /**
     * Reads the whole body of link into memory through AppUtils.readToEnd, then writes it to path,
     * replacing any existing file. Returns true on success and false on any IOException, so a
     * caller treats one failed file as a failed download.
     */
    private static boolean downloadFile(String link, File path) {
        try {
            URL u = new URL(link);

            DataInputStream stream = new DataInputStream(u.openStream());

            ByteArrayOutputStream content = AppUtils.readToEnd(stream);

            DataOutputStream fos = new DataOutputStream(new FileOutputStream(path));
            // The output stream is closed in finally so the file handle is released even when the
            // write fails; that failure still comes back as false through the outer catch.
            try {
                content.writeTo(fos);
                fos.flush();
            } finally {
                fos.close();
            }

            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /*
     * Called when the activity is first created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only views are bound and the region-based currency chosen here; the subscription data
        // itself is requested in onResume, so it refreshes every time the screen comes back to the
        // foreground.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_activity);
        context=SubsciptionActivity.this;
        toolbar = getToolbar();

        if (AppPrefs.isUserIndian(context)) {
            currencyType = "Rs ";
        } else {
            currencyType = "USD ";

        }
        setupActionBar();

        ll_subscribe_ol=(LinearLayout)findViewById(R.id.ll_subscribe_ol);
        ll_subscribe_offline=(LinearLayout)findViewById(R.id.ll_subscribe_offline);
        txtpriceol=(TextView)findViewById(R.id.txtpriceol);
        txtpriceoffline=(TextView)findViewById(R.id.txtpriceoffline);
        txtcoursename=(TextView)findViewById(R.id.txtcoursename);
        txtonlinedesc=(WebView)findViewById(R.id.txtonlinedesc);
        txtofflinedesc=(WebView)findViewById(R.id.txtofflinedesc);
        ll_subscribedetailol=(LinearLayout)findViewById(R.id.ll_subscribedetailol);
        ll_subscribedetailoffline=(LinearLayout)findViewById(R.id.ll_subscribedetailoffline);
        onlineSubscribeTv = ((TextView) findViewById(R.id.onlineSubscribeTv));
        offlineSubscribeTv = ((TextView) findViewById(R.id.offlineSubscribeTv));
        ll_subscribe_ol.setOnClickListener(this);
        ll_subscribe_offline.setOnClickListener(this);
        // For example, a course name of "English" shows "English Vocabulary Course".
        txtcoursename.setText(AppPrefs.getCourseName(context)+" Vocabulary Course");
    }
    /**
     * Installs the layout's toolbar as the support action bar that setupActionBar then titles; it
     * must run before setupActionBar or getSupportActionBar would have nothing to configure.
     */
    private Toolbar getToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        return toolbar;
    }

    /**
     * Both the system up arrow and the menu's home action leave the screen through onBackPressed;
     * the superclass result is still returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
        }
        int actionID = item.getItemId();
        if (actionID == R.id.action_home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }

    /**
     * Requests the subscription details only for a logged-in user with a connection, so a
     * logged-out user sees no prices until logging in. Without a connection, a non-cancellable
     * dialog offers a retry or leaving the screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        setupActionBar();

        if (AppPrefs.getisLogin(context)) {
            if (AppUtils.checkInternetConnection(context)) {
                callapiforSubscription();
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setMessage("Please check internet connection").setCancelable(false)
                        .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Running onResume again repeats the login and connectivity check,
                                // so the dialog comes back while there is still no connection.
                                onResume();
                                dialog.dismiss();

                            }
                        }).setNegativeButton("Back", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    }

    /**
     * Sets the title and up navigation; a NullPointerException from the action bar is caught and
     * only logged.
     */
    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            try {
                getSupportActionBar().setTitle("Subscription");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Posts the active course id and user id to the subscription endpoint through the shared
     * Volley queue, then fills the online and offline panels from the reply. Only the first entry
     * of each plan list is used. A purchased plan is written to preferences and to the course_paid
     * table. The offline button text is chosen here so that onClick knows whether to pay, download
     * or update.
     */
    private void callapiforSubscription() {
        showProgressBar();

            StringRequest postRequest = new StringRequest(Request.Method.POST, ServerVars.SUBSCRIPTION_DETAIL,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("REPONCE", response);
                            hideProgressBar();
                            if (response != null) {
                                try {
                                    JSONObject responsedata = new JSONObject(response);
                                    // A parsed reply whose code is not 200 shows the server's
                                    // message in a snackbar; a 200 reply without subscriptioninfo
                                    // shows it in an alert instead.
                                    if (responsedata.getInt("code") == 200) {
                                        hideProgressBar();
                                        if (responsedata.has("subscriptioninfo")) {
                                            // The whole reply is parsed a second time with Gson
                                            // into the model instead of being read from the
                                            // JSONObject, so field names in
                                            // SubscriptionDetailModel must match the JSON keys.
                                            SubscriptionDetailModel model = new Gson().fromJson(new String(response),
                                                    SubscriptionDetailModel.class);
                                            // An empty online list leaves that panel hidden and
                                            // its product id and price empty.
                                            if (!model.getSubscriptioninfo().getOnlinesubscription().isEmpty()) {
                                                ll_subscribedetailol.setVisibility(View.VISIBLE);
                                                onlineprice= model.getSubscriptioninfo().getOnlinesubscription().get(0).getPrice();
                                                AppPrefs.setSubcriptionPrice(context, onlineprice);
                                                txtpriceol.setText(currencyType + onlineprice);
                                                productIdOnline=model.getSubscriptioninfo().getOnlinesubscription().get(0).getId();

                                                // The plan description is HTML, rendered in a
                                                // WebView rather than shown as plain text.
                                                txtonlinedesc.loadData(model.getSubscriptioninfo().getOnlinesubscription().get(0).getDescription(),"text/html", "UTF-8");


                                                // A value of 1 marks the online plan as bought. The
                                                // course is flagged paid in preferences and in the
                                                // database, and the button reads "Subscribed" so a
                                                // later tap only shows a notice. A course_paid row
                                                // with online_paid 1 is inserted between
                                                // openDatabase and closeDatabase.
                                                if (model.getSubscriptioninfo().getOnlinesubscription().get(0).getIspurchase()
                                                        == 1) {
                                                    DbManager.getInstance().openDatabase();
                                                    AppPrefs.setisCoursePaid(context,true);

                                                    onlineSubscribeTv.setText("Subscribed");
                                                    DbManager.getInstance().setCoursePaid(AppPrefs.getActiveCourseId(context));

                                                    ContentValues cv = new ContentValues();
                                                    cv.put("id",
                                                            AppPrefs.getActiveCourseId(context));
                                                    cv.put("online_paid", 1);
                                                    DbManager.getInstance().insert("course_paid", cv);

                                                    DbManager.getInstance().closeDatabase();

                                                }
                                            }
                                            if (!model.getSubscriptioninfo().getOfflinesubscription().isEmpty()) {
                                                ll_subscribedetailoffline.setVisibility(View.VISIBLE);
                                                offlineprice = model.getSubscriptioninfo().getOfflinesubscription().get(0).getPrice();
                                                txtpriceoffline.setText(currencyType + offlineprice);
                                                productIdOfflin=model.getSubscriptioninfo().getOfflinesubscription().get(0).getId();

                                                txtofflinedesc.loadData(model.getSubscriptioninfo().getOfflinesubscription().get(0).getDescription(),"text/html", "UTF-8");
                                                // For a bought offline plan the button label records
                                                // how far the download has got. Finished with no
                                                // animation update pending gives "Subscribed",
                                                // finished with an update pending gives "Get
                                                // Updates", and unfinished gives "Restart Download".
                                                // onClick maps each label to its action.
                                                if (model.getSubscriptioninfo().getOfflinesubscription().get(0).getIspurchase()
                                                        == 1) {
                                                    AppPrefs.setisCoursePaid(context,true);
                                                    if (AppPrefs.getIsOfflineDataFinished(context)) {

                                                        if (!AppPrefs.isAnimationUpdateRequired(context))
                                                            offlineSubscribeTv.setText("Subscribed");
                                                        else
                                                            offlineSubscribeTv.setText(GET_UPDATES);
                                                    } else {
                                                        offlineSubscribeTv.setText("Restart Download");
                                                    }

                                                    AppPrefs.setIsOfflinePurchased(context, true);

                                                    DbManager.getInstance().openDatabase();
                                                    DbManager.getInstance().setCoursePaid(AppPrefs.getActiveCourseId(context));

                                                    // Same course_paid row shape as the online branch,
                                                    // here with online_paid 1 and offline_paid 0.
                                                    ContentValues cv = new ContentValues();
                                                    cv.put("id", AppPrefs.getActiveCourseId(context));
                                                    cv.put("online_paid", 1);
                                                    cv.put("offline_paid", 0);
                                                    DbManager.getInstance().insert("course_paid", cv);

                                                    DbManager.getInstance().closeDatabase();
                                                }
                                            }


                                        } else {
                                            showAlert(responsedata.getString("message"));
                                        }
                                    } else {
                                        hideProgressBar();
                                        showSnakebar(responsedata.getString("message"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideProgressBar();

                            showSnakebar("Please check internet connection");
                            ll_subscribedetailol.setVisibility(View.GONE);
                            ll_subscribedetailoffline.setVisibility(View.GONE);
                        }
                    }
            ) {


                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();

                    map.put("courseid", "" + AppPrefs.getActiveCourseId(context));
                    map.put("userId", AppPrefs.getUserId(context));
                    AppLogger.LogW(TAG, map.toString());
                    return map;
                }
            };
            // Waits 30 seconds with zero retries, so a slow reply reaches the error listener
            // instead of being posted again.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance(context).

                    addToRequestQueue(postRequest);

    }

    @Override
    public void onClick(View v) {
switch (v.getId()){

    case R.id.ll_subscribe_ol:
        if (AppPrefs.getisLogin(context)) {
            if (onlineSubscribeTv.getText().equals("Subscribed")) {
                showAlert("You are already subscribed to online course");
            } else {
                // Indian users go straight to the CcAvanueWebViewActivity payment page, while
                // others first choose a payment method. The online plan passes purchase mode 1 and
                // isOffline false.
                if (AppPrefs.isUserIndian(this))
                    CcAvanueWebViewActivity.startForResult(this, productIdOnline, Math.round(Float.parseFloat(onlineprice)), false);
                else
                    showPaymentOptionDialogForInternationalUsers(productIdOnline, Math.round(Float.parseFloat(onlineprice)), 1, false);

            }
        } else {
                startActivityWithAnimation(new Intent(context, LoginActivity.class));
        }

        break;
    case R.id.ll_subscribe_offline:
        if (AppPrefs.getisLogin(context)) {

            // "Get Updates" downloads only the animations again, while "Restart Download" runs the
            // full download including questions. Any other label starts payment for the offline
            // plan with purchase mode 0 and isOffline true.
            if (offlineSubscribeTv.getText().toString().equalsIgnoreCase("Subscribed")) {
                showAlert("You are already subscribed to offline course");
            } else if (offlineSubscribeTv.getText().toString().equals(GET_UPDATES))
                getOfflineDb(true);
            else if (offlineSubscribeTv.getText().toString().equalsIgnoreCase("Restart Download")) {
                getOfflineDb(false);
            } else {
                if (AppPrefs.isUserIndian(this))
                    CcAvanueWebViewActivity.startForResult(this, productIdOfflin, Math.round(Float.parseFloat(offlineprice)), true);
                else
                    showPaymentOptionDialogForInternationalUsers(productIdOfflin, Math.round(Float.parseFloat(offlineprice)), 0, true);


            }
        } else {
                startActivityWithAnimation(new Intent(context, LoginActivity.class));
        }

        break;
}
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.LogE(TAG, "requestCode: " + requestCode + " resultCode: " + resultCode);
        // purchase finished
        if (resultCode == 206) {
            onBackPressed();
        }
        // payment page returned successfully
        if (requestCode == 200 && resultCode == RESULT_OK) {
            getOfflineDb(false);
        }
    }
    /**
     * Shows a non-cancellable horizontal progress dialog and starts a background task. Unless
     * isUpdate is true, the task first stores the question set and the three level test sets,
     * moving the bar to 5, 10, 15 and 20. It then downloads one animation per stored word. On
     * success the offline button becomes "Subscribed" and the finished flags are saved; on failure
     * an alert offers a full retry.
     */
    public void getOfflineDb(boolean isUpdate) {
        downloading = true;
        progress = new ProgressDialog(context);
        progress.setMessage("Downloading data, please wait");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setProgress(0);
        // The listener given here is empty because onShow below replaces the button's click
        // handler. That replacement keeps the dialog open after the tap, so it can show
        // "Terminating..." until the task is cancelled.
        progress.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel and restart later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }
        );
        // Hides the "x/100" counter, leaving only the bar and the message.
        progress.setProgressNumberFormat(null);
        progress.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ProgressDialog mAlertDialog = (ProgressDialog) dialog;
                mAlertDialog.getButton(ProgressDialog.BUTTON_POSITIVE).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clearing the flag makes the background work stop at its next
                                // check, and cancel(true) also interrupts the thread; onCancelled
                                // then dismisses the dialog. Once the task is cancelled,
                                // onPostExecute is not called, so neither the success flags nor
                                // the retry alert appear.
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
        progress.show();

        asyncTask = new AsyncTask<Void, Void, Boolean>() {

            // Runs on the UI thread after cancellation, in place of onPostExecute.
            @Override
            protected void onCancelled() {
                super.onCancelled();
                AppLogger.LogE("on", "cancelled");
                progress.dismiss();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                /**
                 * Getting Questions and all types
                 */
                try {
                    // The question and level steps run only for a full download. Each is followed
                    // by a flag check, so a cancel between steps ends the task with false.
                    if (!isUpdate) {

                        if (!downloading) return false;
                        AppLogger.LogE(TAG, "Downloading");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setMessage("Downloading the Course...");
                            }
                        });

                        AppLogger.LogE(TAG, "Downloading Session Test...");
                        // Fetches and stores the question list. An empty or non-JSON reply throws
                        // JSONException, which is caught below and ends the task with false.
                        setQuestionsToDb();

                        progress.setProgress(5);
                        if (!downloading) return false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setMessage("Downloading the Course...");
                            }
                        });

                        setBasicLevelToDb();

                        progress.setProgress(10);
                        if (!downloading) return false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setMessage("Downloading the Course...");
                            }
                        });

                        setIntermediateToDb();

                        progress.setProgress(15);
                        if (!downloading) return false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setMessage("Downloading the Course...");
                            }
                        });


                        setAdvanceLevelToDb();

                        progress.setProgress(20);
                    }
                    if (!downloading) return true;

                    // The word rows are copied out of the cursor first, so the database is closed
                    // before the slow network loop starts.
                    final ArrayList<WordModel> wordModelArrayList = new ArrayList<>();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setMessage("Downloading animations...");
                        }
                    });

                    /**
                     * Read the words, then download their animations from the server
                     */
                    DbManager.getInstance().openDatabase();
                    String query = "select * from word";

                    Cursor cursor = DbManager.getInstance().getDetails(query);
                    // Walks every row of the word table. If the download is cancelled mid-read,
                    // the cursor and database are closed before returning false so neither is left
                    // open.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        if (!downloading) {
                            cursor.close();
                            DbManager.getInstance().closeDatabase();
                            return false;
                        }


                        WordModel wordModel = new WordModel();
                        wordModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                        wordModel.setNicetoknow(cursor.getString(cursor.getColumnIndex("nicetoknow")));
                        wordModel.setImagefilename(cursor.getString(cursor.getColumnIndex("imagefilename")));

                        wordModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        wordModel.setPronunciation(
                                cursor.getString(cursor.getColumnIndex("pronunciation")));
                        wordModel.setMeaning(cursor.getString(cursor.getColumnIndex("meaning")));

                        wordModel.setLinkword(cursor.getString(cursor.getColumnIndex("linkword")));
                        wordModel.setRelatedwords(
                                cursor.getString(cursor.getColumnIndex("relatedwords")));
                        wordModel.setTypeid(cursor.getInt(cursor.getColumnIndex("typeid")));
                        wordModel.setSynonyms(cursor.getString(cursor.getColumnIndex("synonyms")));
                        wordModel.setAntonyms(cursor.getString(cursor.getColumnIndex("antonyms")));
                        wordModel.setUsage(cursor.getString(cursor.getColumnIndex("usage")));
                        wordModel.setAssociation(cursor.getString(cursor.getColumnIndex("association")));
                        wordModel.setCreatedon(cursor.getString(cursor.getColumnIndex("createdon")));
                        wordModel.setUpdatedon(cursor.getString(cursor.getColumnIndex("updatedon")));

                        wordModel.setCourseid(AppPrefs.getActiveCourseId(context));
                        wordModel.setFlashfilename(cursor.getString(cursor.getColumnIndex("flashfilename")));
                        wordModel.setForm(cursor.getString(cursor.getColumnIndex("form")));

                        wordModelArrayList.add(wordModel);

                        cursor.moveToNext();
                    }
                    cursor.close();
                    DbManager.getInstance().closeDatabase();
                    int percent = 0;

                    // Number of words per single progress step. A full download has about 80
                    // points left after reaching 20, so 400 words give 400/80 = 5 and the bar
                    // gains one point every fifth word. An update starts from 0 and divides by
                    // 100, so 400 words give 4. Integer division makes the step 0 when there are
                    // fewer words than the divisor, and then the bar does not move.
                    if (!isUpdate)
                        percent = (wordModelArrayList.size() / 80);
                    else
                        percent = (wordModelArrayList.size() / 100);

                    AppLogger.LogE(TAG, "Percentage: " + percent);

                    for (int i = 0; i < wordModelArrayList.size(); i++) {
                        if (!downloading) {
                            return false;
                        }
                        // The file name is the word with apostrophes removed plus ".gif", so
                        // "don't" becomes "dont.gif"; the same name is used in the URL and on
                        // disk.
                        String mDownloadFile = wordModelArrayList.get(i).getName().replace("'", "") + ".gif";

                        String urlImage = "http://app-server.example/wordimage/" +mDownloadFile;

                        try {
                            // Redirects are turned off for every HttpURLConnection in the process,
                            // since this setter is static.
                            HttpURLConnection.setFollowRedirects(false);
                            HttpURLConnection con = (HttpURLConnection) new URL(urlImage).openConnection();
                            con.setRequestMethod("HEAD");
                            System.out.println(con.getResponseCode());
                            // Files are written into the app's private data directory under that
                            // name, overwriting any copy from an earlier download.
                            File destination = new File("data/data/telvivio.sirez.com.telvivio/" + mDownloadFile);

                            // One failed file ends the whole task with false, and the retry alert
                            // then restarts from the questions.
                            if (!downloadFile(urlImage, destination)) {
                                return false;
                            }

                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            return false;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return false;
                        }
                        // Loop values are copied into final locals so the UI-thread runnable can
                        // read them.
                        final int finalI = i;
                        final int finalPercent = percent;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The counter message skips the first word. With a step of 5, the
                                // bar rises on words 5, 10, 15 and so on.
                                if (finalI != 0) {
                                    progress.setMessage("Downloading animations (" + finalI + "/" + wordModelArrayList.size() + ")");
                                    if (finalPercent != 0 && finalI % finalPercent == 0)
                                        progress.setProgress(progress.getProgress() + 1);
                                }
                            }
                        });

                        AppLogger.LogE(TAG, "I: " + i);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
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

            @Override
            protected void onPostExecute(Boolean response) {
                super.onPostExecute(response);
                progress.dismiss();
                if (response) {
                    offlineSubscribeTv.setText("Subscribed");
                    AppPrefs.setIsOfflineDataFinished(context, true);
                    AppPrefs.setAnimationUpdateRequired(context, false);
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setMessage("Some error occured, please try again").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The retry always runs the full download, even if the run
                                    // that failed was an update.
                                    getOfflineDb(false);
                                    dialog.dismiss();

                                }
                            }).show();

                }
            }
        };

        asyncTask.execute();
    }


    /**
     * Posts to the question list endpoint and, if the download was not cancelled, parses the reply
     * and stores its questions and options. A reply whose code is not 200 stores nothing and is
     * not treated as an error. The two lists start empty and are filled by
     * setquestiondataToDatabase.
     */
    private void setQuestionsToDb() throws IOException, JSONException {
        ArrayList<ContentValues> questionArrayList = new ArrayList<>();
        ArrayList<ContentValues> questionOptionArrayList = new ArrayList<>();
        String response = postAllQuestionsData();
        if (downloading) {

            final JSONObject responseObject = new JSONObject(response);
            if (responseObject.getInt("code") == 200) {
                if (downloading)
                    setquestiondataToDatabase(questionArrayList, questionOptionArrayList, responseObject);
            }
        }
    }

    /**
     * Requests the level test questions for course type 3 from "leveltestquestion" and stores them
     * with type 3. A null or empty reply, or one without both success and code 200, stores nothing
     * and returns normally.
     */
    private void setAdvanceLevelToDb() throws UnsupportedEncodingException, JSONException {
        String postdata = null;
        postdata = "courseid=" + URLEncoder.encode("" + AppPrefs.getActiveCourseId(context), "UTF-8")
                + "&coursetypeid=" + URLEncoder.encode("3", "UTF-8");

        String result = NetworkConnection.serverRequest(postdata, "leveltestquestion");
        if (downloading && result != null && !AppUtils.isStringEmpty(result)) {
            JSONObject responseObject = new JSONObject(result);
            boolean success = responseObject.getBoolean("success");
            int code = responseObject.getInt("code");

            if (success && code == 200) {
                if (!downloading) return;
                String learnquestions = responseObject.getString("learnquestions");
                requestSuccess(learnquestions, 3);
            }
        }
    }

    /**
     * Course type 2 version, with the same reply handling as type 3.
     */
    private void setIntermediateToDb() throws UnsupportedEncodingException, JSONException {

        String postdata = null;
        postdata = "courseid=" + URLEncoder.encode("" + AppPrefs.getActiveCourseId(context), "UTF-8")
                + "&coursetypeid=" + URLEncoder.encode("2", "UTF-8");

        String result = NetworkConnection.serverRequest(postdata, "leveltestquestion");
        if (downloading && result != null && !AppUtils.isStringEmpty(result)) {

            JSONObject responseObject = new JSONObject(result);
            boolean success = responseObject.getBoolean("success");
            int code = responseObject.getInt("code");

            if (success && code == 200) {
                if (!downloading) return;
                String learnquestions = responseObject.getString("learnquestions");
                requestSuccess(learnquestions, 2);
            }
        }
    }

    /**
     * Course type 1 version. It checks the cancel flag only before parsing, and requestSuccess
     * checks it again for each question.
     */
    private void setBasicLevelToDb() throws UnsupportedEncodingException, JSONException {

        String postdata = null;
        postdata = "courseid=" + URLEncoder.encode("" + AppPrefs.getActiveCourseId(context), "UTF-8")
                + "&coursetypeid=" + URLEncoder.encode("1", "UTF-8");

        String result = NetworkConnection.serverRequest(postdata, "leveltestquestion");
        if (downloading && result != null && !AppUtils.isStringEmpty(result)) {

            JSONObject responseObject = new JSONObject(result);
            boolean success = responseObject.getBoolean("success");
            int code = responseObject.getInt("code");

            if (success && code == 200) {
                String learnquestions = responseObject.getString("learnquestions");
                requestSuccess(learnquestions, 1);
            }
        }
    }

    /**
     * Turns each entry of the "questions" array into a question row and each entry of its
     * "options" array into an option row. Both lists are then written through updateList within
     * one open and close of the database. A cancel during the loop returns before any write, so a
     * partial set is never stored.
     */
    private void setquestiondataToDatabase(ArrayList<ContentValues> questionArrayList,
                                           ArrayList<ContentValues> questionOptionArrayList,

                                           JSONObject responseObject) throws JSONException {

        final JSONArray questionsListJsonArray = responseObject.getJSONArray("questions");
        AppLogger.LogW(TAG, "questionsListJsonArray.length(): " + questionsListJsonArray.length());
        for (int i = 0; i < questionsListJsonArray.length(); i++) {

            if (!downloading) return; // download cancelled


            // Each question is parsed twice: Gson maps it to QuestionModel for the question
            // columns, and the raw JSON is read again for its options array.
            QuestionModel tempModel = new Gson().fromJson(questionsListJsonArray.getJSONObject(i).toString(), QuestionModel.class);

            ContentValues cv = new ContentValues();
            cv.put("id", tempModel.getId());
            cv.put("answer", tempModel.getAnswer());
            cv.put("question", tempModel.getQuestion());
            cv.put("wordid", tempModel.getWordid());
            cv.put("isactive", tempModel.getIsActive());

            if (tempModel != null) {
                /**
                 * Question Options
                 */
                JSONArray questionOptionsJsonArray = questionsListJsonArray.getJSONObject(i).getJSONArray("options");
                for (int j = 0; j < questionOptionsJsonArray.length(); j++) {
                    QuestionOptions tempQuestionOptionModel = new Gson().fromJson(questionOptionsJsonArray.getJSONObject(j).toString(), QuestionOptions.class);
                    if (tempQuestionOptionModel != null) {
                        ContentValues optionCv = new ContentValues();
                        optionCv.put("id", tempQuestionOptionModel.getId());
                        optionCv.put("options",
                                tempQuestionOptionModel.getOptions());
                        optionCv.put("questionid",
                                tempQuestionOptionModel.getQuestionid());
                        optionCv.put("isactive",
                                tempQuestionOptionModel.getIsactive());
                        optionCv.put("createdon",
                                tempQuestionOptionModel.getCreatedon());
                        optionCv.put("updatedon",
                                tempQuestionOptionModel.getUpdatedon());
                        questionOptionArrayList.add(optionCv);
                    }
                }
                // The size is logged before the row is added, so it counts the questions handled
                // before the current one.
                AppLogger.LogE("questionList", questionArrayList.size()+"");
                questionArrayList.add(cv);
            }
        }

        DbManager.getInstance().openDatabase();
        DbManager.getInstance().updateList("question", questionArrayList);
        DbManager.getInstance().updateList("question_options", questionOptionArrayList);
        DbManager.getInstance().closeDatabase();

    }
    /**
     * Posts an empty form body to the question list URL with 100-second connect and read timeouts.
     * On HTTP 200 it returns the body with a newline after each line; for other statuses it
     * returns the status message. When the connection fails it returns an empty string, because
     * IOExceptions are caught and only logged. The connection is disconnected in finally.
     */
    public String postAllQuestionsData() throws IOException {
        String response = "";
        HttpURLConnection urlConnection = null;
        StringBuilder builder = new StringBuilder();
        try {
            URL url = new URL(ServerVars.QUESTION_LIST);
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

            HashMap<String, String> postDataParams = new HashMap<String, String>();

            // The body is written after connect(); with an empty map it is an empty string.
            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(getPostDataString(postDataParams));
            wr.close();
            int HttpResult = urlConnection.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    builder.append(line + "\n");
                }
                br.close();
                response = builder.toString();
            } else {
                response = urlConnection.getResponseMessage();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response;
    }
    /**
     * Joins the map into URL-encoded key=value pairs separated by "&". For example, {a="x y",
     * b="1"} gives "a=x+y&b=1" in whatever order the HashMap iterates. An empty map gives an empty
     * string.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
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
    /**
     * @param result JSON array of level test questions returned by the server
     * @param type   level type id stored with each question
     */
    private void requestSuccess(String result, int type) throws JSONException {


        // Parses the learnquestions JSON array into level_question rows tagged with type, plus
        // level_question_options rows, and writes both through updateList. Option fields are read
        // straight from the JSON with getString, so a missing key throws JSONException; it is
        // logged and rethrown, which ends the download with false. The database opened here is
        // closed in finally on every path, including a cancel return.
        try {

            ArrayList<ContentValues> levelQuestionArraylist = new ArrayList<>();
            ArrayList<ContentValues> optionArrayList = new ArrayList<>();

            DbManager.getInstance().openDatabase();

            JSONArray jsonArray = new JSONArray(result);

            for (int i = 0; i < jsonArray.length(); i++) {

                if (!downloading) return; // download cancelled

                JSONObject query = jsonArray.getJSONObject(i);
                QuestionModel tempModel = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), QuestionModel.class);

                ContentValues cv = new ContentValues();
                cv.put("id", tempModel.getId());
                cv.put("question", tempModel.getQuestion());
                cv.put("answer", tempModel.getAnswer());
                cv.put("wordid", tempModel.getWordid());
                cv.put("isactive", tempModel.getIsActive());
                cv.put("typeid", type);
                levelQuestionArraylist.add(cv);
                JSONArray options = query.getJSONArray("options");

                for (int j = 0; j < options.length(); j++) {
                    JSONObject optionObject = options.getJSONObject(j);

                    ContentValues optionCv = new ContentValues();
                    optionCv.put("id", optionObject.getString("id"));
                    optionCv.put("questionid", optionObject.getString("questionid"));
                    optionCv.put("isactive", optionObject.getString("isactive"));
                    optionCv.put("createdon", optionObject.getString("createdon"));
                    optionCv.put("updatedon", optionObject.getString("updatedon"));
                    optionCv.put("options", optionObject.getString("options"));

                    optionArrayList.add(optionCv);

                }
            }
            // Option rows are written only together with at least one question; an empty array
            // writes nothing.
            if (levelQuestionArraylist.size() > 0) {
                AppLogger.LogE("levelQuestions: ", "Size" + levelQuestionArraylist.size());
                DbManager.getInstance().updateList("level_question", levelQuestionArraylist);
                DbManager.getInstance().updateList("level_question_options", optionArrayList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }
    /**
     * Builds a dialog offering the user's credit, with a wallet option and a Google option. The
     * button listeners are attached in onShow, so a tap without a selection keeps the dialog open
     * and shows a snackbar, while either selection just dismisses it.
     */
    public void showDialogForPayment() {
        View view = LayoutInflater.from(context).inflate(R.layout.subscribe_with_credit, null, false);
        RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
        RadioButton walletRB = view.findViewById(R.id.walletRB);
        RadioButton googleRB = view.findViewById(R.id.googleRB);

        AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage("Use your " + AppPrefs.getUserCredit(context) + " credit amount, to buy the course")
                .setCancelable(false).setTitle("Payment Options").setView(view)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton("yes", null)
                .setNegativeButton("Cancel", null).create();
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                AlertDialog d = (AlertDialog) dialog;
                d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (radioGroup.getCheckedRadioButtonId() == walletRB.getId()) {
                            dialog.dismiss();
                        } else if (radioGroup.getCheckedRadioButtonId() == googleRB.getId()) {
                            dialog.dismiss();

                        } else {
                            showSnakebar("Please choose one option to subscribe");
                        }
                    }
                });
                d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Lets users outside India choose between the CcAvanue web payment and PaymentActivity. The
     * later setCancelable(true) overrides the earlier false, so the dialog can be dismissed
     * without choosing.
     */
    public void showPaymentOptionDialogForInternationalUsers(final String productId, final int amount, final int purchaseMode, final boolean isOffline) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.payment_option_msg)
                .setTitle(R.string.payment_options)
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(true)
                .setPositiveButton(R.string.cc_avanue, (dialog, which) -> {
                    // Goes through CcAvanueWebViewActivity.startForResult, the same route used for
                    // Indian users.
                    CcAvanueWebViewActivity.startForResult(SubsciptionActivity.this, productId, amount, isOffline);
                })
                .setNegativeButton(R.string.google_payment, (dialog, which) -> {
                    // PaymentActivity receives the product id, the rounded amount and the purchase
                    // mode in its extras.
                    Intent intent = new Intent(context, PaymentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("product_id", productId);
                    bundle.putInt("total_amount", amount);
                    bundle.putInt("purchase_mode", purchaseMode);
                    intent.putExtras(bundle);
                    // onActivityResult tests the result code for 206, not this request code.
                    startActivityForResult(intent, 206);
                })
                .create()
                .show();

    }

}
