/*
 * Tests the mobile recharge screen against the backend: choosing the SIM and the postpaid type,
 * the money taken and recorded, the amount and PIN checks, and filling the number from a picked
 * contact. The fill helper sets number, amount and PIN and presses recharge. The nested contacts
 * provider answers the app's lookup of the picked contact.
 */
package com.soltalix.mtopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class RechargeTest extends AppTest {

    private static void fill(Activity activity, String number, String amount, String pin) {
        ((EditText) activity.findViewById(R.id.etPhoneNumber)).setText(number);
        ((EditText) activity.findViewById(R.id.etAmount)).setText(amount);
        ((EditText) activity.findViewById(R.id.etPin)).setText(pin);
        activity.findViewById(R.id.btnRecharge).performClick();
    }

    @Test
    public void rechargeTakesAmountLessCommissionAndRecordsIt() throws Exception {
        RechargeActivity recharge = open(0, RechargeActivity.class);
        // Opens the SIM popup and picks its second row (position 1), which the last assertion
        // shows is Robi; postpaid is then chosen.
        recharge.findViewById(R.id.SimImage).performClick();
        ListView sims = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sims.performItemClick(null, 1, 1);
        recharge.findViewById(R.id.postpaid).performClick();

        fill(recharge, "01898765432", "100", PIN);
        waitFor(() -> backend.notifications.size() == 1 && backend.history.size() == 1);
        settle();
        assertEquals("Success", dialogText(R.id.tvTitle));
        assertEquals("রিচার্জ সফল হয়েছে \n কমিশন: ৳3.0", dialogText(R.id.tvMessage));
        // Only the amount less the commission is taken: 1000 − (100 − 3.0) = 903.
        assertEquals(903.0, backend.users.get(PHONE).getDouble("balance"), 0.001);
        JSONObject row = backend.history.get(0);
        assertEquals("01898765432", row.getString("title"));
        // The subtitle pairs the operator code of the chosen SIM with the postpaid type.
        assertEquals("RB postpaid", row.getString("sub_title"));
        // The app makes its own transaction id of ten upper-case letters or digits.
        assertTrue(row.getString("extra_info").matches("TrxID: [A-Z0-9]{10}"));
        assertEquals("✅রিচার্জ সফল✅", backend.notifications.get(0).get("title"));

        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // 950 is more than the 903 now left, so the recharge is refused.
        fill(recharge, "01898765432", "950", PIN);
        assertEquals("অপর্যাপ্ত ব্যালেন্স", dialogText(R.id.tvMessage));

        // A new activity instance still selects Robi, so the SIM choice outlives the screen that
        // made it.
        RechargeActivity again = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        assertEquals("Robi", again.getSelectedSim().name);
    }

    @Test
    public void amountUnderMinimumOrAboveBalanceIsStopped() throws Exception {
        RechargeActivity recharge = open(0, RechargeActivity.class);
        // 19 is one under the 20 minimum, so it is flagged on the amount field.
        fill(recharge, "01898765432", "19", PIN);
        assertEquals("মিনিমাম রিচার্জ 20 টাকা", ((EditText) recharge.findViewById(R.id.etAmount)).getError().toString());

        // 1001 is just over the untouched 1000 balance.
        fill(recharge, "01898765432", "1001", PIN);
        assertEquals("অপর্যাপ্ত ব্যালেন্স", dialogText(R.id.tvMessage));

        fill(recharge, "01898765432", "100", "0000");
        assertEquals("ভুল পিন", ((EditText) recharge.findViewById(R.id.etPin)).getError().toString());
        // Gives any stray background request time to finish, then checks that none of these three
        // refused attempts took money.
        Thread.sleep(300);
        settle();
        assertEquals(1000.0, backend.users.get(PHONE).getDouble("balance"), 0.001);
    }

    @Test
    public void pickedContactNumberIsCleaned() {
        RechargeActivity recharge = open(0, RechargeActivity.class);
        recharge.findViewById(R.id.ContactIcon).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(recharge).getLastRequestedPermission().requestedPermissions[0]);

        // Grants the permission and delivers the result by hand, after which the activity launches
        // its pick intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        recharge.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(recharge).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Registers the provider below under the contacts authority, so the app's query of the
        // returned data URI reaches it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(recharge).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + ContactsContract.AUTHORITY + "/data/1")));
        // The stored "+88 017-1234 5678" comes back without the country prefix, spaces and dashes.
        assertEquals("01712345678", ((EditText) recharge.findViewById(R.id.etPhoneNumber)).getText().toString());
    }

    /** The host's contacts provider, holding the one picked row. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection but each row holds one value, so
            // MatrixCursor.addRow throws unless exactly one column is asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"+88 017-1234 5678"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
