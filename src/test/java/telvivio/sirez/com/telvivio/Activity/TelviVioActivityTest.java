/*
 * Exercises the main screen. Each drawer entry swaps a fragment into the container and Back
 * returns to the course home; the search action forwards its query to the learnt-words search; and
 * a notification action opens the share screen. The drawer is opened by clicking the toolbar's
 * navigation button, found by its content description, and settle drives each slide because no
 * frames are drawn. The notification test builds the main screen from the intent the handler
 * started, and expects TelviVioActivity.SHARE to be false once the share screen has started.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;

import org.junit.Test;
import org.robolectric.Robolectric;

import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.Fragments.Contact;
import telvivio.sirez.com.telvivio.Fragments.CourseFragment;
import telvivio.sirez.com.telvivio.Fragments.LevelTestFragment;
import telvivio.sirez.com.telvivio.Fragments.PerformanceContainerFragment;
import telvivio.sirez.com.telvivio.Fragments.SubscriptionFragment;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;
import telvivio.sirez.com.telvivio.Utils.MyNotificationOpenHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: its drawer, search, the home it starts with, and a notification's share.
 */
public class TelviVioActivityTest extends AppTest {

    private static Fragment shown(TelviVioActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragentContainer);
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndBackReturnsHome() {
        // Only clears the server, for the screens that load from it.
        backend();
        AppPrefs.setcountry(app, "India");
        // Both the country and the Indian flag are set, so the home is built as it is for an
        // Indian user.
        AppPrefs.setUserIndian(app, true);
        TelviVioActivity main = Robolectric.buildActivity(TelviVioActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        assertTrue(shown(main) instanceof CourseFragment);

        int[] entries = {R.id.nav_courses, R.id.nav_level_test, R.id.nav_performance, R.id.nav_contact};
        // Paired index by index with entries; the courses entry opens SubscriptionFragment.
        Class<?>[] screens = {SubscriptionFragment.class, LevelTestFragment.class, PerformanceContainerFragment.class, Contact.class};
        for (int i = 0; i < entries.length; i++) {
            navigationButton(main).performClick();
            settle(drawer);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            // Selects the entry through the menu as a tap would; settle then lets the drawer slide
            // shut.
            main.navigationView.getMenu().performIdentifierAction(entries[i], 0);
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            assertEquals(screens[i], shown(main).getClass());
            if (screens[i] == LevelTestFragment.class) {
                // the level tiles' locks, loaded last, before the user goes Back
                waitFor("the level locks", () -> !text(main, R.id.advanced_btn).equals("Test"));
            }
            // Back pops the entry's fragment, and 500 ms lets the transaction and the home's
            // reload run.
            main.onBackPressed();
            idle(500);
            assertTrue(shown(main) instanceof CourseFragment);
        }
        // Share is outside the loop because it starts an activity instead of swapping a fragment.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_share, 0);
        next(main, ShareActivity.class);
    }

    @Test
    public void searchOpensTheSearchOverLearntWordsWithTheQuery() {
        TelviVioActivity main = Robolectric.buildActivity(TelviVioActivity.class).setup().get();
        // Lets the options menu be built, so searchItem exists and can be checked for visibility.
        idle(0);
        assertTrue(main.searchItem.isVisible());
        main.searchItem.expandActionView();
        ((SearchView) main.searchItem.getActionView()).setQuery("aba", true);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchMyLearntWordsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("aba", search.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void notificationForSharingOpensTheShareScreen() {
        AppPrefs.setSelectedCourse(app, true);
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.action = new OSNotificationAction();
        // The handler is given action id "2" with a course selected; the intent it starts is used
        // below to build the main screen.
        result.action.actionID = "2";
        new MyNotificationOpenHandler(app).notificationOpened(result);
        // Taken from the application, because the handler was built with app rather than an
        // activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        TelviVioActivity main = Robolectric.buildActivity(TelviVioActivity.class, intent).setup().get();
        next(main, ShareActivity.class);
        assertFalse(TelviVioActivity.SHARE);
    }

    /**
     * Lets the drawer slide to its end: the host draws no frames, and the slide moves on each.
     */
    private static void settle(DrawerLayout drawer) {
        // Thirty rounds of computeScroll with 20 ms each, 600 ms in all, are allowed for the
        // drawer's slide.
        for (int i = 0; i < 30; i++) {
            drawer.computeScroll();
            idle(20);
        }
    }

    private static View navigationButton(TelviVioActivity main) {
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The button has no id, so it is matched by its content description; the + "" turns a
            // null description into "null", so contentEquals never receives null.
            if (main.getString(R.string.navigation_drawer_open).contentEquals(toolbar.getChildAt(i).getContentDescription() + "")) {
                return toolbar.getChildAt(i);
            }
        }
        // Fails the test when the toolbar holds no such button.
        throw new AssertionError("no drawer button");
    }
}
