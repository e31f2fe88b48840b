/*
 * Runs the payment screen for one subscription: it shows the total, lets the user subtract stored
 * wallet credit, and then either settles a fully covered purchase from the wallet or opens a
 * hosted checkout page in an embedded WebView. The static starters pass the subscription id,
 * amount and offline flag as extras, and onCreate reads them into fields. The checkbox listener
 * keeps walletUsedAmount, amountHaveToPay and the pay button label in step. onClick picks its path
 * from that label. Both the wallet path and the web path end by setting a result, showing a
 * success dialog and finishing.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

import telvivio.sirez.com.telvivio.Model.PurchaseModel;
import telvivio.sirez.com.telvivio.Payment.PaymentAsyncTask;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.MySingleton;

public class CcAvanueWebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag; it is also the tag for the amount traces in the credit listener.
     */
    final String TAG = CcAvanueWebViewActivity.class.getName();
    private static final String SUBSCTRIPTION_ID = "subscriptionid";
    private static final String IS_OFFLINE = "is_offline";
    private WebView webView;
    private Toolbar toolbar;
    private FloatingActionButton contact_us;
    private Button payBtn;
    /**
     * Starts equal to totalAmount and drops by the wallet share when credit is applied; zero or
     * less means no web checkout is needed.
     */
    private int amountHaveToPay = 0;
    private int totalAmount = 0;
    private int walletUsedAmount = 0;
    private TextView totalAmountTv, pauywithvocabCredit, totalpaidAmountTv, currentBalanceTV;
    private CheckBox useCreditCheckBox;
    private String primaryEmail;
    private LinearLayout ccAvanueWallerCredit;
    private RelativeLayout amountTobePaidRL;
    /**
     * Filled from the intent extra in onCreate and sent as the product id on the wallet path.
     */
    private String subscriptionId = "";
    boolean isOffline = false;
    private String currencyType;
    private String subscribeText = "Subscribe";

    /**
     * The query string is completed in onCreate with the stored email and subscription id, and
     * onClick may append a wallet amount before loading.
     */
    String ccAvanue = "https://www.payments.example/checkout/api?email=";

    /**
     * Launches with request code 200, so the caller's onActivityResult receives the value set
     * through setResult when a payment succeeds.
     */
    public static void startForResult(AppCompatActivity activity, String subscriptionid, int amount, boolean isOffline) {
        Intent intent = new Intent(activity, CcAvanueWebViewActivity.class);
        intent.putExtra(SUBSCTRIPTION_ID, subscriptionid);
        intent.putExtra(IS_OFFLINE, isOffline);
        intent.putExtra("total_amount", amount);
        activity.startActivityForResult(intent, 200);
    }

    /**
     * Same extras as the activity overload, but the result is delivered to the fragment's
     * onActivityResult.
     */
    public static void startForResult(Fragment fragment, String subscriptionid, int amount, boolean isOffline) {
        Intent intent = new Intent(fragment.getActivity(), CcAvanueWebViewActivity.class);
        intent.putExtra(SUBSCTRIPTION_ID, subscriptionid);
        intent.putExtra(IS_OFFLINE, isOffline);
        intent.putExtra("total_amount", amount);
        fragment.startActivityForResult(intent, 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cc_avanue_web_view);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Toolbar navigation goes through onBackPressed, so it asks for the same cancel
        // confirmation as the system back key.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        webView = findViewById(R.id.web_view);
        isOffline = getIntent().getBooleanExtra(IS_OFFLINE, false);
        subscriptionId = getIntent().getStringExtra(SUBSCTRIPTION_ID);
        ccAvanue = ccAvanue + AppPrefs.getEmail(this) + "&subscriptionid=" + subscriptionId;

        contact_us = findViewById(R.id.contact_us);
        payBtn = findViewById(R.id.payBtn);

        totalAmountTv = findViewById(R.id.totalAmountTv);
        pauywithvocabCredit = findViewById(R.id.pauywithvocabCredit);
        totalpaidAmountTv = findViewById(R.id.totalpaidAmountTv);
        currentBalanceTV = findViewById(R.id.currentBalanceTV);
        useCreditCheckBox = findViewById(R.id.useCreditCheckBox);
        amountTobePaidRL = (RelativeLayout) findViewById(R.id.amountTobePaidRL);
        // Users who are not Indian pay in USD and never see the credit controls. In this class,
        // the checkbox is their only route to wallet credit, so they always take the web checkout.
        if (AppPrefs.isUserIndian(this)) {
            currencyType = "Rs ";
        } else {
            currencyType = "USD ";
            useCreditCheckBox.setVisibility(View.GONE);
            currentBalanceTV.setVisibility(View.GONE);
            amountTobePaidRL.setVisibility(View.GONE);
        }

        // Both amounts start equal; only the credit checkbox changes amountHaveToPay afterwards.
        totalAmount = getIntent().getIntExtra("total_amount", 0);
        amountHaveToPay = getIntent().getIntExtra("total_amount", 0);
        totalAmountTv.setText(currencyType + totalAmount);
        totalpaidAmountTv.setText(currencyType + amountHaveToPay);
        currentBalanceTV.setText("(Current Balance: " + currencyType + Math.round(AppPrefs.getUserCredit(this)) + ")");
        // Credit that rounds to 9 or less cannot be applied. The partial branch below uses only
        // whole tens, so such a balance would contribute nothing.
        if (Math.round(AppPrefs.getUserCredit(this)) <= 9) {
            useCreditCheckBox.setEnabled(false);
        }
        useCreditCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Credit is read from prefs on every toggle, so it reflects the latest stored
                    // balance. Example: credit 150 and total 100 give walletUsedAmount 100,
                    // amountHaveToPay 0 and a remaining balance of 50.
                    if (Math.round(AppPrefs.getUserCredit(CcAvanueWebViewActivity.this)) > totalAmount) {
                        int temp = Math.round(AppPrefs.getUserCredit(CcAvanueWebViewActivity.this)) - totalAmount;
                        walletUsedAmount = totalAmount;
                        amountHaveToPay = 0;
                        currentBalanceTV.setText("(Remaining Balance: " + currencyType + temp + ")");
                        pauywithvocabCredit.setText("- " + currencyType + totalAmount);
                    } else if (Math.round(AppPrefs.getUserCredit(CcAvanueWebViewActivity.this)) > 0) {
                        int temp = Math.round(AppPrefs.getUserCredit(CcAvanueWebViewActivity.this)) % 10;
                        walletUsedAmount = Math.round(AppPrefs.getUserCredit(CcAvanueWebViewActivity.this)) - (temp);
                        amountHaveToPay = totalAmount - (Math.round(AppPrefs.getUserCredit(CcAvanueWebViewActivity.this)) - temp);
                        currentBalanceTV.setText("(Remaining Balance: " + currencyType + temp + ")");
                        pauywithvocabCredit.setText("- Rs " + (Math.round(AppPrefs.getUserCredit(CcAvanueWebViewActivity.this)) - temp));
                        AppLogger.LogE(TAG, "temp: Rs " + temp);
                    }

                    AppLogger.LogE(TAG, "walletUsedAmount: Rs " + walletUsedAmount);
                    AppLogger.LogE(TAG, "amountHaveToPay: Rs " + amountHaveToPay);
                    AppLogger.LogE(TAG, "totalAmount: Rs " + totalAmount);
                } else {
                    // Unchecking restores the full amount and clears the wallet share, so a later
                    // pay sends no credit.
                    walletUsedAmount = 0;
                    amountHaveToPay = totalAmount;
                    totalpaidAmountTv.setText(currencyType + amountHaveToPay);
                    pauywithvocabCredit.setText("");
                    currentBalanceTV.setText("(Current Balance: " + currencyType + Math.round(AppPrefs.getUserCredit(CcAvanueWebViewActivity.this))+")");
                    payBtn.setText("Pay");
                }

                // This label is what onClick branches on. "Subscribe" marks a fully covered
                // purchase that skips the web checkout.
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
        float userCredit = AppPrefs.getUserCredit(CcAvanueWebViewActivity.this);
        // The WebView stays hidden until the user chooses the web path in callCCAvanueWebView.
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.payBtn:
                // The wallet path is taken only while the label is "Subscribe", which the checkbox
                // listener sets when amountHaveToPay is zero or less.
                if (payBtn.getText().toString().equals(subscribeText)) {
                    /*Credit covers the whole amount, pay from wallet without the web checkout*/
                    sendGoogleAnalytics("- Button", "payment with in credit");
                    // The purchase mode is 0 for offline and 1 otherwise. Purchase info,
                    // transaction id and coupon code are read back from the model without being
                    // set here.
                    PurchaseModel model = new PurchaseModel();
                    model.setIN_APP_AMOUNT_HAVE_TO_PAY(amountHaveToPay);
                    model.setIN_APP_WALLET_AMOUNT(walletUsedAmount);
                    model.setIN_APP_COURSE_ID(AppPrefs.getActiveCourseId(CcAvanueWebViewActivity.this));
                    model.setIN_APP_PRODUCT_ID(subscriptionId);
                    model.setIN_APP_TOTAL_AMOUNT(totalAmount);
                    model.setIN_APP_PURCHASE_MODE(isOffline ? 0 : 1);
                    new PaymentAsyncTask(CcAvanueWebViewActivity.this, AppPrefs.getUserId(CcAvanueWebViewActivity.this), model.getIN_APP_PRODUCT_ID(), model.getIN_APP_TOTAL_AMOUNT() + "", model.getIN_APP_WALLET_AMOUNT() + "", model.getIN_APP_AMOUNT_HAVE_TO_PAY() + "", getPrimaryEmail(), model.getIN_APP_PURCHASE_MODE() + "", model.getIN_APP_PURCHASE_INFO(), model.getIN_APP_TRANSACTION_ID(), model.getIN_APP_COUPON_CODE(), new PaymentAsyncTask.GetPaymentAsyncTaskListener() {
                        @Override
                        public void onPaymentAsyncTaskFinished(int code, String data, PurchaseModel purchaseModel) {
                            // Handle the server response
                            if (data != null) {
                                Log.e("REPONCE Data", data);
                                try {
                                    JSONObject main = new JSONObject(data);
                                    // Only a JSON body with code 200 counts as success. Any other
                                    // code, a null body or unparseable JSON leaves the screen
                                    // open, with at most a stack trace printed.
                                    if (main.getInt("code") == 200) {
                                        setResult(206);
                                        // The server may return the new wallet balance. Storing it
                                        // keeps later credit calculations in step with the server.
                                        if (main.has("credit")) {
                                            AppLogger.LogE(TAG, "(float) main.getDouble(credit): " + (float) main.getDouble("credit"));
                                            AppPrefs.setUserCredit(CcAvanueWebViewActivity.this, (float) main.getDouble("credit"));
                                        }
                                        // The values -1 and 0 equal Activity.RESULT_OK and
                                        // RESULT_CANCELED, so only an offline purchase reports OK
                                        // to the caller.
                                        setResult(isOffline ? -1 : 0);
                                        new AlertDialog.Builder(CcAvanueWebViewActivity.this)
                                                .setMessage(getString(R.string.payment_success_msg))
                                                .setCancelable(false)
                                                .setPositiveButton(android.R.string.ok, (di, i) -> {
                                                    finishWithAnimation();
                                                    di.dismiss();
                                                })
                                                .show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }, model).execute();
                } else {
                    // The wallet amount appended is the whole rounded credit, not
                    // walletUsedAmount. For example, a credit of 57 appends walletamount=57.
                    if (useCreditCheckBox.isChecked()) {
                        int uwa = Math.round(AppPrefs.getUserCredit(CcAvanueWebViewActivity.this));
                        ccAvanue = ccAvanue + "&walletamount=" + uwa;
                    }
                    callCCAvanueWebView(webView);
                }
                break;

            case R.id.contact_us:
                Intent contactUs = new Intent(this, ContactUsActivity.class);
                startActivity(contactUs);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
        }
    }

    /**
     * Returns the name of the last device account that looks like an email address. The result
     * stays whatever the field last held, null at first, when none matches. Above Lollipop it
     * reads accounts only if GET_ACCOUNTS has already been granted and never requests it.
     */
    public String getPrimaryEmail() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                Account[] accounts = AccountManager.get(this).getAccounts();
                for (Account account : accounts) {
                    if (emailPattern.matcher(account.name).matches()) {
                        primaryEmail = account.name;
                    }
                }
            }
        } else {
            Account[] accounts = AccountManager.get(this).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    primaryEmail = account.name;
                }
            }
        }
        return primaryEmail;
    }

    /**
     * Shows the WebView and enables JavaScript for the checkout page. MyWebViewClient then watches
     * page loads to drive the progress bar and detect success.
     */
    private void callCCAvanueWebView(WebView webView) {
        webView.setVisibility(View.VISIBLE);

        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(ccAvanue);
    }

    /**
     * Keeps every navigation inside this WebView and turns page events into progress and success
     * handling.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets the WebView load redirects itself, so the page flow stays
            // inside the view where onPageFinished can see the success URL.
            return false;
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // The progress bar is shown only for URLs containing the full built checkout URL,
            // wallet suffix included.
            if (url.contains(ccAvanue)) {
                showProgressBar();
            }
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished: " + url);
            // The bar is hidden only when the finished URL exactly equals the string resource, not
            // a prefix or variant of it.
            if (TextUtils.equals(getString(R.string.cc_avanue_url), url)) {
                hideProgressBar();
            }
            // Success is detected by exact URL equality with a string resource. On a match the
            // course is marked paid in prefs before the result is set and the dialog is shown.
            if (TextUtils.equals(getString(R.string.cc_avanue_success_url), url)) {
                /*Payment Success*/
                AppPrefs.setisCoursePaid(CcAvanueWebViewActivity.this, true);
                setResult(isOffline ? -1 : 0);
                new AlertDialog.Builder(CcAvanueWebViewActivity.this)
                        .setMessage(getString(R.string.payment_success_msg))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (di, i) -> {
                            finishWithAnimation();
                            di.dismiss();
                        })
                        .show();
            }
            super.onPageFinished(view, url);
        }
    }

    /**
     * Sets the screen name, sends a screen view, then sends an event whose category joins the
     * screen label, category and action.
     */
    private void sendGoogleAnalytics(String category, String action) {
        AppLogger.LogE("SendDataToGoogleAnalytics: ", "CAT " + category + "Action: " + action);
        MySingleton.getInstance(this).getDefaultTracker().setScreenName(" CcAvanuePaymentApp  ");
        MySingleton.getInstance(this).getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
        MySingleton.getInstance(this).getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory("CcAvanuePaymentApp Screen " + category + " " + action)
                .setAction(action)
                .build());
    }

    /**
     * Back never leaves directly. The user must confirm cancelling the transaction, while "no"
     * dismisses the dialog and keeps the screen.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.cancel_transaction_msg)
                .setCancelable(true)
                .setTitle(R.string.note)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(android.R.string.yes, (DialogInterface dialog, int which) -> finishWithAnimation())
                .setNegativeButton(android.R.string.no, (DialogInterface dialog, int which) -> {
                    /**
                     * Dismiss the dialog
                     */
                    dialog.dismiss();
                })
                .show();
    }
}
