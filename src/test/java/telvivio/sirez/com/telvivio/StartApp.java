/*
 * Drives the app as a script. run opens the splash screen, performs each step of the property on
 * the current activity, and calls settle after each step. settle follows the activities the app
 * starts and closes the finished ones. The stack of controllers and the current activity are the
 * shared state. open pushes a controller and sets it up, while settle pauses and stops the top
 * screen before opening the next, then pops finished screens before resuming the one uncovered.
 * find, tap, link and withText search the whole view tree for an id name or a shown text.
 */
package telvivio.sirez.com.telvivio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import backend.BackendServer;

import telvivio.sirez.com.telvivio.Activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: launches SplashActivity and follows the app's
 * own navigation, printing each screen it reaches (activity, title, the texts shown), against the
 * backend replacement in stubs/server.
 * The user's steps come from the system property app.steps, separated by ';':
 * "type ID TEXT" types into a field, "otp ID NUMBER" types the OTP that the backend sent to the
 * number, "click ID" or "click TEXT" taps a view or a link in a text, "dialog TEXT" taps a dialog
 * button, "back" presses Back, "wait MS" lets time pass. A screen that closes uncovers the one
 * below it, which resumes.
 * Run it with the README's start command.
 */
public class StartApp extends AppTest {

    /**
     * The activity the steps act on; open and the resume in settle always set it from the top
     * controller.
     */
    private Activity current;
    /** The screens opened, the last on top. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void run() {
        BackendServer backend = backend();
        open(Robolectric.buildActivity(SplashActivity.class));
        print();
        // The first settle follows whatever the splash screen starts on its own.
        settle(1500);
        String steps = System.getProperty("app.steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("\n> " + step);
            // Splits into at most three parts, so typed text keeps its spaces: "type cityEt New
            // Delhi" gives words[2] as "New Delhi".
            String[] words = step.split(" ", 3);
            switch (words[0]) {
                case "type":
                    ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                    break;
                case "otp":
                    ((TextView) find(words[1])).setText(backend.otp(words[2]));
                    break;
                case "click":
                    // click and dialog take the rest of the step after the keyword, so labels with
                    // spaces work; substring(6) skips "click " and substring(7) skips "dialog ".
                    tap(step.substring(6));
                    break;
                case "dialog":
                    clickDialogButton(step.substring(7));
                    break;
                case "back":
                    // A finish that Back causes is handled by the settle below.
                    current.onBackPressed();
                    break;
                case "wait":
                    settle(Long.parseLong(words[1]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            // When no new screen was reached nothing has been printed yet, so the current texts
            // are printed here to show the step's effect.
            if (!settle(500)) {
                System.out.println("  " + texts(current.getWindow().getDecorView()));
            }
        }
    }

    /**
     * Lets time pass, then follows every screen the app starts on its way; true when it reached
     * another screen.
     */
    private boolean settle(long millis) {
        pass(millis);
        boolean moved = false;
        Intent intent;
        // Each started intent is taken from the queue once; an intent with no component is only
        // reported, since no activity class can be built from it.
        while ((intent = shadowOf(current).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("\n(the app asks the system to open " + intent + ")");
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                // The covered screen is paused and stopped before the new one is set up, in the
                // order the system uses.
                screens.peek().pause().stop();
                open(Robolectric.buildActivity(type, intent));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            print();
            moved = true;
            // Time passes after each new screen so that it can start the next one, as a splash
            // screen does, before the loop checks again.
            pass(millis);
        }
        if (current.isFinishing()) {
            // Pops and destroys finished screens from the top, but never the last one, so peek
            // always finds a screen.
            while (screens.size() > 1 && screens.peek().get().isFinishing()) {
                screens.pop().destroy();
            }
            // with every screen closed the app has ended, and nothing is uncovered
            if (!screens.peek().get().isFinishing()) {
                // The uncovered screen is restarted and resumed, then settle runs again, since
                // resuming may start or finish further screens.
                current = screens.peek().restart().resume().get();
                print();
                settle(millis);
                return true;
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog still showing is printed too, since the next step may act on it.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        return moved;
    }

    /**
     * Lets the time pass on the main looper and, a part of it, on the clock, for the app's work on
     * other threads (async tasks, network requests).
     */
    private static void pass(long millis) {
        // Moves the looper clock in steps of 50 ms, each with 20 ms of real sleep, so 500 ms of
        // app time gives other threads about 200 ms of real time.
        for (long passed = 0; passed < millis; passed += 50) {
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    private void open(ActivityController<? extends Activity> screen) {
        screens.push(screen);
        current = screen.setup().get();
    }

    private void print() {
        System.out.println("\n== " + current.getClass().getSimpleName() + ": " + current.getTitle());
        System.out.println("  " + texts(current.getWindow().getDecorView()));
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view is skipped together with everything under it, and empty texts are left
        // out.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Taps the view as a touch would: a label through the clickable view that holds it, a row of a
     * list through its list, a link in a text through its span.
     */
    private void tap(String idOrText) {
        // Links are tried before views, so a text that matches both a span and a view's label taps
        // the span.
        ClickableSpan link = link(current.getWindow().getDecorView(), idOrText);
        if (link != null) {
            link.onClick(current.getWindow().getDecorView());
            return;
        }
        View view = find(idOrText);
        // Climbs from the found view to the nearest clickable ancestor, stopping at the row of a
        // list so that the list handles the click.
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // performItemClick calls the list's item listener with the row's position and id, as a
            // tap on the row would.
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    private View find(String idOrText) {
        // The text is tried as an id name first; getIdentifier gives 0 for an unknown name, and
        // then the view tree is searched for a view showing exactly that text.
        int id = current.getResources().getIdentifier(idOrText, "id", current.getPackageName());
        View view = id == 0 ? null : current.findViewById(id);
        if (view == null) {
            view = withText(current.getWindow().getDecorView(), idOrText);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idOrText + " on " + current.getClass().getSimpleName());
        }
        return view;
    }

    /**
     * Searches depth first and returns the first span whose covered text appears within the given
     * text, so "Terms of Use" matches a span that covers only "Terms".
     */
    private static ClickableSpan link(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned spanned = (Spanned) ((TextView) view).getText();
            for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                // a link may cover only a part of the words tapped
                if (text.contains(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)))) {
                    return span;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ClickableSpan found = link(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        // The whole text must match by content and case, and the first match in depth-first order
        // wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void clickDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is searched, so a button of an older dialog that is still open
        // cannot be reached.
        View button = dialog == null ? null : withText(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new IllegalArgumentException("no dialog button " + text);
        }
        button.performClick();
    }
}
