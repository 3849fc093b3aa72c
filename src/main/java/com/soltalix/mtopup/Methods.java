/*
 * Helpers shared by the screens: amount and date formatting, random identifiers, clipboard
 * copying, opening links and a fire-and-forget notification post. The only instance state is the
 * random source, so each Methods object has its own SecureRandom, and the other methods depend
 * only on their arguments. Both formatting helpers return their input unchanged when it cannot be
 * parsed, so server text can be passed straight in.
 */
package com.soltalix.mtopup;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Methods {

    /**
     * 36 symbols: the 26 upper-case letters, then the 10 digits.
     */
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private final SecureRandom random = new SecureRandom();

    // ================= AMOUNT =================
    public String formatAmount(int amount) {
        // Grouped with no decimals, e.g. 5000 gives "5,000".
        return new DecimalFormat("#,##0").format(amount);
    }

    public String formatAmount(String amount) {
        try {
            // Up to two decimals with trailing zeros dropped, e.g. "1500" gives "1,500" and
            // "172.0" gives "172".
            return new DecimalFormat("#,##0.##").format(Double.parseDouble(amount));
        } catch (NumberFormatException | NullPointerException e) {
            // Null or non-numeric text comes back as given, so null stays null.
            return amount;
        }
    }

    public double getPercentageAmount(double amount, double percent) {
        // No rounding, e.g. amount 200 at 14 percent gives 28.0.
        return amount * percent / 100;
    }

    // ================= TRANSACTION ID =================
    public String getRandomString(int length) {
        // Each character is drawn on its own, uniformly from CHARACTERS. Length 0 gives an empty
        // string, and a negative length throws from the StringBuilder constructor.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return builder.toString();
    }

    // ================= DATE =================
    public String formatDateTimeToDateTime(String dateTime) {
        try {
            // US locale fixes the month names and AM/PM markers. A year-month-day 24-hour stamp
            // becomes day, short month name, year, then a 12-hour time with AM or PM, the shape
            // HistoryTest matches.
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            SimpleDateFormat output = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US);
            return output.format(input.parse(dateTime));
        } catch (ParseException | NullPointerException e) {
            // Unparseable or null input comes back as given. parse reads from the start of the
            // string and ignores any trailing text after the pattern.
            return dateTime;
        }
    }

    // ================= CLIPBOARD / LINKS =================
    public void copyText(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, "কপি করা হয়েছে", Toast.LENGTH_SHORT).show();
    }

    public void openUrl(String url, Activity activity) {
        // startActivity throws ActivityNotFoundException when no installed app can view the URI.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // ================= NOTIFICATION =================
    public void sendNotification(Context context, String url, boolean toAll, String token, String title, String body, String image) {
        // The caller gets no result: the reply and any error are only logged.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> Log.d("Notification", response),
                error -> Log.e("Notification", String.valueOf(error.getMessage()))) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // toAll travels as the text "true" or "false".
                params.put("to_all", String.valueOf(toAll));
                params.put("token", token);
                params.put("title", title);
                params.put("body", body);
                params.put("image", image);
                return params;
            }
        };
        // A new queue is made for each call and stopped by the listener once its single request
        // finishes, so its threads do not outlive the request.
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestEventListener((finished, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop();
        });
        queue.add(request);
    }
}
