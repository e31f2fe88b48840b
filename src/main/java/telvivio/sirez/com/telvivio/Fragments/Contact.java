/*
 * Contact screen that sends a user's typed query and, for some users, offers a tap-to-call link.
 * onCreateView inflates the layout, sets the action bar title and calls init, which builds the
 * styled link text and wires the submit button to onClick. A non-empty message goes to the server
 * as a Volley POST when AppPrefs reports a login, and otherwise to a mail app through a send
 * intent started with request code 100. The call link and onRequestPermissionsResult share request
 * code 124 for CALL_PHONE. The context saved in onAttach is used by the span, prefs lookups and
 * dialogs.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.Manifest;
import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import telvivio.sirez.com.telvivio.Activity.TelviVioActivity;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.MySingleton;
import telvivio.sirez.com.telvivio.Utils.ServerVars;

public class Contact extends Fragment implements View.OnClickListener {

    Button btnsubmit;
    EditText edtcontactmsg;
    TextView info;
    private Context context;
    /**
     * Click handler for the "Click here" part of the info text. On API levels above Lollipop it
     * dials only once CALL_PHONE is granted; otherwise it asks with code 124, and
     * onRequestPermissionsResult places the call after a grant.
     */
    ClickableSpan fstnumberclickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 124);
                } else {
                    call("+915550100100");
                }
            } else {
                call("+915550100100");
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the later calls that need a Context; the fragment lifecycle runs onAttach
        // before onCreateView, so init can rely on it.
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.contact_us, container, false);

        setupActionBar();
        init(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment gets no onPrepareOptionsMenu callback, and the host's search
        // item would stay visible on this screen.
        setHasOptionsMenu(true);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the host activity's search action while this screen is shown; menu.findItem
        // assumes the host menu defines action_search.
        menu.findItem(R.id.action_search).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Span offsets come from the prefix length of 27. The newline sits at index 27, so "Click
     * here" spans 28 to 38, which is 27 + 10 + 1 as an exclusive end. The gray span covers 0 to
     * 27, and the link, blue and bold spans share 28 to 38.
     */
    private void init(View view) {
        final String msg = "Leave your query below, or " + "\n" + "Click here" + " to call us";
        SpannableString ss = new SpannableString(msg);
        ss.setSpan(fstnumberclickableSpan, "Leave your query below, or ".length() + 1, "Leave your query below, or ".length() + "Click here".length() + 1, 0);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#6D6D6D")), 0, "Leave your query below, or ".length(), 0);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#52c3e2")), "Leave your query below, or ".length() + 1, "Leave your query below, or ".length() + "Click here".length() + 1, 0);
        ss.setSpan(new StyleSpan(Typeface.BOLD), "Leave your query below, or ".length() + 1, "Leave your query below, or ".length() + "Click here".length() + 1, 0);
        info = view.findViewById(R.id.info);
        info.setText(ss);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the text is not
        // clickable.
        info.setMovementMethod(LinkMovementMethod.getInstance());
        btnsubmit = view.findViewById(R.id.btnsubmit);
        edtcontactmsg = view.findViewById(R.id.edtcontactmsg);

        // When AppPrefs says the user is not Indian, the whole info line, call link included, is
        // removed from the layout.
        if (!AppPrefs.isUserIndian(context))
            info.setVisibility(View.GONE);

        btnsubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The fragment itself is the click listener, so it dispatches on the view id; only the
        // submit button is registered.
        switch (v.getId()) {
            case R.id.btnsubmit:
                // An empty field shows an alert and sends nothing; the login flag picks server
                // submission or the mail intent.
                if (edtcontactmsg.getText().toString().equals("")) {
                    ((TelviVioActivity) getActivity())
                            .showAlert("Please enter message");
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

    /**
     * Builds an ACTION_SEND mail intent fixed to one mail app package with the message as body.
     * Request code 100 ties it to onActivityResult. The field is cleared after launch, since the
     * extra already holds the text.
     */
    public void sendEmailThroughGmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL
                , new String[]{"contact@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact TelviVio");
        emailIntent.putExtra(Intent.EXTRA_TEXT, edtcontactmsg.getText().toString());
        emailIntent.setType("message/rfc822");
        emailIntent.setPackage("com.google.android.gm");
        startActivityForResult(emailIntent, 100);
        edtcontactmsg.setText("");
    }


    /**
     * Casts the host to TelviVioActivity, so this fragment must be hosted by that activity; the
     * title is set only if the action bar exists.
     */
    private void setupActionBar() {
        if (((TelviVioActivity) getActivity()).getSupportActionBar() != null) {
            try {
                ((TelviVioActivity) getActivity()).getSupportActionBar().setTitle("Contact Us");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs both codes for every result, including ones not handled below.
        AppLogger.LogE("Contact: ", "requestCode: " + requestCode + " resultCode: " + resultCode);
        // Returning from the mail app goes back to the previous screen
        if (requestCode == 100 && resultCode == Activity.RESULT_CANCELED)
            getActivity().onBackPressed();
    }


    /**
     * Shows the host progress bar, and each response path hides it again. Both listeners return
     * early when the fragment has lost its activity.
     */
    private void callapiforcontact() {
        ((TelviVioActivity) getActivity()).showProgressBar();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServerVars.CONTACTUS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A screen closed while the request ran (e.g. turned) has no activity left
                        if (getActivity() == null) return;
                        ((TelviVioActivity) getActivity()).hideProgressBar();
                        Log.e("REPONCE", response);
                        if (response != null) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // Success is read from the JSON "code" field, not the HTTP status.
                                // On 200 the field is cleared and a non-cancelable dialog shows
                                // the server message; OK goes back a screen.
                                if (object.getInt("code") == 200) {
                                    edtcontactmsg.setText("");

                                    new AlertDialog.Builder(context)
                                            .setMessage(object.getString("message"))
                                            .setCancelable(false)
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ((TelviVioActivity) context).onBackPressed();
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } else {
                                    ((TelviVioActivity) context).hideProgressBar();
                                    ((TelviVioActivity) context).showAlert(object.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ((TelviVioActivity) getActivity()).showSnakebar("Server Issue");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        ((TelviVioActivity) getActivity()).hideProgressBar();
                        ((TelviVioActivity) getActivity()).showSnakebar("Server Issue");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", AppPrefs.getUserId(context));
                params.put("message", edtcontactmsg.getText().toString());
                params.put("name", "" + AppPrefs.getname(context));
                params.put("email", "" + AppPrefs.getEmail(context));
                params.put("phoneno", "" + AppPrefs.getmobile(context));

                AppLogger.LogW("paramsvalcontact", params.toString());
                return params;
            }
        };
        // 30000 ms timeout with zero retries, so a slow or failed request produces one error
        // callback and no resend.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * ACTION_CALL dials directly without a dialer confirmation, which is why callers check
     * CALL_PHONE first on newer API levels.
     */
    public void call(String ph) {

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + ph));
        startActivity(callIntent);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 124:
                // An empty grantResults array, as when the request is interrupted, falls into the
                // denial branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call("+915550100100");
                } else {
                    // On denial a dialog explains the permission. "Allow" repeats the request, and
                    // the message points the user to app info for the case where asking again no
                    // longer shows a prompt.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setMessage("This will allow TelviVio to make a call, in case if you denied previously then please goto TelviVio's app info to allow this")
                            .setCancelable(true).setTitle("Allow TelviVio to make telephonic call")
                            .setIcon(R.mipmap.ic_launcher)
                            .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Asks again under request code 124, so a grant places the call.
                                    requestPermissions(permissions, 124);
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
        }

    }
}
