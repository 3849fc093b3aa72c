/*
 * Shared base for the app's Robolectric tests. Each test gets its own backend, started before the
 * test and stopped after it, with the update flag cleared so MainActivity's update check does not
 * interrupt the flow. The helpers walk the real screens: they launch LoginActivity, sign in as the
 * seeded user and follow each started intent into a newly built activity. They poll the main
 * looper, because Volley delivers its replies there.
 */
package com.soltalix.mtopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import backend.BackendStub;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts a fresh backend stand-in for each test and walks the app from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Login the backend accepts for the seeded user; tests also use PHONE to look up that user's
     * balance and records at the backend.
     */
    static final String PHONE = "01711111111";
    static final String PIN = "1234";

    BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStub.start();
        // Set before any screen opens, so the update check on the home screen finds no update.
        backend.app.put("update", false);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds (Volley answers on it). */
    static void waitFor(BooleanSupplier condition) {
        // Ten-second limit. Each round idles the main looper so queued Volley callbacks run, then
        // tests the condition, then sleeps 20 ms so the network threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws an AssertionError, so the test ends here.
        fail("timed out");
    }

    /** Waits until the backend calls have settled: no loading dialog is left on screen. */
    static void settle() {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Settled means there is no dialog, the dialog is dismissed, or the showing dialog
            // lacks the loading animation, as a result dialog does.
            return dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.lottieAnimationView) == null;
        });
    }

    static LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Waits for the intent, then consumes it with getNextStartedActivity so a later call sees
        // only newer intents.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with the intent, so its extras reach the new activity's onCreate.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void signIn(LoginActivity login, String phone, String pin) {
        ((TextView) login.findViewById(R.id.tv_mobile_number)).setText(phone);
        ((TextView) login.findViewById(R.id.et_pin)).setText(pin);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Signs in from the launcher as the seeded user and returns the home screen. */
    static MainActivity home() {
        LoginActivity login = launch();
        signIn(login, PHONE, PIN);
        MainActivity main = next(login, MainActivity.class);
        // A non-empty balance means the get_balance reply has arrived and been shown.
        waitFor(() -> text(main, R.id.AccountBalance).length() > 0);
        return main;
    }

    /** Opens the home grid's entry at this position and returns that screen, settled. */
    static <T extends AppCompatActivity> T open(int position, Class<T> type) {
        MainActivity main = home();
        ((GridView) main.findViewById(R.id.gridview)).performItemClick(null, position, position);
        T screen = next(main, type);
        settle();
        return screen;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }
}
