/*
 * Drives the Add Money screen, grid position 4, through the flow shared by AppTest: sign in, open
 * the screen, then wait for backend replies. The tests cover choosing a payment method by its row
 * or by its radio button. They cover the checks that stop a request: a missing amount, reason or
 * method, and the minimum amounts per method and per reason. They also cover the bKash page served
 * by the test backend, and the manual Nagad flow, which records a pending payment once, passes its
 * details on through a view intent and rejects a reused transaction ID.
 */
package com.soltalix.mtopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddMoneyTest extends AppTest {

    /**
     * A method of 0 leaves the current selection as it is; otherwise the view with that id is
     * clicked, which may be a method's row layout or its radio button.
     */
    private static void request(AddMoneyActivity add, int method, String amount, String reason) {
        if (method != 0) {
            add.findViewById(method).performClick();
        }
        ((EditText) add.findViewById(R.id.amount)).setText(amount);
        ((TextView) add.findViewById(R.id.addMoneyReason)).setText(reason);
        add.findViewById(R.id.continueBtn).performClick();
    }

    /**
     * Text in the standard message view of the newest dialog, where the minimum-amount alerts
     * appear.
     */
    private static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Resource id the row's background was inflated from, which is how the highlighted row is told
     * apart from the others.
     */
    private static int background(AddMoneyActivity add, int row) {
        return shadowOf(add.findViewById(row).getBackground()).getCreatedFromResId();
    }

    @Test
    public void methodIsChosenByRowOrRadioAndOpensItsPayment() {
        AddMoneyActivity add = open(4, AddMoneyActivity.class);
        // Clicking the Nagad row must also check its radio button and highlight only that row.
        request(add, R.id.NagadLayout, "500", "রিচার্জ");
        assertEquals(R.id.radioNagad, ((RadioGroup) add.findViewById(R.id.paymentRadioGroup)).getCheckedRadioButtonId());
        assertEquals(R.drawable.bg_item_selected, background(add, R.id.NagadLayout));
        assertEquals(R.drawable.bg_item, background(add, R.id.bkashLayout));
        Intent nagad = shadowOf(add).getNextStartedActivity();
        assertEquals(OthersPaymentActivity.class.getName(), nagad.getComponent().getClassName());
        assertEquals("Nagad", nagad.getStringExtra("PaymentMethod"));
        assertEquals("500", nagad.getStringExtra("amount"));

        // Selecting by radio button highlights the bank row and clears the Nagad row. A bank
        // request leaves the app as a view intent whose decoded data carries the amount in its
        // message.
        request(add, R.id.radioBank, "6000", "বিল পেমেন্ট");
        assertEquals(R.drawable.bg_item_selected, background(add, R.id.BankLayout));
        assertEquals(R.drawable.bg_item, background(add, R.id.NagadLayout));
        Intent bank = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bank.getAction());
        assertTrue(URLDecoder.decode(bank.getDataString(), StandardCharsets.UTF_8).contains("আমি ব্যাংক এর মাধ্যমে mTopup Apps এ ৳6000 Add Money করতে চাই"));
    }

    @Test
    public void limitsAndMissingFieldsStopTheRequest() {
        AddMoneyActivity add = open(4, AddMoneyActivity.class);
        // The checks run in order: amount, then reason, then method, each reported by a toast. No
        // method is chosen in these three requests, so the third one reaches the method toast.
        request(add, 0, "", "রিচার্জ");
        assertEquals("টাকার পরিমান দিন", ShadowToast.getTextOfLatestToast());
        request(add, 0, "500", "");
        assertEquals("টাকা এড করার কারন সিলেক্ট করুন", ShadowToast.getTextOfLatestToast());
        request(add, 0, "500", "রিচার্জ");
        assertEquals("আগে একটি পেমেন্ট মেথড নির্বাচন করুন", ShadowToast.getTextOfLatestToast());

        // Each amount is one below its method's minimum (100, 200, 300 and 5,000). The last one,
        // 499 with Nagad, clears Nagad's 200 but is blocked by the drive-pack reason's own 500
        // minimum, so the reason limit is checked on top of the method limit.
        request(add, R.id.bkashLayout, "99", "রিচার্জ");
        assertEquals("বিকাশের মাধ্যমে সর্বনিম্ন ট্রানজেকশন ৳100 টাকা", alert());
        request(add, R.id.NagadLayout, "199", "রিচার্জ");
        assertEquals("নগদের সর্বনিম্ন অ্যামাউন্ট ৳200", alert());
        request(add, R.id.RoketLayout, "299", "রিচার্জ");
        assertEquals("রকেটের সর্বনিম্ন অ্যামাউন্ট ৳300", alert());
        request(add, R.id.BankLayout, "4999", "রিচার্জ");
        assertEquals("ব্যাংকের মাধ্যমে সর্বনিম্ন ট্রানজেকশন ৳5,000 টাকা", alert());
        request(add, R.id.NagadLayout, "499", "ড্রাইভ প্যাক");
        assertEquals("ড্রাইভ প্যাকের জন্য সর্বনিম্ন অ্যাড মানি ৳500 টাকা", alert());
        // None of the blocked requests started an activity.
        assertEquals(null, shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void bkashPageAnswersUnpaid() throws Exception {
        AddMoneyActivity add = open(4, AddMoneyActivity.class);
        request(add, R.id.bkashLayout, "500", "রিচার্জ");
        BkashPaymentActivity bkash = next(add, BkashPaymentActivity.class);
        String url = shadowOf((WebView) bkash.findViewById(R.id.webview)).getLastLoadedUrl();
        // Fetches the same URL the WebView loaded, so the backend both serves the unpaid page and
        // records the query parameters the URL carried.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Payment not completed: unpaid"));
        }
        // The recorded amount, reason and phone show that the intent extras and the stored login
        // phone reached the backend intact after encoding.
        assertEquals("500", backend.bkashPayments.get(0).get("amount"));
        assertEquals("রিচার্জ", backend.bkashPayments.get(0).get("reason"));
        assertEquals(PHONE, backend.bkashPayments.get(0).get("phone"));
    }

    @Test
    public void nagadPaymentIsSubmittedOnceThenSentOnWhatsApp() throws Exception {
        AddMoneyActivity add = open(4, AddMoneyActivity.class);
        request(add, R.id.NagadLayout, "1500", "রিচার্জ");
        OthersPaymentActivity pay = next(add, OthersPaymentActivity.class);
        // Waits for the payment screen's backend lookup, so the receiving number and the amount
        // are filled in.
        settle();
        assertEquals("01911111111", text(pay, R.id.tvPaymentNumber));
        // The shown amount is grouped, while the copy button copies the plain "1500".
        assertEquals("৳1,500", text(pay, R.id.tvAmount));
        ClipboardManager clipboard = (ClipboardManager) pay.getSystemService(Context.CLIPBOARD_SERVICE);
        pay.findViewById(R.id.btnCopyNumber).performClick();
        assertEquals("01911111111", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        pay.findViewById(R.id.btnCopyAmount).performClick();
        assertEquals("1500", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Verify checks the sender number before the transaction ID and sets one field error per
        // click.
        pay.findViewById(R.id.btnVerify).performClick();
        assertEquals("আপনার নাম্বার দিন", ((EditText) pay.findViewById(R.id.etSenderNumber)).getError().toString());
        ((EditText) pay.findViewById(R.id.etSenderNumber)).setText("01855555555");
        pay.findViewById(R.id.btnVerify).performClick();
        assertEquals("ট্রানজেকশন আইডি দিন", ((EditText) pay.findViewById(R.id.etTrxID)).getError().toString());
        ((EditText) pay.findViewById(R.id.etTrxID)).setText("NG7788");
        pay.findViewById(R.id.btnVerify).performClick();
        // An accepted submission adds exactly one history row, with status pending.
        waitFor(() -> backend.history.size() == 1);
        settle();
        assertEquals("pending", backend.history.get(0).getString("status"));
        // Confirming the dialog starts a view intent whose decoded data carries the TrxID and the
        // sender number.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        String message = URLDecoder.decode(shadowOf(pay).getNextStartedActivity().getDataString(), StandardCharsets.UTF_8);
        assertTrue(message.contains("TrxID: NG7788") && message.contains("SenderNumber: 01855555555"));

        // Submitting the same TrxID again adds no row and shows the duplicate message in an alert.
        pay.findViewById(R.id.btnVerify).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(1, backend.history.size());
        assertEquals("এই TrxID আগে ব্যবহার করা হয়েছে",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
