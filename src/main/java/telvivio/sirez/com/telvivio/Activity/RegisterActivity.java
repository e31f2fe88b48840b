/*
 * A sign-up form. When the intent carries a login type, the password field is hidden and the
 * social id is sent in the password's place. register checks the fields in order, stops at the
 * first failure with a snackbar, then starts RegisterRequest behind the progress dialog.
 * RegisterRequest calls registerTaskFinished with the raw reply. On code 200, the user's details
 * go into AppPrefs and the OTP screen replaces this one.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONException;
import org.json.JSONObject;

import telvivio.sirez.com.telvivio.AsycTask.RegisterRequest;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

/**
 * Registration form, opened by LoginActivity: empty, or with the email, name, social id and login
 * type of a social login that the server does not know yet, whose social id then stands in for
 * the password. RegisterRequest posts it; on success the OTP screen follows.
 */
public class RegisterActivity extends BaseActivity implements RegisterRequest.registerInterface {
    private static final String TAG = "RegisterActivity";
    private Context context;
    private EditText nameEt, emailEt, mobileEt, passwordEt, referralEt;
    /**
     * Stays "normal" unless a login type extra is present, and that choice decides whether a
     * password is checked and sent.
     */
    private String loginType = "normal";
    private String socialId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Sign Up");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        nameEt = findViewById(R.id.nameEt);
        emailEt = findViewById(R.id.emailEt);
        mobileEt = findViewById(R.id.mobileEt);
        passwordEt = findViewById(R.id.passwordEt);
        referralEt = findViewById(R.id.referralEt);
        Button registerBtn = findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(view -> register());

        Intent intent = getIntent();
        if (intent.getStringExtra(getString(R.string.loginType)) != null) {
            loginType = intent.getStringExtra(getString(R.string.loginType));
            socialId = "" + intent.getStringExtra("socialid");
            // Social sign-ups send the social id, so the field is not needed.
            passwordEt.setVisibility(View.GONE);
        }
        if (intent.getStringExtra(getString(R.string.email)) != null) {
            emailEt.setText(intent.getStringExtra(getString(R.string.email)));
        }
        if (intent.getStringExtra(getString(R.string.name)) != null) {
            nameEt.setText(intent.getStringExtra(getString(R.string.name)));
        }
    }

    private void register() {
        String name = nameEt.getText().toString().trim();
        String email = emailEt.getText().toString().trim();
        String mobile = mobileEt.getText().toString().trim();
        // Not trimmed, so spaces count toward the six characters.
        String password = passwordEt.getText().toString();
        if (name.equals("")) {
            showSnakebar("Please enter your name");
            return;
        }
        if (email.equals("")) {
            showSnakebar("Please enter email address");
            return;
        }
        if (!isValidEmail(email)) {
            showSnakebar("Please enter valid email address");
            return;
        }
        // Exactly ten ASCII digits with nothing else, so "98765 43210" and "+919876543210" both
        // fail.
        if (!mobile.matches("[0-9]{10}")) {
            showSnakebar("Please enter valid 10 digit mobile number");
            return;
        }
        boolean normal = loginType.equals("normal");
        // Only normal sign-ups check the password length.
        if (normal && password.length() < 6) {
            showSnakebar("Password should not be less than 6 characters");
            return;
        }
        hideKeyboard();
        showProgressBar();
        // The password slot carries the typed password for a normal sign-up and the social id
        // otherwise.
        new RegisterRequest(context, this, name, mobile, email, normal ? password : socialId,
                referralEt.getText().toString().trim(), loginType, null).execute();
    }

    @Override
    public void registerTaskFinished(String response) {
        hideProgressBar();
        AppLogger.LogE(TAG, "registerTaskFinished: " + response);
        try {
            JSONObject main = new JSONObject(response);
            // A code other than 200 shows the server's message and keeps the form as it was.
            if (main.getInt("code") != 200) {
                showAlert(main.getString("message"));
                return;
            }
            // Credit is optional in the reply.
            if (main.has("credit")) {
                AppPrefs.setUserCredit(context, (float) main.getDouble("credit"));
            }
            JSONObject details = main.getJSONObject("details");
            // getString throws when the id is missing. That, like any other parse failure, ends in
            // the same snackbar.
            AppPrefs.setUserId(context, details.getString("id"));
            // optString stores an empty string for any field the server leaves out.
            AppPrefs.setname(context, details.optString("name"));
            AppPrefs.setEmail(context, details.optString("email"));
            AppPrefs.setmobile(context, details.optString("phoneno"));
            AppPrefs.setProfileImage(context, details.optString("profilepic"));
            AppPrefs.setRefferalCode(context, details.optString("refferalcode"));

            Intent intent = new Intent(context, VerifyOTPActivity.class);
            // Read back from the values just stored, so the OTP screen gets the server's phoneno,
            // not the typed number.
            intent.putExtra(getString(R.string.phone), AppPrefs.getmobile(context));
            intent.putExtra("userId", AppPrefs.getUserId(context));
            startActivityWithAnimation(intent);
            // Closed so that Back from the OTP screen does not return to the form.
            finishWithAnimation();
        } catch (JSONException e) {
            showSnakebar("Please check internet connection");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // There is no return here, so the call still falls through to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
