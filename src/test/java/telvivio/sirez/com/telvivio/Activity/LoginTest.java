/*
 * Drives the login, registration, OTP and password flows end to end under Robolectric against the
 * test backend. Each test seeds or reads server state through backend(), builds activities, types
 * into fields by id and clicks, then waits for the asynchronous result before checking the
 * screens, the server records and AppPrefs. The private helpers chain into paths: login() builds
 * the login screen with a listener for "Login" broadcasts, signUp and register go from there
 * through the registration form to the OTP screen, and startOutsideIndia plus courseAfter cover
 * the route from the splash through country and tutorial to the course home. Tests that take the
 * server down bring it back up in a finally block, so the later steps can still reach it.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telvivio.sirez.com.telvivio.Fragments.LearningSessionListFragmentTest.basicLevel;
import static telvivio.sirez.com.telvivio.Fragments.LearningSessionListFragmentTest.row;

/**
 * Login, registration, the OTP screen, the forgotten password and the logged-in start.
 */
public class LoginTest extends AppTest {

    /**
     * Collects every "Login" local broadcast received after login() has registered its receiver.
     * JUnit creates a new instance for each test, so the list starts empty every time, and a
     * non-empty list shows that a login was announced.
     */
    private final List<Intent> logins = new ArrayList<>();

    /**
     * Grants the accounts permission and registers the receiver before the activity is built, so
     * setup runs with the permission already held and no broadcast sent during the flow is missed.
     */
    private LoginActivity login() {
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logins.add(intent);
            }
        }, new IntentFilter("Login"));
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Finds the view by id on either an Activity or a Dialog and sets its text; any other screen
     * type fails the cast, as does a view that is not an EditText.
     */
    private static void type(Object screen, int id, String text) {
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
        ((EditText) view).setText(text);
    }

    /** Runs the action and returns the message of the alert it leads to. */
    private static String alertAfter(Runnable action) {
        // Counting the dialogs already shown lets skip(before) ignore older alerts, so only an
        // alert opened by this action can end the wait.
        int before = ShadowDialog.getShownDialogs().size();
        action.run();
        waitFor("an alert", () -> ShadowDialog.getShownDialogs().stream().skip(before)
                .anyMatch(d -> d instanceof AlertDialog && d.findViewById(android.R.id.message) != null));
        return dialogMessage();
    }

    private static void awaitSnackbar(Activity screen, String message) {
        waitFor(message, () -> message.equals(snackbar(screen)));
    }

    /**
     * Clicks the first clickable span that overlaps the sign-up text from offset 19 to its end,
     * then returns the registration screen the login started.
     */
    private static RegisterActivity signUp(LoginActivity login) {
        TextView signUp = login.findViewById(R.id.sign_up);
        Spanned text = (Spanned) signUp.getText();
        text.getSpans(19, text.length(), ClickableSpan.class)[0].onClick(signUp);
        return next(login, RegisterActivity.class);
    }

    /**
     * Fills all four fields with valid values and waits for the form to finish once the server
     * accepts it, then returns the OTP screen. The typed mobile is the key the tests later use to
     * read the OTP from the backend.
     */
    private VerifyOTPActivity register(LoginActivity login) {
        RegisterActivity form = signUp(login);
        type(form, R.id.nameEt, "Asha");
        type(form, R.id.emailEt, "asha@example.com");
        type(form, R.id.mobileEt, "9876543210");
        type(form, R.id.passwordEt, "secret1");
        click(form, R.id.registerBtn);
        waitFor("the registration", form::isFinishing);
        return next(form, VerifyOTPActivity.class);
    }

    /**
     * From the app's start, a user outside India who lets the app see the device's accounts and
     * SMS: the country, the tutorial, then the main screen, which opens the login while no course is chosen.
     */
    private static ActivityController<TelviVioActivity> startOutsideIndia() {
        // Permissions are granted on the application before any activity is built, so the splash
        // and every later screen find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1200);
        // The country is entered as plain text in the autocomplete field; the tutorial then
        // follows.
        CountryActivity country = next(splash, CountryActivity.class);
        ((AutoCompleteTextView) country.findViewById(R.id.countries_list)).setText("United Kingdom");
        click(country, R.id.submit);
        TutorialActivity tutorial = next(country, TutorialActivity.class);
        click(tutorial, R.id.getStartedTV);
        // The main screen is built from the intent the tutorial started, and its controller is
        // returned, so a caller can drive its lifecycle later, as the first test does.
        return Robolectric.buildActivity(TelviVioActivity.class, shadowOf(tutorial).getNextStartedActivity()).setup();
    }

    /** The course and its words that a login with no course chosen loads, then the main screen. */
    private static TelviVioActivity courseAfter(LoginActivity login) {
        // The login starts its next screen only after the course and its words are loaded, so the
        // wait for that intent has to come before next.
        waitFor("the course and its words", () -> shadowOf(login).peekNextStartedActivity() != null);
        TelviVioActivity main = next(login, TelviVioActivity.class);
        // The mastered count reads "Loading..." until the home is filled; the checks below then
        // tie it to the Exam Vocabulary course with 83 words and none mastered.
        waitFor("the home", () -> !text(main, R.id.basic_mastered_wordsTV).equals("Loading..."));
        assertEquals("Exam Vocabulary Vocabulary", main.getSupportActionBar().getTitle());
        assertEquals("0 of 83 words mastered", text(main, R.id.basic_mastered_wordsTV));
        return main;
    }

    /**
     * A returning user outside India logs in from the app's start and reaches the main screen with
     * the course and its words.
     */
    public static TelviVioActivity logInOutsideIndia(BackendServer.User user) {
        // Starts from a fresh app start, follows the main screen to its login and submits the
        // user's stored email and password.
        LoginActivity login = next(startOutsideIndia().get(), LoginActivity.class);
        type(login, R.id.emailEt, user.email);
        type(login, R.id.passwordEt, user.password);
        click(login, R.id.loginBtn);
        return courseAfter(login);
    }

    @Test
    public void outsideIndiaANewUserRegistersFromTheMainScreenAndGetsTheCourse() {
        // A fresh backend with no users, so the registration below creates the only account.
        BackendServer server = backend();
        ActivityController<TelviVioActivity> first = startOutsideIndia();
        // Registers through the login that the main screen opened; the country picked during the
        // start ends up on the server record, as checked below.
        VerifyOTPActivity otp = register(next(first.get(), LoginActivity.class));
        // The OTP is read from the backend under the mobile that register() typed.
        type(otp, R.id.edtNumber, server.otp("9876543210"));
        click(otp, R.id.verifBtn);
        waitFor("the verification", otp::isFinishing);
        assertEquals("United Kingdom", server.user("asha@example.com").country);

        // the main screen, uncovered, opens the login, which now goes on to the course
        first.pause().stop().restart().resume();
        TelviVioActivity main = courseAfter(next(first.get(), LoginActivity.class));
        // Row 1 of the basic level's list holds the first session; its action button starts the
        // play screen and passes the session name as an extra.
        row(basicLevel(main), 1, R.id.actionBTN).performClick();
        Intent session = shadowOf(main).getNextStartedActivity();
        assertEquals(LearnSessionPlayActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("Demo Sess1", session.getStringExtra("session_name"));
    }

    @Test
    public void registrationKeepsTheUserAndOpensTheOtpScreen() {
        BackendServer server = backend();
        VerifyOTPActivity otp = register(login());
        BackendServer.User user = server.user("asha@example.com");
        assertEquals("Asha", user.name);
        assertEquals("secret1", user.password);
        assertFalse(user.verified);
        // The account is stored unverified, an OTP already exists under the mobile, and the new id
        // is in AppPrefs before any verification.
        assertNotNull(server.otp("9876543210"));
        assertEquals(user.id, AppPrefs.getUserId(otp));
        // The typed mobile ends in 3210, so the message shows only those four digits after the
        // masked part.
        assertTrue(text(otp, R.id.msgTV).endsWith("+91 XXXXXX3210"));
    }

    @Test
    public void registrationFormAndServerRefusals() {
        BackendServer server = backend();
        // The seeded user owns the mobile typed later, so the third submit gets past the form
        // checks and is refused by the server.
        server.addUser("Ravi", "ravi@example.com", "9123456789", "secret1");
        RegisterActivity form = signUp(login());
        // With every field empty, the name check is the first to fire.
        click(form, R.id.registerBtn);
        awaitSnackbar(form, "Please enter your name");
        type(form, R.id.nameEt, "Asha");
        type(form, R.id.emailEt, "asha@example.com");
        // Five digits fail the ten-digit check before the server is asked.
        type(form, R.id.mobileEt, "98765");
        click(form, R.id.registerBtn);
        awaitSnackbar(form, "Please enter valid 10 digit mobile number");
        type(form, R.id.mobileEt, "9123456789");
        type(form, R.id.passwordEt, "secret1");
        assertEquals("This mobile number is already registered", alertAfter(() -> click(form, R.id.registerBtn)));
        // The refused form stays open, and the server holds no record under the new email.
        assertFalse(form.isFinishing());
        assertNull(server.user("asha@example.com"));
    }

    @Test
    public void otpIsCheckedResentAndLogsTheUserIn() {
        BackendServer server = backend();
        VerifyOTPActivity screen = register(login());
        String first = server.otp("9876543210");
        // Picks a code that cannot match: if the server issued 1000, 1001 is typed; otherwise
        // 1000.
        type(screen, R.id.edtNumber, first.equals("1000") ? "1001" : "1000");
        assertEquals("Invalid OTP, please try again", alertAfter(() -> click(screen, R.id.verifBtn)));
        // A wrong code leaves the login flag unset.
        assertFalse(AppPrefs.getisLogin(screen));

        assertEquals("A new OTP has been sent to 9876543210", alertAfter(() -> click(screen, R.id.resendotpBtn)));
        // The OTP is read again after the resend, so the code typed is the one the server holds
        // now.
        String otp = server.otp("9876543210");
        type(screen, R.id.edtNumber, otp);
        // txtNumber3 shows the typed code from index 3 on; for a code such as 4821 it would show
        // 1.
        assertEquals(otp.substring(3), text(screen, R.id.txtNumber3));
        click(screen, R.id.verifBtn);
        waitFor("the verification", screen::isFinishing);
        assertTrue(server.user("asha@example.com").verified);
        assertTrue(AppPrefs.getisLogin(screen));
        assertTrue(AppPrefs.getIsVerified(screen));
        // A successful verification also sends the "Login" broadcast.
        assertFalse(logins.isEmpty());
    }

    @Test
    public void loginChecksTheFormAndTheServersAnswer() {
        BackendServer server = backend();
        BackendServer.User user = server.addUser("Ravi", "ravi@example.com", "9123456789", "secret1");
        // A credit of 30 on the server is later read back from AppPrefs as the float 30f.
        user.credit = 30;
        LoginActivity login = login();
        click(login, R.id.loginBtn);
        // The email is checked before the password, so each empty field gets its own snackbar in
        // turn.
        awaitSnackbar(login, "Please enter email address");
        type(login, R.id.emailEt, "ravi@example.com");
        click(login, R.id.loginBtn);
        awaitSnackbar(login, "Please enter password");
        type(login, R.id.passwordEt, "wrong12");
        // A wrong password gets the server's alert and leaves the login flag unset.
        assertEquals("Invalid email or password", alertAfter(() -> click(login, R.id.loginBtn)));
        assertFalse(AppPrefs.getisLogin(login));

        type(login, R.id.passwordEt, "secret1");
        click(login, R.id.loginBtn);
        waitFor("the login", login::isFinishing);
        // The successful answer fills AppPrefs with the server's id, mobile and credit for this
        // user.
        assertTrue(AppPrefs.getisLogin(login));
        assertEquals(user.id, AppPrefs.getUserId(login));
        assertEquals("9123456789", AppPrefs.getmobile(login));
        assertEquals(30f, AppPrefs.getUserCredit(login), 0);
        assertFalse(logins.isEmpty());
        // no course chosen yet: the course list and its words come before the main screen
        next(login, TelviVioActivity.class);
        assertFalse(login.isNotPresent("word"));
    }

    @Test
    public void loginOfAnUnverifiedUserOpensTheOtpScreenAndAFailedCallSaysSo() throws Exception {
        BackendServer server = backend();
        // The user is stored unverified, so a successful login goes to the OTP screen and not to
        // the main screen.
        server.addUser("Ravi", "ravi@example.com", "9123456789", "secret1").verified = false;
        LoginActivity login = login();
        type(login, R.id.emailEt, "ravi@example.com");
        type(login, R.id.passwordEt, "secret1");
        // With the server down the click ends in the connection snackbar; up() in finally keeps
        // the server reachable for the retry below and for any later test.
        server.down();
        try {
            click(login, R.id.loginBtn);
            awaitSnackbar(login, "Please check internet connection");
        } finally {
            server.up();
        }
        click(login, R.id.loginBtn);
        waitFor("the login", login::isFinishing);
        VerifyOTPActivity otp = next(login, VerifyOTPActivity.class);
        // The masked message ends with the last four digits of the seeded mobile.
        assertTrue(text(otp, R.id.msgTV).endsWith("XXXXXX6789"));
        // An unverified login leaves the login flag unset.
        assertFalse(AppPrefs.getisLogin(login));
    }

    @Test
    public void forgottenPasswordIsChangedWithTheEmailedOtp() {
        BackendServer server = backend();
        server.addUser("Ravi", "ravi@example.com", "9123456789", "secret1");
        LoginActivity login = login();
        // The forgot-password link opens a first dialog that asks for the account's email.
        click(login, R.id.forgot_passTV);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        type(ask, R.id.numberET, "ravi@example.com");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second dialog is recognised by its OTP field, and by then the first must have been
        // dismissed.
        waitFor("the OTP form", () -> ShadowDialog.getLatestDialog().findViewById(R.id.enterOtp) != null);
        assertFalse(ask.isShowing());

        AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
        // Here the OTP is read under the email, not under the mobile as in registration.
        type(change, R.id.enterOtp, server.otp("ravi@example.com"));
        type(change, R.id.passwordEt, "newpass1");
        type(change, R.id.confirmpasswordEt, "newpass1");
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitSnackbar(login, "Your password has been changed");
        // The server keeps the new password, and the login below succeeds with it.
        assertEquals("newpass1", server.user("ravi@example.com").password);

        type(login, R.id.emailEt, "ravi@example.com");
        type(login, R.id.passwordEt, "newpass1");
        click(login, R.id.loginBtn);
        waitFor("the login", login::isFinishing);
        assertTrue(AppPrefs.getisLogin(login));
    }

    /**
     * Clicks the Google button and returns the intent started for a result, so a test can answer
     * that same request with receiveResult.
     */
    private static Intent signInIntent(LoginActivity login) {
        click(login, R.id.googleLoginBtn);
        return shadowOf(login).getNextStartedActivityForResult().intent;
    }

    @Test
    public void facebookAndGoogleAreNotAvailableHere() {
        backend();
        LoginActivity login = login();
        // The facebookLoginButton starts no activity.
        click(login, R.id.facebookLoginButton);
        assertNull(shadowOf(login).getNextStartedActivity());
        // A cancelled Google result gives the error snackbar and keeps the login open.
        shadowOf(login).receiveResult(signInIntent(login), Activity.RESULT_CANCELED, null);
        awaitSnackbar(login, "There is some error. Please try again later");
        assertFalse(login.isFinishing());
    }

    @Test
    public void googleAccountGoesOnToTheSocialLoginAndRegistration() {
        BackendServer server = backend();
        // The account is set up before the sign-in result arrives; its id, email and name show up
        // again below.
        Auth.signInForTest(new GoogleSignInAccount("g-42", "meera@example.com", "Meera", null));
        LoginActivity login = login();
        shadowOf(login).receiveResult(signInIntent(login), Activity.RESULT_OK, new Intent());
        waitFor("the social login", login::isFinishing);

        // The social login leads to the registration form, filled in from the account, with the
        // password field hidden.
        RegisterActivity form = next(login, RegisterActivity.class);
        assertEquals("Meera", text(form, R.id.nameEt));
        assertEquals("meera@example.com", text(form, R.id.emailEt));
        assertEquals(View.GONE, form.findViewById(R.id.passwordEt).getVisibility());
        // Only the mobile needs to be typed; the server record then keeps the account id as
        // socialId.
        type(form, R.id.mobileEt, "9988776655");
        click(form, R.id.registerBtn);
        waitFor("the registration", form::isFinishing);
        assertEquals("g-42", server.user("meera@example.com").socialId);
        next(form, VerifyOTPActivity.class);
    }

    @Test
    public void loggedInStartStoresTheCreditAndOffersANewerVersion() {
        BackendServer server = backend();
        BackendServer.User user = server.addUser("Ravi", "ravi@example.com", "9123456789", "secret1");
        user.credit = 25;
        // The server reports app version 2, which leads to the update alert checked below.
        server.setAppVersion(2);
        // AppPrefs is seeded as a logged-in Indian user who has finished the tutorial and chosen a
        // course, so the splash takes the logged-in start.
        AppPrefs.setisLogin(app, true);
        AppPrefs.setUserId(app, user.id);
        AppPrefs.setActiveCourseId(app, 1);
        AppPrefs.setcountry(app, "India");
        AppPrefs.setisTutorialComplete(app, true);
        AppPrefs.setSelectedCourse(app, true);

        // A one-slot array lets the lambda hand the built splash back, because a lambda cannot
        // assign a local variable.
        SplashActivity[] started = new SplashActivity[1];
        assertEquals("A new version of the app is now available", alertAfter(() -> {
            started[0] = Robolectric.buildActivity(SplashActivity.class).setup().get();
            idle(100);
        }));
        SplashActivity splash = started[0];
        // The credit of 25 from the server is stored during the start.
        assertEquals(25f, AppPrefs.getUserCredit(splash), 0);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // "Update now" is the negative button; the positive button is pressed instead, and the
        // splash then goes on to the main screen.
        assertEquals("Update now", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
        next(splash, TelviVioActivity.class);
    }
}
