/*
 * Drives the app's first screens from a fresh start: the splash, then the country screen unless a
 * country is stored, then the tutorial. From the tutorial, Get started leads India to course
 * selection and other countries to the main screen. startApp builds the splash and lets looper
 * time pass so that its hand-off falls due, and next checks which screen was started. The chosen
 * country is kept in AppPrefs, and isUserIndian is checked after each choice, including India's
 * name in the device language and the SIM's country code when no country is stored.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import telvivio.sirez.com.telvivio.AppTest;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: splash, country and tutorial.
 */
public class StartTest extends AppTest {

    private SplashActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash moves on only after a delay; 1200 ms of looper time lets that fall due, and
        // with less, next would find no started screen.
        idle(1200);
        return splash;
    }

    @Test
    public void firstStartShowsTheSplashThenTheCountryScreen() {
        SplashActivity splash = startApp();
        next(splash, CountryActivity.class);
        // The splash finishes itself, so it is not left under the country screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void countryScreenChecksTheNameAndStoresIndia() {
        CountryActivity country = next(startApp(), CountryActivity.class);
        AutoCompleteTextView field = country.findViewById(R.id.countries_list);

        // An empty field is refused with a snackbar before any name is checked.
        click(country, R.id.submit);
        assertEquals("Please select Country", snackbar(country));

        field.setText("Narnia");
        click(country, R.id.submit);
        assertEquals("Narnia is not a valid Country", snackbar(country));

        // The trailing space must be trimmed, because the stored country is exactly "India".
        field.setText("India ");
        click(country, R.id.submit);
        assertEquals("India", AppPrefs.getCountry(country));
        assertTrue(AppPrefs.isUserIndian(country));
        next(country, TutorialActivity.class);
    }

    @Test
    public void anotherCountryIsNotIndian() {
        CountryActivity country = next(startApp(), CountryActivity.class);
        ((AutoCompleteTextView) country.findViewById(R.id.countries_list)).setText("France");
        click(country, R.id.submit);
        assertEquals("France", AppPrefs.getCountry(country));
        assertFalse(AppPrefs.isUserIndian(country));
        next(country, TutorialActivity.class);
    }

    /** India's name in the device language, picked on the country screen or from the SIM. */
    @Test
    @Config(qualifiers = "fr")
    public void inFrenchIndeIsIndia() {
        CountryActivity country = next(startApp(), CountryActivity.class);
        ((AutoCompleteTextView) country.findViewById(R.id.countries_list)).setText("Inde");
        click(country, R.id.submit);
        assertTrue(AppPrefs.isUserIndian(country));
        // A new start with the French name stored must still count the user as Indian, so the
        // check does not depend on the country screen alone.
        startApp();
        assertTrue(AppPrefs.isUserIndian(country));

        // With the country emptied, only the SIM's ISO code "in" is left to mark the user Indian
        // on the next start.
        AppPrefs.setcountry(app, "");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("in");
        startApp();
        // Read through app, because the country screen built earlier belongs to the first start.
        assertTrue(AppPrefs.isUserIndian(app));
    }

    @Test
    public void tutorialHasFiveBannersWhoseDotsFollowThePageAndGoesOn() {
        AppPrefs.setcountry(app, "India");
        TutorialActivity tutorial = next(startApp(), TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        LinearLayout dots = tutorial.findViewById(R.id.dots);
        // Banner count and dot count must agree: one dot for each page.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());

        pager.setCurrentItem(3);
        // Lets the page-change callback run before the dots are read.
        idle(0);
        for (int i = 0; i < 5; i++) {
            Drawable dot = ((ImageView) dots.getChildAt(i)).getDrawable();
            // Only the dot of page 3 uses the hover drawable and the other four use the plain one,
            // compared by the resource each drawable was created from.
            assertEquals(i == 3 ? R.drawable.tutorial_circle_hover : R.drawable.tutotial_circle,
                    shadowOf(dot).getCreatedFromResId());
        }

        click(tutorial, R.id.getStartedTV);
        next(tutorial, SelectCourseActivity.class);
        // The tutorial finishes itself as it hands over.
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void tutorialLeadsOthersToTheMainScreen() {
        AppPrefs.setcountry(app, "France");
        TutorialActivity tutorial = next(startApp(), TutorialActivity.class);
        click(tutorial, R.id.getStartedTV);
        // For a non-Indian country, the tutorial skips course selection.
        next(tutorial, TelviVioActivity.class);
    }

    @Test
    public void storedCountrySkipsTheCountryScreen() {
        AppPrefs.setcountry(app, "India");
        // With a country already stored, the splash goes straight to the tutorial and skips the
        // country screen.
        next(startApp(), TutorialActivity.class);
    }
}
