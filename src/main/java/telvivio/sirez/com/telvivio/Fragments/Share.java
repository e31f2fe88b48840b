/*
 * Shows the share-and-earn screen, where a logged-in user can send a referral message through
 * several channels and earn credits for a Facebook wall share. onCreateView sets up the Facebook
 * share dialog, and its success callback calls facebookShare. onResume either builds the referral
 * text and wires the views through init, or asks a logged-out user whether to log in. Row taps go
 * to onClick, which sends the text or opens a Facebook invite, and each action logs an analytics
 * event. The context saved in onAttach is cast to ShareActivity for alerts, progress and
 * navigation, so only that activity can host this fragment.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import telvivio.sirez.com.telvivio.Activity.LoginActivity;
import telvivio.sirez.com.telvivio.Activity.ShareActivity;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppUtils;
import telvivio.sirez.com.telvivio.Utils.MySingleton;
import telvivio.sirez.com.telvivio.Utils.ServerVars;

public class Share extends Fragment implements View.OnClickListener {


    /**
     * Holds the sentence whose "Share Now" part is clickable and opens the Facebook share dialog.
     */
    TextView info;
    View layout;
    /**
     * Referral message built in onResume and sent as EXTRA_TEXT by both send intents; the row
     * listeners that read it are only set by init, which runs after this is assigned.
     */
    String text;

    /**
     * Created in onCreateView and fed by onActivityResult; without it the share dialog's result
     * never reaches the registered callback.
     */
    private CallbackManager callbackManager;
    private final String TAG = "Share";
    /**
     * Built with this fragment so the dialog's result returns through this fragment's
     * onActivityResult.
     */
    private ShareDialog shareDialog;
    RelativeLayout rl_whatsappcall, rl_facebookinvite;
    RelativeLayout otherOptionsRL;
    TextView referralinfotv;
    /**
     * Saved in onAttach for the span, dialog and Volley callbacks, which cast it to ShareActivity.
     */
    private Context context;

    // Opens the Facebook share dialog when "Share Now" is tapped
    ClickableSpan clickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            // With no connection the user gets an alert, and if the share dialog cannot show link
            // content the tap does nothing.
            if (AppUtils.checkInternetConnection(context)) {
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle("TelviVio is a great app to build vocabulary for CAT, SAT, GRE, GMAT..and LIFE. Learn using animated cartoons and have great fun while you are at it!")
                            .setContentDescription(
                                    "TelviVio is a great app to build vocabulary for CAT, SAT, GRE, GMAT..and LIFE. Learn using animated cartoons and have great fun while you are at it!")
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=telvivio.sirez.com.telvivio"))
                            .build();

                    // Whether the share worked is reported later through callbackManager, and only
                    // on success is the credit request sent.
                    shareDialog.show(linkContent);

                }
            } else {
                ((ShareActivity) context).showAlert("Please check internet connection..!");
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.share, container, false);

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Credits are only claimed after Facebook reports a completed share; cancel and
                // error leave the screen unchanged.
                facebookShare();
            }

            @Override
            public void onCancel() {

            }


            @Override
            public void onError(FacebookException error) {


            }
        });

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so after returning from LoginActivity a newly logged-in user gets
        // the referral text and wired views without recreating the fragment.
        if (AppPrefs.getisLogin(context)) {
            text = "TelviVio is a great app to build vocabulary for day-to-day use and competitive exams like CAT, GRE, GMAT, SAT, BBA, CLAT, UPSC, Bank PO, SSC. Learn using animated cartoons and have great fun while you are at it!\nSign up using my referral code - " + AppPrefs.getRefferalCode(context) + " and earn 10 Credits.\nDownload it for Free from below link\nhttps://play.google.com/store/apps/details?id=telvivio.sirez.com.telvivio";
            init(layout);
        } else {
            // The dialog cannot be dismissed by tapping outside it: "No" (the positive button)
            // finishes ShareActivity, and "Yes" starts LoginActivity, after which onResume checks
            // the login again.
            new AlertDialog.Builder(context)
                    .setMessage("Please login to generate your referral code, share with your friends and earn Credits. Do you want to " +
                            "continue?")
                    .setCancelable(false)
                    .setTitle("Note")
                    .setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((ShareActivity) context).finishWithAnimation();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((ShareActivity) context).startActivityWithAnimation(new Intent(context, LoginActivity.class));
                        }
                    })
                    .show();
        }

    }

    /**
     * Builds the two styled texts and attaches the row listeners; it needs the referral code from
     * AppPrefs.
     */
    private void init(View layout) {
        String text1 = "Share TelviVio on your Facebook Wall\n to get 20 Credits ";
        String text2 = "Share Now";


        SpannableString sstext1 = new SpannableString(text1 + text2);
        // The clickable range starts at text1.length() and spans the 9 characters of "Share Now",
        // so only those words react to taps.
        sstext1.setSpan(clickableSpan,
                text1.length(),
                text1.length() + text2.length(),
                0);

        sstext1.setSpan(new ForegroundColorSpan(Color.parseColor("#6D6D6D")), 0, text1.length(), 0);
        sstext1.setSpan(new ForegroundColorSpan(Color.parseColor("#0092C2")), text1.length(), text1.length() + text2.length(), 0);

        info = (TextView) layout.findViewById(R.id.info);
        rl_whatsappcall = (RelativeLayout) layout.findViewById(R.id.rl_whatsappcall);
        rl_facebookinvite = (RelativeLayout) layout.findViewById(R.id.rl_facebookinvite);
        otherOptionsRL = (RelativeLayout) layout.findViewById(R.id.otherOptionsRL);

        // A ClickableSpan gets no taps unless the TextView uses LinkMovementMethod.
        info.setMovementMethod(LinkMovementMethod.getInstance());
        info.setText(sstext1);

        text1 = "Your friends should sign up with your\nReferral  code - ";
        text2 = AppPrefs.getRefferalCode(context);
        SpannableString sstext2 = new SpannableString(text1 + text2);

        // Grey covers the label and blue covers exactly the referral code's characters.
        sstext2.setSpan(new ForegroundColorSpan(Color.parseColor("#6D6D6D")), 0, text1.length(), 0);
        sstext2.setSpan(new ForegroundColorSpan(Color.parseColor("#008BBF")), text1.length(), text1.length() + text2.length(), 0);


        referralinfotv = (TextView) layout.findViewById(R.id.referralinfotv);
        referralinfotv.setMovementMethod(LinkMovementMethod.getInstance());
        referralinfotv.setText(sstext2);


        // Listeners are set here, not in onCreateView, so the rows stay inert until a logged-in
        // resume has built text.
        rl_whatsappcall.setOnClickListener(this);
        rl_facebookinvite.setOnClickListener(this);
        otherOptionsRL.setOnClickListener(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLogger.LogE(TAG, "resultCode: " + resultCode);
        // Forwarding the result is what triggers the FacebookCallback registered in onCreateView.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_whatsappcall:
                try {

                    // setPackage limits the send intent to the single app package given on the
                    // next lines; any exception while building or starting the chooser is caught
                    // and shown as a not-installed toast.
                    Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
                    whatsAppIntent.setType("text/plain");
                    whatsAppIntent.setPackage("com.whatsapp");

                    whatsAppIntent.putExtra(Intent.EXTRA_TEXT, text);
                    this.sendGoogleAnalytics("Button", "Invite Whatsapp");
                    startActivity(Intent.createChooser(whatsAppIntent, "Share with"));

                } catch (Exception e) {
                    Log.e("ERROR LOG", "");
                    Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.rl_facebookinvite:
                // The invite dialog needs a network connection, so without one only an alert is
                // shown.
                if (AppUtils.checkInternetConnection(context)) {
                    Log.e("INVITE", "FB");
                    this.sendGoogleAnalytics("Button", "Invite Facebook");

                    facebookinvite();
                } else
                    ((ShareActivity) context).showAlert("Please check internet connection..!");

                break;

            case R.id.otherOptionsRL:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                this.sendGoogleAnalytics("Button", "Invite Other Options");
                // If no installed app can take a plain-text send, the tap does nothing instead of
                // starting an unresolvable chooser.
                if (sendIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(Intent.createChooser(sendIntent, "Share"));
                }
                break;
        }
    }

    private boolean fbInvite = false;

    /**
     * Chooses the preview image by AppPrefs.isUserIndian, then opens the Facebook app-invite
     * dialog from this fragment.
     */
    private void facebookinvite() {

        Log.e("INVITE2", "FB2");

        AppInviteContent content = new
                AppInviteContent.Builder()
                .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                .setPreviewImageUrl(AppPrefs.isUserIndian(context) ? "http://www.wordapp.example/wordimage/Indiaimage.png" : "http://www.wordapp.example/wordimage/Internationalimage.png")
                .build();
        fbInvite = true;
        AppInviteDialog.show(this, content);

    }

    /**
     * Posts the user id to ServerVars.FACEBOOK_SHARE to claim the share credit, with the progress
     * bar shown until either listener hides it.
     */
    private void facebookShare() {
        (((ShareActivity) context)).hideKeyboard();
        ((ShareActivity) context).showProgressBar();
        sendGoogleAnalytics("Button", "Facebook Share now");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerVars.FACEBOOK_SHARE,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        ((ShareActivity) context).hideProgressBar();
                        (((ShareActivity) context)).hideKeyboard();

                        Log.e("REPONCE", str);
                        // The response is expected to be JSON with "code" and "message"; the
                        // message is shown as an alert whatever the code, and a parse failure only
                        // prints a stack trace.
                        if (str != null) {
                            try {
                                JSONObject responseObject = new JSONObject(str);
                                int code = responseObject.getInt("code");

                                if (code == 200) {
                                    ((ShareActivity) context).showAlert(responseObject.getString("message"));
                                } else {
                                    ((ShareActivity) context).showAlert(responseObject.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ((ShareActivity) context).hideProgressBar();
                        ((ShareActivity) context).showSnakebar("Please check internet connection");


                    }
                }


        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", AppPrefs.getUserId(context));
                AppLogger.LogW("TAG", params.toString());

                return params;
            }
        };

        // Uses the app-wide request queue from MySingleton; Volley delivers both listeners on the
        // main thread, so they may touch views.
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Each call sets the screen name, sends a screen view, then sends an event; for ("Button",
     * "Invite Whatsapp") the event category is "Share and Earn Button Invite Whatsapp" and the
     * action is "Invite Whatsapp".
     */
    private void sendGoogleAnalytics(String category, String action) {
        AppLogger.LogE("SendDataToGoogleAnalytics: ", "CAT " + category
                + "Action: " + action);
        MySingleton.getInstance(context).getDefaultTracker().setScreenName(
                "Share and Earn");
        MySingleton.getInstance(context).getDefaultTracker().send(
                new HitBuilders.ScreenViewBuilder().build());
        MySingleton
                .getInstance(context)
                .getDefaultTracker()
                .send(new HitBuilders.EventBuilder().setCategory("Share and Earn " + category + " " + action).setAction(action).build());
    }
}
