/*
 * Checks sign-in and the home screen: a good sign-in stores the account in shared preferences and
 * opens home, and bad input stays on sign-in. Home shows the account and routes each grid cell to
 * its screen.
 */
package com.soltalix.mtopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void signInSavesTheUserAndOpensHome() {
        LoginActivity login = launch();
        signIn(login, PHONE, PIN);
        next(login, MainActivity.class);
        SharedPreferences prefs = login.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        assertEquals("Rahim Telecom", prefs.getString("name", null));
        assertEquals(PHONE, prefs.getString("phone", null));
        assertEquals(PIN, prefs.getString("pin", null));
    }

    @Test
    public void wrongOrMissingPinStaysOnSignIn() {
        LoginActivity login = launch();
        signIn(login, PHONE, "");
        assertEquals("পিন দিন", ((android.widget.EditText) login.findViewById(R.id.et_pin)).getError().toString());

        signIn(login, PHONE, "9999");
        // A wrong PIN needs the server's reply, which arrives asynchronously, so the test waits
        // for the toast before reading it.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("ভুল মোবাইল নম্বর অথবা পিন", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void homeShowsTheAccountAndOpensEveryScreen() {
        MainActivity main = home();
        assertEquals("Rahim Telecom", text(main, R.id.Username));
        assertEquals(PHONE, text(main, R.id.AccountNumber));
        // The balance of 1000 is shown with a thousands separator.
        assertEquals("1,000", text(main, R.id.AccountBalance));

        // Cells 1 and 2 both open the drive-pack screen; only cell 2 adds PACK_TYPE "regular", and
        // cell 1 carries no such extra.
        Class<?>[] screens = {RechargeActivity.class, DrivePackActivity.class, DrivePackActivity.class,
                PaybillActivity.class, AddMoneyActivity.class, HistoryActivity.class};
        GridView grid = main.findViewById(R.id.gridview);
        for (int i = 0; i < screens.length; i++) {
            // getNextStartedActivity pops each intent, so each pass sees only the cell just
            // clicked.
            grid.performItemClick(null, i, i);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(i == 2 ? "regular" : null, intent.getStringExtra("PACK_TYPE"));
        }
    }
}
