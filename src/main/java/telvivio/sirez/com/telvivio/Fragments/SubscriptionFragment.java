/*
 * Shows the subscription screen for the active course and runs the purchase and offline-download
 * flow behind it. On every resume a Volley POST fetches the online and offline plans, fills in
 * prices, descriptions and button labels, and records purchases in preferences and the local
 * database. Taps on the two plan rows either start a payment screen or, for a bought offline plan,
 * call getOfflineDb. Its background task writes question sets and level tests into the database
 * and then downloads one animation file per stored word. The shared downloading flag, cleared by
 * the progress dialog's cancel button, is checked between every step so the task can stop early,
 * and the plan button labels double as state that onClick reads to pick its action.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.app.Activity;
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
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvivio.sirez.com.telvivio.Activity.CcAvanueWebViewActivity;
import telvivio.sirez.com.telvivio.Activity.LoginActivity;
import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.QuestionModel;
import telvivio.sirez.com.telvivio.Model.QuestionOptions;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.Model.subscriptiondetail.SubscriptionDetailModel;
import telvivio.sirez.com.telvivio.Payment.PaymentActivity;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppUtils;
import telvivio.sirez.com.telvivio.Utils.MySingleton;
import telvivio.sirez.com.telvivio.Utils.ServerVars;
import telvivio.sirez.com.telvivio.network.NetworkConnection;

public class SubscriptionFragment extends Fragment implements View.OnClickListener {


    /**
     * Log tag for this screen, also used by the AppLogger calls that print request parameters and
     * download progress.
     */
    public static final String TAG = "SubscriptionFragment";
    /**
     * Label for a bought offline plan whose animations need refreshing; onClick compares the
     * button text with this exact string to start an animation-only download.
     */
    private final String GET_UPDATES="Get Updates";
    /**
     * Horizontal progress dialog created anew by each getOfflineDb call; the background task, its
     * cancel button, onCancelled and onPostExecute all reach it through this field.
     */
    private ProgressDialog progress;
    /**
     * Cancellation flag shared by the UI thread and the download task: getOfflineDb sets it, the
     * dialog's cancel button is the only code here that clears it, and each download stage and
     * loop pass checks it before going on.
     */
    private boolean downloading;
    /**
     * The running download task, kept so the cancel button can call cancel(true) on it.
     */
    private AsyncTask<Void, Void, Boolean> asyncTask;
    /**
     * Host set in onAttach; the code casts it to TelviVioActivity or Activity for progress bars,
     * alerts and runOnUiThread, so the fragment must be attached to that activity.
     */
    private Context context;
    /**
     * Labels inside the two plan rows; their text encodes the purchase state that onClick reads.
     */
    private TextView onlineSubscribeTv, offlineSubscribeTv;
    /**
     * Prefix chosen in onCreateView from AppPrefs.isUserIndian, either "Rs " or "USD ", and put
     * before each displayed price.
     */
    private String currencyType;
    LinearLayout ll_subscribe_ol, ll_subscribe_offline,ll_subscribedetailoffline,ll_subscribedetailol;
    TextView txtpriceol, txtpriceoffline, txtcoursename;
    private WebView txtonlinedesc;
    private WebView txtofflinedesc;
    int purchasemode=1;
    /**
     * Plan ids taken from the first online and offline entries of the subscription response and
     * handed to the payment screens; productIdOffline stays null until a response sets it.
     */
    String productIdOnline="",productIdOffline;
    String onlinepriceval="";
    String offlinepriceval="";
    /**
     * Raw price strings from the response; onClick parses them with Float.parseFloat and rounds
     * them to whole amounts before payment.
     */
    private String onlineprice="";
    private String offlineprice="";

    /* Downloads the given URL into the given file, returns false on any error */
    private boolean downloadFile(String uRl,File output) {
        URL url = null;
        try {
            url = new URL(uRl);
            //create the new connection
            HttpURLConnection urlConnection = null;
            urlConnection = (HttpURLConnection) url.openConnection();

            //this is the total size of the file which we are downloading, -1 when the server sends none
            int totalSize = urlConnection.getContentLength();
            // The body is held fully in memory before any write, so a failed size check never
            // leaves a partly written file behind.
            DataInputStream dis = new DataInputStream(urlConnection.getInputStream());

            // read up to the end of the stream, as the size may be unknown
            ByteArrayOutputStream fileData = AppUtils.readToEnd(dis);
            // Only a length the server declared is checked: with Content-Length 2048 and 2000
            // bytes read the method returns false, while a length of -1 skips the check.
            if (totalSize >= 0 && fileData.size() != totalSize) {
                return false;
            }

            // write the file
            DataOutputStream dos = new DataOutputStream(
                    new FileOutputStream(output));
            // The finally block closes the stream even when the write fails; the IOException then
            // reaches the catch below and the method returns false.
            try {
                dos.write(fileData.toByteArray());
                dos.flush();
            } finally {
                dos.close();
            }
            return true;
        } catch (final MalformedURLException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, each of which is printed and reported as false.
        return false;
    }


    /**
     * Tells whether file resolves, after canonicalization, to a path strictly below baseDir.
     */
    private boolean isInsideDirectory(File file, String baseDir) {
        try {
            // Canonical paths resolve "..", "." and symbolic links, so a name such as "../x.gif"
            // is judged by where it really lands.
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            // Appending the separator stops a base of "/d/app" from matching "/d/apps/a.gif", and
            // also means the base directory itself does not count as inside.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            // If either path cannot be resolved the file is treated as outside, so the caller
            // skips it.
            return false;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every later method uses this field instead of getActivity, so it must be set before
        // onCreateView and onResume run; attach comes before both in the fragment lifecycle.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscription_fragment, container, false);
        // The currency prefix is fixed once here, before any price arrives; a price "499" is later
        // shown as "Rs 499" or "USD 499".
        if(AppPrefs.isUserIndian(context)){
            currencyType = "Rs ";
        }else{
            currencyType = "USD ";
        }

        // setupActionBar runs again in onResume, so the title is restored whenever the fragment
        // returns to the foreground.
        setupActionBar();
        ll_subscribe_ol = (LinearLayout) view.findViewById(R.id.ll_subscribe_ol);
        ll_subscribe_offline = (LinearLayout) view.findViewById(R.id.ll_subscribe_offline);
        txtpriceol = (TextView) view.findViewById(R.id.txtpriceol);
        txtpriceoffline = (TextView) view.findViewById(R.id.txtpriceoffline);
        txtcoursename = (TextView) view.findViewById(R.id.txtcoursename);
        txtonlinedesc = (WebView) view.findViewById(R.id.txtonlinedesc);
        txtofflinedesc = (WebView) view.findViewById(R.id.txtofflinedesc);
        ll_subscribedetailol = (LinearLayout) view.findViewById(R.id.ll_subscribedetailol);
        ll_subscribedetailoffline = (LinearLayout) view.findViewById(R.id.ll_subscribedetailoffline);
        onlineSubscribeTv = view.findViewById(R.id.onlineSubscribeTv);
        offlineSubscribeTv = view.findViewById(R.id.offlineSubscribeTv);

        // Both rows route to onClick, which tells them apart by view id.
        ll_subscribe_ol.setOnClickListener(this);
        ll_subscribe_offline.setOnClickListener(this);
        txtcoursename.setText(AppPrefs.getCourseName(context)+" Vocabulary Course");

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onPrepareOptionsMenu to be called, which is where the search item is
        // hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        setupActionBar();

        // Plan details are fetched on every resume, so returning from a payment screen refreshes
        // the purchase state and labels.
        if(AppUtils.checkInternetConnection(context)){
            callapiforSubscription();
        }else{
            // Without a connection a non-cancelable dialog offers only a retry or leaving the
            // screen.
            new AlertDialog.Builder(context)
                    .setMessage("")
                    .setCancelable(false)
                    .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retrying calls onResume directly, which repeats the connection check
                            // and either fetches or shows this dialog again.
                            onResume();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((TelviVioActivity)context).onBackPressed();
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the search action while this screen is shown; the menu set up by the host must
        // contain that item.
        menu.findItem(R.id.action_search).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }


    private void setupActionBar() {
        // The title is only set when the host has a support action bar.
        if (((TelviVioActivity) context).getSupportActionBar() != null) {
            try {
                ((TelviVioActivity) context).getSupportActionBar().setTitle("Our Courses");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts the active course id and user id to the subscription-detail endpoint and applies the
     * reply to the screen, preferences and database.
     */
    private void callapiforSubscription() {
        ((TelviVioActivity)context).showProgressBar();
        // The progress bar shown just before is hidden by both the success and the error listener.
        StringRequest subscriptionDetailRequest = new StringRequest(Request.Method.POST, ServerVars.SUBSCRIPTION_DETAIL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("REPONCE",response);
                ((TelviVioActivity)context).hideProgressBar();
                // The body is parsed twice: once as a JSONObject to read code and test for
                // subscriptioninfo, then by Gson into SubscriptionDetailModel for the typed plan
                // lists.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // A code other than 200 shows the server's message through the activity's
                        // alert and changes nothing on screen.
                        if(code==200){
                            if(jsonObject.has("subscriptioninfo")){
                                Gson gson = new Gson();
                                SubscriptionDetailModel subscriptionInfo = gson.fromJson(new String(response), SubscriptionDetailModel.class);

                                // Only the first entry of each plan list is used. The offline
                                // block is nested inside this one, so an empty online list also
                                // leaves the offline section hidden.
                                if(!subscriptionInfo.getSubscriptioninfo().getOnlinesubscription().isEmpty()){
                                    ll_subscribedetailol.setVisibility(View.VISIBLE);
                                    onlineprice = subscriptionInfo.getSubscriptioninfo().getOnlinesubscription().get(0).getPrice();
                                    AppPrefs.setSubcriptionPrice(context, onlineprice);
                                    txtpriceol.setText(currencyType+onlineprice);
                                    // This id is the one sent to payment when the online row is
                                    // tapped.
                                    productIdOnline = subscriptionInfo.getSubscriptioninfo().getOnlinesubscription().get(0).getId();
                                    txtonlinedesc.loadData(subscriptionInfo.getSubscriptioninfo().getOnlinesubscription().get(0).getDescription(), "text/html", "UTF-8");
                                    // An ispurchase of 1 marks the course paid in preferences,
                                    // changes the label onClick checks, and records the course as
                                    // paid in the database through setCoursePaid plus a
                                    // course_paid row with online_paid 1.
                                    if(subscriptionInfo.getSubscriptioninfo().getOnlinesubscription().get(0).getIspurchase()==1){
                                        AppPrefs.setisCoursePaid(context,true);
                                        onlineSubscribeTv.setText("Subscribed");
                                        DbManager.getInstance().openDatabase();
                                        DbManager.getInstance().setCoursePaid(AppPrefs.getActiveCourseId(context));
                                        ContentValues values = new ContentValues();

                                        values.put("id", AppPrefs.getActiveCourseId(context));
                                        values.put("online_paid", 1);

                                        DbManager.getInstance().insert("course_paid", values);
                                        DbManager.getInstance().closeDatabase();
                                    }
                                    if(!subscriptionInfo.getSubscriptioninfo().getOfflinesubscription().isEmpty()){
                                        ll_subscribedetailoffline.setVisibility(View.VISIBLE);
                                        offlineprice = subscriptionInfo.getSubscriptioninfo().getOfflinesubscription().get(0).getPrice();
                                        txtpriceoffline.setText(currencyType+offlineprice);
                                        productIdOffline = subscriptionInfo.getSubscriptioninfo().getOfflinesubscription().get(0).getId();
                                        txtofflinedesc.loadData(subscriptionInfo.getSubscriptioninfo().getOfflinesubscription().get(0).getDescription(), "text/html", "UTF-8");
                                        // For a bought offline plan the label depends on download
                                        // state: finished with no pending animation update gives
                                        // "Subscribed", finished with an update required gives
                                        // GET_UPDATES, and unfinished gives "Restart Download";
                                        // each label selects a different branch in onClick.
                                        if(subscriptionInfo.getSubscriptioninfo().getOfflinesubscription().get(0).getIspurchase()==1){
                                            AppPrefs.setisCoursePaid(context,true);
                                            if(AppPrefs.getIsOfflineDataFinished(context)){
                                                if(!AppPrefs.isAnimationUpdateRequired(context))
                                                    offlineSubscribeTv.setText("Subscribed");
                                                else
                                                    // download only animation gif file
                                                    offlineSubscribeTv.setText(GET_UPDATES);
                                            }else{
                                                offlineSubscribeTv.setText("Restart Download");
                                            }
                                            // Also records the offline purchase in preferences and
                                            // inserts a course_paid row holding online_paid 1 and
                                            // offline_paid 0.
                                            AppPrefs.setIsOfflinePurchased(context, true);
                                            DbManager.getInstance().openDatabase();
                                            DbManager.getInstance().setCoursePaid(AppPrefs.getActiveCourseId(context));
                                            ContentValues values = new ContentValues();

                                            values.put("id", AppPrefs.getActiveCourseId(context));
                                            values.put("online_paid", 1);
                                            values.put("offline_paid", 0);

                                            DbManager.getInstance().insert("course_paid", values);
                                            DbManager.getInstance().closeDatabase();
                                        }
                                    }
                                }
                            }
                        }else{
                            ((TelviVioActivity)context).showAlert(jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        // Malformed JSON, a missing field or a null list from Gson lands here and
                        // is only printed, leaving the screen as it was.
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((TelviVioActivity)context).hideProgressBar();
                ((TelviVioActivity)context).showSnakebar("Please check internet connection");
                // On a network error both plan sections are hidden, so neither shows after a
                // failed request.
                ll_subscribedetailoffline.setVisibility(View.GONE);
                ll_subscribedetailol.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the form body; the course id becomes a
                // string by concatenation.
                params.put("courseid", "" + AppPrefs.getActiveCourseId(context));
                params.put("userId", AppPrefs.getUserId(context));
                AppLogger.LogW(TAG,params.toString());
                return params;
            }


        };
        // A 30-second timeout with zero retries, so a slow server fails once instead of the
        // request being posted again.
        subscriptionDetailRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance(context).addToRequestQueue(subscriptionDetailRequest);

    }


    @Override
    public void onClick(View view) {
        // Returns when the fragment is detached, since both branches need the activity.
        if (getActivity() == null)
            return;
        switch (view.getId()) {
            case R.id.ll_subscribe_ol:
                // Users who are not logged in are sent to LoginActivity instead of any payment.
                if(AppPrefs.getisLogin(context)){
                // The label set by callapiforSubscription decides the action; "Subscribed" means
                // there is nothing more to buy.
                if(onlineSubscribeTv.getText().equals("Subscribed")){
                    ((TelviVioActivity)context).showAlert("You are already subscribed to online course");
                    break;
                }
                if (AppPrefs.isUserIndian(getActivity())) {
                    // Prices are parsed and rounded to whole units, so "499.5" becomes 500 and
                    // "499.4" becomes 499. Users flagged Indian go straight to
                    // CcAvanueWebViewActivity; others first choose a payment method.
                    CcAvanueWebViewActivity.startForResult(this, productIdOnline, Math.round(Float.parseFloat(onlineprice)),false);
                } else {
                    // Purchase mode 1 with isOffline false identifies the online plan; the offline
                    // branch passes 0 and true.
                    showPaymentOptionDialogForInternationalUsers(productIdOnline, Math.round(Float.parseFloat(onlineprice)), 1,false);
                }
                }else{
                    ((TelviVioActivity)context).startActivityWithAnimation(new Intent(context, LoginActivity.class));
                }
                break;
            case R.id.ll_subscribe_offline:
                if(AppPrefs.getisLogin(context)) {

                    // The offline label is checked in order: already subscribed only alerts,
                    // GET_UPDATES downloads animations only, and "Restart Download" reruns the
                    // full download without paying again.
                    if (offlineSubscribeTv.getText().toString().equalsIgnoreCase("Subscribed")) {
                        ((TelviVioActivity) context).showAlert("You are already subscribed to offline course");
                        break;
                    }
                    if (offlineSubscribeTv.getText().toString().equals(GET_UPDATES)) {
                        getOfflineDb(true);
                        break;
                    }
                    if (offlineSubscribeTv.getText().toString().equalsIgnoreCase("Restart Download")) {
                        getOfflineDb(false);
                        break;
                    }
                    //Download offline db
                    if (AppPrefs.isUserIndian(getActivity())) {
                        // Any other label means the offline plan is not yet bought, so a payment
                        // screen is opened.
                        CcAvanueWebViewActivity.startForResult(this, productIdOffline,
                                Math.round(Float.parseFloat(offlineprice)), true);
                    } else {
                        showPaymentOptionDialogForInternationalUsers(productIdOffline,
                                Math.round(Float.parseFloat(offlineprice)), 0, true);
                    }
                }else{
                    ((TelviVioActivity)context).startActivityWithAnimation(new Intent(context, LoginActivity.class));
                }
                break;

        }
    }

    /**
     * Shows a modal progress dialog and runs the offline download on an AsyncTask; isUpdate true
     * skips the course data and fetches only the animation files.
     */
    public void getOfflineDb(final boolean isUpdate) {
        // Set before the task starts so its first check passes.
        downloading = true;
        progress = new ProgressDialog(context);
        progress.setMessage("Downloading data, please wait");
        // Horizontal style with the default maximum of 100, which a full run fills as 20 points of
        // course data and 80 of animations.
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setProgress(0);
        // The empty listener only makes the button appear; the real handler is attached in onShow,
        // so a tap does not close the dialog by default.
        progress.setButton(AlertDialog.BUTTON_POSITIVE,"Cancel and restart later",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Hides the numeric counter, leaving the percentage and the message.
        progress.setProgressNumberFormat(null);

        progress.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Replacing the button's own click listener after show keeps the dialog open until
                // onCancelled or onPostExecute dismisses it.
                Button b = ((ProgressDialog) dialog)
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Cancelling clears the shared flag first, so a stage that is not
                        // interrupted still stops at its next check, then interrupts the task and
                        // shows a terminating message.
                        if(asyncTask!=null) {
                            downloading = false;
                            if (!asyncTask.isCancelled()) {
                                AppLogger.LogE("on", "cancel");
                                // cancel(true) makes AsyncTask call onCancelled instead of
                                // onPostExecute once doInBackground returns.
                                asyncTask.cancel(true);
                                getActivity().runOnUiThread(new Runnable() {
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
        asyncTask=new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onCancelled() {
                super.onCancelled();
                AppLogger.LogE("on", "cancelled");
                // Dismisses the dialog on cancel; no retry prompt is shown in that case.
                progress.dismiss();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                try {

                    // Full download, not only an animation update
                    if (!isUpdate) {

                        // Each stage checks the flag before it starts, so a cancel takes effect at
                        // the next boundary rather than in the middle of a request.
                        if (downloading) {
                            AppLogger.LogE(TAG, "Downloading");
                        } else {
                            return false;
                        }

                        // Updating progress dialog with current running process, through the activity
                        // kept at attach, as the screen may be turned (this fragment detached) meanwhile
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setMessage("Downloading the Course...");
                            }
                        });

                        // Set Question to db
                        AppLogger.LogE(TAG, "Downloading Session Test...");
                        // Stages run in a fixed order, each ending by raising the bar: questions
                        // to 5, basic level to 10, intermediate to 15, advanced to 20.
                        setQuestionsToDb();
                        progress.setProgress(5);

                        if (!downloading) {
                            return false;
                        }
                        // Update progress dialog with current process
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setMessage("Downloading the Course...");

                            }
                        });

                        // Set Basic level info to db
                        setBasicLevelToDb();
                        // setBasicLevelToDb returns quietly on an empty response, so a level with
                        // no data still counts as done.
                        progress.setProgress(10);
                        if (!downloading) {
                            return false;
                        }

                        // Update progress dialog with current process
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setMessage("Downloading the Course...");
                            }
                        });

                        // Set Intermediate level info to db
                        setIntermediateToDb();
                        progress.setProgress(15);

                        if (!downloading) {
                            return false;
                        }

                        // Update progress dialog with current process
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setMessage("Downloading the Course...");
                            }
                        });

                        // Setting advanced level info to db
                        setAdvanceLevelToDb();
                        progress.setProgress(20);
                    }

                    if (!downloading) {
                        return true;
                    }

                    // Update progress dialog with current process
                    final List<WordModel> wordModelArrayList = new ArrayList<>();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setMessage("Downloading animations...");

                        }
                    });

                    // Every row of the word table is read into memory first, so the cursor and
                    // database are closed before the slow downloads start.
                    DbManager.getInstance().openDatabase();
                    Cursor cursor = DbManager.getInstance().getDetails("select * from word");
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        // Returning false if cancelled
                        if (!downloading) {
                            // The cursor and database are released before returning on cancel.
                            cursor.close();
                            DbManager.getInstance().closeDatabase();
                            return false;
                        }
                        WordModel wordModel = new WordModel();
                        wordModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                        wordModel.setNicetoknow(cursor.getString(cursor.getColumnIndex("nicetoknow")));
                        wordModel.setImagefilename(cursor.getString(cursor.getColumnIndex("imagefilename")));
                        wordModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        wordModel.setPronunciation(cursor.getString(cursor.getColumnIndex("pronunciation")));
                        wordModel.setMeaning(cursor.getString(cursor.getColumnIndex("meaning")));
                        wordModel.setLinkword(cursor.getString(cursor.getColumnIndex("linkword")));
                        wordModel.setRelatedwords(cursor.getString(cursor.getColumnIndex("relatedwords")));


                        wordModel.setTypeid(cursor.getInt(cursor.getColumnIndex("typeid")));
                        wordModel.setSynonyms(cursor.getString(cursor.getColumnIndex("synonyms")));
                        wordModel.setAntonyms(cursor.getString(cursor.getColumnIndex("antonyms")));

                        wordModel.setUsage(cursor.getString(cursor.getColumnIndex("usage")));

                        wordModel.setAssociation(cursor.getString(cursor.getColumnIndex("association")));

                        wordModel.setCreatedon(cursor.getString(cursor.getColumnIndex("createdon")));
                        wordModel.setUpdatedon(cursor.getString(cursor.getColumnIndex("updatedon")));
                        // The course id comes from preferences, not from the row.
                        wordModel.setCourseid(AppPrefs.getActiveCourseId(context));
                        wordModel.setFlashfilename(cursor.getString(cursor.getColumnIndex("flashfilename")));
                        wordModel.setForm(cursor.getString(cursor.getColumnIndex("form")));

                        wordModelArrayList.add(wordModel);
                    }
                    if (!cursor.isClosed()) {

                        cursor.close();
                    }
                    DbManager.getInstance().closeDatabase();
                    String fileName ;
                    File saveImage ;
                    int percent;
                    // percent is the number of words per progress point. A full run has 80 points
                    // left: 400 words give 5, so the bar gains one point every fifth word and
                    // reaches 100. An update uses all 100 points: 400 words give 4.
                    if (!isUpdate) {
                        // Animation downloads fill the remaining 80 steps of the progress bar
                        percent = wordModelArrayList.size() / 80;
                    } else {
                        percent = wordModelArrayList.size() / 100;
                    }
                    AppLogger.LogE(TAG, "Percentage: " + percent);
                    for (int i = 0; i < wordModelArrayList.size(); i++) {
                        // Return false if cancelled
                        if (!downloading) {
                            return false;
                        }

                        // Apostrophes are dropped and .gif is added, so a word named "don't"
                        // becomes "dont.gif", which is used for both the remote path and the local
                        // file.
                        fileName = wordModelArrayList.get(i).getName().replace("'", "") + ".gif";
                        saveImage = new File("data/data/telvivio.sirez.com.telvivio/" + fileName);
                        // A file whose name would resolve outside the app directory is not
                        // downloaded; the loop moves on to the next word.
                        if (isInsideDirectory(saveImage, "data/data/telvivio.sirez.com.telvivio/")) {
                            // Any failed download ends the whole task with false, which brings up
                            // the retry prompt.
                            if (!downloadFile("http://wordimages.example/wordimage/" + fileName, saveImage)) {
                                return false;
                            }
                        }

                        // Loop values are copied into finals because the Runnable runs later on
                        // the UI thread.
                        final int finalI = i;
                        final int finalPercent = percent;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first word is not reported. With fewer words than progress
                                // points percent is 0 and the bar stays put, while the message
                                // still shows the count, such as "Downloading animations
                                // (12/400)".
                                if (finalI != 0) {
                                    progress.setMessage("Downloading animations (" + finalI + "/" + wordModelArrayList.size() + ")");
                                    if (finalPercent != 0 && finalI % finalPercent == 0) {
                                        progress.setProgress(progress.getProgress() + 1);
                                    }
                                }
                            }
                        });
                        AppLogger.LogE(TAG, "I: " + i);
                    }

                } catch (JSONException e) {
                    // JSON and IO failures from the course stages end the task with false;
                    // downloadFile handles its own exceptions.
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

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // onPostExecute runs only when the task was not cancelled, so the dialog is
                // dismissed either here or in onCancelled.
                progress.dismiss();
                if (success) {
                    // Success marks the offline data complete and clears any pending animation
                    // update, so the next subscription fetch shows "Subscribed".
                    AppPrefs.setIsOfflineDataFinished(context, true);
                    AppPrefs.setAnimationUpdateRequired(context,false);
                    offlineSubscribeTv.setText("Subscribed");
                } else {
                    new AlertDialog.Builder(context)
                            .setMessage("Some error occured, please try again")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry always runs a full download, even when the failed run
                                    // was an animation update.
                                    getOfflineDb(false);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        };
        // execute runs doInBackground off the UI thread; the stages inside it call the network and
        // database directly.
        asyncTask.execute();
    }

    /**
     * Turns a JSON array of words into ContentValues rows and writes them to the word table; a key
     * missing from an object leaves that column out.
     */
    private void requestWordSuccess(String response) {
        try {
            JSONArray wordListJsonArray = new JSONArray(response);
            AppLogger.LogW(TAG, "wordListJsonArray: " + wordListJsonArray.toString());
            JSONObject jsonObject;
            AppLogger.LogW(TAG, "wordListJsonArray.length(): " + wordListJsonArray.length());
            ArrayList<ContentValues> wordArrayList = new ArrayList<>();
            for (int i = 0; i < wordListJsonArray.length(); i++) {
                jsonObject = wordListJsonArray.getJSONObject(i);
                ContentValues values = new ContentValues();
                if (jsonObject.has("id"))
                    values.put("id", jsonObject.getString("id"));
                if (jsonObject.has("name"))
                    values.put("name", jsonObject.getString("name"));
                if (jsonObject.has("nicetoknow"))
                    values.put("nicetoknow", jsonObject.getString("nicetoknow"));
                if (jsonObject.has("pronunciation"))
                    values.put("pronunciation", jsonObject.getString("pronunciation"));
                if (jsonObject.has("meaning"))
                    values.put("meaning", jsonObject.getString("meaning"));
                if (jsonObject.has("linkword"))
                    values.put("linkword", jsonObject.getString("linkword"));
                if (jsonObject.has("relatedwords"))
                    values.put("relatedwords", jsonObject.getString("relatedwords"));
                if (jsonObject.has("synonyms"))
                    values.put("synonyms", jsonObject.getString("synonyms"));
                if (jsonObject.has("antonyms"))
                    values.put("antonyms", jsonObject.getString("antonyms"));
                if (jsonObject.has("usage"))
                    values.put("usage", "•" + " " + jsonObject.getString("usage").replace(" #", "\n•"));
                if (jsonObject.has("association"))
                    values.put("association", jsonObject.getString("association"));
                if (jsonObject.has("imagefilename"))
                    values.put("imagefilename", jsonObject.getString("imagefilename"));
                if (jsonObject.has("createdon"))
                    values.put("createdon", jsonObject.getString("createdon"));
                if (jsonObject.has("updatedon"))
                    values.put("updatedon", jsonObject.getString("updatedon"));
                if (jsonObject.has("typeid"))
                    values.put("typeid", jsonObject.getString("typeid"));
                if (jsonObject.has("form"))
                    values.put("form", jsonObject.getString("form"));
                if (jsonObject.has("status"))
                    values.put("status", jsonObject.getString("status"));
                if (jsonObject.has("displayorder"))
                    values.put("displayorder", jsonObject.getString("displayorder"));
                wordArrayList.add(values);

            }
            // A JSON error stops before this write, so nothing from a bad array is stored.
            DbManager.getInstance().updateList("word", wordArrayList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches all session-test questions and, on code 200, stores them with their options.
     */
    private void setQuestionsToDb() throws IOException, JSONException {
        ArrayList<ContentValues> questionList = new ArrayList<>();
        ArrayList<ContentValues> questionoptionsList = new ArrayList<>();
        JSONObject jsonObject;
        // An empty string or a non-JSON status message from postAllQuestionsData makes the
        // JSONObject constructor throw JSONException, which the task reports as failure.
        String response = postAllQuestionsData();
        // The flag is checked after the blocking request, so a cancel during the request discards
        // its result.
        if (downloading)
            jsonObject = new JSONObject(response);
        else return;
        int code;
        code = jsonObject.getInt("code");
        // Any code other than 200 writes nothing and returns normally.
        if (code == 200) {
            if (downloading)
                setquestiondataToDatabase(questionList,questionoptionsList,jsonObject);
            else return;
        }
    }

    // Set advanced level data to db
    private void setAdvanceLevelToDb() throws UnsupportedEncodingException, JSONException {
        // Asks the leveltestquestion endpoint for course type 3; the other two level methods
        // differ only in the type, 2 for intermediate and 1 for basic.
        String response = NetworkConnection.serverRequest("courseid=" + URLEncoder.encode("" + AppPrefs.getActiveCourseId(context), "UTF-8") + "&coursetypeid=" + URLEncoder.encode("" + 3, "UTF-8"), "leveltestquestion");
        JSONObject jsonObject;
        boolean success;
        int code;
        // A null or empty response, or a cleared flag, returns without error, so the stage counts
        // as finished without data.
        if (downloading)
            if (response != null && !AppUtils.isStringEmpty(response)) {
                jsonObject = new JSONObject(response);
                success = jsonObject.getBoolean("success");
                code = jsonObject.getInt("code");
            } else {
                return;
            }
        else return;
        // Questions are stored only when success is true and code is 200; the type id is saved
        // with each row.
        if (success && code == 200) {
            if (downloading)
                requestSuccess(jsonObject.getString("learnquestions"), 3);
            else {
                return;
            }
        }
    }

    // Setting intermediate level data to db
    private void setIntermediateToDb() throws UnsupportedEncodingException, JSONException {
        // Same request with coursetypeid 2, stored with type id 2.
        String response = NetworkConnection.serverRequest("courseid=" + URLEncoder.encode("" + AppPrefs.getActiveCourseId(context), "UTF-8") + "&coursetypeid=" + URLEncoder.encode("" + 2, "UTF-8"), "leveltestquestion");
        JSONObject jsonObject;
        boolean success;
        int code;
        if (downloading) {
            if (response != null && !AppUtils.isStringEmpty(response)) {
                jsonObject = new JSONObject(response);
                success = jsonObject.getBoolean("success");
                code = jsonObject.getInt("code");
            } else {
                return;
            }
        } else {
            return;
        }
        if (success && code == 200) {
            if (downloading)
                requestSuccess(jsonObject.getString("learnquestions"), 2);
            else
                return;
        }
    }

    // Set basic level data to db
    private void setBasicLevelToDb() throws UnsupportedEncodingException, JSONException {
        // Same request with coursetypeid 1; here the success and code test sits inside the
        // response check.
        String response = NetworkConnection.serverRequest("courseid=" + URLEncoder.encode("" + AppPrefs.getActiveCourseId(context), "UTF-8") + "&coursetypeid=" + URLEncoder.encode("" + 1, "UTF-8"), "leveltestquestion");
        JSONObject jsonObject;
        if (downloading) {
            if (response != null && !AppUtils.isStringEmpty(response)) {
                jsonObject = new JSONObject(response);
                boolean success = jsonObject.getBoolean("success");
                int code = jsonObject.getInt("code");
                if (success && code == 200) {
                    requestSuccess(jsonObject.getString("learnquestions"), 1);
                }
            } else
                return;
        } else
            return;

    }


    /**
     * Maps each question object through Gson into a question row and its options into
     * question_options rows, then writes both tables under one open and close of the database.
     */
    private void setquestiondataToDatabase(ArrayList<ContentValues> questionList,ArrayList<ContentValues> questionoptionsList,JSONObject jsonObject) throws JSONException {
        JSONArray questionsListJsonArray = jsonObject.getJSONArray("questions");
        AppLogger.LogW(TAG, "questionsListJsonArray.length(): " + questionsListJsonArray.length());

        for (int i = 0; i < questionsListJsonArray.length(); i++) {
            // A cancel in the middle of the loop returns before any write, so the tables are left
            // as they were.
            if(!downloading){
                return;
            }
            Gson gson = new Gson();

            JSONObject c = questionsListJsonArray.getJSONObject(i);
            QuestionModel questionModel = gson.fromJson(c.toString(), QuestionModel.class);
            ContentValues qValues = new ContentValues();
            qValues.put("id", questionModel.getId());
            qValues.put("answer", questionModel.getAnswer());
            qValues.put("question", questionModel.getQuestion());
            qValues.put("wordid",questionModel.getWordid());
            qValues.put("isactive", questionModel.getIsActive());
            qValues.put("createdon", questionModel.getCreatedon());
            qValues.put("updatedon", questionModel.getUpdatedon());
            if (questionModel != null) {
                JSONArray questionoptionJsonArray = questionsListJsonArray.getJSONObject(i).getJSONArray("options");
                for (int k = 0; k < questionoptionJsonArray.length(); k++) {
                    JSONObject q = questionoptionJsonArray.getJSONObject(k);
                    QuestionOptions questionOptionsModel = gson.fromJson(q.toString(), QuestionOptions.class);
                    if (questionOptionsModel != null) {

                        {
                            ContentValues questionOptionsValues = new ContentValues();
                            questionOptionsValues.put("id", questionOptionsModel.getId());
                            questionOptionsValues.put("options", questionOptionsModel.getOptions());
                            questionOptionsValues.put("questionid", questionOptionsModel.getQuestionid());
                            questionOptionsValues.put("isactive", questionOptionsModel.getIsactive());
                            questionOptionsValues.put("createdon", questionOptionsModel.getCreatedon());
                            questionOptionsValues.put("updatedon", questionOptionsModel.getUpdatedon());
                            questionoptionsList.add(questionOptionsValues);
                        }
                    }
                }

                AppLogger.LogE("questionList", "" + questionList.size());
                // The size is logged before the add, so the log shows the count of earlier
                // questions.
                questionList.add(qValues);
            }

        }
        // Both lists are written together after the loop; setQuestionsToDb passes in fresh empty
        // lists.
        DbManager.getInstance().openDatabase();
        DbManager.getInstance().updateList("question", questionList);
        DbManager.getInstance().updateList("question_options", questionoptionsList);
        DbManager.getInstance().closeDatabase();
    }

    /**
     * Posts an empty form to QUESTION_LIST and returns the body as text; a non-200 reply returns
     * the status message instead, and an IOException leaves the empty string.
     */
    public String postAllQuestionsData() throws IOException {

        HttpURLConnection urlConnection = null;

        StringBuilder result = new StringBuilder("");

        // Response from server will be stored in response variable.
        String response = "";
        try {
            // Url of the API.
            URL url1 = new URL(ServerVars.QUESTION_LIST);
            // Open a connection to the site.
            urlConnection = (HttpURLConnection) url1.openConnection();
            // Activate the output
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Set request type.
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            // Connecting and reading may each wait up to 100 seconds before failing.
            urlConnection.setConnectTimeout(100000);
            urlConnection.setReadTimeout(100000);

            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // The body written below comes from an empty map, so the request carries no form
            // fields.
            urlConnection.connect();
            // PostData is the data sent to server.
            HashMap<String, String> postValues = new HashMap<>();

            // Initializing OutputStreamWriter to use for POST Request.
            OutputStreamWriter wr = null;
            // Send request to server. Wr will have the data sent to the server,
            wr = new OutputStreamWriter(urlConnection.getOutputStream());
            // Write data to the output stream.
            wr.write(getPostDataString(postValues));
            // Close the stream.
            wr.close();
            // Read response from the server.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Lines are rejoined with "\n", so the result ends with a newline, which the JSON
                // parser ignores.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    result.append(line + "\n");
                }
                // Close the reader.
                reader.close();
                // Read the whole response to the string response.
                response = result.toString();

            } else {
                // A non-200 reply returns the status text, such as "Not Found", instead of a body;
                // callers parse it as JSON and fail.
                response = urlConnection.getResponseMessage();
            }

        } catch (MalformedURLException e) {
            // Print the exception.
            e.printStackTrace();
        } catch (IOException e) {
            // Print the exception.
            e.printStackTrace();
        } finally {
            //  Closing the HTTP connection.
            if (urlConnection != null) {
                // Runs on every path, including after an exception.
                urlConnection.disconnect();
            }
        }
        return response;
    }

    // This method is to join the key,value pairs into a string where a "&" joins the pair.
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        // For example, {a=1, b=x y} gives "a=1&b=x+y"; pair order follows HashMap iteration, and
        // an empty map gives an empty string.
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first flag keeps a leading "&" off the result.
            if (first)
                first = false;
            else
                result.append("&");
            // Appending each key,value pair.
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Parses one level's question array, tags each question with typeId, and writes level_question
     * and level_question_options inside a single database open that the finally block always
     * closes.
     */
    private void requestSuccess (String response,int typeId) throws JSONException {
        try {
            ArrayList<ContentValues> questionList = new ArrayList<>();
            ArrayList<ContentValues> questionoptionsList = new ArrayList<>();
            DbManager.getInstance().openDatabase();
            JSONArray leveltestquestionListJsonArray = new JSONArray(response);
            JSONObject jsonObject;
            for (int i = 0; i < leveltestquestionListJsonArray.length(); i++) {
                // Returning on cancel skips the writes but still closes the database through
                // finally.
                if (!downloading)
                    return;
                jsonObject = leveltestquestionListJsonArray.getJSONObject(i);
                Gson gson = new Gson();
                // Questions go through Gson while options are read field by field with getString,
                // which throws if any option key is missing and fails the whole level.
                QuestionModel questionModel = gson.fromJson(leveltestquestionListJsonArray.getJSONObject(i).toString(), QuestionModel.class);
                ContentValues questionValues = new ContentValues();
                questionValues.put("id", questionModel.getId());
                questionValues.put("question", questionModel.getQuestion());
                questionValues.put("answer", questionModel.getAnswer());
                questionValues.put("wordid", questionModel.getWordid());
                questionValues.put("isactive", questionModel.getIsActive());
                questionValues.put("typeid", typeId);
                questionValues.put("createdon", questionModel.getCreatedon());
                questionValues.put("updatedon", questionModel.getUpdatedon());
                questionList.add(questionValues);
                JSONArray questionoptionJsonArray = jsonObject.getJSONArray("options");
                for (int j = 0; j < questionoptionJsonArray.length(); j++) {
                    JSONObject c = questionoptionJsonArray.getJSONObject(j);
                    ContentValues questionValuesOptions = new ContentValues();
                    questionValuesOptions.put("id", c.getString("id"));
                    questionValuesOptions.put("questionid", c.getString("questionid"));
                    questionValuesOptions.put("isactive", c.getString("isactive"));
                    questionValuesOptions.put("createdon", c.getString("createdon"));
                    questionValuesOptions.put("updatedon", c.getString("updatedon"));
                    questionValuesOptions.put("options", c.getString("options"));
                    questionoptionsList.add(questionValuesOptions);
                }

            }
            // An empty array writes nothing, leaving earlier rows in place.
            if (questionList.size() > 0) {
                AppLogger.LogE("levelQuestions: ",  "Size" + questionList.size());
                DbManager.getInstance().updateList("level_question", questionList);
                DbManager.getInstance().updateList("level_question_options", questionoptionsList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // The exception is rethrown after printing so doInBackground can end the task with
            // false.
            throw e;
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }
    /**
     * Builds a dialog that offers wallet credit or another payment choice for the course, with the
     * user's credit amount in its message.
     */
    public void showDialogForPayment() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View subview = inflater.inflate(R.layout.subscribe_with_credit, null, false);
        //payment options
        RadioGroup radioGroup = (RadioGroup) subview.findViewById(R.id.radioGroup);
        RadioButton walletRB = (RadioButton) subview.findViewById(R.id.walletRB);
        RadioButton googleRB = (RadioButton) subview.findViewById(R.id.googleRB);

        // The buttons get null listeners here and real ones in onShow, so the positive button can
        // keep the dialog open when no option is chosen.
        final AlertDialog alertD = new AlertDialog.Builder(context).setMessage("Use your " + AppPrefs.getUserCredit(context) + " credit amount, to buy the course")
                .setCancelable(false).setTitle("Payment Options")
                .setView(subview)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton("yes", null)
                .setNegativeButton("Cancel", null)
                .create();
        alertD.setIcon(R.mipmap.ic_launcher);

        alertD.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button b = alertD.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Either choice only dismisses the dialog; with nothing checked, a
                        // snackbar asks for a choice and the dialog stays open.
                        if (radioGroup.getCheckedRadioButtonId() == walletRB.getId()) {
                            dialog.dismiss();
                        } else if (radioGroup.getCheckedRadioButtonId() == googleRB.getId()) {
                            dialog.dismiss();
                        } else {
                            ((TelviVioActivity) context).showSnakebar("Please choose one option to subscribe");
                        }
                    }
                });
                b =  alertD.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        alertD.show();


    }


    /**
     * Lets the user pick between CcAvanueWebViewActivity and PaymentActivity for the given
     * product.
     */
    public void showPaymentOptionDialogForInternationalUsers(final String productId, final int amount, int purchaseMode,final boolean isOffline) {
        // Returns when the fragment is detached, since the dialog is built on the activity.
        if (getActivity() == null)
            return;
        //payment options
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setCancelable(false)
                .setMessage(R.string.payment_option_msg)
                .setTitle(R.string.payment_options)
                .setIcon(R.mipmap.ic_launcher).setCancelable(true)
                .setPositiveButton(R.string.cc_avanue, (dialog, i) -> {
                    // The same entry point used directly for Indian users, with isOffline passed
                    // through.
                    CcAvanueWebViewActivity.startForResult(this,productId,amount,isOffline);
                })
                .setNegativeButton(R.string.google_payment, (dialogInterface, i) -> {
                    // PaymentActivity receives the product id, the rounded amount and the purchase
                    // mode (1 online, 0 offline), and is started with request code 206.
                    Intent intent = new Intent(context, PaymentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("product_id", productId);
                    bundle.putInt("total_amount", amount);
                    bundle.putInt("purchase_mode", purchaseMode);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 206);
                }).create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 with RESULT_OK starts a full offline download; other results,
        // including code 206 from PaymentActivity, are only passed to super.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                getOfflineDb(false);
            }
        }
    }
}
