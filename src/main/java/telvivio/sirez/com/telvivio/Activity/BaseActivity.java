/*
 * Gives every screen shared helpers: a blocking progress dialog and an in-layout spinner, each
 * created on first use and reused; alert, login-issue and subscription pop-ups; a snackbar; paired
 * start and finish transitions; keyboard hiding; email checks; and reads of the word table.
 * getWordsFromDb opens the shared DbManager database and runs one query per level, typeid 1 to 3.
 * readWord turns each row into a WordModel, and a finally block closes the database even when a
 * query throws. isNotPresent puts the same open-then-close pairing around a single table check.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.WordModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.AppVars;

/**
 * Base of every screen: progress indicators, alerts, the snackbar, animated navigation, the
 * keyboard, and the words of the active course by level.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * One dialog per activity, built on the first showProgressBar and reused after that. It cannot
     * be cancelled, so every path that shows it must reach hideProgressBar.
     */
    private ProgressDialog progressDialog;
    private ProgressBar layoutProgressBar;

    public void showProgressBar() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
        }
        // Showing is skipped when the dialog is already up, so repeated calls stack nothing. It is
        // also skipped when the activity is finishing, since a dialog shown then would outlive its
        // window.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgressBar() {
        // The null check makes a hide before any show do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A spinner over the middle of the screen's own layout, for loading that the whole screen
     * waits on.
     */
    public void showLayoutProgressBar() {
        // The spinner is added to the content root only once, and later calls just make it visible
        // again. The params are FrameLayout's, so Gravity.CENTER centres it over the screen's own
        // layout.
        if (layoutProgressBar == null) {
            layoutProgressBar = new ProgressBar(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            ((ViewGroup) findViewById(android.R.id.content)).addView(layoutProgressBar, params);
        }
        layoutProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideLayoutProgressBar() {
        if (layoutProgressBar != null) {
            // GONE rather than INVISIBLE, so the hidden spinner takes no space.
            layoutProgressBar.setVisibility(View.GONE);
        }
    }

    public void showAlert(String message) {
        // Not cancellable, and OK has no listener, so the only way out is OK, which just closes
        // the dialog.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows a login issue. When the issue does not block the login (continueLogin), OK completes
     * it as the login screen does: the user is logged in and the screen closes.
     */
    public void showPrimaryIssueAlert(String message, final boolean continueLogin) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    if (continueLogin) {
                        // The order matters: the login flag is set first, then the result code
                        // goes to whichever screen started this one for a result, then local
                        // receivers of "Login" are told, and only then does the screen close.
                        AppPrefs.setisLogin(this, true);
                        setResult(200);
                        // Only receivers registered through LocalBroadcastManager inside the app
                        // get this broadcast.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("Login"));
                        finishWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Offers the subscription for a locked feature: "Later" closes the pop-up, "Purchase now"
     * opens the subscription screen. The pop-up is shown when returned, so callers can change
     * its buttons.
     */
    public AlertDialog showSubscribePopUp(String message, final Context context) {
        // Inflated with the caller's context and a null root, so the dialog's setView supplies the
        // layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.show_complete_alert_dialog, null, false);
        ((TextView) view.findViewById(R.id.popup_message)).setText(message);
        // Both buttons close the pop-up. "Purchase now" also starts the subscription screen
        // through this activity's animated start, even when the context passed in is another one.
        AlertDialog alert = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton("Later", null)
                .setNegativeButton("Purchase now", (dialog, which) ->
                        startActivityWithAnimation(new Intent(context, SubsciptionActivity.class)))
                .create();
        // The window can be null before the dialog is shown. The animation style is set before
        // show() so that it applies to the entrance as well.
        if (alert.getWindow() != null) {
            alert.getWindow().getAttributes().windowAnimations = R.style.payment_anim;
        }
        alert.show();
        return alert;
    }

    public void showSnakebar(String message) {
        // Anchored to the content root, so the snackbar finds a parent on any screen.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    public void startActivityWithAnimation(Intent intent) {
        startActivity(intent);
        // overridePendingTransition must come straight after startActivity or finish to replace
        // the transition those calls start.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    public void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.reverse_enter, R.anim.reverse_exit);
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // With no focused view, the content root is used instead; it shares the window, so its
        // token still closes the keyboard.
        if (view == null) {
            view = findViewById(android.R.id.content);
        }
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean isValidEmail(String email) {
        // A null email gives false instead of throwing, and the whole string must match the
        // pattern, not just part of it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when the table has no rows yet.
     */
    public boolean isNotPresent(String table) {
        // Every open is matched by a close in finally, so a failed check still closes the
        // database.
        DbManager.getInstance().openDatabase();
        try {
            return DbManager.getInstance().checkTableIsEmpty(table);
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * The active course's words of each level, in display order, keyed by AppVars'
     * BASIC_WORD_LIST, INTERMEDIATE_WORD_LIST and ADVANCE_WORD_LIST.
     */
    public HashMap<String, ArrayList<WordModel>> getWordsFromDb() {
        HashMap<String, ArrayList<WordModel>> words = new HashMap<>();
        // Index level - 1 maps typeid 1 to the basic key, 2 to intermediate and 3 to advanced.
        String[] levels = {AppVars.BASIC_WORD_LIST, AppVars.INTERMEDIATE_WORD_LIST, AppVars.ADVANCE_WORD_LIST};
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        try {
            for (int level = 1; level <= levels.length; level++) {
                ArrayList<WordModel> list = new ArrayList<>();
                // Sorting by displayorder and then by id keeps words with the same display order
                // in a fixed order.
                Cursor c = db.rawQuery("select * from word where typeid = ? order by displayorder, id",
                        new String[]{"" + level});
                while (c.moveToNext()) {
                    list.add(readWord(c));
                }
                c.close();
                // A level with no rows still gets an empty list, so all three keys are always
                // present.
                words.put(levels[level - 1], list);
            }
        } finally {
            DbManager.getInstance().closeDatabase();
        }
        return words;
    }

    /**
     * Columns are looked up by name, so the column order of the table does not matter.
     */
    private WordModel readWord(Cursor c) {
        WordModel word = new WordModel();
        word.setId(c.getInt(c.getColumnIndex("id")));
        word.setName(c.getString(c.getColumnIndex("name")));
        word.setMeaning(c.getString(c.getColumnIndex("meaning")));
        word.setPronunciation(c.getString(c.getColumnIndex("pronunciation")));
        word.setUsage(c.getString(c.getColumnIndex("usage")));
        word.setSynonyms(c.getString(c.getColumnIndex("synonyms")));
        word.setAntonyms(c.getString(c.getColumnIndex("antonyms")));
        word.setNicetoknow(c.getString(c.getColumnIndex("nicetoknow")));
        word.setLinkword(c.getString(c.getColumnIndex("linkword")));
        word.setRelatedwords(c.getString(c.getColumnIndex("relatedwords")));
        word.setForm(c.getString(c.getColumnIndex("form")));
        word.setAssociation(c.getString(c.getColumnIndex("association")));
        word.setImagefilename(c.getString(c.getColumnIndex("imagefilename")));
        word.setFlashfilename(c.getString(c.getColumnIndex("flashfilename")));
        word.setTypeid(c.getInt(c.getColumnIndex("typeid")));
        // The course id comes from the active-course preference, not from the row.
        word.setCourseid(AppPrefs.getActiveCourseId(this));
        word.setCreatedon(c.getString(c.getColumnIndex("createdon")));
        word.setUpdatedon(c.getString(c.getColumnIndex("updatedon")));
        return word;
    }
}
