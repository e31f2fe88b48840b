/*
 * Verifies a four-digit OTP for the user whose id is in AppPrefs. A single EditText holds the
 * typed digits and mirrors them into four TextView boxes. The verify button posts the code to
 * ServerVars.VERIFY_OTP through the shared Volley queue. On a 200 reply with user details, the
 * details go into AppPrefs, a local "Login" broadcast may be sent, and the activity finishes with
 * a result code for the caller. The resend button posts the phone number to ServerVars.RESEND_OTP
 * and only reports the server message. onCreate runs setupView, then init, which reads the intent
 * extras and asks for SMS permissions.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.MySingleton;
import telvivio.sirez.com.telvivio.Utils.ServerVars;

public class VerifyOTPActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private EditText edtNumber;
    /**
     * txtNumber to txtNumber3 show the first to fourth typed digits; msgTV shows the masked phone
     * number.
     */
    private TextView txtNumber, txtNumber1, txtNumber2, txtNumber3, msgTV;
    private Button verifBtn, resendotpBtn;
    String userId = "";
    /**
     * Holds the extra keyed by R.string.phone, and resendOTPRequest sends it as "phone".
     */
    String phonenumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        context = VerifyOTPActivity.this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpActionBar();
        setupView();
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        msgTV = findViewById(R.id.msgTV);
        verifBtn = findViewById(R.id.verifBtn);
        verifBtn.setOnClickListener(VerifyOTPActivity.this);
        edtNumber = findViewById(R.id.edtNumber);
        resendotpBtn = findViewById(R.id.resendotpBtn);
        resendotpBtn.setOnClickListener(this);

        // Any exception here is swallowed, so msgTV keeps its layout text; a missing extra or a
        // number shorter than six characters causes one. Example: a ten-digit number shows its
        // last four digits after the "XXXXXX" mask.
        try {
            if (getIntent() != null) {
                userId = getIntent().getStringExtra("userId");
                phonenumber = getIntent().getStringExtra(getString(R.string.phone));
                String s = "Enter the 4 Digit OTP sent to your mobile no.\n+91 XXXXXX" + phonenumber.substring(6, phonenumber.length());
                msgTV.setText(s);
            }
        } catch (Exception e) {
        }

        // The two SMS permissions are requested one at a time, with request codes 124 and 123, and
        // only when not yet granted.
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECEIVE_SMS},
                    124);
        }
        if (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_SMS},
                    123);
        }

    }

    private void setupView() {
        edtNumber = findViewById(R.id.edtNumber);
        txtNumber = findViewById(R.id.txtNumber);
        txtNumber1 = findViewById(R.id.txtNumber1);
        txtNumber2 = findViewById(R.id.txtNumber2);
        txtNumber3 = findViewById(R.id.txtNumber3);

        txtNumber.setOnClickListener(this);
        txtNumber1.setOnClickListener(this);
        txtNumber2.setOnClickListener(this);
        txtNumber3.setOnClickListener(this);

        showKeyboard(edtNumber);
        edtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rebuilds all four boxes from the full text on every edit, so deleting a digit
                // also clears the trailing boxes. Example: text "47" puts "4" in txtNumber and "7"
                // in txtNumber1 and empties the other two. Lengths above four match no branch and
                // leave the boxes as they were.
                if (editable.length() == 0) {
                    txtNumber.setText("");
                    txtNumber1.setText("");
                    txtNumber2.setText("");
                    txtNumber3.setText("");
                } else if (editable.length() == 1) {
                    char[] c = edtNumber.getText().toString().toCharArray();
                    txtNumber.setText(c, 0, 1);
                    txtNumber1.setText("");
                    txtNumber2.setText("");
                    txtNumber3.setText("");
                } else if (editable.length() == 2) {
                    char[] c = edtNumber.getText().toString().toCharArray();
                    txtNumber.setText(c, 0, 1);
                    txtNumber1.setText(c, 1, 1);
                    txtNumber2.setText("");
                    txtNumber3.setText("");
                } else if (editable.length() == 3) {
                    char[] c = edtNumber.getText().toString().toCharArray();
                    txtNumber.setText(c, 0, 1);
                    txtNumber1.setText(c, 1, 1);
                    txtNumber2.setText(c, 2, 1);
                    txtNumber3.setText("");

                } else if (editable.length() == 4) {
                    char[] c = edtNumber.getText().toString().toCharArray();
                    txtNumber.setText(c, 0, 1);
                    txtNumber1.setText(c, 1, 1);
                    txtNumber2.setText(c, 2, 1);
                    txtNumber3.setText(c, 3, 1);
                    // Reaching four digits only hides the keyboard; nothing is sent until the
                    // verify button is tapped.
                    hideKeyboard(edtNumber);
                    Log.d("", "otp entered");
                }

            }
        });

        // On gaining focus the cursor moves to the end, so new digits go after the ones already
        // typed and the boxes stay in order.
        edtNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    edtNumber.setSelection(edtNumber.getText().length());
                }
            }
        });

    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

    }

    @Override
    public void onClick(View view) {
        // The four boxes only display digits. Tapping any of them gives focus back to the EditText
        // and raises the keyboard.
        if (view.equals(txtNumber) || view.equals(txtNumber1)
                || view.equals(txtNumber2)
                || view.equals(txtNumber3)) {
            edtNumber.requestFocus();
            showKeyboard(edtNumber);
        } else if (view.equals(verifBtn)) {
            // Empty and short inputs get different messages. Any text of four or more characters
            // is sent as typed.
            if (edtNumber.getText().toString().equals("")) {
                showSnakebar("Please enter Otp number");
            } else if (edtNumber.getText().toString().length() < 4) {
                showSnakebar("Please enter valid Otp number");
            } else {
                verifyOTPRequest(edtNumber.getText().toString());
            }
        } else if (view.equals(resendotpBtn)) {
            resendOTPRequest();
        }

    }

    @Override
    public void onBackPressed() {
        // 202 is the result for leaving without verifying. The toolbar up arrow and the
        // action_home menu item both route here too.
        setResult(202);
        finishWithAnimation();
    }

    private void setUpActionBar() {
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setTitle("Verify");
    }

    private void verifyOTPRequest(final String OTP) {
        hideKeyboard();
        // The progress indicator is shown before queuing and hidden in both listeners, so it
        // clears whichever way the request ends.
        showProgressBar();

        StringRequest mStringRequest = new StringRequest(Request.Method.POST, ServerVars.VERIFY_OTP,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("REPONCE", response);
                        hideProgressBar();
                        hideKeyboard();
                        if (response != null) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                // A reply without an integer "code" throws into the catch, which
                                // sets result 202 and shows "Server Error".
                                int responseCode = jsonObject.getInt("code");
                                if (responseCode == 200) {
                                    // The login, credit and verified flags are saved as soon as
                                    // the code is 200, even when "userdetails" is absent. In that
                                    // case no result or broadcast is set and the screen stays
                                    // open.
                                    AppPrefs.setisLogin(context, true);
                                    if (jsonObject.has("credit")) {
                                        AppPrefs.setUserCredit(context, (float) jsonObject.getDouble("credit"));
                                    }
                                    AppPrefs.setIsVerified(context, true);
                                    if (jsonObject.has("userdetails")) {
                                        JSONObject userDetails = jsonObject.getJSONObject("userdetails");

                                        // Each field is copied only when present, so keys missing
                                        // from the reply leave the earlier AppPrefs values in
                                        // place.
                                        if (userDetails.has("id")) {
                                            AppPrefs.setUserId(context, userDetails.getString("id"));
                                        }

                                        if (userDetails.has("name")) {
                                            AppPrefs.setname(context, userDetails.getString("name"));
                                        }
                                        if (userDetails.has("email")) {
                                            AppPrefs.setEmail(context, userDetails.getString("email"));
                                        }

                                        if (userDetails.has("phoneno")) {
                                            AppPrefs.setmobile(context, userDetails.getString("phoneno"));
                                        }
                                        if (userDetails.has("profilepic")) {
                                            AppPrefs.setProfileImage(context, userDetails.getString("profilepic"));
                                        }
                                        if (userDetails.has("refferalcode")) {
                                            AppPrefs.setRefferalCode(context, userDetails.getString("refferalcode"));
                                        }


                                        Intent logInDetailsIntent = new Intent("Login");
                                        AppPrefs.setisLogin(context, true);
                                        // Result codes: 200 when isresume is true or there are no
                                        // extras, RESULT_CANCELED when isresume is false, and 202
                                        // on back, server rejection or parse failure.
                                        setResult(200);

                                        // The "Login" broadcast goes out once, unless "isresume"
                                        // is true, as the login screen sends it.
                                        // Bundle.getBoolean yields false when the key is absent,
                                        // so extras without "isresume" count as false.
                                        if (getIntent().getExtras() != null) {
                                            if (!getIntent().getExtras().getBoolean("isresume")) {
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(logInDetailsIntent);
                                                setResult(RESULT_CANCELED);
                                            }
                                        } else {
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(logInDetailsIntent);
                                        }
                                        finishWithAnimation();
                                    }
                                } else {
                                    hideProgressBar();
                                    setResult(202);
                                    // The server's "message" is shown as is. If that key is
                                    // missing, getString throws and the catch shows "Server Error"
                                    // instead.
                                    showAlert(jsonObject.getString("message"));
                                }
                            } catch (Exception e) {
                                hideProgressBar();
                                setResult(202);
                                showAlert("Server Error");
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                showSnakebar("Please check internet connection");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("optcode", OTP);
                params.put("userid", AppPrefs.getUserId(context));
                AppLogger.LogW("TAG", params.keySet().toString());
                return params;
            }
        };

        // Volley delivers both listeners on the main thread, so they can update views directly.
        MySingleton.getInstance(context).addToRequestQueue(mStringRequest);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both ids end in onBackPressed, which sets 202 and finishes. super is still called
        // afterward.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        if (id == R.id.action_home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A 200 reply only shows the server message. A non-200 reply also sets result 202. A malformed
     * reply is printed to the log with no alert.
     */
    private void resendOTPRequest() {
        hideKeyboard();
        showProgressBar();

        StringRequest mStringRequest = new StringRequest(Request.Method.POST, ServerVars.RESEND_OTP,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("REPONCE", response);
                        hideProgressBar();
                        hideKeyboard();
                        if (response != null) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                int responseCode = jsonObject.getInt("code");
                                if (responseCode == 200) {
                                    showAlert(jsonObject.getString("message"));
                                } else {
                                    hideProgressBar();
                                    setResult(202);
                                    showAlert(jsonObject.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                showSnakebar("Please check internet connection");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // The phone number comes from the intent extra read in init; the user id comes
                // from AppPrefs.
                params.put("phone", phonenumber);
                params.put("userid", AppPrefs.getUserId(context));
                AppLogger.LogW("TAG", params.toString());
                return params;
            }
        };

        MySingleton.getInstance(context).addToRequestQueue(mStringRequest);
    }

}
