/*
 * Lets a user send a question from a message box or, when the stored preference marks the user as
 * Indian, start a phone call from a link in the info text. When the user is logged in, the submit
 * button sends the message to the server as a POST; otherwise it hands the message to a mail app
 * through a send intent. Request code 124 ties the call-permission request to
 * onRequestPermissionsResult. Request code 100 ties the mail intent to onActivityResult, which
 * leaves the screen when that intent comes back cancelled.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

    Button btnsubmit;
    EditText edtcontactmsg;
    TextView info;
    private Toolbar toolbar;
    private Context context;
    /**
     * Runs when the Click here text is tapped. Above API 21, it dials only if CALL_PHONE is
     * already granted. Otherwise, from API 23, it asks for the permission with code 124, and
     * dialing waits for onRequestPermissionsResult. At API 21 and below, it dials at once.
     */
    ClickableSpan fstnumberclickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            /*CALL PERMISSION FOR FIRST NUMBER*/
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                int permissionCheck = ContextCompat.checkSelfPermission(context,
                        Manifest.permission.CALL_PHONE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { /*For CALL permission in Android 6.0*/
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 124);
                    }
                } else {
                    call("+15550100123");
                }
            } else {
                call("+15550100123");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        context = this;
        initUi();
    }

    private void initUi() {

        getToolbar();
        setupActionBar();
        // The text holds the prefix, a line break, Click here and the ending. The prefix is 27
        // characters long, so the line break sits at index 27 and Click here runs from 28 up to,
        // but not including, 38.
        SpannableString tvtextcontent = new SpannableString
                ("Leave your query below, or " + "\n" + "Click here" + " to call us");
        // The link span covers 27 + 1 = 28 to 37 + 1 = 38, which is exactly Click here, with the
        // line break left out.
        tvtextcontent.setSpan(fstnumberclickableSpan, "Leave your query below, or ".length() + 1, ("Leave your query below, or " +
                        "Click here").length() + 1,
                0);
        // Gray covers indexes 0 to 27, the prefix only; the line break and the closing words keep
        // the default color.
        tvtextcontent.setSpan(new ForegroundColorSpan(Color.parseColor("#6D6D6D")), 0, "Leave your query below, or ".length(), 0);
        // The blue color and the bold style use the same 28 to 38 range as the link, so the styled
        // text is the clickable text.
        tvtextcontent.setSpan(
                new ForegroundColorSpan(Color.parseColor("#52c3e2")),
                "Leave your query below, or ".length() + 1,
                ("Leave your query below, or " + "Click here").length() + 1,
                0
        );
        tvtextcontent.setSpan(
                new StyleSpan(Typeface.BOLD),
                "Leave your query below, or ".length() + 1,
                ("Leave your query below, or " + "Click here").length() + 1,
                0
        );
        info = (TextView) findViewById(R.id.info);
        info.setText(tvtextcontent);
        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpan.
        info.setMovementMethod(LinkMovementMethod.getInstance());
        btnsubmit = (Button) findViewById(R.id.btnsubmit);
        edtcontactmsg = (EditText) findViewById(R.id.edtcontactmsg);


        // The call link is offered only where the stored preference says the user is Indian;
        // otherwise the whole info text is hidden.
        if (!AppPrefs.isUserIndian(context)) {
            info.setVisibility(View.GONE);
        }
        btnsubmit.setOnClickListener(this);

    }

    private void getToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void setupActionBar() {
        // The bar may be absent, in which case the title and up button are simply not set.
        if (getSupportActionBar() != null) {
            try {
                getSupportActionBar().setTitle("Contact Us");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnsubmit:
                // Only a completely empty field is refused. Logged-in users go to the server and
                // all others to the mail app.
                if (edtcontactmsg.getText().toString().equals("")) {
                    showAlert("Please enter message");
                } else {
                    if (AppPrefs.getisLogin(context)) {
                        callapiforcontact();
                    } else {
                        sendEmailThroughGmail();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void sendEmailThroughGmail() {

        // The intent carries the fixed recipient, the subject and the typed message. setPackage
        // narrows the target to that one mail app.
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "Contact TelviVio");
        email.putExtra(Intent.EXTRA_TEXT, edtcontactmsg.getText().toString());
        //need this to prompts email client only
        email.setType("message/rfc822");
        email.setPackage("com.google.android.gm");
        startActivityForResult(email, 100);
        // The field is cleared as soon as the mail app is launched, whatever happens there,
        // because the text is already in the intent.
        edtcontactmsg.setText("");
    }


    /**
     * Shows the progress bar, then queues one POST to the contact endpoint on the shared Volley
     * queue. Volley runs one of the two listeners on the main thread when the request ends.
     */
    private void callapiforcontact() {
        showProgressBar();
        StringRequest regularRequest = new StringRequest(Request.Method.POST, ServerVars.CONTACTUS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                hideProgressBar();
                Log.e("REPONCE", response);

                // Code 200 clears the field and shows the server message; pressing OK leaves the
                // screen. Any other code shows the message with an alert. An answer that cannot be
                // read says so as a failed request does; the progress bar is already hidden by then.
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.getInt("code");
                        if (code == 200) {
                            edtcontactmsg.setText("");
                            // The alert cannot be cancelled, so the user must press OK, which goes
                            // back from this screen.
                            new AlertDialog.Builder(context)
                                    .setMessage(json.getString("message"))
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            onBackPressed();
                                            dialog.dismiss();

                                        }
                                    }).show();
                        } else {
                            hideProgressBar();
                            showAlert(json.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showSnakebar("Server Issue");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                hideProgressBar();
                showSnakebar("Server Issue");
            }
        }) {
            // Volley calls this when it builds the request body, so the message is read from the
            // field at send time. The empty-string concatenation turns a missing name, email or
            // phone into the text "null".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", AppPrefs.getUserId(context));
                params.put("message", edtcontactmsg.getText().toString());
                params.put("name", "" + AppPrefs.getname(context));
                params.put("email", "" + AppPrefs.getEmail(context));
                params.put("phoneno", "" + AppPrefs.getmobile(context));
                AppLogger.LogW("paramsvalcontact", params.toString());
                return params;
            }
        };


        // One attempt of up to 30000 ms. With 0 retries, a timeout goes straight to
        // onErrorResponse, and the backoff multiplier has no effect.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        regularRequest.setRetryPolicy(policy);

        MySingleton.getInstance(ContactUsActivity.this).addToRequestQueue(regularRequest);
    }

    /**
     * Checks CALL_PHONE again right before dialing and returns without a call when it is not held,
     * so callers need no check of their own.
     */
    public void call(String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(callIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.LogE("Contact: ", "requestCode: " + requestCode + " resultCode: " + resultCode);
        // Only code 100, the mail intent, is handled; a cancelled result closes this screen as
        // well.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_CANCELED) {
                    onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 124:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial and shows the explanation dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call("+15550100123");
                } else {
                    // The dialog can be cancelled; leaving it without pressing Allow makes no new
                    // request.
                    new AlertDialog.Builder(context)
                            .setMessage("This will allow TelviVio to make a call, in case if you denied previously then please goto TelviVio's app info to allow this")
                            .setCancelable(true)
                            .setTitle("Allow TelviVio to make telephonic call")
                            .setIcon(R.mipmap.ic_launcher)
                            .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // The Allow button asks again for the same permissions,
                                        // only on API 23 and above, and a grant dials as above.
                                        requestPermissions(permissions, 124);
                                    }
                                    dialog.dismiss();
                                }
                            }).show();
                }
        }
    }
}
