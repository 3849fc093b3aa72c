/*
 * Lets the user enter an amount, pick a reason from a dropdown and choose one of four payment
 * options, then checks the amount against per-option minimums before moving on. onCreate binds the
 * views, links each option row to the radio group, starts a GET that fills the min* fields, and
 * attaches the continue handler. handleContinue reads those fields, so until the response is
 * parsed they stay at 0 and every minimum check passes for a non-negative amount. Three options
 * open a payment screen with the amount and reason as extras; the bank option opens a prefilled
 * chat link instead.
 */
package com.soltalix.mtopup;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddMoneyActivity extends AppCompatActivity {
    private RequestQueue requestQueue;
    LinearLayout bkashLayout, NagadLayout, RocketLayout, BankLayout;
    TextView continueBtn;

    Methods methods = new Methods();
    RadioButton radioBkash, radioNagad, radioRocket, radioBank;
    TextInputEditText amount;
    MaterialAutoCompleteTextView addMoneyReason;
    /**
     * Minimum amounts filled by fetchAddMoneyLimits. They start at 0, so a test like enteredAmount
     * < minBkash cannot fail before the server response is parsed, or if it never is.
     */
    int minBkash = 0, minNagad = 0, minRocket = 0, minBank = 0, minDrivePack = 0;


    RadioGroup paymentRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue is created before fetchAddMoneyLimits adds to it and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_add_money);
        // EdgeToEdge lets content draw behind the system bars, so the root view is padded by the
        // bar insets to keep the form out from under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        amount = findViewById(R.id.amount);
        bkashLayout = findViewById(R.id.bkashLayout);
        NagadLayout = findViewById(R.id.NagadLayout);
        // The field name and the layout id are spelled differently ("RoketLayout"); the id must
        // match the layout file as written.
        RocketLayout = findViewById(R.id.RoketLayout);
        BankLayout = findViewById(R.id.BankLayout);
        continueBtn = findViewById(R.id.continueBtn);
        radioBkash = findViewById(R.id.radioBkash);
        radioNagad = findViewById(R.id.radioNagad);
        radioRocket = findViewById(R.id.radioRocket);
        radioBank = findViewById(R.id.radioBank);
        addMoneyReason = findViewById(R.id.addMoneyReason);
        paymentRadioGroup = findViewById(R.id.paymentRadioGroup);


        // These helpers dereference the views found above, so they must run after every
        // findViewById call or they hit null fields.
        makeLayoutsClickable();
        changeRadioButtonColor();
        changeBgWhenSelected();


        // The third entry must match the literal compared in handleContinue exactly; editing the
        // text here alone turns the drive pack minimum off.
        String[] reasonList = {
                "রিচার্জ",
                "বিল পেমেন্ট",
                "ড্রাইভ প্যাক"
        };

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(
                        this,
                        android.R.layout.simple_list_item_1,
                        reasonList
                );

        addMoneyReason.setAdapter(adapter);

        // show the reason list on tap
        addMoneyReason.setOnClickListener(v -> addMoneyReason.showDropDown());
        // Shows a non-cancelable loading dialog until the limits response or an error arrives.
        fetchAddMoneyLimits();

        continueBtn.setOnClickListener(this::continueBtnOnClick);


    }

    private void continueBtnOnClick(View view) {
        handleContinue();
    }


    /**
     * Checks run in a fixed order: empty amount, empty reason, no option selected, the drive pack
     * minimum, and then the selected option's minimum. Each failure shows a message and returns.
     * For example, with reason drive pack, minDrivePack 500, minBkash 50 and amount 300, the
     * method stops at the drive pack alert even though 300 meets the option's minimum.
     */
    private void handleContinue() {

        int selectedId = paymentRadioGroup.getCheckedRadioButtonId();

        String amountStr = amount.getText().toString();
        String reason = addMoneyReason.getText().toString();

        // ---------------- BASIC VALIDATION ----------------
        if (amountStr.isEmpty()) {
            amount.setError("টাকার পরিমান দিন");
            Toast.makeText(this, "টাকার পরিমান দিন", Toast.LENGTH_SHORT).show();
            return;
        }

        if (reason.isEmpty()) {
            addMoneyReason.setError("টাকা এড করার কারন সিলেক্ট করুন");
            Toast.makeText(this, "টাকা এড করার কারন সিলেক্ট করুন", Toast.LENGTH_SHORT).show();
            return;
        }

        if (selectedId == View.NO_ID) {
            Toast.makeText(this, "আগে একটি পেমেন্ট মেথড নির্বাচন করুন", Toast.LENGTH_SHORT).show();
            return;
        }

        // Reached only with a non-empty amount string, which is parsed as a whole number.
        int enteredAmount = Integer.parseInt(amountStr);

        // ---------------- DRIVE PACK RULE ----------------
        if (reason.equals("ড্রাইভ প্যাক")) {
            if (enteredAmount < minDrivePack) {
                showAlert("ড্রাইভ প্যাকের জন্য সর্বনিম্ন অ্যাড মানি ৳" +
                        methods.formatAmount(minDrivePack) + " টাকা");
                return;
            }
        }

        // ---------------- PAYMENT METHOD CHECK ----------------
        if (selectedId == R.id.radioBkash) {

            if (enteredAmount < minBkash) {
                showAlert("বিকাশের মাধ্যমে সর্বনিম্ন ট্রানজেকশন ৳" + minBkash + " টাকা");
                return;
            }

            // Only this branch calls finish(), so Back from the payment screen does not return
            // here; the Nagad and Rocket branches leave this screen on the back stack.
            Intent i = new Intent(this, BkashPaymentActivity.class);
            i.putExtra("amount", amountStr);
            i.putExtra("reason", reason);
            startActivity(i);
            finish();

        } else if (selectedId == R.id.radioNagad) {

            if (enteredAmount < minNagad) {
                showAlert("নগদের সর্বনিম্ন অ্যামাউন্ট ৳" + minNagad);
                return;
            }

            // One activity serves two options and tells them apart by the PaymentMethod extra,
            // sent as "Nagad" or "Roket" exactly as spelled here.
            Intent i = new Intent(this, OthersPaymentActivity.class);
            i.putExtra("amount", amountStr);
            i.putExtra("reason", reason);
            i.putExtra("PaymentMethod", "Nagad");
            startActivity(i);

        } else if (selectedId == R.id.radioRocket) {

            if (enteredAmount < minRocket) {
                showAlert("রকেটের সর্বনিম্ন অ্যামাউন্ট ৳" + minRocket);
                return;
            }

            Intent i = new Intent(this, OthersPaymentActivity.class);
            i.putExtra("amount", amountStr);
            i.putExtra("reason", reason);
            i.putExtra("PaymentMethod", "Roket");
            startActivity(i);

        } else if (selectedId == R.id.radioBank) {

            if (enteredAmount < minBank) {
                showAlert("ব্যাংকের মাধ্যমে সর্বনিম্ন ট্রানজেকশন ৳" +
                        methods.formatAmount(minBank) + " টাকা");
                return;
            }

            // The bank option opens no payment screen; the request goes out as a chat message
            // built from the raw amount text.
            openWhatsApp("ব্যাংক", amountStr);
        }
    }


    private void fetchAddMoneyLimits() {

        // The Base_url resource must end with a path separator, because the script name is
        // appended directly.
        String url = getString(R.string.Base_url) + "get_add_money_limits.php";


        Dialog progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.loading_animation);
        progressDialog.setCancelable(false);

        LottieAnimationView lottieAnimationView = progressDialog.findViewById(R.id.lottieAnimationView);
        lottieAnimationView.setAnimation(R.raw.custom_loader);
        lottieAnimationView.playAnimation();

        progressDialog.show();

        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                response -> {
                    progressDialog.dismiss();
                    try {

                        // getJSONObject and getInt throw if a key is missing or is not a number.
                        // Fields assigned before the throw keep their new values and the rest keep
                        // their old ones. For example, a missing "rocket" key updates minBkash and
                        // minNagad but leaves minRocket, minBank and minDrivePack unchanged.
                        JSONObject obj = new JSONObject(response);
                        JSONObject limits = obj.getJSONObject("limits");

                        minBkash = limits.getInt("bkash");
                        minNagad = limits.getInt("nagad");
                        minRocket = limits.getInt("rocket");
                        minBank = limits.getInt("bank");
                        minDrivePack = limits.getInt("drive_pack");

                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                },
                error -> {
                    Log.e("LIMIT_ERROR", error.toString());
                    progressDialog.dismiss();
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        requestQueue.add(request);
    }


    /**
     * The message is URL-encoded so that spaces and non-ASCII text survive as the wa.me link's
     * text query parameter.
     */
    private void openWhatsApp(String paymentName, String amount) {

        String phoneNumber = "+8801700000000";

        String message =
                "আমি " + paymentName + " এর মাধ্যমে " +
                        getString(R.string.app_name) +
                        " Apps এ ৳" + amount +
                        " Add Money করতে চাই";
        try {

            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // expected to run.
            String encodedText = URLEncoder.encode(message, "UTF-8");
            String url = "https://wa.me/" + phoneNumber + "?text=" + encodedText;
            methods.openUrl(url, this);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    private void showAlert(String msg) {
        // The OK button has no listener; it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("এলার্ট")
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }



    // ---------------- Toast Helper ----------------
    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tapping a row checks its radio button, which also fires the listener set in
     * changeBgWhenSelected, so a row tap and a button tap update the background the same way.
     */
    private void makeLayoutsClickable() {

        bkashLayout.setOnClickListener(v ->
                paymentRadioGroup.check(R.id.radioBkash)
        );

        NagadLayout.setOnClickListener(v ->
                paymentRadioGroup.check(R.id.radioNagad)
        );

        RocketLayout.setOnClickListener(v ->
                paymentRadioGroup.check(R.id.radioRocket)
        );

        BankLayout.setOnClickListener(v ->
                paymentRadioGroup.check(R.id.radioBank)
        );
    }
    private void changeRadioButtonColor() {

        // The same green tint is applied to all four buttons in every state.
        ColorStateList greenColor =
                ColorStateList.valueOf(Color.parseColor("#2E7D32"));

        radioBkash.setButtonTintList(greenColor);
        radioNagad.setButtonTintList(greenColor);
        radioRocket.setButtonTintList(greenColor);
        radioBank.setButtonTintList(greenColor);
    }
    private void changeBgWhenSelected() {

        // Every row is reset first and then the checked one is highlighted, so exactly one row is
        // highlighted. An id that matches no branch, such as -1 after the check is cleared, leaves
        // all rows at the default background.
        paymentRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {

            // সব default ব্যাকগ্রাউন্ড এ রিসেট
            bkashLayout.setBackgroundResource(R.drawable.bg_item);
            NagadLayout.setBackgroundResource(R.drawable.bg_item);
            RocketLayout.setBackgroundResource(R.drawable.bg_item);
            BankLayout.setBackgroundResource(R.drawable.bg_item);

            // শুধুমাত্র ক্লিক করা রেডিও অনুযায়ী selected ব্যাকগ্রাউন্ড সেট
            if (checkedId == R.id.radioBkash) {
                bkashLayout.setBackgroundResource(R.drawable.bg_item_selected);

            } else if (checkedId == R.id.radioNagad) {
                NagadLayout.setBackgroundResource(R.drawable.bg_item_selected);

            } else if (checkedId == R.id.radioRocket) {
                RocketLayout.setBackgroundResource(R.drawable.bg_item_selected);

            } else if (checkedId == R.id.radioBank) {
                BankLayout.setBackgroundResource(R.drawable.bg_item_selected);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers before the activity is torn down.
        requestQueue.stop();
        super.onDestroy();
    }
}
