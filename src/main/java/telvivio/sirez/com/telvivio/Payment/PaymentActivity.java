/*
 * Runs the course checkout screen: it works out how much of a course price a coupon and the user's
 * wallet credit cover, charges the rest through a Play in-app billing product, and reports every
 * purchase to the server. A purchase passes from launchPurchaseFlow through the purchase and
 * consume listeners into the in_app_purchase table (updateDB), is read back by its token
 * (getPaymentModel) and is sent with PaymentAsyncTask, whose callback deletes the row on success.
 * Rows still at flag 0 are resent on each start by ApiErrorAfterConsumed, and purchases the store
 * still lists as owned are consumed and reported again. The shared fields totalAmount,
 * amountHaveToPay and walletUsedAmount are kept in step by the credit checkbox and the coupon
 * callback. After an offline purchase, getOfflineDb downloads questions and word animations in a
 * background task that the shared downloading flag can stop.
 */
package telvivio.sirez.com.telvivio.Payment;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvivio.sirez.com.telvivio.Activity.BaseActivity;
import telvivio.sirez.com.telvivio.Activity.ContactUsActivity;
import telvivio.sirez.com.telvivio.AsycTask.DoCouponRedemptionAsyncTask;
import telvivio.sirez.com.telvivio.AsycTask.GetCouponsAsyncTask;
import telvivio.sirez.com.telvivio.AsycTask.GetUserCreditAsyncTask;
import telvivio.sirez.com.telvivio.AsycTask.PaymentFailSendMailToUserAsync;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.GetCouponsModel;
import telvivio.sirez.com.telvivio.Model.PurchaseModel;
import telvivio.sirez.com.telvivio.Model.QuestionModel;
import telvivio.sirez.com.telvivio.Model.QuestionOptions;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppUtils;
import telvivio.sirez.com.telvivio.Utils.AppVars;
import telvivio.sirez.com.telvivio.Utils.MySingleton;
import telvivio.sirez.com.telvivio.Utils.ServerVars;
import telvivio.sirez.com.telvivio.network.NetworkConnection;
import telvivio.sirez.com.telvivio.util.IabBroadcastReceiver;
import telvivio.sirez.com.telvivio.util.IabHelper;
import telvivio.sirez.com.telvivio.util.IabResult;
import telvivio.sirez.com.telvivio.util.Inventory;
import telvivio.sirez.com.telvivio.util.Purchase;

public class PaymentActivity extends BaseActivity implements View.OnClickListener, GetCouponsAsyncTask.GetCouponsAsyncTaskListener, PaymentAsyncTask.GetPaymentAsyncTaskListener, DoCouponRedemptionAsyncTask.GetDoCouponRedemptionListener, GetUserCreditAsyncTask.GetUserCreditAmountListener, IabBroadcastReceiver.IabBroadcastListener, PaymentFailSendMailToUserAsync.PaymentFailSendMailToUserAsyncListener {
    // TAG, Activity, Context
    private static final String TAG = "PaymentActivity";
    /**
     * Set to this activity at the start of onCreate; the listeners, tasks and preference reads all
     * use it, so none of them may run before onCreate assigns it.
     */
    private Context context;
    // Classes
    private IabHelper mHelper;
    private Toolbar toolbar;
    /**
     * productId comes from the intent extra product_id; currencyType is "Rs " or "USD " from
     * onCreate and prefixes the amounts shown.
     */
    private String productId, currencyType;
    /**
     * Empty until the pay button picks a product, from amountHaveToPay for Indian users or from
     * purchasemode for others.
     */
    private String ITEM_SKU = "";
    /**
     * totalAmount is the course price from the intent; amountHaveToPay starts equal to it and
     * drops by the coupon value and the wallet credit used; walletUsedAmount is the part taken
     * from credit; purchasemode 1 is handled as an online payment in onPaymentAsyncTaskFinished
     * and any other value as offline. All four go into the developer payload and the server
     * request.
     */
    private int amountHaveToPay = 0, purchasemode, totalAmount = 0, walletUsedAmount = 0;

    // UI
    private Button payBtn;
    /**
     * These views show the list price, the price left to pay, the wallet deduction, the current or
     * remaining balance, and the coupon link.
     */
    private TextView currentBalanceTV, totalAmountTv, totalpaidAmountTv, pauywithvocabCredit, applyCouponTV;
    /**
     * Hidden together with the wallet and coupon views for users who are not Indian.
     */
    private RelativeLayout amountTobePaidRL;
    /**
     * Must equal the label the credit logic puts on payBtn when nothing is left to pay; onClick
     * compares the button's text with it to skip the store purchase.
     */
    private String subscribeText = "Subscribe";
    private CheckBox useCreditCheckBox;
    private ProgressDialog progress;
    /**
     * The offline download task from getOfflineDb, kept so the progress dialog's Cancel button can
     * cancel it.
     */
    private AsyncTask<Void, Void, Boolean> asyncTask;
    private FloatingActionButton contact_us;
    /**
     * Kept between calls to getPrimaryEmail, so a call that cannot read the accounts returns the
     * earlier value, or null when none was found yet.
     */
    private String primaryEmail;
    /**
     * Kept so onDestroy can cancel the mail task.
     */
    private PaymentFailSendMailToUserAsync paymentFailSendMailToUserAsync;
    /**
     * Null until GetCouponsAsyncTask answers with code 200; once set, every amount calculation
     * subtracts its getVALUE() and its coupon code goes into the payload, the stored row and the
     * server call.
     */
    private GetCouponsModel getCouponsModel = null;
    // Listener
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Runs after queryInventoryAsync, both at setup and on each purchases-updated broadcast: it
     * consumes every purchase the store still lists as owned, so a purchase that was paid for but
     * never consumed is picked up again by mMultiConsumeFinishedListener and reported to the
     * server.
     */
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // onDestroy sets mHelper to null; callbacks that arrive after that stop here.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                showAlert("Failed to query inventory: " + result);
                return;
            }

            // If another helper operation is already running, consumeAsync throws, the alert is
            // shown and nothing is consumed this time.
            try {
                List<Purchase> purchases = inventory.getAllPurchases();
                mHelper.consumeAsync(purchases, mMultiConsumeFinishedListener);
            } catch (Exception e) {
                showAlert("Error consuming. Another async operation in progress.");

            }
        }


    };
    /**
     * Each consumed purchase gets one result at the same index; a success is saved with updateDB,
     * read back by its token through getPaymentModel and sent to the server, while a failure only
     * shows an alert.
     */
    IabHelper.OnConsumeMultiFinishedListener mMultiConsumeFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            if (mHelper == null) return;
            // With an empty result list nothing is saved or sent.
            if (results.size() > 0) {
                for (int i = 0; i < results.size(); i++) {
                    IabResult result = results.get(i);
                    if (result.isSuccess()) {
                        AppLogger.LogE(TAG, "Consume ListenePayload: " + purchases.get(i).getDeveloperPayload());
                        updateDB(purchases.get(i));
                        PurchaseModel model = getPaymentModel(purchases.get(i));
                        // The values sent come from the stored row built from the purchase's
                        // developer payload, not from the current screen, so amounts chosen in an
                        // earlier session are the ones reported.
                        new PaymentAsyncTask(context, AppPrefs.getUserId(context), model.getIN_APP_PRODUCT_ID(), "" + model.getIN_APP_TOTAL_AMOUNT(), "" + model.getIN_APP_WALLET_AMOUNT(), "" + model.getIN_APP_AMOUNT_HAVE_TO_PAY(), getPrimaryEmail(), "" + model.getIN_APP_PURCHASE_MODE(), model.getIN_APP_PURCHASE_INFO(), model.getIN_APP_TRANSACTION_ID(), model.getIN_APP_COUPON_CODE(), PaymentActivity.this, model).execute();
                    } else {
                        showAlert("Error while consuming: " + result);
                    }
                }

            }
        }
    };
    /*Check if the purchase is done then call Server for registration*/
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Consume step for a fresh purchase, reached from mPurchaseFinishedListener. The purchase
        // is stored before the server call so that, if the app stops before the server answers,
        // the row still has flag 0 and ApiErrorAfterConsumed resends it on the next start.
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {

                return;
            }

            if (result.isSuccess()) {
                updateDB(purchase);
                PurchaseModel model = getPaymentModel(purchase);
                new PaymentAsyncTask(context, AppPrefs.getUserId(context), model.getIN_APP_PRODUCT_ID(), "" + model.getIN_APP_TOTAL_AMOUNT(), "" + model.getIN_APP_WALLET_AMOUNT(), "" + model.getIN_APP_AMOUNT_HAVE_TO_PAY(), getPrimaryEmail(), "" + model.getIN_APP_PURCHASE_MODE(), model.getIN_APP_PURCHASE_INFO(), model.getIN_APP_TRANSACTION_ID(), model.getIN_APP_COUPON_CODE(), PaymentActivity.this, model).execute();
            } else {
                // After a failed consume nothing is stored or reported here; the purchase is still
                // owned, so a later inventory query consumes it again.
                showAlert(result.getMessage());
            }
        }
    };
    /**
     * Result of launchPurchaseFlow, delivered through onActivityResult and handleActivityResult. A
     * failure whose response code is 7 is not handled as an error and falls through to redemption
     * and consumption; any other failure shows an alert and starts the failed-payment mail, whose
     * completion closes the screen.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;
            AppLogger.LogE(TAG, "fail code: " + result.getResponse());
            if (result.isFailure() && result.getResponse() != 7) {
                showAlert("Error purchasing: " + result.getMessage());
                callPaymentFailSentUserA_MailApi();
                return;
            }
            try {
                // The coupon is redeemed on the server before consumption, and only when one was
                // applied on this screen.
                if (getCouponsModel != null) {
                    new DoCouponRedemptionAsyncTask(context, PaymentActivity.this, getCouponsModel.getID()).execute();
                }
                // Consumption hands over to mConsumeFinishedListener; an operation already in
                // progress makes consumeAsync throw, which is caught below.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (Exception e) {
                showAlert("Error consuming. Another async operation in progress.");
            }
        }
    };

    /* Downloads the given URL into the given file, returns false on any I/O error */
    private static boolean downloadFile(String imageHttpAdress, File filename) {
        // The whole response is read into memory with AppUtils.readToEnd and written only when its
        // size matches the length the server sent; for example a length of 2048 with 2000 bytes
        // read returns false and writes no file.
        URL imageUrl;
        try {
            imageUrl = new URL(imageHttpAdress);
            URLConnection ucon = imageUrl.openConnection();
            // -1 when the server sends no length: the stream is then read to its end
            int lenghtOfFile = ucon.getContentLength();

            DataInputStream dis = new DataInputStream(ucon.getInputStream());

            ByteArrayOutputStream fileData = AppUtils.readToEnd(dis);
            if (lenghtOfFile >= 0 && fileData.size() != lenghtOfFile) {
                return false;
            }
            // FileOutputStream replaces any existing file of that name; close runs in finally even
            // when the write fails, and that failure becomes false in the catch.
            DataOutputStream fos = new DataOutputStream(new FileOutputStream(filename));
            try {
                fos.write(fileData.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {

            return false;
        }

        return true;
    }

    /**
     * Reads back the in_app_purchase row whose transaction_id is the purchase token and fills a
     * PurchaseModel for PaymentAsyncTask. With no matching row, as when updateDB could not parse
     * the payload, the model comes back unfilled.
     */
    private PurchaseModel getPaymentModel(Purchase purchase) {
        PurchaseModel model = new PurchaseModel();
        // Single quotes in the token are doubled so the token stays one SQL string literal; a
        // token a'b gives transaction_id = 'a''b'.
        String selectquery = "SELECT * FROM in_app_purchase WHERE transaction_id = '" + String.valueOf(purchase.getToken()).replace("'", "''") + "'";
        AppLogger.LogE(TAG, "Purchase query: " + selectquery);
        DbManager.getInstance().openDatabase();
        Cursor c = DbManager.getInstance().getDetails(selectquery);
        if (c != null && c.moveToFirst()) {
            model.setIN_APP_AMOUNT_HAVE_TO_PAY(c.getInt(c.getColumnIndex("amount_have_to_pay")));
            model.setIN_APP_WALLET_AMOUNT(c.getInt(c.getColumnIndex("wallet_amount")));
            // The "" prefix turns a null coupon_code into the text "null" rather than null.
            model.setIN_APP_COUPON_CODE("" + c.getString(c.getColumnIndex("coupon_code")));
            model.setIN_APP_ID("" + c.getInt(c.getColumnIndex("id")));
            model.setIN_APP_PACKAGE_ID(c.getString(c.getColumnIndex("package_id")));
            model.setIN_APP_TRANSACTION_ID(c.getString(c.getColumnIndex("transaction_id")));
            model.setIN_APP_PURCHASE_INFO(c.getString(c.getColumnIndex("purchase_info")));
            model.setIN_APP_TOTAL_AMOUNT(c.getInt(c.getColumnIndex("total_amount")));
            model.setIN_APP_PURCHASE_MODE(c.getInt(c.getColumnIndex("purchase_mode")));
            model.setIN_APP_PRODUCT_ID(c.getString(c.getColumnIndex("product_id")));
            model.setIN_APP_COURSE_ID(c.getInt(c.getColumnIndex("course_id")));
            // The cursor is closed only when a row was found; the database is closed either way.
            c.close();
        }
        DbManager.getInstance().closeDatabase();
        return model;
    }

    /*Fill details about the purchase into model according to the flag 0
     *purchases which are not applied in API */
    private void ApiErrorAfterConsumed() {
        // Resends every stored purchase whose flag is 0, one PaymentAsyncTask per row; it runs on
        // each start from onCreate and from the Retry button after a server error. Each answer
        // comes back to onPaymentAsyncTaskFinished, which deletes the row on success. Any
        // exception, such as a missing column, ends the loop without a message.
        try {
            PurchaseModel model = new PurchaseModel();
            DbManager.getInstance().openDatabase();
            Cursor cursor = null;
            String selectQuery = "SELECT * FROM in_app_purchase WHERE flag = 0";
            cursor = DbManager.getInstance().getDetails(selectQuery);
            if (cursor != null) {
                // From the position before the first row, moveToNext lands on the first row; with
                // no rows it lands after the last and the loop body never runs.
                cursor.moveToNext();
                while (!cursor.isAfterLast()) {
                    model.setIN_APP_AMOUNT_HAVE_TO_PAY(cursor.getInt (cursor.getColumnIndex("amount_have_to_pay")));
                    model.setIN_APP_WALLET_AMOUNT(cursor.getInt(cursor.getColumnIndex("wallet_amount")));
                    model.setIN_APP_COUPON_CODE("" + cursor.getString(cursor.getColumnIndex("coupon_code")));
                    model.setIN_APP_ID("" + cursor.getInt(cursor.getColumnIndex("id")));
                    model.setIN_APP_PACKAGE_ID(cursor.getString(cursor.getColumnIndex("package_id")));
                    model.setIN_APP_TRANSACTION_ID(cursor.getString(cursor.getColumnIndex("transaction_id")));
                    model.setIN_APP_PURCHASE_INFO(cursor.getString(cursor.getColumnIndex("purchase_info")));
                    model.setIN_APP_TOTAL_AMOUNT(cursor.getInt(cursor.getColumnIndex("total_amount")));
                    model.setIN_APP_PURCHASE_MODE(cursor.getInt(cursor.getColumnIndex("purchase_mode")));
                    model.setIN_APP_PRODUCT_ID(cursor.getString(cursor.getColumnIndex("product_id")));
                    model.setIN_APP_COURSE_ID(cursor.getInt(cursor.getColumnIndex("course_id")));
                    model.setIN_APP_FLAG(cursor.getInt(cursor.getColumnIndex("flag")));
                    AppLogger.LogE("Error Api: ", "" + model.getIN_APP_ID());
                    // Every value sent comes from the stored columns; the developer payload is not
                    // read again here.
                    new PaymentAsyncTask(context, AppPrefs.getUserId(context), model.getIN_APP_PRODUCT_ID(), "" + model.getIN_APP_TOTAL_AMOUNT(), "" + model.getIN_APP_WALLET_AMOUNT(), "" + model.getIN_APP_AMOUNT_HAVE_TO_PAY(), getPrimaryEmail(), "" + model.getIN_APP_PURCHASE_MODE(), model.getIN_APP_PURCHASE_INFO(), model.getIN_APP_TRANSACTION_ID(), model.getIN_APP_COUPON_CODE(), PaymentActivity.this, model).execute();

                    cursor.moveToNext();
                }
                cursor.close();
            }

            DbManager.getInstance().closeDatabase();
        } catch (Exception e) {
            new PurchaseModel();
        }
    }

    /* Stores the details of a purchase in the local database */
    public void updateDB(Purchase purchase) {
        // Copies the developer payload written by callInAppPurchase, plus the store's order id,
        // SKU and token, into a new in_app_purchase row. The token becomes transaction_id, the key
        // getPaymentModel later searches by. If the payload is not JSON holding all the expected
        // keys, the JSONException skips the insert, so nothing is stored for that purchase.
        ContentValues values = new ContentValues();
        try {
          JSONObject payload = new JSONObject(purchase.getDeveloperPayload());
          AppLogger.LogE("updateDbPayload: ", payload.toString());
          // getString also accepts the numbers callInAppPurchase stored and returns them as text.
          values.put("wallet_amount", payload.getString("wallet_amount"));
          values.put("amount_have_to_pay", payload.getString("amount_have_to_pay"));
          values.put("purchase_info", purchase.getOrderId());
          values.put("package_id", purchase.getSku());
          values.put("transaction_id", purchase.getToken());
          values.put("course_id", payload.getString("course_id"));
          values.put("product_id", payload.getString("product_id"));
          values.put("total_amount", payload.getString("total_amount"));
          values.put("purchase_mode", payload.getString("purchase_mode"));
          // Flag 0 marks a row the server has not yet accepted; ApiErrorAfterConsumed selects
          // exactly these rows.
          values.put("flag", 0);
          // The coupon code is taken from the coupon applied on this screen, not from the payload,
          // and is left out when none is applied.
          if (getCouponsModel != null) {
            values.put("coupon_code", getCouponsModel.getCOUPON_CODE());
          }
          DbManager.getInstance().openDatabase();
          AppLogger.LogE("PaymentActivity", "content Values: " + values.toString());
          DbManager.getInstance().insert("in_app_purchase", values);
          DbManager.getInstance().closeDatabase();
          AppLogger.LogE(TAG, "Db Updated");
       } catch (JSONException e) {
          AppLogger.LogE("Error in Dev Payload: ", "Error in payload");
          e.printStackTrace();
       }
    }

    /*To Send Data to google Analytics when called passes the(category, action) */
    private void sendGoogleAnalytics(String category, String pos) {
        // Every call sends a screen view for the Payment screen and then an event; for example ("-
        // Button", "payment with in app purchase") gives the category "Payment Screen - Button
        // payment with in app purchase" with that same text as the action.
        AppLogger.LogE("SendDataToGoogleAnalytics: ", "CAT " + category + "Action: " + pos);
        MySingleton.getInstance(context).getDefaultTracker().setScreenName(" " + "Payment" + "  ");
        MySingleton.getInstance(context).getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
        MySingleton.getInstance(context).getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("Payment Screen " + category + " " + pos).setAction(pos)
                .build());
    }

    /*@*
     * This method will be called at the start of the Activity Calls the initiate InApp Purchase at the beginning*
     *It reads the amounts from the intent and fetches the user's credit*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = PaymentActivity.this;
        // InitUI must run first, since the currency branch below hides views that InitUI looks up.
        InitUI();
        // Users who are not Indian pay in USD and get no wallet or coupon views, so their checkbox
        // cannot be checked and walletUsedAmount stays 0.
        if (AppPrefs.isUserIndian(context)) {
            currencyType = "Rs ";
        } else {
            currencyType = "USD ";
            useCreditCheckBox.setVisibility(View.GONE);
            currentBalanceTV.setVisibility(View.GONE);
            applyCouponTV.setVisibility(View.GONE);
            amountTobePaidRL.setVisibility(View.GONE);
        }
        initiateInAppPurchase();


        // Without extras the amounts stay 0 and productId stays null. Both amounts start from
        // total_amount; the coupon and the credit reduce amountHaveToPay later.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            totalAmount = bundle.getInt("total_amount");
            amountHaveToPay = bundle.getInt("total_amount");
            purchasemode = bundle.getInt("purchase_mode");
            totalAmountTv.setText(currencyType + totalAmount);
            totalpaidAmountTv.setText(currencyType + amountHaveToPay);
            productId = bundle.getString("product_id");

        }
        String course_id = String.valueOf(AppPrefs.getActiveCourseId(context));
        // Refreshes the wallet credit; onGetUserCreditFinished then redraws the balance.
        new GetUserCreditAsyncTask(context, AppPrefs.getUserId(context), course_id, PaymentActivity.this).execute();

        // Resends purchases that were stored but not yet accepted by the server.
        ApiErrorAfterConsumed();

    }

    /*initiate the UI Method*/
    private void InitUI() {
        // Besides finding the views, this wires the credit checkbox, whose listener recomputes
        // walletUsedAmount, amountHaveToPay, the balance texts and the pay button label each time
        // it is toggled.
        setContentView(R.layout.activity_payment);
        contact_us = (FloatingActionButton) findViewById(R.id.contact_us);
        toolbar = getToolbar();
        setupActionBar();
        payBtn = (Button) findViewById(R.id.payBtn);
        totalAmountTv = (TextView) findViewById(R.id.totalAmountTv);
        pauywithvocabCredit = (TextView) findViewById(R.id.pauywithvocabCredit);
        totalpaidAmountTv = (TextView) findViewById(R.id.totalpaidAmountTv);
        currentBalanceTV = (TextView) findViewById(R.id.currentBalanceTV);
        useCreditCheckBox = (CheckBox) findViewById(R.id.useCreditCheckBox);
        applyCouponTV = (TextView) findViewById(R.id.applyCouponTV);
        amountTobePaidRL = (RelativeLayout) findViewById(R.id.amountTobePaidRL);
        applyCouponTV.setOnClickListener(this);

        currentBalanceTV.setText("(Current Balance: " + currencyType + Math.round(AppPrefs.getUserCredit(context)) + ")");

        // When the credit is below the price only its whole tens are spent (credit minus credit %
        // 10), so a rounded credit of 9 or less would spend nothing; the checkbox is disabled
        // then.
        if (Math.round(AppPrefs.getUserCredit(context)) <= 9) {
            useCreditCheckBox.setEnabled(false);
        }
        useCreditCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Credit above the price: the whole price, less any coupon, is taken from
                    // credit and nothing is left to pay; for example credit 150, total 100 and
                    // coupon 20 give walletUsedAmount 80, remaining balance 70 and amountHaveToPay
                    // 0.
                    if (Math.round(AppPrefs.getUserCredit(context)) > totalAmount) {
                        if (getCouponsModel != null) {
                            int creditLeft = Math.round(AppPrefs.getUserCredit(context)) - (totalAmount - getCouponsModel.getVALUE());
                            walletUsedAmount = totalAmount - getCouponsModel.getVALUE();
                            amountHaveToPay = 0;
                            currentBalanceTV.setText("(Remaining Balance: " + currencyType + creditLeft + ")");
                            pauywithvocabCredit.setText("- Rs " + walletUsedAmount);

                        }
                        /**
                         * If Coupon code is avaialable apply it here else go to normal operation.
                         */
                        else {
                            int creditLeft = Math.round(AppPrefs.getUserCredit(context)) - (totalAmount);
                            walletUsedAmount = (totalAmount);
                            amountHaveToPay = 0;
                            currentBalanceTV.setText("(Remaining Balance: " + currencyType + creditLeft + ")");

                            pauywithvocabCredit.setText("- " + currencyType + (totalAmount));

                        }

                    } else if (Math.round(AppPrefs.getUserCredit(context)) > 0) {

                        // Credit between 1 and the price: only the tens are spent and the units
                        // stay in the balance; for example credit 57, total 100 and no coupon give
                        // temp 7, walletUsedAmount 50, amountHaveToPay 50 and remaining balance 7.
                        int temp = Math.round(AppPrefs.getUserCredit(context)) % 10;
                        if (getCouponsModel != null) {
                            walletUsedAmount = Math.round(AppPrefs.getUserCredit(context)) - temp;
                            // With a coupon the spendable tens can exceed the reduced price; for
                            // example credit 90, total 100 and coupon 20 give 90 > 80, so c is 80,
                            // creditLeft 10, the deduction shown is 80, walletUsedAmount becomes
                            // 90 - 10 = 80 and nothing is left to pay.
                            if (walletUsedAmount > (totalAmount - getCouponsModel.getVALUE())) {
                                int c = (totalAmount - getCouponsModel.getVALUE());
                                int creditLeft = walletUsedAmount - c;
                                amountHaveToPay = 0;
                                currentBalanceTV.setText("(Remaining Balance: " + currencyType + (creditLeft + temp) + ")");
                                pauywithvocabCredit.setText("- " + currencyType + (Math.round(AppPrefs.getUserCredit(context)) - (creditLeft + temp)));
                                walletUsedAmount = walletUsedAmount - (creditLeft + temp);
                            } else {
                                // Otherwise the tens are spent in full and whatever remains after
                                // the coupon is left to pay.
                                amountHaveToPay = totalAmount - getCouponsModel.getVALUE() - walletUsedAmount;
                                currentBalanceTV.setText("(Remaining Balance: " + currencyType + temp + ")");
                                pauywithvocabCredit.setText("- " + currencyType + (Math.round(AppPrefs.getUserCredit(context)) - temp));
                                walletUsedAmount = Math.round(AppPrefs.getUserCredit(context)) - temp;
                            }
                        }
                        /**
                         * If Coupon code is avaialable apply it here else go to normal operation.
                         */
                        else {
                            walletUsedAmount = Math.round(AppPrefs.getUserCredit(context)) - temp;
                            amountHaveToPay = totalAmount - (Math.round(AppPrefs.getUserCredit(context)) - temp);

                            currentBalanceTV.setText("(Remaining Balance: " + currencyType + (temp) + ")");
                            pauywithvocabCredit.setText("- Rs " + (Math.round(AppPrefs.getUserCredit(context)) - temp));
                        }

                        AppLogger.LogE(TAG, "temp: Rs " + temp);
                        AppLogger.LogE(TAG, "walletUsedAmount: Rs " + walletUsedAmount);
                        AppLogger.LogE(TAG, "amountHaveToPay: Rs " + amountHaveToPay);
                        AppLogger.LogE(TAG, "totalAmount: Rs " + totalAmount);

                    }
                } else {
                    // Unchecked: no credit is used and the price goes back to the total, less the
                    // coupon when one is applied.
                    walletUsedAmount = 0;
                    if (getCouponsModel != null) {
                        amountHaveToPay = (totalAmount - getCouponsModel.getVALUE());
                        totalpaidAmountTv.setText("Rs " + amountHaveToPay);
                        pauywithvocabCredit.setText("");
                        currentBalanceTV.setText("(Current Balance: " + currencyType + Math.round(AppPrefs.getUserCredit(context)) + ")");
                        payBtn.setText("Pay");
                    }
                    /**
                     * If Coupon code is avaialable apply it here else go to normal operation.
                     */
                    else {
                        amountHaveToPay = (totalAmount);
                        totalpaidAmountTv.setText(currencyType + amountHaveToPay);
                        pauywithvocabCredit.setText("");
                        currentBalanceTV.setText("(Current Balance: " + currencyType + Math.round(AppPrefs.getUserCredit(context)) + ")");
                        payBtn.setText("Pay");
                    }
                }
                // The label set here chooses the pay path in onClick: "Subscribe", matching
                // subscribeText, sends the order to the server with no store purchase, while "Pay"
                // goes through Play billing.
                if (amountHaveToPay <= 0) {
                    payBtn.setText("Subscribe");

                    totalpaidAmountTv.setText(currencyType + amountHaveToPay);
                } else {
                    payBtn.setText("Pay");

                    totalpaidAmountTv.setText(currencyType + amountHaveToPay);
                }
            }


        });
        payBtn.setOnClickListener(this);
        contact_us.setOnClickListener(this);
    }

    /*this method initiates the In-App purchase */

    private void initiateInAppPurchase() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // The helper lives until onDestroy disposes of it; every billing listener checks it for
        // null first.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // Helper debug logging is switched on in every build.
        mHelper.enableDebugLogging(true);

        /* Setup IAB */

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                // If setup fails the method just returns: no broadcast receiver is registered and
                // no inventory query runs.
                if (!result.isSuccess()) {
                    return;
                }

                // Hooray, IAB is fully set up. Now, let's get an inventory of
                // stuff we own.

                if (mHelper == null) {

                    return;
                }

                // The receiver calls receivedBroadcast when the store announces changed purchases;
                // onDestroy unregisters it only if it was created here.
                mBroadcastReceiver = new IabBroadcastReceiver(PaymentActivity.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                try {
                    // Starts the recovery path: mReceivedInventoryListener consumes and reports
                    // every owned purchase.
                    mHelper.queryInventoryAsync(mReceivedInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    AppLogger.LogE(TAG, "Error querying inventory. Another async operation in progress.");
                }

            }
        });


    }

    /*Calls the in -App purchase*/
    private void callInAppPurchase() {
        try {
            // The JSON becomes the purchase's developer payload, which the store returns with the
            // Purchase; updateDB reads these keys back by name, so a key renamed here must be
            // renamed there as well. A typical payload is
            // {"amount_have_to_pay":50,"wallet_amount":50,"total_amount":100,...}.
            JSONObject object = new JSONObject();
            object.put("course_id", AppPrefs.getActiveCourseId(context));
            object.put("amount_have_to_pay", amountHaveToPay);
            object.put("product_id", productId);
            object.put("purchase_mode", purchasemode);
            object.put("total_amount", totalAmount);
            object.put("user_id", AppPrefs.getUserId(context));
            object.put("wallet_amount", walletUsedAmount);
            object.put("course_id", AppPrefs.getActiveCourseId(context));
            if (getCouponsModel != null) {
                object.put("coupon_code", getCouponsModel.getCOUPON_CODE());
            }
            AppLogger.LogE("before Db: ", object.toString());

            // 10001 is the request code the helper matches in handleActivityResult before calling
            // mPurchaseFinishedListener. Any exception is only printed, and no purchase flow
            // starts.
            mHelper.launchPurchaseFlow(this, ITEM_SKU, 10001, mPurchaseFinishedListener, object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*returns the Toolbar*/

    private Toolbar getToolbar() {
        // Also makes the toolbar the support action bar, which setupActionBar then configures, so
        // this has to run first.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        return toolbar;
    }

    /*Sets the action bar Title*/

    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            try {
                getSupportActionBar().setTitle("Payment");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    /*@*
     * This method will be called when the User presses the Home button in the Toolbar*
     * asks the user to confirm cancelling the transaction before leaving the screen
      */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button asks for confirmation; YES finishes the screen without the failed-payment
        // mail that the back button sends. The event still goes on to super afterwards.
        int id = item.getItemId();

        if (id == android.R.id.home) {

            AlertDialog myQuittingDialogBox = new AlertDialog.Builder(context)
                    //set message, title, and icon
                    .setMessage("This will cancel the transaction, Are you sure you want to exit ?")
                    .setCancelable(true)
                    .setTitle("Note")
                    .setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                            finishWithAnimation();
                            dialog.dismiss();

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                        }
                    })
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    /*@*
     * This method will be called when the User presses the back button of the Device*
     * asks the user to confirm cancelling the transaction and then reports the failed payment
      */

    @Override
    public void onBackPressed() {
        // Prompt the user if he wants to quit
        new AlertDialog.Builder(this)
                .setMessage(R.string.cancel_transaction_msg)
                .setCancelable(true)
                .setTitle(R.string.note)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    // super.onBackPressed is never called, so the screen closes only through
                    // callPaymentFailSentUserA_MailApi: at once without internet, or when the mail
                    // task calls back.
                    callPaymentFailSentUserA_MailApi();
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();


    }

    /**
     *   Method to send mail to user if transaction is fail
     */
    public void callPaymentFailSentUserA_MailApi() {
        // Check Internet....
        if (AppUtils.checkInternetConnection(context)) {
            // mailType is 0 for Indian users and 1 otherwise; this activity is the listener, and
            // its callback onPaymentFailSendMailToUserAsyncFinished closes the screen.
            int mailType = AppPrefs.isUserIndian(context) ? 0 : 1;
            paymentFailSendMailToUserAsync = new PaymentFailSendMailToUserAsync(PaymentActivity.this, mailType, this);
            // The thread pool executor keeps this task from waiting behind other AsyncTasks on the
            // default serial executor.
            paymentFailSendMailToUserAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            finishWithAnimation();
        }
    }

    /*@*
     * Passes the activity result on to the in-app billing helper
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Pass on the activity result to the helper for handling
        if (mHelper == null) return;
        // The helper handles the result of the purchase flow it launched and calls
        // mPurchaseFinishedListener; only results it does not handle go on to super. After
        // onDestroy mHelper is null and the result is dropped.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*@*
     * Handles clicks on the contact, pay and apply coupon views*/

    @Override
    public void onClick(View view) {
        // The contact button opens ContactUsActivity, the pay button branches on its own label,
        // and the coupon link opens the redeem dialog.
        switch (view.getId()) {

            case R.id.contact_us:
                Intent intent = new Intent(PaymentActivity.this, ContactUsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
            case R.id.payBtn:

                // "Subscribe" means credit and coupon cover the whole price, so the order goes
                // straight to PaymentAsyncTask with no store purchase and no local row; its model
                // has no id, purchase info or transaction id set.
                if (payBtn.getText().toString().equals(subscribeText)) {

                    sendGoogleAnalytics("- Button", "payment with in credit");

                    PurchaseModel model = new PurchaseModel();

                    model.setIN_APP_AMOUNT_HAVE_TO_PAY(amountHaveToPay);
                    model.setIN_APP_WALLET_AMOUNT(walletUsedAmount);
                    model.setIN_APP_COURSE_ID(AppPrefs.getActiveCourseId(context));
                    model.setIN_APP_PRODUCT_ID(productId);
                    model.setIN_APP_TOTAL_AMOUNT(totalAmount);
                    model.setIN_APP_PURCHASE_MODE(purchasemode);
                    if (getCouponsModel != null) {
                        model.setIN_APP_COUPON_CODE(getCouponsModel.getCOUPON_CODE());
                    }


                    // getPrimaryEmail is evaluated on the UI thread each time a task is built.
                    new PaymentAsyncTask(context, AppPrefs.getUserId(context), model.getIN_APP_PRODUCT_ID(), "" + model.getIN_APP_TOTAL_AMOUNT(), "" + model.getIN_APP_WALLET_AMOUNT(), "" + model.getIN_APP_AMOUNT_HAVE_TO_PAY(), getPrimaryEmail(), "" + model.getIN_APP_PURCHASE_MODE(), model.getIN_APP_PURCHASE_INFO(), model.getIN_APP_TRANSACTION_ID(), model.getIN_APP_COUPON_CODE(), PaymentActivity.this, model).execute();

                } else {
                    // Indian users get the product whose step matches the remaining rupee amount;
                    // other users get one of two products chosen only by purchasemode, whatever
                    // the amount.
                    if (AppPrefs.isUserIndian(context)) {
                        chooseAmountToBePay();
                    } else {
                        if (purchasemode == 0) {
                            ITEM_SKU = AppVars.IN_APP_THREE_DOLLAR;
                        } else {
                            ITEM_SKU = AppVars.IN_APP_TWO_DOLLAR;
                        }
                    }
                    // When no product matches, chooseAmountToBePay stores the bare amount in
                    // ITEM_SKU, so an amount such as 55 gives ITEM_SKU "55", equals the amount and
                    // is refused here; an empty SKU is refused too.
                    if (ITEM_SKU.equals("" + amountHaveToPay) || ITEM_SKU.equals("")) {
                        showAlert(currencyType + amountHaveToPay + " is not a valid amount");
                    } else {
                        sendGoogleAnalytics("- Button", "payment with in app purchase");
                        callInAppPurchase();
                    }

                }
                break;
            case R.id.applyCouponTV:
                showDialogForRedeem();
                break;
        }
    }

    /* this method shows the redeem code dialog*/
    public void showDialogForRedeem() {
        // The buttons are rebound in onShow so that a click does not dismiss the dialog by itself:
        // Confirm, the negative button, keeps it open while GetCouponsAsyncTask checks the code,
        // and onGetCouponsAsyncTaskFinished dismisses it only on success.
        final View view = LayoutInflater.from(context).inflate(R.layout.redeem_layout, null, false);
        final EditText redeemCodeEt = view.findViewById(R.id.redeemCodeEt);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(view)
                .setPositiveButton("Cancel", null)
                .setNegativeButton("Confirm", null)
                .create();
        dialog.setIcon(R.mipmap.ic_launcher);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty code only marks the field with an error; no request is made.
                        if (redeemCodeEt.getText().toString().equals("")) {
                            redeemCodeEt.setError("Enter Coupon Code");
                        } else {
                            // The dialog is passed along so the coupon callback can dismiss it on
                            // success.
                            new GetCouponsAsyncTask(context, AppPrefs.getUserId(context), PaymentActivity.this, (AlertDialog) dialog, redeemCodeEt.getText().toString()).execute();
                        }
                    }
                });

                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        dialog.show();


    }

    /* seleciton of the amount to be paid in India this method
        alters the product according to the value the in-App Product Id
        if the Payment is in INR  */
    private void chooseAmountToBePay() {
        // Maps the rupee amount to a product in steps of 10 from 10 to 200; for example 40 selects
        // IN_APP_FOURTY. Any other value, such as 45 or 210, stores the amount as text, which
        // onClick then refuses as not a valid amount.
        switch (amountHaveToPay) {
            case 10:
                ITEM_SKU = AppVars.IN_APP_TEN;
                break;
            case 20:
                ITEM_SKU = AppVars.IN_APP_TWENTY;
                break;
            case 30:
                ITEM_SKU = AppVars.IN_APP_THIRTY;
                break;
            case 40:
                ITEM_SKU = AppVars.IN_APP_FOURTY;
                break;
            case 50:
                ITEM_SKU = AppVars.IN_APP_FIFTY;
                break;
            case 60:
                ITEM_SKU = AppVars.IN_APP_SIXTY;
                break;
            case 70:
                ITEM_SKU = AppVars.IN_APP_SEVENTY;
                break;
            case 80:
                ITEM_SKU = AppVars.IN_APP_EIGHTY;
                break;
            case 90:
                ITEM_SKU = AppVars.IN_APP_NINTY;
                break;
            case 100:
                ITEM_SKU = AppVars.IN_APP_HUNDRED;
                break;
            case 110:
                ITEM_SKU = AppVars.IN_APP_H_TEN;
                break;
            case 120:
                ITEM_SKU = AppVars.IN_APP_H_TWENTY;
                break;
            case 130:
                ITEM_SKU = AppVars.IN_APP_H_THIRTY;
                break;
            case 140:
                ITEM_SKU = AppVars.IN_APP_H_FOURTY;
                break;
            case 150:
                ITEM_SKU = AppVars.IN_APP_H_FIFTY;
                break;
            case 160:
                ITEM_SKU = AppVars.IN_APP_H_SIXTY;
                break;
            case 170:
                ITEM_SKU = AppVars.IN_APP_H_SEVENTY;
                break;
            case 180:
                ITEM_SKU = AppVars.IN_APP_H_EIGHTY;
                break;
            case 190:
                ITEM_SKU = AppVars.IN_APP_H_NINTY;
                break;
            case 200:
                ITEM_SKU = AppVars.IN_APP_H_HUNDRED;
                break;
            default:
                ITEM_SKU = "" + amountHaveToPay;
                break;
        }
    }

    /**
     * Shared between the UI thread and the download task: the progress dialog's Cancel button
     * clears it, and every download step checks it and stops early. getOfflineDb sets it back to
     * true for each run.
     */
    private boolean downloading = true;

    /* this method calls the Async to downLoad the Data from Server */
    public void getOfflineDb() {
        // Reached after an offline purchase is accepted and from the Retry dialog; it shows a
        // non-cancelable progress dialog and runs the download task, which writes course questions
        // to the database and saves word animations to files. The dialog's Cancel button is the
        // only way to stop it.
        downloading = true;
        progress = new ProgressDialog(context);
        progress.setMessage("Downloading data, please wait");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setCancelable(false);

        progress.setProgress(0);
        // This empty listener is replaced in onShow, so a click does not dismiss the dialog; the
        // replacement stops the task, and the dialog stays up showing "Terminating..." until
        // onCancelled dismisses it.
        progress.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel and restart later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        progress.setProgressNumberFormat(null);
        progress.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = ((ProgressDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (asyncTask != null) {
                            downloading = false;
                            if (!asyncTask.isCancelled()) {
                                AppLogger.LogE("on", "cancel");
                                // cancel(true) interrupts the worker thread, and once
                                // doInBackground returns, onCancelled runs instead of
                                // onPostExecute.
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
        try {
            progress.show();
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        }

        asyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onCancelled() {
                super.onCancelled();

                AppLogger.LogE("on", "cancelled");
                // A cancelled download closes the payment screen and leaves the offline-finished
                // preference unset.
                finishWithAnimation();
                try {
                    progress.dismiss();
                } catch (IllegalArgumentException ie) {
                    ie.printStackTrace();
                }
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // The bar reaches 5 after the question list, then 10, 15 and 20 after the
                    // basic, intermediate and advanced level questions, and gains up to about 80
                    // more points while the animations download.
                    if (!downloading) return false;
                    AppLogger.LogE(TAG, "Downloading");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setMessage("Downloading the Course...");
                        }
                    });
                    AppLogger.LogE(TAG, "Downloading Session Test...");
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
                    if (!downloading) return true;
                    int percent;
                    final ArrayList<WordModel> wordModelArrayList = new ArrayList<>();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setMessage("Downloading animations...");
                        }
                    });
                    // All words are loaded before any network call, so the database is closed
                    // again before downloading; a cancel during this read closes both the cursor
                    // and the database before returning. courseid comes from the active course,
                    // not from the row.
                    DbManager.getInstance().openDatabase();
                    String getWordQuery = "select * from word";
                    Cursor c = DbManager.getInstance().getDetails(getWordQuery);
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        if (!downloading) {
                            c.close();
                            DbManager.getInstance().closeDatabase();
                            return false;
                        }
                        WordModel model = new WordModel();
                        model.setName(c.getString(c.getColumnIndex("name")));
                        model.setNicetoknow(c.getString(c.getColumnIndex("nicetoknow")));
                        model.setImagefilename(c.getString(c.getColumnIndex("imagefilename")));
                        model.setId(c.getInt(c.getColumnIndex("id")));
                        model.setPronunciation(c.getString(c.getColumnIndex("pronunciation")));
                        model.setMeaning(c.getString(c.getColumnIndex("meaning")));
                        model.setLinkword(c.getString(c.getColumnIndex("linkword")));
                        model.setRelatedwords(c.getString(c.getColumnIndex("relatedwords")));
                        model.setTypeid(c.getInt(c.getColumnIndex("typeid")));
                        model.setSynonyms(c.getString(c.getColumnIndex("synonyms")));
                        model.setAntonyms(c.getString(c.getColumnIndex("antonyms")));
                        model.setUsage(c.getString(c.getColumnIndex("usage")));
                        model.setAssociation(c.getString(c.getColumnIndex("association")));
                        model.setCreatedon(c.getString(c.getColumnIndex("createdon")));
                        model.setUpdatedon(c.getString(c.getColumnIndex("updatedon")));
                        model.setCourseid(AppPrefs.getActiveCourseId(context));
                        model.setFlashfilename(c.getString(c.getColumnIndex("flashfilename")));
                        model.setForm(c.getString(c.getColumnIndex("form")));
                        wordModelArrayList.add(model);


                        c.moveToNext();
                    }
                    c.close();
                    DbManager.getInstance().closeDatabase();
                    // percent is the number of words per progress point, chosen so the words add
                    // about 80 points: 400 words give 5, so every fifth word adds 1 and the bar
                    // ends near 100. Fewer than 80 words give 0, and the bar then stays at 20.
                    percent = wordModelArrayList.size() / 80;
                    AppLogger.LogE(TAG, "Percentage: " + percent);
                    for (int i = 0; i < wordModelArrayList.size(); i++) {
                       if (!downloading) return false;

                        // The file name is the word name without apostrophes plus .gif; for
                        // example the word don't is fetched as wordimage/dont.gif.
                        String name = wordModelArrayList.get(i).getName().replace("'", "");
                        String fileName = name + ".gif";
                        String xplainimgurl = ServerVars.BASE_URL + "wordimage/" + fileName;


                        try {
                            // setFollowRedirects is static, so it turns redirects off for every
                            // HttpURLConnection created afterwards in the process. The HEAD
                            // request tests whether the image exists: a word whose image does not
                            // answer HTTP 200 is skipped, but a failed download of an existing
                            // image, or any IOException, ends the whole task with false.
                            HttpURLConnection.setFollowRedirects(false);
                            HttpURLConnection con = (HttpURLConnection) new URL(xplainimgurl).openConnection();
                            con.setRequestMethod("HEAD");
                            // getResponseCode is called twice; the second call returns the code
                            // already received.
                            System.out.println(con.getResponseCode());
                            if (con.getResponseCode() == HttpURLConnection.HTTP_OK
                                    && !downloadFile(xplainimgurl, new File("data/data/telvivio.sirez.com.telvivio/" + fileName))) {
                                return false;
                            }
                            con.disconnect();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            return false;
                        }
                        final int finalI = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The message and bar are not touched for the first word; after
                                // that every percent-th index adds one point.
                                if (finalI != 0) {
                                    progress.setMessage("Downloading animations (" + finalI + "/" + wordModelArrayList.size() + ")");
                                    if (percent > 0 && finalI % percent == 0) {
                                        progress.setProgress(progress.getProgress() + 1);
                                    }
                                }
                            }
                        });

                        AppLogger.LogE(TAG, "I: " + i);
                    }

                } catch (JSONException | IOException e) {
                    // JSON or I/O errors from the question stages end the task with false, which
                    // brings up the Retry dialog.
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
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                AppLogger.LogE(TAG, "Result: " + result);
                progress.dismiss();
                // Success records that the offline data is complete and that no animation update
                // is needed, then closes the screen; failure offers Retry, which restarts every
                // stage from the beginning, or Cancel, which closes the screen.
                if (result) {
                    AppPrefs.setIsOfflineDataFinished (context, true);
                    AppPrefs.setAnimationUpdateRequired(context, false);
                    finishWithAnimation();
                } else {
                    new AlertDialog.Builder(context)
                            .setMessage("Some error occured, please try again")
                            .setCancelable(false)
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getOfflineDb();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishWithAnimation();
                                }
                            })
                            .show();
                }

            }
        };
        asyncTask.execute ();
    }

    /*
    Call the post method to get the data from server and calls SetQuestion to db */
    private void setQuestionsToDb() throws IOException, JSONException {
        // The two lists start empty and are filled by setquestiondataToDatabase.
        ArrayList<ContentValues> questionList = new ArrayList<>();
        ArrayList<ContentValues> questionOptionsList = new ArrayList<>();
        String response = postAllQuestionsData();
        if (!downloading) return;
        // postAllQuestionsData returns "" after an I/O error and the status message after a
        // non-200 status; neither is JSON, so this throws and the task fails. A JSON answer whose
        // code is not 200 skips the questions, and the download carries on.
        JSONObject jsonObject = new JSONObject(response);
        int mCode = jsonObject.getInt("code");
        if (mCode == 200) {
            if (!downloading) return;
            setquestiondataToDatabase(questionList, questionOptionsList, jsonObject);
        }
    }

    /*
    Fetches the advanced level test questions from the server and stores them in the db */
    private void setAdvanceLevelToDb() throws UnsupportedEncodingException, JSONException {
        // Posts courseid and coursetypeid 3 to leveltestquestion through
        // NetworkConnection.serverRequest, and requestSuccess stores the returned learnquestions
        // array with typeid 3. A null or empty response, or one without success and code 200, is
        // skipped without error so the download continues. For course 12 the body is
        // courseid=12&coursetypeid=3.
        String data = URLEncoder.encode("courseid", "UTF-8") + "=" +
                URLEncoder.encode(AppPrefs.getActiveCourseId(context) + "", "UTF-8");

        data += "&" + URLEncoder.encode("coursetypeid", "UTF-8") + "=" +
                URLEncoder.encode(3 + "", "UTF-8");

        String response = NetworkConnection.serverRequest(data, "leveltestquestion");

        if (!downloading) return;
        if (response == null || AppUtils.isStringEmpty (response)) {
          return;
        } else {
            JSONObject jsonObject = new JSONObject(response);
            boolean isSuccess = jsonObject.getBoolean("success");
            int mCode = jsonObject.getInt("code");
            if (isSuccess && mCode == 200) {
                if (!downloading) return;
                requestSuccess(jsonObject.getString("learnquestions"), 3);
            }
        }
    }

    /*
    Fetches the intermediate level test questions from the server and stores them in the db */
    private void setIntermediateToDb() throws UnsupportedEncodingException, JSONException {
        // Same request and handling as the advanced level, with coursetypeid 2 and typeid 2.
        String data = URLEncoder.encode("courseid", "UTF-8") + "=" +
                URLEncoder.encode(AppPrefs.getActiveCourseId(context) + "", "UTF-8");

        data += "&" + URLEncoder.encode("coursetypeid", "UTF-8") + "=" +
                URLEncoder.encode(2 + "", "UTF-8");

        String response = NetworkConnection.serverRequest(data, "leveltestquestion");


        if (!downloading) return;
        if (response == null || AppUtils.isStringEmpty (response)) {

        } else {
            JSONObject jsonObject = new JSONObject(response);
            boolean isSuccess = jsonObject.getBoolean("success");
            int mCode = jsonObject.getInt("code");
            if (isSuccess && mCode == 200) {
                if (!downloading) return;
                requestSuccess(jsonObject.getString("learnquestions"), 2);

            }
        }
    }

    /*
   Fetches the basic level test questions from the server and stores them in the db */
    private void setBasicLevelToDb() throws UnsupportedEncodingException, JSONException {
        // Same request and handling with coursetypeid 1 and typeid 1; the cancel checks inside
        // requestSuccess can still stop it partway.
        String data = URLEncoder.encode("courseid", "UTF-8") + "=" +
                URLEncoder.encode(AppPrefs.getActiveCourseId(context) + "", "UTF-8");

        data += "&" + URLEncoder.encode("coursetypeid", "UTF-8") + "=" +
                URLEncoder.encode(1 + "", "UTF-8");

        String response = NetworkConnection.serverRequest(data, "leveltestquestion");


        if (!downloading) return;
        if (response == null || AppUtils.isStringEmpty (response)) {

        } else {
            JSONObject jsonObject = new JSONObject(response);
            boolean isSuccess = jsonObject.getBoolean("success");
            int mCode = jsonObject.getInt("code");
            if (isSuccess && mCode == 200) {
                requestSuccess(jsonObject.getString("learnquestions"), 1);
            }
        }
    }

    private void setquestiondataToDatabase(ArrayList<ContentValues> questionList, ArrayList<ContentValues> questionOptionsList, JSONObject jsonObject) throws JSONException {
        // Builds one ContentValues per question and per option, then writes both lists in a single
        // open and close of the database; a cancel during the loop returns before anything is
        // written. The questions array and each options array must be present, or getJSONArray
        // throws and the task fails.
        JSONArray questionsListJsonArray = jsonObject.getJSONArray("questions");
        AppLogger.LogW(TAG, "questionsListJsonArray.length(): " + questionsListJsonArray.length());
        for (int i = 0; i < questionsListJsonArray.length(); i++) {
            if (!downloading) return;
            Gson gson = new Gson();
            QuestionModel questionModel = gson.fromJson(questionsListJsonArray.getJSONObject(i).toString(), QuestionModel.class);

            ContentValues questionValues = new ContentValues();
            questionValues.put("id", questionModel.getId());
            questionValues.put("answer", questionModel.getAnswer());
            questionValues.put("question", questionModel.getQuestion());
            questionValues.put("wordid", questionModel.getWordid());
            questionValues.put("isactive", questionModel.getIsActive());


            if (questionModel != null) {
                // The options are read from the raw JSON object of the question, not from the
                // parsed model.
                JSONArray optionsList = questionsListJsonArray.getJSONObject(i).getJSONArray("options");

                for (int j = 0; j < optionsList.length(); j++) {
                    gson = new Gson();
                    QuestionOptions questionOptions = gson.fromJson(optionsList.getJSONObject(j).toString(), QuestionOptions.class);
                    if (questionOptions != null) {
                        ContentValues questionOptionsValues = new ContentValues();
                        questionOptionsValues.put("id", questionOptions.getId());
                        questionOptionsValues.put("options", questionOptions.getOptions());
                        questionOptionsValues.put("questionid", questionOptions.getQuestionid());
                        questionOptionsValues.put("isactive", questionOptions.getIsactive());
                        questionOptionsValues.put("createdon", questionOptions.getCreatedon());
                        questionOptionsValues.put("updatedon", questionOptions.getUpdatedon());
                        questionOptionsList.add(questionOptionsValues);
                    }

                }
                AppLogger.LogE("questionList", "" + questionList.size());
                questionList.add(questionValues);
            }

        }

        DbManager.getInstance().openDatabase();
        // Questions are written first, then their options, and only after every question has been
        // parsed.
        DbManager.getInstance().updateList("question", questionList);
        DbManager.getInstance().updateList("question_options", questionOptionsList);
        DbManager.getInstance().closeDatabase();
    }

    /*
    Offline Question API call */
    public String postAllQuestionsData() throws IOException {
        // Posts an empty form to ServerVars.QUESTION_LIST. On HTTP 200 it returns the body with
        // every line ended by a newline; on any other status it returns the status message; an I/O
        // error is caught and "" is returned, so it is the caller that fails on parsing.
        String response = "";
        HttpURLConnection urlConnection = null;
        String url;

        try {
            url = ServerVars.QUESTION_LIST;
            URL object = new URL(url);
            urlConnection = (HttpURLConnection) object.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            // 1000 * 100 ms gives 100 seconds for both the connect and the read timeout.
            urlConnection.setConnectTimeout(1000 * 100);
            urlConnection.setReadTimeout(1000 * 100);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.connect();

            // The empty map gives an empty body; the request still goes out as a POST.
            HashMap<String, String> payloadMap = new HashMap<>();
            OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
            osw.write(getPostDataString(payloadMap));
            osw.close();

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                response = sb.toString();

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

    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        // Joins URL-encoded key=value pairs with &, in the map's iteration order; for example
        // {name: "a b", id: "7"} can give name=a+b&id=7. An empty map gives "".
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

    private void requestSuccess(String response, int TypeId) throws JSONException {
        // Parses the learnquestions text as a JSON array of questions, tags each with TypeId and
        // collects its options, then writes both lists to level_question and
        // level_question_options. The database is opened before parsing and closed in finally,
        // even when a cancel returns early or parsing fails. A JSONException is logged and thrown
        // again so the task ends with false.
        try {
            ArrayList<ContentValues> questionList = new ArrayList<>();
            ArrayList<ContentValues> questionOptionsList = new ArrayList<>();
            DbManager.getInstance().openDatabase();
            JSONArray levelsJsonArray = new JSONArray(response);
            for (int i = 0; i < levelsJsonArray.length(); i++) {
                if (!downloading) {
                    return;
                }
                JSONObject json_obj = levelsJsonArray.getJSONObject(i);
                Gson gson = new Gson();
                QuestionModel questionModel = gson.fromJson(levelsJsonArray.getJSONObject(i).toString(), QuestionModel.class);

                ContentValues questionValues = new ContentValues();
                questionValues.put("id", questionModel.getId());
                questionValues.put("question", questionModel.getQuestion());
                questionValues.put("answer", questionModel.getAnswer());
                questionValues.put("wordid", questionModel.getWordid());
                questionValues.put("isactive", questionModel.getIsActive());
                // typeid is the only column added beyond the question's own fields; the plain
                // question list in setquestiondataToDatabase has no typeid.
                questionValues.put("typeid", TypeId);
                questionList.add(questionValues);


                JSONArray questionOptions = json_obj.getJSONArray("options");
                for (int j = 0; j < questionOptions.length(); j++) {

                    JSONObject options = questionOptions.getJSONObject(j);

                    ContentValues questionOptionsValues = new ContentValues();

                    // Every option field is read as text; a missing key throws and fails the whole
                    // stage.
                    questionOptionsValues.put("id", options.getString("id"));
                    questionOptionsValues.put("questionid", options.getString("questionid"));
                    questionOptionsValues.put("isactive", options.getString("isactive"));
                    questionOptionsValues.put("createdon", options.getString("createdon"));
                    questionOptionsValues.put("updatedon", options.getString("updatedon"));
                    questionOptionsValues.put("options", options.getString("options"));
                    questionOptionsList.add(questionOptionsValues);
                }


            }

            // updateList is called only when at least one question was parsed.
            if (questionList.size() > 0) {
                AppLogger.LogE("levelQuestions: ", "Size" + questionList.size());
                DbManager.getInstance().updateList("level_question", questionList);
                DbManager.getInstance().updateList("level_question_options", questionOptionsList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } finally {
            DbManager.getInstance().closeDatabase();
        }


    }

    /**
     * On code 200 the coupon is kept, its value comes off amountHaveToPay, and if credit is in use
     * the wallet split is recomputed as in the checkbox listener; the coupon link is then disabled
     * so only one coupon applies, and the dialog closes. Any other code shows the error, or a
     * default text when the error is blank, and leaves the dialog open for another try.
     */
    @Override
    public void onGetCouponsAsyncTaskFinished(GetCouponsModel getCouponsModel, String error, int code, Dialog dialog) {
        AppLogger.LogE("onGetCouponsAsyncTaskFinished", "Code: " + code);
        AppLogger.LogE("onGetCouponsAsyncTaskFinished", "message: " + error);
        if (code == 200) {
            this.getCouponsModel = getCouponsModel;


            applyCouponTV.setText("Coupon applied");
            // With credit unchecked this is the total minus the coupon, for example 100 - 20 = 80.
            amountHaveToPay = amountHaveToPay - getCouponsModel.getVALUE();
            totalpaidAmountTv.setText(currencyType + amountHaveToPay);


            if (useCreditCheckBox.isChecked()) {
                amountHaveToPay = 0;
                // Same split as the checkbox's partial-credit case; for example credit 90, total
                // 100 and coupon 20 give walletUsedAmount 80 and amountHaveToPay 0.
                int temp = Math.round(AppPrefs.getUserCredit(context)) % 10;
                walletUsedAmount = Math.round(AppPrefs.getUserCredit(context)) - temp;
                if (walletUsedAmount > (totalAmount - getCouponsModel.getVALUE())) {
                    int c = (totalAmount - getCouponsModel.getVALUE());
                    int creditLeft = walletUsedAmount - c;
                    amountHaveToPay = 0;
                    currentBalanceTV.setText("(Remaining Balance: " + currencyType + (creditLeft + temp) + ")");
                    pauywithvocabCredit.setText("- " + currencyType + (Math.round(AppPrefs.getUserCredit(context)) - (creditLeft + temp)));
                    walletUsedAmount = walletUsedAmount - (creditLeft + temp);
                } else {
                    amountHaveToPay = totalAmount - getCouponsModel.getVALUE() - walletUsedAmount;
                    currentBalanceTV.setText("(Remaining Balance: " + currencyType + temp + ")");
                    pauywithvocabCredit.setText("- " + currencyType + (Math.round(AppPrefs.getUserCredit(context)) - temp));
                    walletUsedAmount = Math.round(AppPrefs.getUserCredit(context)) - temp;
                }
                if (amountHaveToPay <= 0) {
                    payBtn.setText("Subscribe");

                    totalpaidAmountTv.setText(currencyType + amountHaveToPay);
                } else {
                    payBtn.setText("Pay");

                    totalpaidAmountTv.setText(currencyType + amountHaveToPay);
                }
            }

            applyCouponTV.setEnabled(false);
            dialog.dismiss();
        } else {

            error = error.trim();
            if (error.equals("")) {

                showAlert("Please enter valid code");
            } else {

                showAlert(error);
            }


        }
    }

    /**
     * Ignores result and code and redraws the balance from the credit stored in AppPrefs.
     */
    @Override
    public void onGetUserCreditFinished(int result, int code) {
        currentBalanceTV.setText("(Current Balance: " + currencyType + Math.round(AppPrefs.getUserCredit(context)) + ")");
    }

    /**
     * Unregisters the receiver, cancels the mail task and disposes of the billing helper; setting
     * mHelper to null is what makes the billing listeners and onActivityResult return early
     * afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (paymentFailSendMailToUserAsync != null) {
            paymentFailSendMailToUserAsync.cancel(true);
        }
        paymentFailSendMailToUserAsync = null;
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    /**
     * Called by IabBroadcastReceiver when the store reports changed purchases; the inventory is
     * queried again so newly owned purchases are consumed and reported. The receiver is registered
     * only after setup succeeds and is unregistered in onDestroy before mHelper is cleared.
     */
    @Override
    public void receivedBroadcast() {
        try {
            mHelper.queryInventoryAsync(mReceivedInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            showAlert("Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Server answer for one reported purchase. Code 200 stores the returned credit, marks the
     * course paid, deletes the local row by its id and records the payment as online (mode 1,
     * whose dialog closes the screen) or offline (whose dialog starts getOfflineDb). Any other
     * code passes flag 1 and the row id to DbManager.update and offers Cancel, which goes through
     * onBackPressed, or Retry, which runs ApiErrorAfterConsumed again. A null response does the
     * same update and finishes at once.
     */
    @Override
    public void onPaymentAsyncTaskFinished(int result, String response, PurchaseModel model) {


        if (response != null) {
            Log.e("REPONCE Data", response);
            try {
                JSONObject main = new JSONObject(response);
                if (main.getInt("code") == 200) {
                    // The result code is set before any dialog, so the caller receives it however
                    // the screen closes afterwards.
                    setResult(206);
                    // credit is optional in the answer; without it the stored credit stays as it
                    // was.
                    if (main.has("credit")) {
                        AppLogger.LogE(TAG, "(float) main.getDouble(credit): " + (float) main.getDouble("credit"));
                        AppPrefs.setUserCredit(context, (float) main.getDouble("credit"));
                    }

                    // The paid preference is set before the row delete and the course_paid insert,
                    // so it stays set even if those fail.
                    AppPrefs.setisCoursePaid(context, true);
                    try {
                        DbManager.getInstance().openDatabase();
                        // The row is deleted so ApiErrorAfterConsumed does not send it again; the
                        // Subscribe path stores no row and sets no id on its model.
                        int b = DbManager.getInstance().delete("in_app_purchase", "id", model.getIN_APP_ID());
                        AppLogger.LogE(TAG, "B: " + b);
                        DbManager.getInstance().closeDatabase();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (model.getIN_APP_PURCHASE_MODE() == 1) {
                        sendGoogleAnalytics("- action", "purchased online");
                        DbManager.getInstance().openDatabase();
                        DbManager.getInstance().setCoursePaid(AppPrefs.getActiveCourseId(context));

                        ContentValues values = new ContentValues();
                        values.put("id", AppPrefs.getActiveCourseId(context));
                        values.put("online_paid", 1);
                        values.put("offline_paid", 0);

                        DbManager.getInstance().insert("course_paid", values);
                        DbManager.getInstance().closeDatabase();
                        new AlertDialog.Builder(context)
                                .setMessage(main.getString("message"))
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishWithAnimation();
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {

                        sendGoogleAnalytics("- action", "purchased offline");

                        DbManager.getInstance().openDatabase();
                        DbManager.getInstance().setCoursePaid(AppPrefs.getActiveCourseId(context));
                        ContentValues values = new ContentValues();
                        values.put("id", AppPrefs.getActiveCourseId(context));
                        values.put("online_paid", 0);
                        values.put("offline_paid", 1);
                        DbManager.getInstance().insert("course_paid", values);
                        // Only offline purchases set this preference, alongside offline_paid 1 in
                        // course_paid.
                        AppPrefs.setIsOfflinePurchased(context, true);
                        DbManager.getInstance().closeDatabase();


                        new AlertDialog.Builder(context)
                                .setMessage(main.getString("message"))
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK starts the offline download instead of closing; the
                                        // screen closes when that download ends or is cancelled.
                                        getOfflineDb();
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                } else {
                    try {
                        ContentValues values = new ContentValues();
                        values.put("flag", 1);
                        DbManager.getInstance().openDatabase();
                        DbManager.getInstance().update("in_app_purchase", values, "flag", model.getIN_APP_ID());
                        DbManager.getInstance().closeDatabase();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new AlertDialog.Builder(context)
                            .setMessage(main.getString("message"))
                            .setCancelable(false)
                            .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("REtry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ApiErrorAfterConsumed();
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            } catch (Exception e) {
                // A JSON error, or a missing message key, is only printed, and no dialog is shown.
                e.printStackTrace();
            }
        } else {
            try {
                ContentValues values = new ContentValues();
                values.put("flag", 1);
                DbManager.getInstance().openDatabase();
                DbManager.getInstance().update("in_app_purchase", values, "flag", model.getIN_APP_ID());
                DbManager.getInstance().closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // finish() here closes the screen without the animation that finishWithAnimation adds
            // elsewhere.
            finish();
        }
    }

    /**
     * Returns the last account on the device whose name looks like an e-mail address
     */
    public String getPrimaryEmail() {

        // Each matching account name replaces the one found before it, so the order AccountManager
        // returns decides the result. Above Lollipop the GET_ACCOUNTS permission must already be
        // granted; otherwise no accounts are read and the earlier value, null at first, is
        // returned.
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                Account[] accounts = AccountManager.get(context).getAccounts();
                for (Account account : accounts) {
                    if (emailPattern.matcher(account.name).matches()) {
                        primaryEmail = account.name;
                    }
                }
            }

        } else {
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    primaryEmail = account.name;
                }
            }
        }
        return primaryEmail;
    }


    /**
     * Call back method for mail App
     */
    @Override
    public void onPaymentFailSendMailToUserAsyncFinished(String response) {
        // Called when the failed-payment mail task ends, whatever its response, and closes the
        // screen.
        finishWithAnimation();
    }

    /**
     * The result of the DoCouponRedemptionAsyncTask started in mPurchaseFinishedListener is not
     * used; consumption goes ahead without waiting for it.
     */
    @Override
    public void onGetDoCouponRedemptionFinished(int result) {

    }
}
