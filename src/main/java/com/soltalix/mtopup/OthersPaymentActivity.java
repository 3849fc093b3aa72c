/*
 * Shows Nagad or Roket send-money instructions, fetches the receiving number from the server, and
 * lets the user copy that number and the amount. After the user enters a sender number and
 * transaction ID, it posts the payment as pending and then offers a WhatsApp message carrying the
 * same details. onCreate reads the user from preferences and the amount, reason and method from
 * the intent. It then calls loadPaymentNumber, which hides the form until the number arrives. The
 * verify button leads to submitPayment, whose success dialog leads to openWhatsApp. One
 * RequestQueue serves both server calls and is stopped in onDestroy.
 */
package com.soltalix.mtopup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OthersPaymentActivity extends AppCompatActivity {
    /**
     * Shared by loadPaymentNumber and submitPayment; created in onCreate before either can run,
     * and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    ImageView PaymentMethodIcon, btnCopyNumber, btnCopyAmount;
    TextView PaymentMethodHeading, tvPaymentNumber, tvAmount, tvPaymentAmount, btnVerify;
    EditText etSenderNumber, etTrxID;
    TextView PaymentInstruction;
    Methods methods = new Methods();
    LinearLayout MainLayout;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);

        EdgeToEdge.enable(this);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        setContentView(R.layout.activity_others_payment);
        // Pads the root view by the system bar insets and returns the insets unchanged, so child
        // views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            v.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom
            );

            return insets;
        });
        PaymentMethodIcon = findViewById(R.id.PaymentMethodIcon);
        btnCopyNumber = findViewById(R.id.btnCopyNumber);
        btnCopyAmount = findViewById(R.id.btnCopyAmount);
        PaymentMethodHeading = findViewById(R.id.PaymentMethodHeading);
        tvPaymentNumber = findViewById(R.id.tvPaymentNumber);
        tvAmount = findViewById(R.id.tvAmount);
        tvPaymentAmount = findViewById(R.id.tvPaymentAmount);
        btnVerify = findViewById(R.id.btnVerify);
        etSenderNumber = findViewById(R.id.etSenderNumber);
        etTrxID = findViewById(R.id.etTrxID);
        PaymentInstruction = findViewById(R.id.PaymentInstruction);
        MainLayout = findViewById(R.id.MainLayout);
        // Name and phone default to empty strings when never stored, and are then sent to the
        // server as empty fields.
        sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        String userName = sharedPreferences.getString("name", "");
        String userPhone = sharedPreferences.getString("phone", "");
        // Extras are null when absent. amount is later passed to Float.parseFloat in
        // submitPayment, so it must be a decimal number string for submission to work.
        String amount = getIntent().getStringExtra("amount");
        String reason  = getIntent().getStringExtra("reason");
        String PaymentMethod  = getIntent().getStringExtra("PaymentMethod");

        // The hasExtra guard keeps the switch from running on a null string, which would throw. A
        // value matching neither case loads no number and leaves the icon, heading and
        // instructions at their layout defaults.
        if (getIntent().hasExtra("PaymentMethod")){
            switch (PaymentMethod) {
                case "Nagad":
                    loadPaymentNumber(PaymentMethod);
                    PaymentMethodIcon.setImageResource(R.drawable.ic_nagad);
                    PaymentMethodHeading.setText("Nagad Send Money");
                    PaymentInstruction.setText("""
                            1. *167# ডায়াল করুন অথবা নগদ অ্যাপে যান
                            2. Send Money নির্বাচন করুন
                            3. উপরের নাম্বারে টাকা পাঠান
                            4. টাকার পরিমাণ লিখুন
                            5. আপনার Transaction ID কপি করুন
                            6. নিচে Transaction ID দিন""");
                    break;
                // The spelling "Roket" must match both the caller's extra and the check in
                // loadPaymentNumber; the server's JSON key is "rocket".
                case "Roket":
                    loadPaymentNumber(PaymentMethod);
                    PaymentMethodIcon.setImageResource(R.drawable.ic_rocket);
                    PaymentMethodHeading.setText("Roket Send Money");
                    PaymentInstruction.setText("""
                            1. *322# ডায়াল করুন অথবা রকেট অ্যাপে যান
                            2. Send Money নির্বাচন করুন
                            3. উপরের নাম্বারে টাকা পাঠান
                            4. টাকার পরিমাণ লিখুন
                            5. আপনার Transaction ID কপি করুন
                            6. নিচে Transaction ID দিন""");
                    break;
            }
        }



        if (getIntent().hasExtra("amount")){
            tvAmount.setText("৳"+ methods.formatAmount(amount));
        }

        btnCopyAmount.setOnClickListener(v -> {
            // Copies the raw extra, not the formatted text shown with the taka sign.
            methods.copyText(amount, OthersPaymentActivity.this);
        });

        btnCopyNumber.setOnClickListener(v -> {
            // Copies whatever the label holds, which is empty until loadPaymentNumber succeeds.
            methods.copyText(tvPaymentNumber.getText().toString(), OthersPaymentActivity.this);
        });

        // Checks only that the fields are non-empty, in order; the first empty field gets an error
        // and submission stops there.
        btnVerify.setOnClickListener(v -> {
            if (etSenderNumber.getText().toString().isEmpty()){
                etSenderNumber.setError("আপনার নাম্বার দিন");
                return;
            }
            if (etTrxID.getText().toString().isEmpty()){
                etTrxID.setError("ট্রানজেকশন আইডি দিন");
                return;
            }
            submitPayment(userName, userPhone, etTrxID.getText().toString(), etSenderNumber.getText().toString(), amount, PaymentMethod, reason);
        });

    }

    // ================= WHATSAPP =================
    private void openWhatsApp(String method, String amount, String transactionId, String senderNumber) {

        // The amount arrives already formatted by the caller, and the app name comes from string
        // resources.
        String message =
                "আমি " + method + " এর মাধ্যমে " + getString(R.string.app_name) + " Apps এ ৳" + amount + " Add Money করেছি। " +
                        "\n\n TrxID: " + transactionId +
                        "\n SenderNumber: " + senderNumber
                ;

        String url;
        try {
            // encode with a charset name declares a checked exception; if it is thrown, no URL is
            // opened.
            url = "https://wa.me/+8801700000000?text=" + URLEncoder.encode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        methods.openUrl(url, this);
    }
    // ================= submit =================
    private void submitPayment(
            String user_name,
            String user_phone,
            String transactionId,
            String senderNumber,
            String amount,
            String method,
            String reason

    ) {

        // The endpoint path is appended to the Base_url string resource.
        String url = getString(R.string.Base_url) +"insert_payments.php";

        float amt;
        // Parsed before the dialog appears and sent back as String.valueOf(amt). So "500" is
        // posted as "500.0" and "100.10" as "100.1".
        amt = Float.parseFloat(amount);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.loading_animation);
        dialog.setCancelable(false);
        LottieAnimationView lottieAnimationView = dialog.findViewById(R.id.lottieAnimationView);
        lottieAnimationView.setAnimation(R.raw.custom_loader);
        lottieAnimationView.playAnimation();
        // Non-cancelable, so the screen stays blocked until either the response or the error
        // callback dismisses it.
        dialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    // Dismissed first so that every response path, including the parse failure
                    // below, clears the loader.
                    dialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Expects a JSON object with a boolean status and a string message. A
                        // missing key or non-JSON body throws and lands in the Parsing Error
                        // branch.
                        boolean status = obj.getBoolean("status");
                        String message = obj.getString("message");

                        if (status) {
                            // whatsapp message
                            Dialog successDialog = new Dialog(OthersPaymentActivity.this);
                            successDialog.setContentView(R.layout.success);
                            successDialog.setCancelable(false);
                            TextView title = successDialog.findViewById(R.id.tvTitle);
                            TextView tvMessage = successDialog.findViewById(R.id.tvMessage);
                            Button btnOk = successDialog.findViewById(R.id.btnOk);
                            // Reuses the success layout with the button relabeled, because the
                            // next step is sending a message rather than closing.
                            btnOk.setText("Send Message");

                            title.setText("Success");
                            tvMessage.setText("আপনার পেমেন্ট রিকোয়েস্টটি সম্পন্ন করতে Send Message বাটনে ক্লিক করুন। ");
                            // WhatsApp opens only from this button. The server has already
                            // accepted the pending payment by this point, whether or not the user
                            // sends the message.
                            btnOk.setOnClickListener(v -> {
                                successDialog.dismiss();
                                openWhatsApp(method, methods.formatAmount(amount), transactionId, senderNumber);
                            });
                            successDialog.show();

                        } else {
                            // The server's own message is shown when status is false.
                            showDialog("Error", message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        showDialog("Error", "Parsing Error");
                    }
                },
                error -> {
                    // Covers any Volley error, including HTTP error codes, not only a lost
                    // connection.
                    showDialog("Network Error", "ইন্টারনেট সংযোগ চেক করুন");
                    dialog.dismiss();
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields. payment_id carries the sender's number, and status is
                // always "pending" from this screen.
                Map<String, String> p = new HashMap<>();
                p.put("user_name", user_name);
                p.put("user_phone", user_phone);
                p.put("trx_id", transactionId);
                p.put("payment_id", senderNumber);
                p.put("amount", String.valueOf(amt));
                p.put("method", method);
                p.put("reason", reason);
                p.put("status", "pending");

                return p;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> h = new HashMap<>();
                // Asks for a JSON reply; the response callback parses the body as JSON in every
                // case.
                h.put("User-Agent", "Mozilla/5.0 (Android)");
                h.put("Accept", "application/json");
                return h;
            }
        };

        // Runs asynchronously; Volley delivers both callbacks on the main thread, so they can
        // touch views directly.
        requestQueue.add(request);
    }

    // ================= DIALOG =================
    private void showDialog(String title, String msg) {
        // Non-cancelable, so the user must press OK to dismiss it.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", (d, w) -> d.dismiss())
                .setCancelable(false)
                .show();
    }

    private void loadPaymentNumber(String paymentMethod){
        // Fetched fresh on every call, including retries.
        String url =  getString(R.string.Base_url)+"payment_numbers.json";
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.loading_animation);
        dialog.setCancelable(false);
        LottieAnimationView lottieAnimationView = dialog.findViewById(R.id.lottieAnimationView);
        lottieAnimationView.setAnimation(R.raw.custom_loader);
        lottieAnimationView.playAnimation();
        dialog.show();
        // Hides the form while loading, so the user cannot copy or submit before the receiving
        // number is known.
        MainLayout.setVisibility(View.GONE);


        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    dialog.dismiss();
                    // The form is shown again for any parsed response, even when status is false,
                    // in which case the number label stays unchanged.
                    MainLayout.setVisibility(View.VISIBLE);
                    try {
                        boolean status = response.getBoolean("status");
                        if (!status) {
                            return;
                        }

                        JSONObject numbers = response.getJSONObject("numbers");

                        // Stays empty for a method other than the two handled, which clears the
                        // label.
                        String number = "";

                        if (paymentMethod.equals("Nagad")) {
                            number = numbers.getString("nagad");
                        }
                        else if (paymentMethod.equals("Roket")) {
                            number = numbers.getString("rocket");
                        }
                        tvPaymentNumber.setText(number);

                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        showDialog("Error", "Parsing Error");
                    }

                },
                error -> {
                    // Cancelable, unlike the other alerts.
                    new AlertDialog.Builder(this)
                            .setTitle("Network Error")
                            .setMessage("আপনার ইন্টারনেট সংযোগ চেক করুন")
                            .setPositiveButton("আবার চেষ্টা করুন", (dialog1, which) -> {
                                dialog1.dismiss();
                                // A retry starts a fresh call, with a new loading dialog.
                                // Dismissing this dialog without retrying leaves the form hidden.
                                loadPaymentNumber(paymentMethod);
                            })
                            .setCancelable(true)
                            .show();

                    error.printStackTrace();
                    // The loader is cleared after the retry alert is shown, so the form stays
                    // hidden behind it.
                    dialog.dismiss();
                }
        );

        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue on destroy keeps both server calls from being processed further once
        // the activity is gone.
        requestQueue.stop();
        super.onDestroy();
    }
}
