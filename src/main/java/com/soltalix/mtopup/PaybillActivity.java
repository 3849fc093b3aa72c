/*
 * Screen for paying a utility bill from the user's stored account. On creation it reads the saved
 * phone number from shared preferences, asks the server for the account balance and keeps it in a
 * field, and fills the category and month dropdowns through an adapter that shows an icon beside
 * each label. The submit handler checks every field in a fixed order, including the amount against
 * the cached balance and the PIN against a locally stored four-digit PIN, and only then calls
 * callPayBillApi. That method posts the bill as JSON and shows a loading dialog until Volley
 * answers; on success it lowers the cached balance, sends a notification and shows a dialog whose
 * button clears the form. Both network calls share one request queue, which is stopped when the
 * activity is destroyed.
 */
package com.soltalix.mtopup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaybillActivity extends AppCompatActivity {

    /**
     * Shared by fetchBalance and callPayBillApi; it is created in onCreate before any request is
     * queued and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    AutoCompleteTextView BillCategoryAutocompleteTextview, BillMonthAutocompleteTextview;
    EditText BillNumber, BillAmount, MobileNumber,AdditionalInfo,pinNumber;
    TextView btnSubmit;
    SharedPreferences sharedPreferences;
    String userPhoneNumber;
    /**
     * Cached account balance, written by the fetchBalance callback and lowered after each
     * successful payment. It stays 0.0 until the balance response arrives, so until then any
     * positive amount fails the balance check on submit.
     */
    double Balance;
    /**
     * Provides the transaction id string and the notification sender used once a payment response
     * arrives.
     */
    Methods methods = new Methods();

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before fetchBalance below, because that call adds its request to this queue
        // straight away.
        requestQueue = Volley.newRequestQueue(this);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_paybill);
        // With edge-to-edge drawing the content would sit under the status and navigation bars, so
        // the root view is padded by their insets each time they are applied.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        BillCategoryAutocompleteTextview = findViewById(R.id.BillCategoryAutocompleteTextview);
        BillMonthAutocompleteTextview = findViewById(R.id.BillMonthAutocompleteTextview);
        BillNumber = findViewById(R.id.billNumber);
        BillAmount = findViewById(R.id.billAmount);
        MobileNumber = findViewById(R.id.MobileNumber);
        AdditionalInfo = findViewById(R.id.AdditionalInfo);
        pinNumber=findViewById(R.id.pinNumber);
        btnSubmit = findViewById(R.id.btnSubmit);

        // Keys read from this file in this screen are "phone", "pin", "name" and "token", each
        // with "" as the fallback when missing.
        sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        userPhoneNumber = sharedPreferences.getString("phone", "");
        // The request runs asynchronously, so onCreate continues before Balance is set; on failure
        // only a toast is shown and Balance keeps its previous value.
        fetchBalance(userPhoneNumber, new BalanceCallback() {
            @Override
            public void onBalanceReceived(double balance) {
                Balance = balance;
            }

            @Override
            public void onError(String message) {
                Toast.makeText(PaybillActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

        // Each label must match a case in getBillCategoryCode exactly, because submit maps the
        // field's text through that switch and rejects anything unmatched.
        String[] billCategories = {
                "Palli Biddut Postpaid",
                "Palli Biddut Prepaid",
                "DESCO Prepaid",
                "DESCO Postpaid",
                "NESCO Prepaid",
                "NESCO Postpaid",
                "DPDC Prepaid",
                "DPDC Postpaid",
                "BPDP Prepaid",
                "BPDP Postpaid",
                "WestZone Prepaid",
                "WestZone Postpaid",
                "Dhaka Wasa",
                "Titas Gas",
                "Karnapuli Gas",
                "Jalalabad Gas",
                "Sundorban Gas",
                "Bakrabad Gas"
        };

        // Parallel to billCategories: 18 icons for 18 labels, where icon i belongs to label i, so
        // adding a category means adding an icon at the same index.
        int[] billIcons = {
                R.drawable.ic_palli_biddut, R.drawable.ic_palli_biddut,
                R.drawable.ic_desko, R.drawable.ic_desko,
                R.drawable.ic_nesco, R.drawable.ic_nesco,
                R.drawable.ic_dpdc, R.drawable.ic_dpdc,
                R.drawable.ic_bpdp, R.drawable.ic_bpdp,
                R.drawable.ic_west_zone, R.drawable.ic_west_zone,
                R.drawable.ic_dhaka_wasa,
                R.drawable.ic_titas, R.drawable.ic_karnaphuli,
                R.drawable.ic_jalalabad, R.drawable.ic_sundorban,
                R.drawable.ic_bakrabad
        };

        CategoryAdapter adapter = new CategoryAdapter(this, billCategories, billIcons);
        BillCategoryAutocompleteTextview.setAdapter(adapter);

        // showDropDown opens the whole list on a tap, without waiting for the user to type enough
        // characters to trigger filtering.
        BillCategoryAutocompleteTextview.setOnClickListener(v -> {
            BillCategoryAutocompleteTextview.showDropDown();
        });

        BillMonthAutocompleteTextview.setOnClickListener(v -> {
            BillMonthAutocompleteTextview.showDropDown();
        });

        String[] billMonths = {
                "January",
                "February",
                "March",
                "April",
                "May",
                "June",
                "July",
                "August",
                "September",
                "October",
                "November",
                "December"
        };

        // Twelve entries, one per month, all using the same icon; the adapter needs one icon per
        // label.
        int[] billIconsMonth = {
                R.drawable.ic_month, R.drawable.ic_month,
                R.drawable.ic_month, R.drawable.ic_month,
                R.drawable.ic_month, R.drawable.ic_month,
                R.drawable.ic_month, R.drawable.ic_month,
                R.drawable.ic_month, R.drawable.ic_month,
                R.drawable.ic_month, R.drawable.ic_month
        };

        CategoryAdapter MonthAdapter = new CategoryAdapter(this, billMonths, billIconsMonth);
        BillMonthAutocompleteTextview.setAdapter(MonthAdapter);
        // Show dropdown on click
        BillMonthAutocompleteTextview.setOnClickListener(v -> {
            BillMonthAutocompleteTextview.showDropDown();
        });

        // Checks run in this order and each failure returns early: category, bill number, amount
        // present, amount parses, amount above zero, amount within balance, mobile number, month,
        // PIN length, PIN match. So an over-balance amount is reported before an empty mobile
        // number.
        btnSubmit.setOnClickListener(v -> {
            String billCategory = BillCategoryAutocompleteTextview.getText().toString().trim();
            // Null means the field text is not exactly one of the labels, for example a partly
            // typed label or an empty field.
            String paybillOperator = getBillCategoryCode(billCategory);
            if (paybillOperator == null) {
                Toast.makeText(this, "ক্যাটাগরি নির্বাচন করুন", Toast.LENGTH_SHORT).show();
                return;
            }
            String billNumber = BillNumber.getText().toString().trim();
            String billAmount = BillAmount.getText().toString().trim();
            String mobileNumber = MobileNumber.getText().toString().trim();
            String billMonth = BillMonthAutocompleteTextview.getText().toString().trim();
            String additionalInfo = AdditionalInfo.getText().toString().trim();
            String inputPin = pinNumber.getText().toString().trim();
            String localPin =sharedPreferences.getString("pin","");
            // Validation
            if (TextUtils.isEmpty(billNumber)) {
                Toast.makeText(this, "বিল নম্বর দিন", Toast.LENGTH_SHORT).show();
                BillNumber.requestFocus();
                return;
            }

                double amount;
            if (TextUtils.isEmpty(billAmount)) {
                Toast.makeText(this, "বিলের টাকার পরিমান দিন", Toast.LENGTH_SHORT).show();
                BillAmount.requestFocus();
                return;
            }
            // Accepts any text Double.parseDouble takes, e.g. "12.5" gives 12.5, while "abc" or
            // "1,000" throws and is reported as an invalid amount.
            try {
                amount = Double.parseDouble(billAmount);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "বিল টাকার পরিমান সঠিক নয়", Toast.LENGTH_SHORT).show();
                BillAmount.requestFocus();
                return;
            }
            // Zero and negative amounts are rejected here, e.g. "0" or "-5".
            if (amount <= 0) {
                Toast.makeText(this, "বিল টাকার পরিমান শুন্যের চেয়ে বড় হতে হবে", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only a strictly larger amount is blocked: with Balance 500, an amount of 500 passes
            // and 500.01 opens this dialog. The dialog is not cancelable, so only its OK button
            // closes it.
            if (amount > Balance) {
                Dialog dialog = new Dialog(PaybillActivity.this);
                dialog.setContentView(R.layout.error);
                dialog.setCancelable(false);

                TextView Title = dialog.findViewById(R.id.tvTitle);
                TextView Msg = dialog.findViewById(R.id.tvMessage);
                Button btnOk = dialog.findViewById(R.id.btnOk);
                Title.setText("Error");
                Msg.setText("অপর্যাপ্ত ব্যালেন্স");

                btnOk.setOnClickListener(vw -> dialog.dismiss());
                dialog.show();
                return;
            }
            if (TextUtils.isEmpty(mobileNumber)) {
                Toast.makeText(this, "মোবাইল নম্বর দিন", Toast.LENGTH_SHORT).show();
                MobileNumber.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(billMonth)) {
                Toast.makeText(this, "একটি মাস নির্বাচন করুন", Toast.LENGTH_SHORT).show();
                BillMonthAutocompleteTextview.requestFocus();
                return;
            }
            // Requires exactly four characters, so "123" or "12345" is rejected before any
            // comparison.
            if (TextUtils.isEmpty(inputPin) || inputPin.length() != 4) {
                Toast.makeText(this, "আপনার চার সংখ্যার পিন দিন", Toast.LENGTH_SHORT).show();
                pinNumber.requestFocus();
                return;
            }
            // Compared with the PIN stored in preferences; on a mismatch the PIN field is emptied
            // so the user types it again.
            if (!inputPin.equals(localPin)) {
                Toast.makeText(this,"পিন মিলছে না",Toast.LENGTH_SHORT).show();
                pinNumber.setText("");
                pinNumber.requestFocus();
                return;
            }

            // An empty note is sent as "N/A" rather than as an empty string.
            if(TextUtils.isEmpty(additionalInfo)){
                additionalInfo="N/A";
            }

            String username = sharedPreferences.getString("name", "");
            // billAmount is passed as the trimmed text the user typed, not the parsed double, so
            // "100.50" reaches the server exactly as typed.
            callPayBillApi(username,userPhoneNumber, paybillOperator,billCategory, billNumber,billAmount, mobileNumber, billMonth,additionalInfo);
            Log.d("Credintials", "Name: " + username + " Phone: " + userPhoneNumber);
            Log.d("Credintials", "MonthName" + billMonth);

        });

    }

    private void callPayBillApi(String username, String phone, String paybillOperator,String billCategory, String billNumber, String billAmount ,String mobileNumber, String billMonth, String additionalInfo ) {
        String url = getString(R.string.Base_url) + "bill_payment.php";

        // Request fields are keyed by the server's parameter names; billOperator carries the
        // category's display label.
        Map<String, String> params = new HashMap<>();
        // A new trxid is requested from methods.getRandomString(10) on every call, so each submit
        // asks for its own id.
        String trxid = methods.getRandomString(10);
        params.put("billOperator", billCategory);
        params.put("billNumber",billNumber);
        params.put("billAmount",billAmount);
        params.put("mobileNumber", mobileNumber);
        params.put("monthName", billMonth);
        params.put("trxid",trxid);
        params.put("note",additionalInfo);
        params.put("username",username);
        params.put("userPhoneNumber",phone);

        // The loading dialog is not cancelable; the success and error callbacks below each dismiss
        // it first.
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.loading_animation);
        dialog.setCancelable(false);

        LottieAnimationView lottieAnimationView = dialog.findViewById(R.id.lottieAnimationView);
        lottieAnimationView.setAnimation(R.raw.custom_loader);
        lottieAnimationView.playAnimation();

        dialog.show();

        // The params map becomes the JSON request body, unlike fetchBalance, which sends form
        // fields.
        JsonObjectRequest payBillRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                response -> {
                    dialog.dismiss();
                    try {
                        // getBoolean throws JSONException if "result" is missing or not a boolean,
                        // which lands in the catch below and shows a parsing toast. The loading
                        // dialog has already been dismissed by then.
                        boolean result = response.getBoolean("result");
                        String message = response.optString("message", "");
                        Log.d("API Response", "Response: " + response.toString());

                        if (result) {
                            // Only the local cache is reduced, e.g. 500 - 120 = 380, and a later
                            // submit in the same screen is checked against 380 without fetching
                            // the balance again.
                            Balance -= Double.parseDouble(billAmount);
                            String title = "✅বিল পেমেন্ট সফল✅";
                            String msg = billCategory + " এর জন্য বিল পেমেন্ট সফল হয়েছে। ";
                            String url2 = getString(R.string.Base_url) + "notification/send_notification.php";
                            // Uses the device token saved under "token"; the same call is made on
                            // the failure branch with different text.
                            methods.sendNotification(this,url2,false, sharedPreferences.getString("token", ""), title, msg, "");
                            Dialog successDialog = new Dialog(PaybillActivity.this);
                            successDialog.setContentView(R.layout.success);  // success dialog layout name
                            successDialog.setCancelable(false);
                            TextView Title = successDialog.findViewById(R.id.tvTitle);
                            TextView Msg = successDialog.findViewById(R.id.tvMessage);
                            Button btnOk = successDialog.findViewById(R.id.btnOk);
                            Title.setText("Success");
                            Msg.setText("বিল পেমেন্ট সফল হয়েছে।");

                            // Clears every input, including the category, so the next submit stops
                            // at the category check until a category is picked again.
                            btnOk.setOnClickListener(view -> {
                                BillNumber.setText("");
                                BillAmount.setText("");
                                MobileNumber.setText("");
                                pinNumber.setText("");
                                AdditionalInfo.setText("");
                                BillMonthAutocompleteTextview.setText("");
                                BillCategoryAutocompleteTextview.setText("");
                                successDialog.dismiss();
                            });

                            successDialog.show();

                        } else {
                            // Reached when the server answers with result false; it notifies the
                            // user and shows the same non-cancelable error dialog used for network
                            // errors.
                            String title = "❌বিল পেমেন্ট ব্যার্থ❌";
                            String msg = billCategory + " এর জন্য বিল পেমেন্ট ব্যার্থ হয়েছে। অনুগ্রহ করে কিছুক্ষন পর আবার চেষ্টা করুন।";
                            String url2 = getString(R.string.Base_url) + "notification/send_notification.php";
                            methods.sendNotification(this,url2,false, sharedPreferences.getString("token", ""), title, msg, "");

                            Dialog errorDialog = new Dialog(PaybillActivity.this);
                            errorDialog.setContentView(R.layout.error);
                            errorDialog.setCancelable(false);

                            TextView Title = errorDialog.findViewById(R.id.tvTitle);
                            TextView Msg = errorDialog.findViewById(R.id.tvMessage);
                            Button btnOk = errorDialog.findViewById(R.id.btnOk);
                            Title.setText("সার্ভার ডাউন");
                            Msg.setText("কিছুক্ষন পর আবার চেষ্টা করুন");

                            btnOk.setOnClickListener(view -> errorDialog.dismiss());
                            errorDialog.show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Parsing Error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // Runs for network failures, timeouts and error status codes. It dismisses the
                    // loader, shows the error dialog and also toasts the Volley error message.
                    dialog.dismiss();
                    Dialog errorVolleyDialog = new Dialog(PaybillActivity.this);
                    errorVolleyDialog.setContentView(R.layout.error);
                    errorVolleyDialog.setCancelable(false);

                    TextView Title = errorVolleyDialog.findViewById(R.id.tvTitle);
                    TextView Msg = errorVolleyDialog.findViewById(R.id.tvMessage);
                    Button btnOk = errorVolleyDialog.findViewById(R.id.btnOk);
                    Title.setText("সার্ভার ডাউন");
                    Msg.setText("কিছুক্ষন পর আবার চেষ্টা করুন");

                    btnOk.setOnClickListener(view -> errorVolleyDialog.dismiss());
                    errorVolleyDialog.show();
                    Toast.makeText(getApplicationContext(), "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                }) {

            // The same fixed header set is sent by both requests in this screen.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 Chrome/120.0.0.0 Mobile Safari/537.36");
                headers.put("Accept", "application/json");
                headers.put("Accept-Language", "en-US,en;q=0.9");
                headers.put("Connection", "keep-alive");
                headers.put("Cache-Control", "no-cache");
                return headers;
            }
        };

        // Each attempt may wait up to 30000 ms before timing out; the retry count and backoff keep
        // Volley's defaults.
        payBillRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(payBillRequest);
    }


    /**
     * Lets fetchBalance report either a parsed balance or an error text to its caller on the main
     * thread.
     */
    public interface BalanceCallback {
        void onBalanceReceived(double balance);
        void onError(String message);
    }

    /**
     * Shows its own loading dialog and always dismisses it before calling back. A null callback is
     * allowed and then every outcome is ignored.
     */
    private void fetchBalance(String phone, BalanceCallback callback) {
        String url = getString(R.string.Base_url) + "get_balance.php";

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.loading_animation);
        dialog.setCancelable(false);

        LottieAnimationView lottieAnimationView = dialog.findViewById(R.id.lottieAnimationView);
        lottieAnimationView.setAnimation(R.raw.custom_loader);
        lottieAnimationView.playAnimation();

        dialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    dialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(response);
                        // When "success" is false, the server's "message" goes to onError. A
                        // missing "success", "balance" or "message" throws and ends in the catch,
                        // which reports "Parsing error".
                        if (json.getBoolean("success")) {
                            double balance = json.getDouble("balance");
                            if (callback != null) callback.onBalanceReceived(balance);
                        } else {
                            if (callback != null) callback.onError(json.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) callback.onError("Parsing error");
                    }
                },
                error -> {
                    dialog.dismiss();
                    if (callback != null) callback.onError("Server error");
                }
        ) {
            // StringRequest sends these values as a form-encoded body, so the server receives the
            // phone number as the "phone" field.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 Chrome/120.0.0.0 Mobile Safari/537.36");
                headers.put("Accept", "application/json");
                headers.put("Accept-Language", "en-US,en;q=0.9");
                headers.put("Connection", "keep-alive");
                headers.put("Cache-Control", "no-cache");
                return headers;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Matching is exact and case-sensitive on the trimmed field text, e.g. the first label in
     * billCategories gives "PBD". Any text not listed, including "", gives null, which submit
     * treats as no category chosen.
     */
    private String getBillCategoryCode(String selectedCategory) {
        switch (selectedCategory) {
            case "Palli Biddut Postpaid":
                return "PBD";
            case "Palli Biddut Prepaid":
                return "PBP";
            case "DESCO Prepaid":
                return "DSP";
            case "DESCO Postpaid":
                return "DSD";
            case "NESCO Prepaid":
                return "NSP";
            case "NESCO Postpaid":
                return "NSD";
            case "DPDC Prepaid":
                return "DPP";
            case "DPDC Postpaid":
                return "DPD";
            case "BPDP Prepaid":
                return "BPP";
            case "BPDP Postpaid":
                return "BPD";
            case "WestZone Prepaid":
                return "WZP";
            case "WestZone Postpaid":
                return "WZD";
            case "Dhaka Wasa":
                return "DW";
            case "Titas Gas":
                return "TTG";
            case "Karnapuli Gas":
                return "KRP";
            case "Jalalabad Gas":
                return "JLB";
            case "Sundorban Gas":
                return "SBG";
            case "Bakrabad Gas":
                return "BRD";
                case "Ambarit":
                return "ART";

            default:
                return null;
        }
    }

    /**
     * Inner adapter that draws each dropdown row from item_autocomplete with a text label and an
     * icon.
     */
    public class CategoryAdapter extends ArrayAdapter<String> {

        private final String[] items;
        private final int[] icons;

        /**
         * items is also handed to ArrayAdapter so its built-in filtering works over the labels;
         * icons must have one entry for each item, at the same index.
         */
        public CategoryAdapter(Context context, String[] items, int[] icons) {
            super(context, R.layout.item_autocomplete, items);
            this.items = items;
            this.icons = icons;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The closed field and the open list both use the same row layout.
            return createItemView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        private View createItemView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused and only its text and icon are reset, which avoids
            // inflating a new row for every position.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.item_autocomplete, parent, false);
            }

            TextView itemText = convertView.findViewById(R.id.itemText);
            ImageView itemIcon = convertView.findViewById(R.id.itemIcon);

            itemText.setText(getItem(position));
            // While the user types, the autocomplete filter shrinks the list, so position indexes
            // the filtered items and not the full array. The label is therefore looked up in items
            // to find its icon: if only the third label remains, it sits at position 0, indexOf
            // returns 2, and icons[2] is shown.
            itemIcon.setImageResource(icons[java.util.Arrays.asList(items).indexOf(getItem(position))]);

            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so no queued request is dispatched after this
        // screen is gone.
        requestQueue.stop();
        super.onDestroy();
    }
}
