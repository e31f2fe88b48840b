/*
 * Registers a new user by posting a multipart form to the registration endpoint on a background
 * thread and handing the raw server reply to a callback. onPreExecute scans the device accounts
 * for an email-shaped name and stores it in primaryEmail. doInBackground then calls Registration,
 * which builds the form parts, optionally attaches a profile picture file and executes the POST.
 * The response body reaches the instance field responseString through PhotoUploadResponseHandler
 * rather than through return values. onPostExecute reads that field, not its own argument, when
 * notifying registerInterface.
 */
package telvivio.sirez.com.telvivio.AsycTask;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;

import androidx.core.app.ActivityCompat;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.ServerVars;

/**
 * AsyncTask Related to Register. All the methods which needs to perform on Background Thread it will do there.
 */
public class RegisterRequest extends AsyncTask<String, Void, String> {


    /**
     * Used on the UI thread for the permission check and accounts, and on the worker thread for
     * string resources, preferences and the content resolver.
     */
    private Context context;
    private registerInterface listener;
    /**
     * primaryEmail is not a constructor argument: onPreExecute fills it, and it stays null if no
     * device account name matches the email pattern.
     */
    private String name, phone, email, password, refferalCode, primaryEmail, loginType;
    private Uri fileUri;
    /**
     * Written by PhotoUploadResponseHandler during the POST; it stays null when the request throws
     * before a response is handled.
     */
    private String responseString;

    /**
     * Constructor to get the context from activity
     */
    public RegisterRequest(Context context, registerInterface listener, String name,
                           String phone, String email, String password, String refferalCode, String loginType, Uri fileUri) {
        this.context = context;
        this.listener = listener;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.password = password;
        this.refferalCode = refferalCode;
        this.loginType = loginType;
        this.fileUri = fileUri;


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Above Lollipop the account list is read only when GET_ACCOUNTS is granted; at or below
        // it, the list is read without a check. Each matching account overwrites primaryEmail, so
        // the last email-shaped name in the returned order wins.
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) ==
                    PackageManager.PERMISSION_GRANTED) {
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
    }


    @Override
    protected String doInBackground(String... params) {

        // The varargs passed to execute are ignored; every input comes from the constructor
        // fields.
        return Registration(name, phone, email, password, refferalCode, loginType, fileUri);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Uses the field set by the response handler rather than s; concatenating with "" turns a
        // null field into the text "null", so the listener is never handed null.
        listener.registerTaskFinished("" + responseString);
    }

    public interface registerInterface {
        void registerTaskFinished(String response);
    }

    /**
     * Returns the response body, or null when anything inside the try throws, since exceptions are
     * only logged. A null loginType throws on the equals call and ends the same way.
     */
    public String Registration(String name, String phone, String email, String password, String refferalcode, String loginType, Uri uri) {


        HttpClient httpClient = new DefaultHttpClient();
        try {


            HttpPost httpPost = new HttpPost(ServerVars.REGISTRATION);

            Part[] parts;

            // Social logins send the social id in place of the password
            if (loginType.equals("normal")) {
                // Each value is prefixed with "", so a null input is sent as the text "null". The
                // field names for email, phone, name and login type come from string resources, so
                // changing those resources changes what the server receives.
                parts = new Part[]{

                        new StringPart(context.getString(R.string.email), "" + email),
                        new StringPart("password", "" + password),
                        new StringPart(context.getString(R.string.phone), "" + phone),
                        new StringPart(context.getString(R.string.name), "" + name),
                        new StringPart(context.getString(R.string.loginType), "" + loginType),
                        new StringPart("referralcode", "" + refferalcode),
                        new StringPart("devicetype", "android"),
                        new StringPart("deviceid", "" + AppPrefs.getDeviceId(context)),
                        new StringPart("deviceaccountemail", "" + primaryEmail),
                        new StringPart("ud_id", "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)),
                };
            } else {
                parts = new Part[]{

                        new StringPart(context.getString(R.string.email), "" + email),
                        new StringPart("socialid", "" + password),
                        new StringPart(context.getString(R.string.phone), "" + phone),
                        new StringPart(context.getString(R.string.name), "" + name),
                        new StringPart(context.getString(R.string.loginType), "" + loginType),
                        new StringPart("referralcode", "" + refferalcode),
                        new StringPart("devicetype", "android"),
                        new StringPart("deviceid", "" + AppPrefs.getDeviceId(context)),
                        new StringPart("deviceaccountemail", "" + primaryEmail),
                        new StringPart("ud_id", "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)),
                };
            }

            // Copied into an ArrayList because Arrays.asList returns a fixed-size list, which
            // could not take the optional picture and the four profile fields.
            List<Part> arrayList = new ArrayList<>(Arrays.asList(parts));

            // Create a file instance from the image path passed in
            if (uri != null) {
                // A path that does not point to an existing file is skipped silently, and
                // registration proceeds without a picture.
                File file = new File(uri.getPath());

                if (file.exists()) {
                    // adding files to parts
                    arrayList.add(new FilePart("profilepic", file));
                    AppLogger.LogE("RegisterRequest", "profilepic: " + file);

                }
            }

            // Age, city, country and gender come from saved preferences and are always appended
            // after the optional picture part.
            arrayList.add(new StringPart("age", AppPrefs.getAge(context)));
            arrayList.add(new StringPart("city", AppPrefs.getCity(context)));
            arrayList.add(new StringPart("country", AppPrefs.getCountry(context)));
            arrayList.add(new StringPart("gender", AppPrefs.getGender(context)));

            // MultipartEntity takes an array, so the list is converted back only after every part
            // has been added.
            Part[] UpdatedPart = new Part[arrayList.size()];
            arrayList.toArray(UpdatedPart);


            AppLogger.LogE("TAG ", "UpdatedPart:" + UpdatedPart.toString());

            httpPost.setEntity(new MultipartEntity(UpdatedPart));
            // execute passes the response to this handler before returning; the handler's null
            // return value is discarded.
            PhotoUploadResponseHandler handler = new PhotoUploadResponseHandler();
            // Post file; the handler stores the response.
            httpClient.execute(httpPost, handler);

        } catch (Exception e) {
            Log.e("Multipart method ", e.toString());
        } finally {
            // Runs on both success and failure so the per-call client releases its connections.
            httpClient.getConnectionManager().shutdown();
        }
        return responseString;

    }

    /**
     * An inner class, so it can write the enclosing task's responseString; it reads the whole
     * entity as a string whatever the HTTP status.
     */
    private class PhotoUploadResponseHandler implements ResponseHandler<Object> {

        @Override
        public Object handleResponse(HttpResponse response) throws IOException {

            AppLogger.LogW("UPLOAD", "response");
            HttpEntity r_entity = response.getEntity();
            responseString = EntityUtils.toString(r_entity);

            Log.d("UPLOAD", responseString);

            return null;
        }

    }

}
