/*
 * Base class of the app's Robolectric tests. The custom runner sets up the class loader, app holds
 * the application, and static helpers let looper time pass, poll for background work, click views,
 * read texts, snackbars and dialogs, and follow started activities. Tests call backend when they
 * need the local server, then move from screen to screen with next. After every test,
 * resetSingletons waits for the async pool to drain, closes the database helper and clears the
 * static instances that outlive a test, in that order, so the next test starts fresh.
 */
package telvivio.sirez.com.telvivio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Utils.MySingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app as its manifest joins it, under Robolectric, with helpers to let
 * time pass, wait for background work and follow the app from screen to screen.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

    /**
     * Robolectric, with org.apache.http taken whole from Apache HttpClient (first on the class
     * path) rather than partly from android-all, which holds a few legacy classes of it that do
     * not fit HttpClient 4.5 (RegisterRequest's DefaultHttpClient failed on its SSLSocketFactory).
     */
    public static class Runner extends RobolectricTestRunner {
        /**
         * JUnit constructs the runner with the test class, so this constructor must exist.
         */
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Keeps Robolectric's default configuration and only leaves org.apache.http
            // uninstrumented, so that package loads from the class path.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http").build();
        }
    }

    /**
     * Each test instance reads the application that Robolectric created for that test.
     */
    protected final TelviVioApplication app = (TelviVioApplication) RuntimeEnvironment.getApplication();

    /**
     * The backend replacement, started once for the JVM and emptied before each test that asks
     * for it.
     */
    protected static BackendServer backend() {
        // start hands back the single running server; reset empties it so tests do not see each
        // other's data.
        BackendServer server = BackendServer.start();
        server.reset();
        return server;
    }

    /**
     * The app's singletons live as long as the JVM; each test starts the app afresh.
     */
    @After
    public void resetSingletons() throws Exception {
        // the last test's background work would otherwise open or close the next test's database
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The wait is capped at 5 seconds so a stuck task cannot hang the suite; after that the
        // reset goes ahead regardless.
        long end = System.currentTimeMillis() + 5000;
        // Both running and queued tasks count, because a queued task would start later and reach
        // the reset state.
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The helper is private and static, so it is closed by reflection before the manager's
        // instance is cleared and the open database is not left behind.
        Field helper = DbManager.class.getDeclaredField("mDatabaseHelper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((android.database.sqlite.SQLiteOpenHelper) helper.get(null)).close();
        }
        // Once instance is null, the next getInstance builds a new object instead of reusing the
        // last test's one.
        clear(DbManager.class, "instance");
        clear(MySingleton.class, "instance");
        // a snackbar left current by the last test would hold back the next test's snackbars
        clear(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager");
        // the receivers of the last test's screens, left registered, would hear the next test's broadcasts
        clear(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance");
    }

    /**
     * Sets a static field to null whatever its access; throws NoSuchFieldException when the name
     * is absent.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Lets the main looper's clock run forward, running what falls due.
     */
    protected static void idle(long millis) {
        // With 0 it runs only what is already due, without moving the clock.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper until the condition holds, for work done on other threads (async
     * tasks, network requests).
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A 20-second budget, checked before each round, so a condition that never holds fails
        // with its description.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each round runs 50 ms of looper time, then sleeps 20 ms of real time so that other
            // threads progress and post their results to the main looper.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling; the deadline still ends the wait.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Asserts that the activity started the expected screen, and starts it as the system would.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the intent, so a second call on the same activity sees
        // the following start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Builds the started screen with its intent through create, start and resume, as the
        // system would.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        // Runs what the click posted, so callers see its immediate effects.
        idle(0);
    }

    protected static String text(Activity activity, int id) {
        // The view must exist and be a TextView, otherwise this throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String snackbar(Activity activity) {
        // Idles first so a snackbar shown by posted work is on screen; returns null when none is
        // shown.
        idle(0);
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * The message of the dialog shown last.
     */
    protected static String dialogMessage() {
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        // AlertDialog shows its message in android.R.id.message; dialogs with their own layout
        // give null here.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
