/*
 * Signs a user in by email and password, through the Facebook SDK, or through Google Sign-In, and
 * sends the account to its next screen. Each path builds a map of form fields and POSTs it to the
 * login endpoint. The reply code then decides between saving the profile in AppPrefs, opening OTP
 * verification or registration, or showing the server's message. A full login requests a backup
 * restore, broadcasts a local "Login" intent and, when no course is chosen yet, loads the course
 * list and its words before opening the main screen. GET_ACCOUNTS is requested throughout because
 * a login tied to a device account is refused unless that account is on the phone.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.people.v1.People;
import com.google.api.services.people.v1.model.CoverPhoto;
import com.google.api.services.people.v1.model.Person;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvivio.sirez.com.telvivio.AsycTask.CourseListAsync;
import telvivio.sirez.com.telvivio.AsycTask.WordListAsync;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.CourseModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppUtils;
import telvivio.sirez.com.telvivio.Utils.MySingleton;
import telvivio.sirez.com.telvivio.Utils.ServerVars;

/**
 * Listens to its own buttons and to both async loaders. callGetCourseApi leads to
 * onCourseListFinished, which starts WordListAsync, and that ends in onWordListFinished. All three
 * login paths share loginSocialRequest or loginNormalRequest, and the same AppPrefs keys.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        CourseListAsync.CourseListFinishedListener, WordListAsync.WordListFinishedListener {
    private static final String TAG = "LoginActivity";
    /**
     * Request code for the Google sign-in intent. onActivityResult hands every other code to the
     * Facebook callback manager.
     */
    private final int RC_SIGN_IN = 2;
    private final int MY_PERMISSIONS_REQUEST_READ_CONTACT = 0;
    private Context context;
    private EditText emailEt, passwordEt;
    private TextView sign_up, loginWarnTV;
    private Button loginBtn, googleLoginBtn;
    private TextView forgot_passTV;
    private Toolbar toolbar;
    private CallbackManager callbackManager;
    private LoginButton real_fb_login;
    private Button facebookLoginButton;
    private SignInButton gPlusButton;
    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;
    boolean isBackupAvailable = false;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Photo URL sent as the profile-image field of every social login. The Facebook profile
     * tracker fills it, or the Google account photo does. It stays empty when neither supplies
     * one.
     */
    private String fbPicUrl = "";
    /**
     * Set just before the app-details screen opens, so that the next onResume asks for
     * GET_ACCOUNTS again. It is cleared on every resume.
     */
    private boolean isFromSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Stored before the init calls because initUi's span callbacks and the AppPrefs calls
        // below read this field.
        context = this;
        initUi();
        setUpActionBar();
        initFb();
        initGPlus();
        // Reaching the login screen marks the tutorial as done, whatever happens next.
        AppPrefs.setisTutorialComplete(context, true);
        // Logged in with no course chosen yet (after the registration's OTP): on to the course
        // list, its words and the main screen.
        if (AppPrefs.getisLogin(context) && !AppPrefs.getSelectedCourse(context))
            callGetCourseApi();
        // The answer arrives in onRequestPermissionsResult under request code 123, the only code
        // that method handles.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            ArrayList<String> listPermissionsNeeded = new ArrayList<>();
            listPermissionsNeeded.add(Manifest.permission.GET_ACCOUNTS);
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), 123);
        }
    }

    /**
     * Shown after a denial with no rationale left, so only the system settings can still grant the
     * permission. "App Settings" opens them, and onResume asks again on return. "Not Now" closes
     * this screen.
     */
    private void showAppSettingPopup() {

        new AlertDialog.Builder(context).setMessage("This enables TelviVio to save your progress in your primary account.\n\nTo enable this, click App Settings below and activate Contacts " +
                "under Permissions menu.")
                .setCancelable(false)
                .setTitle("Allow TelviVio to access primary account?")
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton("App Settings", (di, which) -> {
                    startInstalledAppDetailsActivity();
                    di.dismiss();
                }).setNegativeButton("Not Now", (di, which) -> {
            finishWithAnimation();
            di.dismiss();
        }).show();
    }

    /**
     * Opens this package's system details page. The no-history and exclude-from-recents flags keep
     * that page out of the back stack. isFromSetting tells the next onResume that it is returning
     * from there.
     */
    public void startInstalledAppDetailsActivity() {
        AppLogger.LogE(TAG, "startInstalledAppDetailsActivity");
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        isFromSetting = true;
        startActivityWithAnimation(i);
    }

    /**
     * Explains the request after a plain denial and asks again with code 123. A further refusal
     * loops back through onRequestPermissionsResult, and "Not Now" closes the screen instead.
     */
    public AlertDialog showPermissionPopUp() {
        return new AlertDialog.Builder(context).setMessage("This enables TelviVio to save your progress in your primary account")
                .setCancelable(false)
                .setTitle("Allow TelviVio to access primary account?")
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton("Allow", (di, which) -> {
                    ArrayList<String> listPermissionsNeeded = new ArrayList<>();
                    listPermissionsNeeded.add(Manifest.permission.GET_ACCOUNTS);
                    ActivityCompat.requestPermissions(LoginActivity.this, listPermissionsNeeded.toArray(new String[0]), 123);
                    di.dismiss();
                }).setNegativeButton("Not Now", (di, which) -> {
            finishWithAnimation();
            di.dismiss();
        }).show();
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        facebookLoginButton = findViewById(R.id.facebookLoginButton);
        facebookLoginButton.setOnClickListener(this);
        // Each icon is bounded to 40 by 40 pixels before it is set, because setCompoundDrawables
        // uses the drawable's existing bounds and draws nothing with empty ones.
        Drawable drawable = getResources().getDrawable(R.mipmap.fb_icon);
        drawable.setBounds(0, 0, 40, 40);
        facebookLoginButton.setCompoundDrawables(drawable, null, null, null);
        googleLoginBtn = findViewById(R.id.googleLoginBtn);
        Drawable drawableC = getResources().getDrawable(R.mipmap.google_icon);
        drawableC.setBounds(0, 0, 40, 40);
        googleLoginBtn.setCompoundDrawables(drawableC, null, null, null);
        googleLoginBtn.setOnClickListener(this);
        sign_up = findViewById(R.id.sign_up);
        loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);
        forgot_passTV = findViewById(R.id.forgot_passTV);
        forgot_passTV.setOnClickListener(this);
        emailEt = findViewById(R.id.emailEt);
        passwordEt = findViewById(R.id.passwordEt);
        loginWarnTV = findViewById(R.id.loginWarnTV);

        // The spans below are placed by fixed character offsets into this text. Editing the
        // wording means recomputing offsets 7, 18 and 19.
        String principalText = "New to TelviVio? Sign Up";
        SpannableString spanString = new SpannableString(principalText);
        // Tapping the sign-up span opens registration and finishes this screen, so back from
        // registration does not return here.
        ClickableSpan click_singup = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                hideKeyboard();
                startActivityWithAnimation(new Intent(context, RegisterActivity.class));
                finish();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.sky_blue));
                ds.setUnderlineText(false);

            }
        };

        // Clickable but does nothing on tap. Its updateDrawState paints that range black without
        // an underline, and the bold span is laid over the same range.
        ClickableSpan click_singin = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLACK);
                ds.setUnderlineText(false);
            }
        };
        spanString.setSpan(click_singup, 19, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        spanString.setSpan(click_singin, 7, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(boldStyle, 7, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sign_up.setText(spanString);
        // LinkMovementMethod is what delivers taps to a ClickableSpan; without it the spans only
        // change appearance. The transparent highlight hides the selection flash on tap.
        sign_up.setMovementMethod(LinkMovementMethod.getInstance());
        sign_up.setHighlightColor(Color.TRANSPARENT);
        // Only an intent carrying fromTest true makes the warning visible, and nothing in this
        // class hides it again.
        if (getIntent().getBooleanExtra("fromTest", false)) {
            loginWarnTV.setVisibility(View.VISIBLE);
        }
    }

    private void initGPlus() {


        // Asks for profile, email and the listed scopes. The same scope array goes to the sign-in
        // button so both request identical access. enableAutoManage ties the client's connection
        // to this activity's lifecycle, and its failure listener is empty, so connection failures
        // are dropped.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"), new Scope("profile"),
                        new Scope("https://www.googleapis.com/auth/plus.me"))
                .requestEmail()
                .build();
        // Build a GoogleApiClient with access to GoogleSignIn.API and the options above.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, (ConnectionResult connectionResult) -> {

                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // Starts the same sign-in intent as googleLoginBtn but also shows the progress bar. The
        // result returns through onActivityResult under RC_SIGN_IN.
        gPlusButton = findViewById(R.id.sign_in_button);
        gPlusButton.setSize(SignInButton.SIZE_STANDARD);
        gPlusButton.setScopes(gso.getScopeArray());
        gPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
                showProgressBar();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back reports result 202 to the caller before closing, the same code set when the server
        // answers 202.
        setResult(202);
        finishWithAnimation();
    }

    private void initFb() {
        real_fb_login = findViewById(R.id.real_fb_login);

        // Read permissions for the hidden SDK login button. The Graph request later asks for
        // email, birthday and location, which depend on these.
        List<String> permission = new ArrayList<>();

        permission.add("email");
        permission.add("user_birthday");
        permission.add("user_location");
        permission.add("public_profile");

        real_fb_login.setReadPermissions(permission);
        // The manager only receives login results because onActivityResult forwards non-Google
        // request codes to it.
        callbackManager = CallbackManager.Factory.create();
        // Keeps fbPicUrl set to a 200 by 200 picture URL of the SDK's current profile, so it is
        // ready before the login request reads it in getParams. onResume starts this tracker and
        // getFbMethodDataEmail stops it.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (currentProfile != null) {
                    fbPicUrl = currentProfile.getProfilePictureUri(200, 200).toString();
                    AppLogger.LogW(TAG, "pic: " + currentProfile.getProfilePictureUri(200, 200).toString());
                }
            }
        };
        // Has no body of its own. It is started in onResume and stopped once the Graph data has
        // been read.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };
        // On success the access token feeds a Graph "me" request. On error the SDK session is
        // logged out so the next tap starts fresh. Cancel does nothing and leaves the screen as it
        // was.
        real_fb_login.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessTokenChangedMethod(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                LoginManager.getInstance().logOut();
            }
        });
    }

    /**
     * Requests the listed fields for the token and hands the reply to getFbMethodDataEmail
     * asynchronously. The login request is therefore sent from the Graph callback, not from here.
     */
    private void AccessTokenChangedMethod(AccessToken accessToken) {

        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                getFbMethodDataEmail(object);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,email,birthday,gender,cover,age_range,locale,location");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Turns the Graph reply into login form fields, copying each one only when present, so a user
     * who withholds email or birthday just sends fewer fields. Age, gender and city also go into
     * AppPrefs. A JSON error, or a null reply object, ends here with the trace printed and no
     * request sent.
     */
    private void getFbMethodDataEmail(JSONObject object) {

        try {
            AppLogger.LogE(TAG, object.toString());
            Map<String, String> params = new HashMap<>();

            if (object.has(getString(R.string.email))) {
                params.put(getString(R.string.email), object.getString(getString(R.string.email)));
            }

            // Login type and device type are fixed for this path. The password goes out empty and
            // socialid carries the Facebook id.
            params.put("logintype", "facebook");
            params.put("devicetype", "android");

            if (object.has(getString(R.string.name))) {
                params.put(getString(R.string.name), object.getString(getString(R.string.name)));
            }

            if (object.has("id")) {
                params.put("socialid", object.getString("id"));
            }
            // Age is the difference of calendar years only. A birth year 25 years back gives 25
            // even if the birthday is still ahead this year. A parse failure skips the age field
            // but keeps the rest.
            if (object.has("birthday")) {
                SimpleDateFormat sdf = new SimpleDateFormat("mm/dd/yyyy");
                try {
                    Calendar dob = Calendar.getInstance();
                    dob.setTime(sdf.parse(object.getString("birthday")));
                    Calendar today = Calendar.getInstance();
                    today.setTimeInMillis(System.currentTimeMillis());
                    int age_ = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
                    AppPrefs.setAge(context, "" + age_);
                    params.put("age", AppPrefs.getAge(context));
                    AppLogger.LogE(TAG, "age: " + AppPrefs.getAge(context));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (object.has("gender")) {
                AppPrefs.setGender(context, object.getString("gender"));
                params.put("gender", AppPrefs.getGender(context));
            }

            // City is the text before the first comma: "Paris, France" gives "Paris". A name with
            // no comma stores and sends an empty string.
            if (object.has("location")) {
                JSONObject getLocationObj = object.getJSONObject("location");
                if (getLocationObj.has("name")) {
                    String getLocationName = getLocationObj.getString("name");
                    String getLocationstr = "";

                    if (getLocationName.indexOf(",") != -1) {
                        getLocationstr = getLocationName.substring(0, getLocationName.indexOf(","));
                    }

                    AppPrefs.setCity(context, getLocationstr);
                    params.put("city", AppPrefs.getCity(context));
                }
            }

            // Country is not taken from the Graph data. It sends whatever an earlier step saved in
            // AppPrefs.
            params.put("country", AppPrefs.getCountry(context));
            params.put("deviceid", AppPrefs.getDeviceId(context));
            params.put("password", "");
            // Trackers stop and the SDK session logs out before the request, so the server login
            // stands alone and a later Facebook tap starts a new session.
            accessTokenTracker.stopTracking();
            profileTracker.stopTracking();
            LoginManager.getInstance().logOut();
            showProgressBar();
            loginSocialRequest(params);
        } catch (JSONException | NullPointerException | IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * Google results are matched by RC_SIGN_IN and everything else goes to the Facebook callback
     * manager. Any exception is only printed, so a bad result leaves the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == RC_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 123 is handled, the code every permission request in this class uses.
        if (requestCode != 123) {
            return;
        }
        // An empty result array, as with a request that was interrupted, counts as a denial.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
                // "never ask again" was checked, so only the app settings can grant it now
                AppPrefs.firstTimeAskingPermission(context, Manifest.permission.GET_ACCOUNTS, false);
                showAppSettingPopup();
            } else {
                // After a plain denial the rationale dialog asks again.
                showPermissionPopUp();
            }
        }
    }

    /**
     * Turns a successful Google result into login fields and hands them to userDeta, which adds
     * profile data off the main thread before calling loginSocialRequest. A null or failed result
     * only shows an error message.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            AppLogger.LogW(TAG, acct.getEmail());
            AppLogger.LogW(TAG, acct.getDisplayName());
            AppLogger.LogW(TAG, acct.getId());

            Map<String, String> params = new HashMap<>();
            params.put(getString(R.string.email), acct.getEmail());
            params.put("logintype", "google");
            params.put("devicetype", "android");
            params.put(getString(R.string.name), acct.getDisplayName());
            // Only a non-empty photo URL replaces fbPicUrl; otherwise the field keeps its earlier
            // value.
            if (acct.getPhotoUrl() != null && !acct.getPhotoUrl().toString().equals("")) {
                fbPicUrl = acct.getPhotoUrl().toString();
            }
            params.put("socialid", acct.getId());
            params.put("deviceid", AppPrefs.getDeviceId(context));
            params.put("password", "");

            // The concatenation keeps the argument non-null: a missing email becomes the text
            // "null" rather than null.
            new userDeta(acct.getEmail() + "", params).execute();
        } else {
            showSnakebar("There is some error. Please try again later");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loginBtn:
                // Checks run in order and stop at the first failure: empty email, malformed email,
                // empty password, then length. "abc12" (5 characters) is refused and "abc123"
                // passes.
                if (emailEt.getText().toString().equals("")) {
                    showSnakebar("Please enter email address");
                    return;
                }
                if (!isValidEmail(emailEt.getText().toString())) {
                    showSnakebar("Please enter valid email address");
                    return;
                }
                if (passwordEt.getText().toString().equals("")) {
                    showSnakebar("Please enter password");
                    return;
                }
                if (passwordEt.getText().toString().length() < 6) {
                    showSnakebar("Password should not be less than 6 characters");
                    return;
                }
                // A normal login sends an empty social id and the typed password.
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.email), emailEt.getText().toString());
                params.put("logintype", "normal");
                params.put("devicetype", "android");
                params.put("socialid", "");
                params.put("deviceid", AppPrefs.getDeviceId(context));
                params.put("password", passwordEt.getText().toString());
                loginNormalRequest(params);
                break;
            case R.id.facebookLoginButton:
                hideKeyboard();
                // The visible button forwards to the hidden SDK button only after a connectivity
                // check, so the SDK's own flow and registered callback run unchanged.
                if (AppUtils.checkInternetConnection(context)) {
                    real_fb_login.performClick();
                } else {
                    showAlert("Please check internet connection.");
                }
                break;
            case R.id.googleLoginBtn:
                AppLogger.LogW(TAG, "googleLoginBtn: Clicked");
                if (AppUtils.checkInternetConnection(context)) {
                    // Same intent and request code as the sign_in_button handler, so both land in
                    // handleSignInResult.
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                } else {
                    showAlert("Please check internet connection.");
                }
                break;
            case R.id.forgot_passTV:
                // Starts the two-step reset: email first, then OTP and new password.
                showNumberForgetPassword();
                break;
        }
    }

    private void setUpActionBar() {
        // Without an action bar the home-as-up setup is skipped.
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home behaves like back, so it also sets result 202.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Trackers restart on every resume, so profile and token changes are seen while the
        // Facebook flow is pending.
        if (profileTracker != null) {
            profileTracker.startTracking();
        }
        if (accessTokenTracker != null) {
            accessTokenTracker.startTracking();
        }
        AppLogger.LogE(TAG, "is first time permission: " + AppPrefs.isFirstTimeAskingPermission(context, Manifest.permission.GET_ACCOUNTS));
        // Asks again only on return from the settings screen, on builds above LOLLIPOP, and while
        // the permission is still missing. The flag is cleared afterwards so ordinary resumes do
        // not ask.
        if (isFromSetting && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            ArrayList<String> listPermissionsNeeded = new ArrayList<>();
            listPermissionsNeeded.add(Manifest.permission.GET_ACCOUNTS);
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), 123);
        }
        isFromSetting = false;
    }

    /**
     * Posts the social login fields and branches on the reply code. 200 stores credit and profile,
     * then continues to OTP or restore. 202 closes with result 202 in logged-in state. 201 hands
     * the fields to registration. Anything else shows the server message. A null response is
     * ignored.
     */
    private void loginSocialRequest(final Map<String, String> params) {
        hideKeyboard();
        StringRequest loginRequest = new StringRequest(Request.Method.POST, ServerVars.LOGIN, response -> {
                    Log.e("REPONCE", response);
                    if (response != null) {
                        hideKeyboard();
                        try {
                            JSONObject main = new JSONObject(response);
                            // A reply without "code", or one that is not JSON, throws into the
                            // catch below, which shows the exception message.
                            int code = main.getInt("code");
                            if (code == 200) {
                                if (main.has("credit")) {
                                    AppLogger.LogE(TAG, "in Credit");
                                    AppLogger.LogE(TAG, "(float) main.getDouble(credit): " + (float) main.getDouble("credit"));
                                    // Credit is read as a double and narrowed to float for
                                    // AppPrefs.
                                    AppPrefs.setUserCredit(context, (float) main.getDouble("credit"));
                                }
                                if (main.has("details")) {
                                    JSONObject details = main.getJSONObject("details");
                                    // On builds above LOLLIPOP the device accounts are read only
                                    // with GET_ACCOUNTS granted. Without it the check counts as
                                    // failed, so any login whose details name a device account is
                                    // refused.
                                    boolean isMainAccountAvailable = false;
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                                            Account[] accounts = AccountManager.get(context).getAccounts();
                                            isMainAccountAvailable = checkPrimaryEmail(accounts, details);
                                        } else {
                                            isMainAccountAvailable = false;
                                        }
                                    } else {
                                        Account[] accounts = AccountManager.get(context).getAccounts();
                                        isMainAccountAvailable = checkPrimaryEmail(accounts, details);
                                    }
                                    // The login is blocked only when the server names a device
                                    // account and that account was not found. Details without
                                    // deviceaccountemail always pass.
                                    if (details.has("deviceaccountemail") && !isMainAccountAvailable) {
                                        hideProgressBar();
                                        showPrimaryIssueAlert("Your login is linked to " + details.getString("deviceaccountemail") + " account. Please set up this email account on your phone to login " +
                                                "and retrieve your progress. Please write to us at support@example.com if you still face any issue.", false);
                                    } else {
                                        // Each profile field is saved only if present, so absent
                                        // fields keep whatever an earlier session left in
                                        // AppPrefs.
                                        if (details.has("id")) {
                                            AppPrefs.setUserId(context, details.getString("id"));
                                        }
                                        if (details.has("name")) {
                                            AppPrefs.setname(context, details.getString("name"));
                                        }
                                        if (details.has("email")) {
                                            AppPrefs.setEmail(context, details.getString("email"));
                                        }
                                        if (details.has("phoneno")) {
                                            AppPrefs.setmobile(context, details.getString("phoneno"));
                                        }
                                        if (details.has("profilepic")) {
                                            AppPrefs.setProfileImage(context, details.getString("profilepic"));
                                        }
                                        if (details.has("refferalcode")) {
                                            AppPrefs.setRefferalCode(context, details.getString("refferalcode"));
                                        }
                                        // isverifed 0 opens OTP verification with the saved phone
                                        // number. Without an isverifed key neither branch runs and
                                        // nothing further happens here.
                                        if (details.has("isverifed")) {
                                            if (details.getInt("isverifed") == 0) {
                                                Intent intent = new Intent(context, VerifyOTPActivity.class);
                                                intent.putExtra(getString(R.string.phone), AppPrefs.getmobile(context));
                                                startActivityWithAnimation(intent);
                                                finishWithAnimation();
                                            } else {
                                                try {
                                                    // If requestRestore throws, the user is asked to set
                                                    // up a backup account and the method returns before
                                                    // the user is marked logged in.
                                                    BackupManager bmar = new BackupManager(context);
                                                    bmar.requestRestore(new RestoreObserver() {
                                                        @Override
                                                        public void restoreFinished(int error) {
                                                            isBackupAvailable = true;
                                                            new Handler().postDelayed(() -> {
                                                                AppPrefs.setisLogin(context, true);
                                                                Intent intent1 = new Intent("Login");
                                                                setResult(200);
                                                                // Result and broadcast depend on the caller's
                                                                // extras. With no extras the broadcast is sent and
                                                                // the result stays 200. With isresume false the
                                                                // broadcast is sent and the result becomes
                                                                // RESULT_CANCELED. With isresume true the result
                                                                // stays 200 and no broadcast is sent.
                                                                if (getIntent().getExtras() != null) {
                                                                    if (!getIntent().getExtras().getBoolean("isresume")) {
                                                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                                                                        setResult(Activity.RESULT_CANCELED);
                                                                    }
                                                                } else
                                                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                                                            }, 100);
                                                        }

                                                        @Override
                                                        public void restoreStarting(int numPackages) {
                                                            super.restoreStarting(numPackages);
                                                            isBackupAvailable = true;
                                                            AppLogger.LogE("restoreStarting", "numPackages: " + numPackages);

                                                        }

                                                        @Override
                                                        public void onUpdate(int nowBeingRestored, String currentPackage) {
                                                            super.onUpdate(nowBeingRestored, currentPackage);
                                                            isBackupAvailable = true;
                                                            AppLogger.LogE("onUpdate", "currentPackage: " + currentPackage);
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    isBackupAvailable = true;
                                                    hideProgressBar();
                                                    showPrimaryIssueAlert("Please setup your backup account under device setting to enjoy free cloud backup of your achievements", true);
                                                    return;
                                                }
                                                // Runs 2000 ms after the restore request whatever
                                                // its outcome. It is the only place on this path
                                                // that leads on to the course list or closes the
                                                // screen.
                                                new Handler().postDelayed(() -> {
                                                    AppPrefs.setisLogin(context, true);
                                                    Intent intent12 = new Intent("Login");
                                                    setResult(200);

                                                    if (getIntent().getExtras() != null) {
                                                        if (!getIntent().getExtras().getBoolean("isresume")) {
                                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent12);
                                                            setResult(Activity.RESULT_CANCELED);
                                                        }
                                                    } else
                                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent12);
                                                    // With no course chosen yet, the login goes on to the course list, its
                                                    // words and the main screen.
                                                    if (AppPrefs.getSelectedCourse(context))
                                                        finishWithAnimation();
                                                    else
                                                        callGetCourseApi();
                                                }, 2000);
                                            }
                                        }
                                    }
                                }
                            } else if (code == 202) {
                                // 202 marks the user logged in and closes with result 202 without
                                // saving any profile fields.
                                setResult(202);
                                AppPrefs.setisLogin(context, true);
                                finishWithAnimation();
                            } else if (code == 201) {
                                hideProgressBar();
                                // 201 moves the social fields into registration. By now they
                                // include profile_img, which getParams added.
                                setSocialUserToRegistration(params);
                            } else {
                                hideProgressBar();
                                showAlert(main.getString("message"));
                            }
                        } catch (Exception e) {
                            hideProgressBar();
                            showSnakebar(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }, error -> {
            hideProgressBar();
            if (error != null && error.getMessage() != null) {
                AppLogger.LogE(TAG, error.toString());
            }
            showSnakebar("Please check internet connection");
        }) {
            @Override
            protected Map<String, String> getParams() {
                params.put(getString(R.string.profile_img), fbPicUrl);
                params.put("ud_id", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

                AppLogger.LogE(TAG, "SocialLoginParams: " + params);
                return params;
            }
        };
        // 10000 ms timeout, one retry and the default backoff multiplier. On a slow network the
        // POST can therefore be sent twice.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // Adding request to request queue
        MySingleton.getInstance(context).addToRequestQueue(loginRequest);
    }

    /**
     * Handles the reply like loginSocialRequest with these differences: the progress bar is shown
     * here, result 200 is set before the verification branch, and code 201 only hides the progress
     * bar. No retry policy is set, so Volley's default applies.
     */
    private void loginNormalRequest(final Map<String, String> params) {
        hideKeyboard();
        showProgressBar();
        StringRequest loginRequest = new StringRequest(Request.Method.POST, ServerVars.LOGIN, response -> {
                    Log.e("REPONCE", response);
                    if (response != null) {
                        hideKeyboard();
                        try {
                            JSONObject main = new JSONObject(response);
                            int code = main.getInt("code");
                            if (code == 200) {
                                if (main.has("credit")) {
                                    AppLogger.LogE(TAG, "in Credit");
                                    AppLogger.LogE(TAG, "(float) main.getDouble(credit): " + (float) main.getDouble("credit"));
                                    AppPrefs.setUserCredit(context, (float) main.getDouble("credit"));
                                }
                                if (main.has("details")) {
                                    JSONObject details = main.getJSONObject("details");
                                    boolean isMainAccountAvailable = false;
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                                            Account[] accounts = AccountManager.get(context).getAccounts();
                                            isMainAccountAvailable = checkPrimaryEmail(accounts, details);
                                        } else {
                                            isMainAccountAvailable = false;
                                        }
                                    } else {
                                        Account[] accounts = AccountManager.get(context).getAccounts();
                                        isMainAccountAvailable = checkPrimaryEmail(accounts, details);
                                    }
                                    if (details.has("deviceaccountemail") && !isMainAccountAvailable) {
                                        hideProgressBar();
                                        showPrimaryIssueAlert("Your login is linked to " + details.getString("deviceaccountemail") + " account. Please set up this email account on your phone to login " +
                                                "and retrieve your progress. Please write to us at support@example.com if you still face any issue.", false);
                                    } else {

                                        if (details.has("id")) {
                                            AppPrefs.setUserId(context, details.getString("id"));
                                        }
                                        if (details.has("name")) {
                                            AppPrefs.setname(context, details.getString("name"));
                                        }
                                        if (details.has("email")) {
                                            AppPrefs.setEmail(context, details.getString("email"));
                                        }
                                        if (details.has("phoneno")) {
                                            AppPrefs.setmobile(context, details.getString("phoneno"));
                                        }
                                        if (details.has("profilepic")) {
                                            AppPrefs.setProfileImage(context, details.getString("profilepic"));
                                        }
                                        if (details.has("refferalcode")) {
                                            AppPrefs.setRefferalCode(context, details.getString("refferalcode"));
                                        }
                                        // The result is set to 200 before branching, so even the
                                        // OTP route reports 200 to the caller.
                                        setResult(200);
                                        if (details.has("isverifed")) {
                                            if (details.getInt("isverifed") == 0) {
                                                hideProgressBar();
                                                Intent intent = new Intent(context, VerifyOTPActivity.class);
                                                intent.putExtra(getString(R.string.phone), AppPrefs.getmobile(context));
                                                startActivityWithAnimation(intent);
                                                finishWithAnimation();
                                            } else {
                                                try {
                                                    BackupManager bmar = new BackupManager(context);
                                                    bmar.requestRestore(new RestoreObserver() {
                                                        @Override
                                                        public void restoreFinished(int error) {
                                                            new Handler().postDelayed(() -> {
                                                                hideProgressBar();
                                                                AppPrefs.setisLogin(context, true);
                                                                Intent intent1 = new Intent("Login");
                                                                setResult(200);
                                                                if (getIntent().getExtras() != null) {
                                                                    if (!getIntent().getExtras().getBoolean("isresume")) {
                                                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                                                                        setResult(Activity.RESULT_CANCELED);
                                                                    }
                                                                } else
                                                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                                                            }, 100);
                                                        }

                                                        @Override
                                                        public void restoreStarting(int numPackages) {
                                                            super.restoreStarting(numPackages);
                                                            AppLogger.LogE("restoreStarting", "numPackages: " + numPackages);

                                                        }

                                                        @Override
                                                        public void onUpdate(int nowBeingRestored, String currentPackage) {
                                                            super.onUpdate(nowBeingRestored, currentPackage);
                                                            AppLogger.LogE("onUpdate", "currentPackage: " + currentPackage);
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    // Restore failure stops the login here, as on the
                                                    // social path, leaving the user not marked logged
                                                    // in.
                                                    hideProgressBar();
                                                    showPrimaryIssueAlert("Please setup your backup account under device setting to enjoy free cloud backup of your achievements", true);
                                                    return;
                                                }

                                                new Handler().postDelayed(() -> {
                                                    hideProgressBar();
                                                    AppPrefs.setisLogin(context, true);
                                                    Intent intent12 = new Intent("Login");
                                                    setResult(200);
                                                    if (getIntent().getExtras() != null) {
                                                        if (!getIntent().getExtras().getBoolean("isresume")) {
                                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent12);
                                                            setResult(Activity.RESULT_CANCELED);
                                                        }
                                                    } else
                                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent12);
                                                    // With no course chosen yet, the login goes on to the course list, its
                                                    // words and the main screen.
                                                    if (AppPrefs.getSelectedCourse(context))
                                                        finishWithAnimation();
                                                    else
                                                        callGetCourseApi();
                                                }, 2000);
                                            }
                                        }
                                    }
                                }
                            } else if (code == 202) {
                                // 202 marks the user logged in and closes with result 202,
                                // skipping the profile fields.
                                hideProgressBar();
                                setResult(202);
                                AppPrefs.setisLogin(context, true);
                                finishWithAnimation();
                            } else if (code == 201) {
                                hideProgressBar();
                            } else {
                                hideProgressBar();
                                showAlert(main.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideProgressBar();
                            AppLogger.LogE(TAG, "Exception: " + e.getMessage());
                            showAlert("" + e.getMessage());
                        }
                    }
                }, error -> {
            hideProgressBar();
            showSnakebar("Please check internet connection");
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Normal logins always send an empty profile image.
                params.put(getString(R.string.profile_img), "");
                params.put("ud_id", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

                // Only the keys are logged, which keeps the password value out of the log.
                AppLogger.LogE(TAG, "normalLoginParams: " + params.keySet());
                return params;
            }
        };
        // Adding request to request queue
        MySingleton.getInstance(context).addToRequestQueue(loginRequest);
    }

    /**
     * Prefills registration with the social identity and finishes this screen. profile_img is
     * present only because getParams already added it to this map.
     */
    private void setSocialUserToRegistration(Map<String, String> params) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra(getString(R.string.email), params.get(getString(R.string.email)));
        intent.putExtra(getString(R.string.name), params.get(getString(R.string.name)));
        intent.putExtra(getString(R.string.profile_img), params.get(getString(R.string.profile_img)));
        intent.putExtra("socialid", params.get("socialid"));
        intent.putExtra(getString(R.string.loginType), params.get(getString(R.string.loginType)));

        startActivityWithAnimation(intent);
        finish();
    }

    /**
     * Second reset step. The buttons get null listeners and are rewired in the show listener,
     * because AlertDialog's own button handling dismisses the dialog. Wired this way, the dialog
     * stays open while a field fails validation.
     */
    public void showForgetPassword(String email) {
        View view = LayoutInflater.from(context).inflate(R.layout.forget_password, null, false);
        EditText enterOtp = view.findViewById(R.id.enterOtp);
        EditText passwordEt = view.findViewById(R.id.passwordEt);
        EditText confirmpasswordEt = view.findViewById(R.id.confirmpasswordEt);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Forgot Password")
                .setCancelable(false)
                .setView(view)
                .setNegativeButton("CAncel", null)
                .setPositiveButton(android.R.string.ok, null).create();
        dialog.setOnShowListener(dialogInterface1 -> {

            AlertDialog dialog1 = (AlertDialog) dialogInterface1;
            Button button = dialog1.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setOnClickListener(view1 ->
            {
                if (enterOtp.getText().toString().equals("")) {
                    enterOtp.setError("please enter one time Password");
                    return;
                }
                if (passwordEt.getText().toString().equals("")) {
                    passwordEt.setError("please enter Password");
                    return;
                }
                if (confirmpasswordEt.getText().toString().equals("")) {
                    confirmpasswordEt.setError("please enter confirmpasswordEt");
                    return;
                }
                // The confirm field must equal the password exactly, and the confirm value is the
                // one sent.
                if (!confirmpasswordEt.getText().toString().equals(passwordEt.getText().toString())) {
                    confirmpasswordEt.setError("Both password must match");
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("email", email);
                map.put("otp", enterOtp.getText().toString());
                map.put("password", confirmpasswordEt.getText().toString());
                // The dialog is passed along so that the request closes it only on a 200 reply.
                forgetPassRequestRequest(map, ServerVars.CHANGE_PASSWORD, dialog);
            });
            Button button2 = dialog1.getButton(DialogInterface.BUTTON_NEGATIVE);
            button2.setOnClickListener(view1 ->
                    dialog.dismiss());
        });
        dialog.show();
    }

    /**
     * First reset step. It asks for the email and sends it to GET_OTP, with the same button wiring
     * that keeps the dialog open on an empty field.
     */
    public void showNumberForgetPassword() {

        View view = LayoutInflater.from(context).inflate(R.layout.forget_number, null, false);
        EditText numberET = view.findViewById(R.id.numberET);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Enter Email Address")
                .setCancelable(false)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton("CAncel", null)
                .create();
        dialog.setOnShowListener(dialogInterface1 -> {

            AlertDialog dialog1 = (AlertDialog) dialogInterface1;
            Button button = dialog1.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setOnClickListener(view1 ->
            {
                if (numberET.getText().toString().equals("")) {
                    numberET.setError("Please enter registered email address");
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("email", numberET.getText().toString());
                forgetPassRequestRequest(map, ServerVars.GET_OTP, dialog);
            });
            Button button2 = dialog1.getButton(DialogInterface.BUTTON_NEGATIVE);
            button2.setOnClickListener(view1 ->
                    dialog.dismiss());
        });
        dialog.show();
    }

    /**
     * Shared by both reset steps. On 200 it closes the calling dialog and shows the message, and
     * only a GET_OTP success opens the OTP dialog for the same email; a CHANGE_PASSWORD success
     * ends the flow. Other codes show the server message and leave the dialog open.
     */
    private void forgetPassRequestRequest(final Map<String, String> params, final String Url, final DialogInterface dialogInterface) {
        hideKeyboard();
        showProgressBar();
        StringRequest loginRequest = new StringRequest(Request.Method.POST, Url, response -> {
                    hideKeyboard();
                    hideProgressBar();
                    Log.e("REPONCE", response);
                    if (response != null) {
                        try {
                            JSONObject main = new JSONObject(response);
                            int code = main.getInt("code");
                            if (code == 200) {
                                dialogInterface.dismiss();
                                showSnakebar(main.getString("message"));
                                if (Url.equals(ServerVars.GET_OTP)) {
                                    showForgetPassword(params.get("email"));
                                }
                            } else {
                                hideProgressBar();
                                showAlert(main.getString("message"));
                            }
                        } catch (Exception e) {
                            hideProgressBar();
                            e.printStackTrace();
                        }
                    }
                }, error -> {
            hideProgressBar();
            showSnakebar("Please check internet connection");
        }) {
            @Override
            protected Map<String, String> getParams() {
                AppLogger.LogE(TAG, "forgetPassRequestRequest : " + params.keySet() + " " + Url);
                return params;
            }
        };
        // Same 10000 ms timeout and single retry as the social login.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // Adding request to request queue
        MySingleton.getInstance(context).addToRequestQueue(loginRequest);
    }

    /**
     * Starts the course list loader, whose reply comes back to onCourseListFinished on this
     * activity.
     */
    public void callGetCourseApi() {
        new CourseListAsync(context, this).execute();
    }

    @Override
    public void onCourseListFinished(String tag, String response) {
        if (response != null) {
            AppLogger.LogE(TAG, "onCourseListFinished: " + response);
            hideKeyboard();
            try {
                JSONObject main = new JSONObject(response);
                int code = main.getInt("code");

                if (code == 200) {

                    ArrayList<ContentValues> courseList = new ArrayList<>();
                    ArrayList<CourseModel> courseModels = new ArrayList<>();
                    courseModels.clear();
                    courseList.clear();
                    // Without a "courselist" key on a 200 reply nothing is stored and nothing
                    // further happens.
                    if (main.has("courselist")) {
                        JSONArray mJsonArray = main.getJSONArray("courselist");
                        AppLogger.LogW("TAG", "" + mJsonArray.length());
                        // Each entry with an id overwrites this value, so the last such entry
                        // becomes active. 7 remains only when no entry has an id. Courses with ids
                        // 3, 5 and 9 make 9 active.
                        int activeCourseId = 7;
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            JSONObject jasonobject = mJsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            CourseModel courseModel = new CourseModel();

                            if (jasonobject.has("id")) {
                                courseModel.setId(jasonobject.getInt("id"));
                                cv.put("id", jasonobject.getInt("id"));
                                activeCourseId = jasonobject.getInt("id");
                            }
                            if (jasonobject.has("ispaid")) {
                                courseModel.setIspaid(jasonobject.getInt("ispaid"));
                                cv.put("ispaid", jasonobject.getInt("ispaid"));
                            }
                            if (jasonobject.has("status")) {
                                courseModel.setStatus(jasonobject.getInt("status"));
                                cv.put("status", jasonobject.getInt("status"));
                            }
                            if (jasonobject.has("name")) {
                                courseModel.setName(jasonobject.getString("name"));
                                cv.put("name", jasonobject.getString("name"));
                            }

                            if (jasonobject.has("offlinePrice")) {
                                courseModel.setOfflinePrice(jasonobject.getString("offlinePrice"));
                                cv.put("offlinePrice", jasonobject.getString("offlinePrice"));
                            }
                            if (jasonobject.has("onlinePrice")) {
                                courseModel.setOnlinePrice(jasonobject.getString("onlinePrice"));
                                cv.put("onlinePrice", jasonobject.getString("onlinePrice"));
                            }
                            if (jasonobject.has("courseicon")) {
                                courseModel.setCourseIcon(jasonobject.getString("courseicon"));
                                cv.put("courseicon", jasonobject.getString("courseicon"));
                            }
                            courseList.add(cv);
                            courseModels.add(courseModel);
                        }
                        // The database is opened around the insert and the activation and closed
                        // afterwards. AppPrefs then records the same id and the last course's
                        // name.
                        DbManager.getInstance().openDatabase();
                        DbManager.getInstance().insert("course", courseList);
                        DbManager.getInstance().setActive(activeCourseId, 1);
                        DbManager.getInstance().closeDatabase();
                        AppPrefs.setActiveCourseId(context, activeCourseId);
                        // An empty courselist makes this index -1. The lookup throws, and the
                        // catch below turns that into the retry dialog.
                        AppPrefs.setCourseName(context, courseModels.get(courseModels.size() - 1).getName());
                        // Once a course is marked selected, onCreate and later logins no longer
                        // load the course list.
                        AppPrefs.setSelectedCourse(context, true);
                        // Word loading uses the same active id and reports to onWordListFinished.
                        new WordListAsync(context, activeCourseId, this).execute();
                    }
                } else {
                    // The server's message is shown with only a retry button, so the user cannot
                    // leave this dialog without calling the API again.
                    new AlertDialog.Builder(context).setMessage(main.getString("message"))
                            .setCancelable(false)
                            .setPositiveButton("Try Again", (di, which) -> {
                                callGetCourseApi();

                                di.dismiss();
                            }).show();
                }
            } catch (Exception exception_word) {
                exception_word.printStackTrace();
                hideKeyboard();
                new AlertDialog.Builder(context).setMessage("Please check internet connection!!")
                        .setCancelable(false)
                        .setPositiveButton("Try Again", (di, which) -> {
                            callGetCourseApi();

                            di.dismiss();
                        }).show();

            }
        }
    }

    @Override
    public void onWordListFinished(int resultCode) {
        AppLogger.LogE(TAG, "onWordListFinished: " + resultCode);
        startActivityWithAnimation(new Intent(context, TelviVioActivity.class));
        finish();
    }

    /**
     * Decides whether the device holds the account the server tied the login to. A fixed address
     * typed in the email field counts as a match, and so does an empty or null account list.
     * Otherwise only account names shaped like email addresses are compared, and one equal to
     * details' email or deviceaccountemail matches. With accounts A and B and deviceaccountemail
     * B, the result is true; with neither equal, false.
     */
    public boolean checkPrimaryEmail(Account[] accounts, JSONObject details) {
        boolean isMainAccountAvailable = false;
        if (TextUtils.equals("tester@example.com", emailEt.getText().toString()))
            return true;
        if (accounts == null || accounts.length == 0) {
            return true;
        }
        Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                try {
                    String accountEmail = account.name;
                    // A JSON error on one account is printed and the loop moves on to the next
                    // account.
                    if (details.has("email") && accountEmail.equals(details.getString("email")))
                        return true;
                    else if (details.has("deviceaccountemail") && accountEmail.equals(details.getString("deviceaccountemail")))
                        return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return isMainAccountAvailable;
    }

    /**
     * Fetches the signed-in user's People profile for the given email off the main thread. It
     * merges city, age, gender and country into the login fields, then sends them from
     * onPostExecute.
     */
    class userDeta extends AsyncTask<Void, Void, Map<String, String>> {

        String personEmail;
        Map<String, String> map;

        public userDeta(String personEmail, Map<String, String> map) {
            this.personEmail = personEmail;
            this.map = map;
        }

        @Override
        protected Map<String, String> doInBackground(Void... params) {
            NetHttpTransport transport = new NetHttpTransport();
            JacksonFactory jsonFactory = new JacksonFactory();
            ArrayList<String> scopes = new ArrayList<>(Collections.singletonList("profile"));
            // The credential uses the "profile" scope and the signed-in email as a device account
            // name of type com.google.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, scopes);
            credential.setSelectedAccount(new Account(personEmail, "com.google"));
            People service = new People.Builder(transport, jsonFactory, credential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();
            Person userProfile = null;
            try {
                // A failed fetch is logged and the map stays as handleSignInResult built it, so
                // the login still goes out without the extra fields.
                userProfile = service.people().get("people/me").execute();
                AppLogger.LogE(TAG, "userProfile: " + userProfile.toString());
            } catch (IOException ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }

            if (userProfile != null) {
                // Only the first entry of each list is used. City is the whole formatted address,
                // unlike the Facebook path, which keeps the text before the first comma.
                if (userProfile.getAddresses() != null && userProfile.getAddresses().get(0).getFormattedValue() != null) {
                    AppPrefs.setCity(context, userProfile.getAddresses().get(0).getFormattedValue());
                    AppLogger.LogE(TAG, userProfile.getAddresses().get(0).getFormattedValue());
                    map.put("city", userProfile.getAddresses().get(0).getFormattedValue());
                }
                if (userProfile.getBirthdays() != null && userProfile.getBirthdays().get(0).getDate().getYear() != null) {
                    int thisYear = Calendar.getInstance().get(Calendar.YEAR);
                    AppLogger.LogE(TAG, "" + thisYear);
                    // Age is this year minus the birth year: a birth year 30 years back gives 30
                    // even before the birthday.
                    int age = thisYear - userProfile.getBirthdays().get(0).getDate().getYear();
                    AppPrefs.setAge(context, age + "");
                    map.put("age", age + "");
                }
                if (userProfile.getGenders() != null && userProfile.getGenders().get(0).getValue() != null) {
                    AppLogger.LogE(TAG, "" + userProfile.getGenders().get(0).getValue());
                    map.put("gender", userProfile.getGenders().get(0).getValue());
                }
                // Country comes from AppPrefs and is added only when the profile fetch succeeded.
                map.put("country", AppPrefs.getCountry(context));
                List<CoverPhoto> photos = userProfile.getCoverPhotos();
                if (photos != null && photos.size() > 0) {
                    CoverPhoto p = photos.get(0);
                }
            }
            return map;
        }

        @Override
        protected void onPostExecute(final Map<String, String> params) {
            // Sends the merged fields from the main thread, where the login reply and the progress
            // UI are handled.
            loginSocialRequest(params);
            super.onPostExecute(params);

        }
    }
}
