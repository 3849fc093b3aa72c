/*
 * Runs a mobile top-up screen. On creation it restores the last chosen operator from one
 * preferences file, reads the user's phone, PIN, name and token from another, and asks the server
 * for the user's balance, which it caches in userBalance. The recharge button checks the number,
 * amount and PIN locally and compares the amount with the cached balance. It then posts the
 * recharge along with a commission-reduced debit value. Each server reply, success or failure, is
 * followed by a history post and a notification request, and a success also lowers the cached
 * balance. The operator is chosen from a popup list, the plan type from two toggle labels, and the
 * number field can be filled from a picked contact once READ_CONTACTS is granted.
 */
package com.soltalix.mtopup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RechargeActivity extends AppCompatActivity {
    /**
     * One request code serves both the READ_CONTACTS permission request and the contact picker
     * result, so both callbacks filter on this value.
     */
    private static final int PICK_CONTACT_REQUEST = 101;
    /**
     * This preferences file holds only the chosen operator name. It is separate from the MyPrefs
     * file that supplies phone, PIN, name and token.
     */
    private static final String PREFS_NAME = "SimPrefs";
    private static final String KEY_SELECTED_SIM = "selectedSim";
    /**
     * The single Volley queue is created in onCreate, shared by all three network calls, and
     * stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Handle to MyPrefs. It is read here for phone, pin, name and token and never written.
     */
    SharedPreferences sharedPreferences;
    ImageView SimImage,ContactIcon;
    TextView prepaid, postpaid;
    EditText etPhoneNumber, etAmount;
    EditText etPin;
    Button btnRecharge;
    /**
     * Plan type sent in the recharge request. It is only ever set to prepaid or postpaid, and
     * updateTypeUI treats any value other than prepaid as postpaid.
     */
    private String selectedType = "prepaid";
    /**
     * A fixed list of six operator entries built in onCreate. The saved-name lookup walks it by
     * name, and the dropdown reads it by position.
     */
    private ArrayList<SimModel> simList;
    /**
     * The current operator. Its name is turned into an operator code by getSimCode at click time
     * and is saved to preferences on every dropdown pick.
     */
    private SimModel selectedSim;
    /**
     * The cached balance stays 0.0 until fetchBalance reports one. The recharge check compares
     * against it, and a successful recharge lowers it locally without fetching again.
     */
    double userBalance;
    /**
     * The user's own phone from MyPrefs, or empty if absent. It is used both to fetch the balance
     * and as userphone in the recharge and history posts.
     */
    String userPhoneNumber;
    Methods methods=new Methods();

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue must exist before fetchBalance further down enqueues its request.
        requestQueue = Volley.newRequestQueue(this);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_recharge);
        // With edge-to-edge enabled, padding the root by the system bar insets keeps the content
        // out from under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        SimImage = findViewById(R.id.SimImage);
        prepaid = findViewById(R.id.prepaid);
        postpaid = findViewById(R.id.postpaid);
        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        etAmount = findViewById(R.id.etAmount);
        etPin = findViewById(R.id.etPin);
        btnRecharge = findViewById(R.id.btnRecharge);
        ContactIcon = findViewById(R.id.ContactIcon);
        sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // Create list
        simList = new ArrayList<>();
        simList.add(new SimModel(R.drawable.ic_gp, "Grameenphone"));
        simList.add(new SimModel(R.drawable.ic_rob, "Robi"));
        simList.add(new SimModel(R.drawable.ic_banglalink, "Banglalink"));
        simList.add(new SimModel(R.drawable.ic_airtel, "Airtel"));
        simList.add(new SimModel(R.drawable.ic_teletalk, "Teletalk"));
        simList.add(new SimModel(R.drawable.ic_skitto, "Skitto"));
        // The saved operator name is matched by exact string equality against the list. When
        // nothing has been saved, the default name matches the first entry.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String savedSimName =
                prefs.getString(KEY_SELECTED_SIM, "Grameenphone"); // default
        for (SimModel sim : simList) {
            if (sim.name.equals(savedSimName)) {
                selectedSim = sim;
                break;
            }
        }
        // Set default selected SIM
        SimImage.setImageResource(selectedSim.icon);
        // Click to show dropdown
        SimImage.setOnClickListener(v -> {
            showSimDropdown();
        });
        // Type selection (prepaid/postpaid)
        prepaid.setOnClickListener(v -> {
            selectType("prepaid");
        });
        postpaid.setOnClickListener(v -> {
            selectType("postpaid");
        });
        // Applies the filled/outlined styling once, so the initial prepaid choice is visible
        // before any tap.
        updateTypeUI();
        ContactIcon.setOnClickListener(v -> {
            openContactPicker();
        });
        userPhoneNumber = sharedPreferences.getString("phone", "");

        // The balance request starts as soon as the screen opens, and a non-cancelable loading
        // dialog covers the screen until a reply or error arrives.
        fetchBalance(userPhoneNumber, new BalanceCallback() {
            @Override
            public void onBalanceReceived(double balance) {
                userBalance = balance;
            }

            @Override
            public void onError(String error) {
                // A failed fetch only shows a toast, and userBalance keeps its previous value.
                Toast.makeText(RechargeActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
        btnRecharge.setOnClickListener(v -> {

            // The operator code comes from the selection at the moment of the tap, so a dropdown
            // change made just before pressing is respected.
            String operator = getSimCode(selectedSim.name);
            String number = etPhoneNumber.getText().toString().trim();
            String amount = etAmount.getText().toString().trim();
            String pin = etPin.getText().toString().trim();
            String savedPin = sharedPreferences.getString("pin", "");

            // Checks run in a fixed order and stop at the first failure: number, amount present,
            // amount numeric, minimum, PIN present, PIN match, then balance. Only one field shows
            // an error at a time.
            if (number.isEmpty()) {
                etPhoneNumber.setError("মোবাইল নম্বর দিন");
                etPhoneNumber.requestFocus();
                return;
            }
            if (amount.isEmpty()) {
                etAmount.setError("টাকার পরিমান দিন");
                etAmount.requestFocus();
                return;
            }
            double rechargeAmount;
            try {
                // Text such as 50.5 parses to a double. Anything non-numeric throws and is
                // reported on the amount field.
                rechargeAmount = Double.parseDouble(amount);
            } catch (NumberFormatException e) {
                etAmount.setError("সঠিক নাম্বার দিন");
                etAmount.requestFocus();
                return;
            }
            // The minimum is inclusive. For example, 19.99 is rejected and 20 is accepted.
            if (rechargeAmount < 20) {
                etAmount.setError("মিনিমাম রিচার্জ 20 টাকা");
                etAmount.requestFocus();
                return;
            }
            if (pin.isEmpty()) {
                etPin.setError("পিন দিন");
                etPin.requestFocus();
                return;
            }
            // The entry is compared with the PIN stored in MyPrefs. Unlike the other checks, a
            // mismatch also clears the field and shows a toast.
            if (!pin.equals(savedPin)) {
                etPin.setError("ভুল পিন");
                etPin.setText("");
                etPin.requestFocus();

                Toast.makeText(this, "পিন মিলছে না", Toast.LENGTH_SHORT).show();
                return;
            }
            // This compares the gross amount, not the commission-reduced debit, with the cached
            // balance. An amount exactly equal to the balance passes.
            if (rechargeAmount > userBalance) {
                // Create dialog
                Dialog errorDialog = new Dialog(RechargeActivity.this);
                errorDialog.setContentView(R.layout.error); // your dialog xml
                // Because it is not cancelable, the only way out of this dialog is its OK button.
                errorDialog.setCancelable(false); // user can't dismiss by outside touch

                // reference views in error.xml
                TextView tvTitle = errorDialog.findViewById(R.id.tvTitle);
                TextView tvMessage = errorDialog.findViewById(R.id.tvMessage);
                Button btnOk = errorDialog.findViewById(R.id.btnOk);

                // set texts
                tvTitle.setText("Error");
                tvMessage.setText("অপর্যাপ্ত ব্যালেন্স");

                // OK button action
                btnOk.setOnClickListener(view -> {
                  errorDialog.dismiss();
                });

                // show dialog
                errorDialog.show();
                return;
            }
            double commission = 3.0;
            // The debit sent as amountToMinus is the gross amount minus whatever
            // getPercentageAmount returns for it with a commission of 3.0. If that returned 3 for
            // an amount of 100, the server would receive 97.0.
            double amountToMinus =
                    rechargeAmount - methods.getPercentageAmount(rechargeAmount, commission);
            Log.d("AmountResponse", "FinalAmount: " + amountToMinus);
            // amount is passed as the trimmed text rather than the parsed double, so the server
            // receives the digits as typed.
            callRechargeApi(number, selectedType, operator, amount, userPhoneNumber, String.valueOf(amountToMinus));
        });
    }

    /**
     * Posts one recharge attempt to recharge_history.php as a JSON object. It is called from both
     * the success and failure branches of callRechargeApi, with the status text and the same trxid
     * that was sent in the recharge request.
     */
    private void callRechargeHistoryApi(String name,String userPhoneNumber,String rechargeNumber, String type, String operator, String amount, String status,String trxid) {

        String url = getString(R.string.Base_url) + "recharge_history.php";

        // JSON Body
        Map<String, Object> params = new HashMap<>();
        params.put("username", name);
        params.put("userPhoneNumber", userPhoneNumber);
        params.put("rechargeNumber", rechargeNumber);
        params.put("type", type);
        params.put("operator", operator);
        params.put("amount", amount);
        params.put("status", status);
        params.put("trxid", trxid);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                new JSONObject(params),

                // SUCCESS
                response -> {
                    Log.d("RECHARGE_API", response.toString());

                    response.optBoolean("result", false);
                },

                // ERROR
                error -> {
                    // A failed history post only shows a toast. The recharge outcome dialog the
                    // user already sees is unaffected.
                    Toast.makeText(this, "Server Error", Toast.LENGTH_SHORT).show();
                    Log.e("RECHARGE_API", error.toString());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // These headers are the same set used by the recharge and balance requests.
                headers.put("User-Agent",
                        "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 Chrome/120.0.0.0 Mobile Safari/537.36");
                headers.put("Accept", "application/json");
                headers.put("Accept-Language", "en-US,en;q=0.9");
                headers.put("Connection", "keep-alive");
                headers.put("Cache-Control", "no-cache");
                return headers;
            }
        };

        // This uses a 30 s timeout with Volley's default retry count, so unlike the recharge
        // request, this one can be sent again after a timeout.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonRequest);
    }

    /**
     * Sends one recharge to recharge.php while a blocking loader is shown, then branches on the
     * reply. A result of true lowers the cached balance, posts a successful history record,
     * requests a notification and shows the success dialog. A result of false posts a Failed
     * record, requests a failure notification and shows an error dialog. A network or HTTP error
     * shows only an error dialog.
     */
    private void callRechargeApi(String number, String type, String operator, String amount, String userphone, String amountToMinus) {

        String url = getString(R.string.Base_url) + "recharge.php";
        // A new id is generated on every call, so each button press produces a distinct trxid. The
        // history post reuses it.
        String trxid =methods.getRandomString(10);
        JSONObject jsonBody = new JSONObject();
        // Any JSONException here is only printed, and the request is still sent with the fields
        // that were added.
        try {
            jsonBody.put("number", number);
            jsonBody.put("type", type);
            jsonBody.put("operator", operator);
            jsonBody.put("amount", amount);

            jsonBody.put("trxid", trxid);
            jsonBody.put("userphone", userphone);
            jsonBody.put("amountToMinus", amountToMinus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loader is not cancelable and is dismissed in both the response and error listeners,
        // so it stays up until Volley delivers one of them.
        Dialog progressDialog = new Dialog(RechargeActivity.this);
        progressDialog.setContentView(R.layout.loading_animation); // বা loading xml
        progressDialog.setCancelable(false);

        LottieAnimationView animationView = progressDialog.findViewById(R.id.lottieAnimationView);

        animationView.setAnimation(R.raw.custom_loader);  // <-- raw/custom_loader
        animationView.playAnimation();
        progressDialog.show();

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                jsonBody,
                response -> {
                    // Handle success
                    progressDialog.dismiss();

                    try {
                        // getBoolean and getString throw if either key is missing. The catch at
                        // the end then shows Parsing Error, and no history post, notification or
                        // balance change happens.
                        boolean success = response.getBoolean("result");
                        String message = response.getString("message");

                        Log.d("RechargeResponse", "Response: " + response.toString());
                        Log.d("RechargeResponse", "jsonBody: " + jsonBody.toString());

                        double commission = 3.0;

                        // This recomputes the click handler's debit from the same amount text, so
                        // finalAmount equals the amountToMinus sent. percentage is the commission
                        // shown in the notification and dialog.
                        double inputAmount = Double.parseDouble(amount);

                        double percentage =
                                methods.getPercentageAmount(inputAmount, commission);
                        double finalAmount = inputAmount - percentage;

                        Log.d("AmountResponse", "FinalAmount: " + finalAmount);

                        if (success) {
                            // The cached balance is lowered locally, so a second recharge in the
                            // same session is checked against the reduced figure. For example, a
                            // balance of 500 with a debit of 97 leaves 403.
                            userBalance -= finalAmount;
                            callRechargeHistoryApi(sharedPreferences.getString("name", ""),
                                    userphone,
                                    number,
                                    type,
                                    operator,
                                    amount,
                                    "successful",
                                    trxid);
                            // Requests a push notification to the token stored in MyPrefs, with
                            // the commission in the message body.
                            methods.sendNotification(
                                    RechargeActivity.this,
                                    RechargeActivity.this.getString(R.string.Base_url) + "notification/send_notification.php",
                                    false,
                                    sharedPreferences.getString("token", ""),
                                    "✅রিচার্জ সফল✅",
                                    percentage + " টাকা কমিশন আপনার একাউন্টে যোগ হয়েছে!",
                                    ""
                            );

                            // Create dialog
                            Dialog successDialog = new Dialog(RechargeActivity.this);
                            successDialog.setContentView(R.layout.success); // your dialog xml
                            successDialog.setCancelable(false); // user can't dismiss by outside touch

                            // reference views in success.xml
                            TextView tvTitle = successDialog.findViewById(R.id.tvTitle);
                            TextView tvMessage = successDialog.findViewById(R.id.tvMessage);
                            Button btnOk = successDialog.findViewById(R.id.btnOk);

                            // set texts
                            tvTitle.setText("Success");
                            tvMessage.setText("রিচার্জ সফল হয়েছে \n কমিশন: ৳" + percentage );

                            // OK button action
                            btnOk.setOnClickListener(view -> {
                                // The input fields are cleared only when OK is pressed, so the
                                // next recharge starts with empty fields.
                                etPhoneNumber.setText("");
                                etAmount.setText("");
                                etPin.setText("");

                                successDialog.dismiss();
                            });

                            // show dialog
                            successDialog.show();

                        } else {
                            // On a false result the cached balance is left unchanged, and the
                            // attempt is recorded with status Failed.
                            callRechargeHistoryApi(sharedPreferences.getString("name", "") ,
                                    userphone,
                                    number,
                                    type,
                                    operator,
                                    amount,
                                    "Failed",
                                    trxid);
                            methods.sendNotification(
                                    RechargeActivity.this,
                                    getString(R.string.Base_url) + "notification/send_notification.php",
                                    false,
                                    sharedPreferences.getString("token", ""),
                                    "❌রিচার্জ ফেইল❌",
                                    number + " এ রিচার্জ করা যায়নি",
                                    ""
                            );
                            // Create dialog
                            Dialog errorDialog = new Dialog(RechargeActivity.this);
                            errorDialog.setContentView(R.layout.error); // your dialog xml
                            errorDialog.setCancelable(false); // user can't dismiss by outside touch

                            // reference views in error.xml
                            TextView tvTitle = errorDialog.findViewById(R.id.tvTitle);
                            TextView tvMessage = errorDialog.findViewById(R.id.tvMessage);
                            Button btnOk = errorDialog.findViewById(R.id.btnOk);

                            // set texts
                            tvTitle.setText("Error");
                            tvMessage.setText("এই মুহূর্তে রিচার্জ করা সম্ভব হচ্ছে না অনুগ্রহ পূর্বক কিছুক্ষন পরে চেষ্টা করুন অথবা সাপোর্টে যোগাযোগ করুন");

                            // OK button action
                            btnOk.setOnClickListener(view -> {
                                errorDialog.dismiss();
                            });

                            // show dialog
                            errorDialog.show();

                        }

                    } catch (Exception e) {
                        // Parse failures leave the balance unchanged and send no history post or
                        // notification.
                        e.printStackTrace();
                        Toast.makeText(this, "Parsing Error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // Handle error
                    progressDialog.dismiss();

                    // The error path records no history and sends no notification.
                    // error.getMessage() can be null, and string concatenation then shows the text
                    // null.
                    Dialog errorDialog = new Dialog(RechargeActivity.this);
                    errorDialog.setContentView(R.layout.error); // your dialog xml
                    errorDialog.setCancelable(false); // user can't dismiss by outside touch

                    // reference views in error.xml
                    TextView tvTitle = errorDialog.findViewById(R.id.tvTitle);
                    TextView tvMessage = errorDialog.findViewById(R.id.tvMessage);
                    Button btnOk = errorDialog.findViewById(R.id.btnOk);

                    // set texts
                    tvTitle.setText("সার্ভার ডাউন");
                    tvMessage.setText("Recharge Failed! \n" + error.getMessage());

                    // OK button action
                    btnOk.setOnClickListener(view -> {
                        errorDialog.dismiss();
                    });

                    // show dialog
                    errorDialog.show();
                    Log.e("RechargeError", "Error: " + error.getMessage());
                }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();

                headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 Chrome/120.0.0.0 Mobile Safari/537.36");
                headers.put("Accept", "application/json");
                headers.put("Accept-Language", "en-US,en;q=0.9");
                headers.put("Connection", "keep-alive");
                headers.put("Cache-Control", "no-cache");

                return headers;
            }
        };
        // With zero retries, a timed-out recharge is never re-posted by Volley. The 30 s timeout
        // gives a slow reply time to arrive.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,  // 30 seconds timeout (default 2500)
                0,      // 0 retries (default 1)
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(request);
    }

    /**
     * Posts the phone as a form field to get_balance.php and hands either the parsed balance or an
     * error text to the callback. Each callback use is guarded against a null callback, and the
     * loader is dismissed before either outcome.
     */
    private void fetchBalance(String phone, BalanceCallback callback) {

        String url = getString(R.string.Base_url) + "get_balance.php";

        Dialog progressDialog = new Dialog(RechargeActivity.this);
        progressDialog.setContentView(R.layout.loading_animation); // বা loading xml
        progressDialog.setCancelable(false);

        LottieAnimationView animationView = progressDialog.findViewById(R.id.lottieAnimationView);

        animationView.setAnimation(R.raw.custom_loader);  // <-- raw/custom_loader
        animationView.playAnimation();
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    progressDialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(response);

                        // The reply must be JSON with a boolean success. When it is true, a
                        // numeric balance is read; when it is false, the server message is passed
                        // on. A missing key or a non-JSON body throws and is reported as Parsing
                        // error.
                        if (obj.getBoolean("success")) {
                            double balance = obj.getDouble("balance");

                            if (callback != null) {
                                callback.onBalanceReceived(balance);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(obj.getString("message"));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError("Parsing error");
                        }
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    if (callback != null) {
                        callback.onError("Server error");
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();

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

    // Callback Interface
    public interface BalanceCallback {
        /**
         * Called on the main thread, as Volley delivers there, and only when the reply's success
         * flag is true.
         */
        void onBalanceReceived(double balance);

        /**
         * Receives the server's message, or one of the fixed texts Parsing error or Server error.
         */
        void onError(String message);
    }

    /**
     * Builds a fresh PopupWindow holding a ListView of every operator each time the SIM image is
     * tapped, and anchors it below that image.
     */
    private void showSimDropdown() {

        // একটি PopupWindow তৈরি
        PopupWindow popupWindow = new PopupWindow(this);

        // ListView ভিতরে থাকবে
        ListView listView = new ListView(this);

        // CustomAdapter ব্যবহার করে চেক নাম, আইকন দেখানো
        ArrayAdapter<SimModel> adapter = new ArrayAdapter<SimModel>(
                this,
                R.layout.item_sim,
                simList) {

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                LayoutInflater inflater = getLayoutInflater();
                View row = inflater.inflate(R.layout.item_sim, parent, false);

                ImageView icon = row.findViewById(R.id.simIcon);
                TextView name = row.findViewById(R.id.simName);

                SimModel sim = simList.get(position);

                icon.setImageResource(sim.icon);
                name.setText(sim.name);

                return row;
            }
        };

        listView.setAdapter(adapter);

        // ক্লিক করলে SIM সিলেক্ট হবে
        listView.setOnItemClickListener((parent, view, position, id) -> {

            // Selected SIM
            selectedSim = simList.get(position);

            // Update main image
            SimImage.setImageResource(selectedSim.icon);

            // Save selected SIM in SharedPreferences
            SharedPreferences prefs =
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

            // apply writes in the background. The saved name is read back by the lookup in
            // onCreate on the next launch.
            prefs.edit()
                    .putString(KEY_SELECTED_SIM, selectedSim.name)
                    .apply();

            popupWindow.dismiss();
        });

        // PopupWindow যা দেখাবে
        popupWindow.setContentView(listView);
        // setWidth takes pixels, so the list is 800 px wide whatever the screen density.
        popupWindow.setWidth(800);
        popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes input focus, so its list receives touches and the back key can
        // close it.
        popupWindow.setFocusable(true);

        // ImageView এর নিচে dropdown দেখাবে
        popupWindow.showAsDropDown(SimImage);
    }

    /**
     * Returns the live selection, which can change whenever the dropdown is used.
     */
    public SimModel getSelectedSim() {
        return selectedSim;
    }

    /**
     * Pairs a drawable resource id with a display name. The name also serves as the value saved in
     * preferences and the input to getSimCode.
     */
    public static class SimModel {
        public int icon;
        public String name;

        public SimModel(int icon, String name) {
            this.icon = icon;
            this.name = name;
        }
    }

    private void selectType(String type) {
        // Stores the type before restyling, because updateTypeUI reads selectedType.
        selectedType = type;
        updateTypeUI();
    }

    private void updateTypeUI() {

        // Exactly one label is drawn filled with white text and the other outlined with black
        // text.
        if (selectedType.equals("prepaid")) {
            // prepaid selected
            prepaid.setBackgroundResource(R.drawable.button_filled);
            prepaid.setTextColor(Color.WHITE);

            postpaid.setBackgroundResource(R.drawable.button_outlined);
            postpaid.setTextColor(Color.BLACK);

        } else {
            // postpaid selected
            postpaid.setBackgroundResource(R.drawable.button_filled);
            postpaid.setTextColor(Color.WHITE);

            prepaid.setBackgroundResource(R.drawable.button_outlined);
            prepaid.setTextColor(Color.BLACK);
        }
    }

    /**
     * Maps each of the six display names to a two-letter code; for example, the second list entry
     * maps to RB. Any name not listed returns an empty string.
     */
    private String getSimCode(String simName) {
        switch (simName) {

            case "Grameenphone":
                return "GP";

            case "Robi":
                return "RB";

            case "Banglalink":
                return "BL";

            case "Airtel":
                return "AT";

            case "Teletalk":
                return "TT";

            case "Skitto":
                return "SK";

            default:
                return "";
        }
    }

    /**
     * Opens the phone-number picker, but first requests READ_CONTACTS if it is missing and
     * returns. The grant callback calls this method again, so the picker opens right after
     * permission is given.
     */
    private void openContactPicker() {
        // 1️⃣ চেক করো permission আছে কিনা
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    PICK_CONTACT_REQUEST
            );
            return;
        }

        // 2️⃣ permission থাকলে contact picker open করো
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

        // The chosen contact comes back in onActivityResult under the same request code.
        startActivityForResult(intent, PICK_CONTACT_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PICK_CONTACT_REQUEST) {

            // An empty results array, as when the request is interrupted, is treated like a denial
            // and shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // ✅ এবার contact picker খুলবে
                openContactPicker();

            } else {

                Toast.makeText(this,
                        "Contact permission প্রয়োজন",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick gives a non-OK result code and is ignored, leaving the field as it was.
        if (requestCode == PICK_CONTACT_REQUEST && resultCode == RESULT_OK && data != null) {

            Uri contactUri = data.getData();

            if (contactUri != null) {

                // Only the NUMBER column is projected, which is why the value is read from index 0
                // below.
                Cursor cursor = getContentResolver().query(
                        contactUri,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                        null,
                        null,
                        null
                );

                if (cursor != null && cursor.moveToFirst()) {

                    // Only the first row is read.
                    String number = cursor.getString(0);

                    // সাজিয়ে নাও (space/special char remove)
                    number = number.replace(" ", "")
                            .replace("-", "")
                            .replace("(", "")
                            .replace(")", "");

                    // যদি +88 বা 88 থাকে সেটা বাদ দিতে চাইলে
                    if (number.startsWith("+88")) {
                        // +88 is checked before 88, so a leading plus sign is never left behind
                        // when the country prefix is removed.
                        number = number.substring(3);
                    }
                    else if (number.startsWith("88")) {
                        number = number.substring(2);
                    }

                    etPhoneNumber.setText(number);
                    // Puts the cursor after the last digit so further typing appends to the
                    // number.
                    etPhoneNumber.setSelection(number.length());
                }
                // The cursor is closed whether or not a row was read.
                if (cursor != null) cursor.close();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads before the activity is torn down, so no further
        // queued requests are processed.
        requestQueue.stop();
        super.onDestroy();
    }
}
