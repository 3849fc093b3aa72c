/*
 * Exercises DrivePackActivity, opened from home grid position 1 for drive packs and position 2 for
 * regular packs, against the seeded backend data. Operator and type filters change the listed
 * offers. Buying a pack charges the balance and writes one history row and one notification, while
 * an operator with no packs or a pack above the balance shows a dialog instead. Rows are read by
 * asking the adapter for a fresh view, so the checks do not depend on what the ListView has laid
 * out.
 */
package com.soltalix.mtopup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DrivePackTest extends AppTest {

    /**
     * A fresh row view built by the adapter, not the list's on-screen child, read by the id of a
     * text view.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Fills the open buy dialog with a number and the PIN, and submits it. */
    private static void submitBuy() {
        Dialog buy = ShadowDialog.getLatestDialog();
        ((EditText) buy.findViewById(R.id.editMobileNumber)).setText("01898765432");
        ((EditText) buy.findViewById(R.id.editPin)).setText(PIN);
        buy.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void drivePackIsBoughtForTheChosenOperator() throws Exception {
        DrivePackActivity drive = open(1, DrivePackActivity.class);
        ListView list = drive.findViewById(R.id.offerList);
        // Three offers for the default operator, before any filter is chosen.
        assertEquals(3, list.getAdapter().getCount());

        // Choosing Robi reloads offers from the backend, hence settle, and gives that operator's
        // layout the filled background.
        drive.findViewById(R.id.operatorRobiLayout).performClick();
        settle();
        assertEquals(R.drawable.button_filled_light,
                shadowOf(drive.findViewById(R.id.operatorRobiLayout).getBackground()).getCreatedFromResId());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("200 Minute", row(list, 0, R.id.txtTitle));

        list.performItemClick(null, 0, 0);
        // Payable price of the first Robi offer, shown with "৳ " and one decimal place.
        assertEquals("৳ 172.0", dialogText(R.id.txtPayablePrice));
        submitBuy();
        waitFor(() -> backend.history.size() == 1 && backend.notifications.size() == 1);
        settle();
        assertEquals("Success", dialogText(R.id.tvTitle));
        // 828 + 172 = 1000, so the seeded balance dropped by exactly the payable price.
        assertEquals(828.0, backend.users.get(PHONE).getDouble("balance"), 0.001);
        assertEquals("RB prepaid_Drive", backend.history.get(0).getString("sub_title"));

        // Removing every Skitto pack at the backend makes the next fetch return none, which shows
        // the no-offer dialog and empties the list.
        backend.drives.removeIf(pack -> pack.optString("operator").equals("SK"));
        drive.findViewById(R.id.operatorSkittoLayout).performClick();
        settle();
        assertEquals("No Offer Pack Found", dialogText(R.id.tvTitle));
        assertEquals(0, list.getCount());
    }

    @Test
    public void aPackAboveTheBalanceLeavesTheOffersListed() throws Exception {
        // A balance of 300 covers the first purchase but not a second one, so the second attempt
        // is refused.
        backend.users.get(PHONE).put("balance", 300);
        DrivePackActivity drive = open(1, DrivePackActivity.class);
        ListView list = drive.findViewById(R.id.offerList);
        list.performItemClick(null, 0, 0);
        submitBuy();
        waitFor(() -> backend.history.size() == 1);
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        list.performItemClick(null, 0, 0);
        submitBuy();
        // The message is read straight after the click, with no wait on the backend.
        assertEquals("অপর্যাপ্ত ব্যালেন্স", dialogText(R.id.tvMessage));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Dismissing the refusal leaves all three offers listed.
        assertEquals(3, list.getCount());
    }

    @Test
    public void regularPacksTakeTheDaysFromTheTitle() {
        // Position 2 passes PACK_TYPE "regular", so the same activity lists regular packs.
        DrivePackActivity regular = open(2, DrivePackActivity.class);
        ListView list = regular.findViewById(R.id.offerList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2 GB Internet", row(list, 0, R.id.txtTitle));
        // Regular rows show a duration and hide the commission field.
        assertEquals("7 Days", row(list, 0, R.id.txtDuration));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, first.findViewById(R.id.txtCommission).getVisibility());
    }

    @Test
    public void filtersSplitMinuteInternetAndBundle() {
        DrivePackActivity drive = open(1, DrivePackActivity.class);
        ListView list = drive.findViewById(R.id.offerList);
        int[] cards = {R.id.MinuteCard, R.id.InternetCard, R.id.BundleCard};
        String[] titles = {"300 Minute", "10 GB Internet", "100 Min + 5 GB"};
        // Each card narrows the list to a single offer with the matching title, checked right
        // after the click with no wait on the backend.
        for (int i = 0; i < cards.length; i++) {
            drive.findViewById(cards[i]).performClick();
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(titles[i], row(list, 0, R.id.txtTitle));
        }
    }
}
