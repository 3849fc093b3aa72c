/*
 * Drives the bill-payment screen end to end: fill types all six fields and presses submit, then
 * each test reads the latest toast or dialog, or the backend's balance and history rows. The tests
 * cover a paid bill and the form reset, the order in which the input checks stop a payment, and
 * the filtered category suggestions.
 */
package com.soltalix.mtopup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PaybillTest extends AppTest {

    /**
     * Every field is set, even to empty, before the click, so no value from an earlier call
     * carries into the next check.
     */
    private static void fill(PaybillActivity bill, String category, String number, String amount, String mobile, String month, String pin) {
        ((AutoCompleteTextView) bill.findViewById(R.id.BillCategoryAutocompleteTextview)).setText(category);
        ((EditText) bill.findViewById(R.id.billNumber)).setText(number);
        ((EditText) bill.findViewById(R.id.billAmount)).setText(amount);
        ((EditText) bill.findViewById(R.id.MobileNumber)).setText(mobile);
        ((AutoCompleteTextView) bill.findViewById(R.id.BillMonthAutocompleteTextview)).setText(month);
        ((EditText) bill.findViewById(R.id.pinNumber)).setText(pin);
        bill.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void billIsPaidRecordedAndTheFormCleared() throws Exception {
        PaybillActivity bill = open(3, PaybillActivity.class);
        fill(bill, "Titas Gas", "TG-5501", "450", "01898765432", "March", PIN);
        // Both the history row and the notification must reach the backend before the dialog is
        // read.
        waitFor(() -> backend.history.size() == 1 && backend.notifications.size() == 1);
        settle();
        assertEquals("Success", dialogText(R.id.tvTitle));
        // The account starts at 1000, so paying 450 leaves 550.
        assertEquals(550.0, backend.users.get(PHONE).getDouble("balance"), 0.001);
        JSONObject row = backend.history.get(0);
        assertEquals("TG-5501", row.getString("title"));
        assertEquals("Titas Gas", row.getString("icon"));
        assertEquals("Titas Gas - March", row.getString("sub_title"));

        // Dismissing the success dialog is what clears the form.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals("", text(bill, R.id.billNumber));
        assertEquals("", text(bill, R.id.BillCategoryAutocompleteTextview));

        // 600 is more than the 550 left, so the insufficient-balance dialog shows.
        fill(bill, "WestZone Prepaid", "WZ-1", "600", "01898765432", "March", PIN);
        assertEquals("অপর্যাপ্ত ব্যালেন্স", dialogText(R.id.tvMessage));
    }

    @Test
    public void checksStopInTheCodesOrder() {
        PaybillActivity bill = open(3, PaybillActivity.class);
        // Each row leaves the later fields empty, so its toast proves which check runs first:
        // category (blank or not in the list), bill number, amount (present, a number, above
        // zero), mobile, month, a four-digit PIN, then a matching PIN.
        String[][] cases = {
                {"", "TG-1", "100", "017", "May", PIN, "ক্যাটাগরি নির্বাচন করুন"},
                {"Ambarit Gas", "TG-1", "100", "017", "May", PIN, "ক্যাটাগরি নির্বাচন করুন"},
                {"Titas Gas", "", "", "", "", "", "বিল নম্বর দিন"},
                {"Titas Gas", "TG-1", "", "", "", "", "বিলের টাকার পরিমান দিন"},
                {"Titas Gas", "TG-1", ".", "", "", "", "বিল টাকার পরিমান সঠিক নয়"},
                {"Titas Gas", "TG-1", "0", "", "", "", "বিল টাকার পরিমান শুন্যের চেয়ে বড় হতে হবে"},
                {"Titas Gas", "TG-1", "100", "", "", "", "মোবাইল নম্বর দিন"},
                {"Titas Gas", "TG-1", "100", "017", "", "", "একটি মাস নির্বাচন করুন"},
                {"Titas Gas", "TG-1", "100", "017", "May", "12", "আপনার চার সংখ্যার পিন দিন"},
                {"Titas Gas", "TG-1", "100", "017", "May", "0000", "পিন মিলছে না"},
        };
        for (String[] c : cases) {
            fill(bill, c[0], c[1], c[2], c[3], c[4], c[5]);
            assertEquals(c[6], ShadowToast.getTextOfLatestToast());
        }
        // All fields pass, but 1000.5 is just over the 1000 balance.
        fill(bill, "Titas Gas", "TG-1", "1000.5", "017", "May", PIN);
        assertEquals("অপর্যাপ্ত ব্যালেন্স", dialogText(R.id.tvMessage));

        // With the user's balance gone, the backend can't answer the payment, and the app shows
        // its try-again-later message.
        backend.users.get(PHONE).remove("balance");
        fill(bill, "Titas Gas", "TG-1", "100", "017", "May", PIN);
        waitFor(() -> "কিছুক্ষন পর আবার চেষ্টা করুন".equals(dialogText(R.id.tvMessage)));
    }

    @Test
    public void filteredRowsShowTheirOwnNameAndIcon() {
        PaybillActivity bill = open(3, PaybillActivity.class);
        AutoCompleteTextView category = bill.findViewById(R.id.BillCategoryAutocompleteTextview);
        category.requestFocus();
        category.setText("Tit");
        ListAdapter adapter = category.getAdapter();
        // Filtering is asynchronous; "Tit" must leave Titas Gas as the only row.
        waitFor(() -> adapter.getCount() == 1);
        // Builds the filtered row directly to check that it binds its own name and drawable rather
        // than those at that index of the full list.
        View row = adapter.getView(0, null, (android.view.ViewGroup) category.getParent());
        assertEquals("Titas Gas", ((TextView) row.findViewById(R.id.itemText)).getText().toString());
        assertEquals(R.drawable.ic_titas, shadowOf(((ImageView) row.findViewById(R.id.itemIcon)).getDrawable()).getCreatedFromResId());
    }
}
