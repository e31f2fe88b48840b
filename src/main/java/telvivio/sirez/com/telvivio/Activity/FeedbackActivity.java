/*
 * Collects a feedback message, rejects a blank one, and posts it through the shared Volley queue
 * with the user's id and email from preferences. The response listener first hides the progress
 * dialog, then parses the reply. Code 200 shows the server's message as a toast and closes the
 * screen; any other code shows that message in an alert. A network error shows a snackbar and
 * keeps the typed text, so the user can send again.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.MySingleton;
import telvivio.sirez.com.telvivio.Utils.ServerVars;

/**
 * Feedback form, opened from the rating dialog after a session or a test. The message goes to the
 * server with the user's id and email; the screen closes once the server has it.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FeedbackActivity";
    private EditText edtfeedbackmsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Feedback");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        edtfeedbackmsg = (EditText) findViewById(R.id.edtfeedbackmsg);
        findViewById(R.id.btnsubmit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String message = edtfeedbackmsg.getText().toString();
        // A message of only spaces counts as empty, but a valid message is sent untrimmed.
        if (message.trim().equals("")) {
            showAlert("Please enter message");
        } else {
            sendFeedback(message);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendFeedback(final String message) {
        // The keyboard is hidden before the blocking dialog appears.
        hideKeyboard();
        showProgressBar();
        // Volley delivers both listeners on the main thread, so they can touch the views directly.
        StringRequest request = new StringRequest(Request.Method.POST, ServerVars.FEEDBACK, response -> {
            hideProgressBar();
            try {
                JSONObject json = new JSONObject(response);
                if (json.getInt("code") == 200) {
                    Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    finishWithAnimation();
                } else {
                    showAlert(json.getString("message"));
                }
            } catch (JSONException e) {
                // A reply that is not JSON, or lacks code or message, is only logged. The dialog
                // is already hidden and the screen stays open.
                AppLogger.LogE(TAG, "" + e.getMessage());
            }
        }, error -> {
            hideProgressBar();
            showSnakebar("Server Issue");
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the form-encoded body, so the preferences
                // are read at send time.
                Map<String, String> params = new HashMap<>();
                params.put("userid", AppPrefs.getUserId(FeedbackActivity.this));
                params.put("email", AppPrefs.getEmail(FeedbackActivity.this));
                params.put("message", message);
                return params;
            }
        };
        // Sent once, as the contact form is, so a slow answer does not post the feedback twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(this).addToRequestQueue(request);
    }
}
