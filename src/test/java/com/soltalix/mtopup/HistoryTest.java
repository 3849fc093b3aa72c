/*
 * Checks HistoryActivity, home grid position 5, and its three tabs: recharge, bill payment and add
 * money. Rows are written straight to the test backend over HTTP, either before the screen opens
 * or while it is open. The tests cover row text, the date format, operator and method icons, note
 * visibility and the toast for an empty tab. They also cover a refund that is accepted once and
 * then refused with its status, status styling that survives view recycling, and that switching
 * tabs adds no Volley network threads.
 */
package com.soltalix.mtopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends AppTest {

    /** Records a row at the backend as the app's own calls do. */
    private static void post(String endpoint, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.Base_url) + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }

    private static void recharge(String number, String status, String trxid) throws Exception {
        // Sent as a JSON body with a fixed GP prepaid amount of 100; only the number, status and
        // trxid vary between calls.
        post("recharge_history.php", new JSONObject().put("userPhoneNumber", PHONE).put("rechargeNumber", number)
                .put("type", "prepaid").put("operator", "GP").put("amount", "100").put("status", status).put("trxid", trxid).toString());
    }

    /** Live Volley network threads: each screen keeps one request queue. */
    private static long volleyThreads() {
        // Counts Volley NetworkDispatcher threads across the whole JVM, not just the threads of
        // this screen.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * Passing an earlier row as recycled checks that getView resets every field when it reuses a
     * view.
     */
    private static View row(ListView list, int position, View recycled) {
        return list.getAdapter().getView(position, recycled, list);
    }

    private static TextView field(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void tabsListTheUsersRecords() throws Exception {
        recharge("01898765432", "successful", "RC1");
        HistoryActivity history = open(5, HistoryActivity.class);
        // Baseline taken after the screen has settled; the last check requires that the tab
        // switches do not raise it.
        long threads = volleyThreads();
        ListView list = history.findViewById(R.id.HistoryListview);
        assertEquals(1, list.getAdapter().getCount());
        View first = row(list, 0, null);
        assertEquals("01898765432", field(first, R.id.tvTitle).getText().toString());
        assertEquals("TrxID: RC1", field(first, R.id.tvExtraInfo).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.tvNote).getVisibility());
        // Day, short month, year, then a 12-hour time with AM or PM, the shape
        // Methods.formatDateTimeToDateTime produces.
        assertTrue(field(first, R.id.tvDate).getText().toString().matches("\\d\\d \\w{3} \\d{4}, \\d\\d:\\d\\d [AP]M"));
        assertEquals(R.drawable.ic_gp, shadowOf(((ImageView) first.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());

        history.findViewById(R.id.PayBillHistory).performClick();
        settle();
        // An empty tab shows the toast and clears the list.
        assertEquals("No history found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());

        post("bill_payment.php", new JSONObject().put("userPhoneNumber", PHONE).put("billOperator", "Dhaka Wasa")
                .put("billNumber", "DW-9").put("billAmount", "300").put("monthName", "April").put("trxid", "BL1").put("note", "flat 3").toString());
        // Both rows are added while the screen is open, so they appear only when the next tab
        // click fetches again. The payment is form-encoded, unlike the JSON bodies, and its method
        // Roket shows the rocket icon below.
        post("insert_payments.php", "user_phone=" + PHONE + "&trx_id=NG1&payment_id=01855555555&amount=500.0&method=Roket&reason=x&status=pending&");
        history.findViewById(R.id.PayBillHistory).performClick();
        settle();
        View bill = row(list, 0, null);
        assertEquals("Note: flat 3", field(bill, R.id.tvNote).getText().toString());
        assertEquals(R.drawable.ic_dhaka_wasa, shadowOf(((ImageView) bill.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());

        history.findViewById(R.id.AddMoneyHistory).performClick();
        settle();
        View payment = row(list, 0, null);
        assertEquals("PENDING", field(payment, R.id.tvStatus).getText().toString());
        assertEquals(R.drawable.ic_rocket, shadowOf(((ImageView) payment.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
        // Three tab loads later there are no more Volley threads than at the start.
        assertTrue(volleyThreads() <= threads);
    }

    @Test
    public void refundIsAskedOnceThenRefused() throws Exception {
        recharge("01898765432", "successful", "RC1");
        HistoryActivity history = open(5, HistoryActivity.class);
        ListView list = history.findViewById(R.id.HistoryListview);
        // The same row is used twice: the first refund is accepted, and the second is refused with
        // the stored status, pending, added to the message.
        for (String expected : new String[]{"Refund request submitted", "Refund already requested\n \n স্ট্যাটাস: pending"}) {
            View menu = row(list, 0, null).findViewById(R.id.btnMenu);
            assertEquals(View.VISIBLE, menu.getVisibility());
            menu.performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            // The popup's listener is called directly with the refund item instead of clicking the
            // shown menu.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_refund));
            assertEquals("Reference: 01898765432", dialogText(R.id.tvReference));
            ShadowDialog.getLatestDialog().findViewById(R.id.btnApply).performClick();
            // Waits until the result dialog, the one with an OK button, takes over from the refund
            // dialog.
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
            assertEquals(expected, dialogText(R.id.tvMessage));
        }
        // Refunds are kept at the backend by trxid.
        assertEquals("pending", backend.refunds.get("RC1"));
    }

    @Test
    public void rowsStyleTheirStatusEvenWhenRecycled() throws Exception {
        // The records are inserted as Completed, Pending, Failed, yet row 0 is the failed one, so
        // the list shows the newest first; the status text is in mixed case.
        recharge("01800000001", "Completed", "RC1");
        recharge("01800000002", "Pending", "RC2");
        recharge("01800000003", "Failed", "RC3");
        HistoryActivity history = open(5, HistoryActivity.class);
        ListView list = history.findViewById(R.id.HistoryListview);
        View failed = row(list, 0, null);
        assertEquals(R.drawable.bg_status_failed, shadowOf(field(failed, R.id.tvStatus).getBackground()).getCreatedFromResId());
        // Failed rows hide the refund menu.
        assertEquals(View.GONE, failed.findViewById(R.id.btnMenu).getVisibility());
        View pending = row(list, 1, null);
        assertEquals(Color.BLACK, field(pending, R.id.tvStatus).getCurrentTextColor());
        // Row 2 is built on top of the pending row's view, so the completed styling, a success
        // background with white text, must replace the pending row's black text.
        View completed = row(list, 2, pending);
        assertEquals(R.drawable.bg_status_success, shadowOf(field(completed, R.id.tvStatus).getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, field(completed, R.id.tvStatus).getCurrentTextColor());
    }
}
