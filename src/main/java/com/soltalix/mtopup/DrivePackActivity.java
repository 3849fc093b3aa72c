/*
 * Shows the offer packs of one mobile operator at a time, fetched from the server, and lets the
 * user narrow them by title keywords and buy one for a mobile number. onCreate requests the user's
 * balance and the GP packs. loadDrivePacks fills originalDriveList and driveList, and the adapter
 * renders driveList, which it shares by reference. The three filter cards rebuild driveList from
 * originalDriveList. Tapping a row opens showDriveDialog, which checks the input, the PIN and the
 * cached userBalance before buyDrive posts the order. buyDrive then records the outcome through
 * callRechargeHistoryApi and shows a success or error dialog.
 */
package com.soltalix.mtopup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrivePackActivity extends AppCompatActivity {

    /**
     * The balance, pack list, purchase and history requests all go through this one Volley queue.
     * Their callbacks are delivered on the main thread, so they touch views and fields directly.
     */
    private RequestQueue requestQueue;

    // ================= OPERATOR BUTTONS =================
    LinearLayout operatorGp, operatorRobi, operatorBL, operatorAirtel, operatorTT, operatorSK;

    // ================= OFFER LIST =================
    private ListView offerList;
    /**
     * Rows currently shown. The adapter holds this same list object, so clearAndUpdate on the
     * adapter also changes it, and item clicks index it by the shown position.
     */
    private ArrayList<DrivePackModel> driveList = new ArrayList<>();
    /**
     * Full set from the last load, never filtered, so switching between filter cards always starts
     * from every pack of the operator.
     */
    private ArrayList<DrivePackModel> originalDriveList = new ArrayList<>();
    private DrivePackAdapter adapter;

    /**
     * Operator code of the last tapped operator. The first load in onCreate passes "GP" directly
     * without setting this field.
     */
    private String selectedOperator;
    private SharedPreferences sharedPreferences;
    /**
     * Phone stored under "phone", or an empty string when absent. It is sent as the balance lookup
     * key and as userphone in purchases.
     */
    private String userPhone;

    // Filter Buttons
    TextView btnMinute, btnInternet, btnBundle;
    CardView MinuteCard, InternetCard, BundleCard;
    /**
     * Holds the three filter cards. It is hidden at the start of each load and shown again only
     * when packs arrive.
     */
    HorizontalScrollView HorizontalScrollView;
    /**
     * Balance from get_balance.php, 0.0 until that response arrives. It is lowered locally after
     * each successful purchase, so later checks on this screen use it without refetching.
     */
    private double userBalance;

    // Payment Methods (drive_buy_layout.xml)
    TextView postpaid, prepaid;
    /**
     * Payment type sent with a purchase. Because it is a field, the choice made in one dialog
     * carries over to the next dialog opened.
     */
    private String selectedType = "prepaid";

    // Methods
    Methods methods = new Methods();

    /**
     * Static so the static adapter can read it; onCreate overwrites it from the PACK_TYPE extra.
     * "drive" omits the type parameter from the pack query and any other value requests
     * type=regular. Exactly "regular" also turns on duration parsing from titles and hides
     * commission in rows.
     */
    public static String PackType = "drive";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any request is made; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_drive_pack);

        // EdgeToEdge lets the layout draw behind the system bars, so the root gets padding equal
        // to the bar insets to keep content clear of them. Returning the insets passes them on
        // unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.main),
                (v, insets) -> {

                    Insets systemBars =
                            insets.getInsets(
                                    WindowInsetsCompat.Type.systemBars()
                            );

                    v.setPadding(
                            systemBars.left,
                            systemBars.top,
                            systemBars.right,
                            systemBars.bottom
                    );

                    return insets;
                });

        // ================= INIT OPERATORS =================
        operatorGp = findViewById(R.id.operatorGpLayout);
        operatorRobi = findViewById(R.id.operatorRobiLayout);
        operatorBL = findViewById(R.id.operatorBanglalinkLayout);
        operatorAirtel = findViewById(R.id.operatorAirtelLayout);
        operatorTT = findViewById(R.id.operatorTeletalkLayout);
        operatorSK = findViewById(R.id.operatorSkittoLayout);

        offerList = findViewById(R.id.offerList);

        // Filter Buttons
        btnMinute = findViewById(R.id.btnMinute);
        btnInternet = findViewById(R.id.btnInternet);
        btnBundle = findViewById(R.id.btnBundle);
        MinuteCard = findViewById(R.id.MinuteCard);
        InternetCard = findViewById(R.id.InternetCard);
        BundleCard = findViewById(R.id.BundleCard);
        HorizontalScrollView = findViewById(R.id.HorizontalScrollView);

        // getStringExtra returns null when the extra is absent, hence the fallback to "drive".
        PackType = getIntent().getStringExtra("PACK_TYPE");
        if (PackType == null) {
            PackType = "drive";
        }

        //Get Shared Preferences
        sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        userPhone = sharedPreferences.getString("phone", "");
        // Runs alongside the pack load below. Until onBalanceReceived fires, userBalance is 0.0
        // and the purchase dialog treats any positive payable amount as more than the balance.
        fetchBalance(userPhone, new BalanceCallback() {
            @Override
            public void onBalanceReceived(double balance) {
                userBalance = balance;
            }

            @Override
            public void onError(String message) {
                // A balance error only shows a toast; userBalance keeps its previous value.
                Toast.makeText(DrivePackActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

        // Must come after the operator layouts are looked up above, since it attaches listeners to
        // them.
        setupOperatorClicks();

        // The request is only queued here. Its response is delivered later on the main thread,
        // after onCreate has returned and adapter below is assigned, which the response handler
        // relies on when it calls notifyDataSetChanged.
        loadDrivePacks("GP");

        // The adapter is given driveList itself, not a copy, so changes to that list appear after
        // notifyDataSetChanged.
        adapter = new DrivePackAdapter(this, driveList);
        offerList.setAdapter(adapter);

// ================= ITEM CLICK =================
        offerList.setOnItemClickListener((parent, view, position, id) -> {

            // driveList matches what the adapter shows, including after a filter, so position
            // picks the tapped pack.
            DrivePackModel model = driveList.get(position);

            showDriveDialog(model);

        });

// ================= MINUTE FILTER =================
        MinuteCard.setOnClickListener(v -> {

            // The filter result replaces the shown rows while originalDriveList stays whole. The
            // three card handlers differ only in the filter word and in which card turns green
            // with white text.
            List<DrivePackModel> filtered = filterDriveList("minute");

            adapter.clearAndUpdate(filtered);

            MinuteCard.setCardBackgroundColor(getColor(R.color.green));
            btnMinute.setTextColor(getColor(R.color.white));

            InternetCard.setCardBackgroundColor(getColor(R.color.white));
            BundleCard.setCardBackgroundColor(getColor(R.color.white));

            btnInternet.setTextColor(getColor(R.color.black));
            btnBundle.setTextColor(getColor(R.color.black));

        });

// ================= INTERNET FILTER =================
        InternetCard.setOnClickListener(v -> {

            // Same pattern as the minute card: internet-only packs are shown and the Internet card
            // is highlighted.
            List<DrivePackModel> filtered = filterDriveList("internet");

            adapter.clearAndUpdate(filtered);

            MinuteCard.setCardBackgroundColor(getColor(R.color.white));
            btnMinute.setTextColor(getColor(R.color.black));

            InternetCard.setCardBackgroundColor(getColor(R.color.green));
            BundleCard.setCardBackgroundColor(getColor(R.color.white));

            btnInternet.setTextColor(getColor(R.color.white));
            btnBundle.setTextColor(getColor(R.color.black));

        });

// ================= BUNDLE FILTER =================
        BundleCard.setOnClickListener(v -> {

            // Shows packs whose titles match both keyword groups and highlights the Bundle card.
            List<DrivePackModel> filtered = filterDriveList("bundle");

            adapter.clearAndUpdate(filtered);

            MinuteCard.setCardBackgroundColor(getColor(R.color.white));
            btnMinute.setTextColor(getColor(R.color.black));

            InternetCard.setCardBackgroundColor(getColor(R.color.white));
            BundleCard.setCardBackgroundColor(getColor(R.color.green));

            btnInternet.setTextColor(getColor(R.color.black));
            btnBundle.setTextColor(getColor(R.color.white));

        });

    }

    /**
     * Lets fetchBalance hand back its result. onError receives a message ready to show in a toast.
     */
    public interface BalanceCallback {
        void onBalanceReceived(double balance);
        void onError(String message);
    }

    /**
     * Puts every filter card back to white with black text. loadDrivePacks calls it because a
     * fresh load shows the unfiltered list.
     */
    private void defaultFilterDesign() {
        MinuteCard.setCardBackgroundColor(getColor(R.color.white));
        btnMinute.setTextColor(getColor(R.color.black));

        InternetCard.setCardBackgroundColor(getColor(R.color.white));
        btnInternet.setTextColor(getColor(R.color.black));

        BundleCard.setCardBackgroundColor(getColor(R.color.white));
        btnBundle.setTextColor(getColor(R.color.black));
    }

    /**
     * Classifies each pack by keywords in its lower-cased title and returns a new list, leaving
     * originalDriveList unchanged. A pack lands in at most one category, and packs matching no
     * keyword appear under none. An unknown filterType matches no case and yields an empty list.
     */
    private List<DrivePackModel> filterDriveList(String filterType) {

        List<DrivePackModel> filtered = new ArrayList<>();

        for (DrivePackModel model : originalDriveList) {

            String title = model.getTitle().toLowerCase();

            // These are substring checks. For example, "50 Min 30 Days" is minute only, "5GB" is
            // internet only, and "100 Min + 2GB" matches both and so goes to bundle.
            boolean hasMinute =
                    title.contains("minute") ||
                            title.contains("min");

            // Any of gb, mb, internet or data marks a pack as internet.
            boolean hasInternet =
                    title.contains("gb") ||
                            title.contains("mb") ||
                            title.contains("internet") ||
                            title.contains("data");

            switch (filterType.toLowerCase()) {

                case "minute":

                    // Minute means minute keywords with no internet keyword.
                    if (hasMinute && !hasInternet) {
                        filtered.add(model);
                    }
                    break;

                case "internet":

                    // Internet means internet keywords with no minute keyword.
                    if (hasInternet && !hasMinute) {
                        filtered.add(model);
                    }
                    break;

                case "bundle":

                    // Bundle requires both groups to match.
                    if (hasMinute && hasInternet) {
                        filtered.add(model);
                    }
                    break;
            }
        }

        return filtered;
    }

    /**
     * Builds and shows the purchase dialog for one pack. The prepaid and postpaid views are kept
     * in fields so updateTypeUI can style them to match selectedType.
     */
    private void showDriveDialog(DrivePackModel model) {

            // No parent is passed; the view is attached when the AlertDialog uses it as its
            // content.
            View dialogView = LayoutInflater.from(this)
                    .inflate(R.layout.drive_buy_layout, null);

        TextView txtPackageName = dialogView.findViewById(R.id.txtPackageName);
        ImageView imgOperator = dialogView.findViewById(R.id.imgOperator);
        TextView txtPackagePrice = dialogView.findViewById(R.id.txtPackagePrice);
        TextView txtCommission = dialogView.findViewById(R.id.txtCommission);
        TextView txtPayablePrice = dialogView.findViewById(R.id.txtPayablePrice);

        EditText editMobileNumber = dialogView.findViewById(R.id.editMobileNumber);
        EditText editPin = dialogView.findViewById(R.id.editPin);
        Button btnSubmit = dialogView.findViewById(R.id.btnSubmit);

            prepaid = dialogView.findViewById(R.id.prepaid);
            postpaid = dialogView.findViewById(R.id.postpaid);

            // Set values
            txtPackageName.setText(model.getTitle());
            txtPackagePrice.setText("৳ " + model.getPrice());
            txtCommission.setText("৳ " + model.getCommission());

            // Amount charged to the user: price less commission. For example, price 100 and
            // commission 5 give 95.0, shown as "৳ 95.0". The submit handler below captures this
            // value.
            double payable = model.getPrice() - model.getCommission();

            txtPayablePrice.setText("৳ " + payable);

            // Operator icon auto set
            switch (model.getOperator()) {

                // Operator codes match the keys used in setupOperatorClicks. An unknown code
                // leaves imgOperator as inflated.
                case "GP":
                    imgOperator.setImageResource(R.drawable.ic_gp);
                    break;

                case "RB":
                    imgOperator.setImageResource(R.drawable.ic_rob);
                    break;

                case "BL":
                    imgOperator.setImageResource(R.drawable.ic_banglalink);
                    break;

                case "TT":
                    imgOperator.setImageResource(R.drawable.ic_teletalk);
                    break;

                case "AT":
                    imgOperator.setImageResource(R.drawable.ic_airtel);
                    break;

                case "SK":
                    imgOperator.setImageResource(R.drawable.ic_skitto);
                    break;

            }

            // Applies the current selectedType to the newly found buttons before the dialog shows,
            // so a type picked in an earlier dialog stays highlighted.
            updateTypeUI();

            // Created before the listeners are attached so the submit handler can dismiss it.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .create();

            // Each type button updates selectedType and swaps the filled and outlined styles,
            // matching what updateTypeUI draws.
            prepaid.setOnClickListener(v -> {

                selectedType = "prepaid";

                prepaid.setBackgroundResource(R.drawable.button_filled);
                postpaid.setBackgroundResource(R.drawable.button_outlined);

                postpaid.setTextColor(Color.BLACK);
                prepaid.setTextColor(Color.WHITE);

            });

            postpaid.setOnClickListener(v -> {

                selectedType = "postpaid";

                prepaid.setBackgroundResource(R.drawable.button_outlined);
                postpaid.setBackgroundResource(R.drawable.button_filled);

                postpaid.setTextColor(Color.WHITE);
                prepaid.setTextColor(Color.BLACK);

            });

            // Submit Click
            btnSubmit.setOnClickListener(v -> {

                // Checks run in order: both fields filled, then the PIN equal to the one stored
                // under "pin", then payable within userBalance. The purchase goes out only when
                // all three pass.
                String mobileNumber = editMobileNumber.getText().toString().trim();
                String pin = editPin.getText().toString().trim();

                // Read at each submit, so a PIN changed elsewhere takes effect without reopening
                // the screen.
                String savedPin = sharedPreferences.getString("pin", "");

                if (mobileNumber.isEmpty() || pin.isEmpty()) {
                    Toast.makeText(this, "মোবাইল নম্বর এবং পিন দিন", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!pin.equals(savedPin)) {
                    Toast.makeText(this, "ভুল পিন", Toast.LENGTH_SHORT).show();
                    // A wrong PIN clears the field and refocuses it, keeping the dialog open for
                    // another try.
                    editPin.setText("");
                    editPin.requestFocus();
                    return;
                }

                // Compared with the cached balance, not a fresh server value. For example, payable
                // 95.0 with userBalance 80.0 shows the insufficient-balance dialog and closes this
                // one.
                if (payable > userBalance) {

                    showErrorDialog("Error", "অপর্যাপ্ত ব্যালেন্স");
                    dialog.dismiss();

                    return;

                } else {

                    dialog.dismiss();

                    // payable is sent as its Java double text, so 95.0 becomes "95.0". PackType is
                    // sent as drive_type.
                    buyDrive(
                            model.getDriveId(),
                            model.getOperator(),
                            mobileNumber,
                            selectedType,
                            String.valueOf(payable),
                            userPhone,
                            PackType
                    );

                }

            });

            dialog.show();

        }


    // ================= PAYMENT TYPE ALGORITHM =================
    private void updateTypeUI() {

        // There is nothing to style until a dialog has bound the buttons.
        if (prepaid == null || postpaid == null)
            return;

        // Any value other than "prepaid" is drawn as postpaid.
        if (selectedType.equals("prepaid")) {

            prepaid.setBackgroundResource(R.drawable.button_filled);
            prepaid.setTextColor(Color.WHITE);

            postpaid.setBackgroundResource(R.drawable.button_outlined);
            postpaid.setTextColor(Color.BLACK);

        } else {

            postpaid.setBackgroundResource(R.drawable.button_filled);
            postpaid.setTextColor(Color.WHITE);

            prepaid.setBackgroundResource(R.drawable.button_outlined);
            prepaid.setTextColor(Color.BLACK);

        }

    }

    /**
     * Posts one purchase record as a JSON body to recharge_history.php. The response is only
     * logged and a network error only shows a toast, so this call never changes the purchase
     * result already shown.
     */
    private void callRechargeHistoryApi(
            String username,
            String userPhoneNumber,
            String rechargeNumber,
            String type,
            String operator,
            String amount,
            String status,
            String trxid) {

        String url = getString(R.string.Base_url) + "recharge_history.php";

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("userPhoneNumber", userPhoneNumber);
        params.put("rechargeNumber", rechargeNumber);
        params.put("type", type);
        params.put("operator", operator);
        params.put("amount", amount);
        params.put("status", status);
        params.put("trxid", trxid);

        // JSONObject built from the map sends every value as a JSON string.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                new JSONObject(params),

                response -> {
                    Log.d("RECHARGE_API", response.toString());

                    response.optBoolean("result", false);
                },

                error -> {

                    Toast.makeText(this, "Server Error", Toast.LENGTH_SHORT).show();

                    Log.e("RECHARGE_API", error.toString());

                }
        )


        {

            // Same fixed header set as the other requests in this activity.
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

        // Timeout & Retry
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Nothing waits on this request; it runs independently on the shared queue.
        requestQueue.add(request);

    }

    // ================= BUY DRIVE API =================

    private void buyDrive(String driveId, String operator, String mobile, String type, String amount, String userPhone, String driveType) {

        // Posts the purchase to buy_drive.php behind a loading dialog. On the reply it reports to
        // history, sends a notification and shows a result dialog.
        String url = getString(R.string.Base_url) + "buy_drive.php";
        Dialog dialogLoading = showLoadingDialog();
        // The value from getRandomString(11) ties this purchase to its history record, since both
        // requests send the same trxid.
        String trxid = methods.getRandomString(11);

        Map<String, String> params = new HashMap<>();

        params.put("number", mobile);
        params.put("operator", operator);
        params.put("driveId", driveId);
        params.put("trxid", trxid);
        params.put("type", type);
        // amountToMinus carries the payable text, for example "95.0".
        params.put("amountToMinus", amount);

        params.put("userphone", userPhone);
        params.put("drive_type", driveType);

        Log.d("Drive Api Response", "params: " + params.toString());

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                new JSONObject(params),

                response -> {
                    // The loading dialog is closed first on both outcomes so it never stays over
                    // the result.
                    dialogLoading.dismiss();
                    Log.d("Drive Api Response", "Server Response: " + response.toString());

                    try {
                        // A missing or non-boolean result counts as a failure.
                        boolean success = response.optBoolean("result", false);
                        Log.d("Drive Api Response", "Message: " + response.optString("message", "Unknown error"));

                        if (success) {
                            // The local balance drops by the amount the server was asked to
                            // deduct. For example, 200.0 − 95.0 leaves 105.0 for the next check.
                            userBalance -= Double.parseDouble(amount);
                            // History status is "Successful" here and "Failed" in the other
                            // branch. The type becomes, for example, "prepaid_Drive".
                            callRechargeHistoryApi(
                                    sharedPreferences.getString("name", ""),
                                    userPhone,
                                    mobile,
                                    type + "_Drive",
                                    operator,
                                    amount,
                                    "Successful",
                                    trxid
                            );

                            // Passes the notification endpoint, the value stored under "token" and
                            // the title and message text to Methods.sendNotification.
                            methods.sendNotification(this, getString(R.string.Base_url) + "notification/send_notification.php", false, sharedPreferences.getString("token", ""), "✅অফার কেনা সফল✅", " অফারটি সফলভাবে কেনা হয়েছে।", "");

                            // Not cancelable, so only the OK button closes it.
                            Dialog success_dialog = new Dialog(this);
                            success_dialog.setContentView(R.layout.success);
                            success_dialog.setCancelable(false);

                            TextView tvTitle = success_dialog.findViewById(R.id.tvTitle);
                            TextView tvMsg = success_dialog.findViewById(R.id.tvMessage);
                            Button btnOk = success_dialog.findViewById(R.id.btnOk);

                            tvTitle.setText("Success");
                            tvMsg.setText("অফারটি সফলভাবে কেনা হয়েছে।");

                            btnOk.setOnClickListener(f -> {
                                success_dialog.dismiss();

                            });

                            success_dialog.show();

                        } else {
                            callRechargeHistoryApi(
                                    sharedPreferences.getString("name", ""),
                                    userPhone,
                                    mobile,
                                    type + "_Drive",
                                    operator,
                                    amount,
                                    "Failed",
                                    trxid
                            );
                            methods.sendNotification(this, getString(R.string.Base_url) + "notification/send_notification.php", false, sharedPreferences.getString("token", ""), "❌অফারটি কেনা ব্যর্থ❌", "অফারটি কেনা হয়নি ব্যর্থ হয়েছে।", "");

                            Dialog dialog_Fail = new Dialog(this);
                            dialog_Fail.setContentView(R.layout.error);
                            dialog_Fail.setCancelable(false);

                            TextView tvTitle = dialog_Fail.findViewById(R.id.tvTitle);
                            TextView tvMsg = dialog_Fail.findViewById(R.id.tvMessage);
                            Button btnOk = dialog_Fail.findViewById(R.id.btnOk);

                            tvTitle.setText("Error");
                            tvMsg.setText("এই মুহূর্তে অফারটি কেনা সম্ভব হচ্ছে না অনুগ্রহ পূর্বক কিছুক্ষন পরে চেষ্টা করুন অথবা সাপোর্টে যোগাযোগ করুন");

                            btnOk.setOnClickListener(f -> {
                                dialog_Fail.dismiss();
                            });

                            dialog_Fail.show();
                        }

                    } catch (Exception e) {

                        // Any exception thrown while handling the reply ends up here and shows a
                        // toast instead of a result dialog.
                        e.printStackTrace();

                        Toast.makeText(
                                this,
                                "Parsing Error",
                                Toast.LENGTH_SHORT
                        ).show();
                    }

                },

                error -> {

                    // Network failure or timeout. No history record or notification is sent; only
                    // the error dialog appears, with Volley's message appended.
                    dialogLoading.dismiss();

                    Dialog errorDialog = new Dialog(this);
                    errorDialog.setContentView(R.layout.error);
                    errorDialog.setCancelable(false);

                    TextView tvTitle = errorDialog.findViewById(R.id.tvTitle);
                    TextView tvMsg = errorDialog.findViewById(R.id.tvMessage);
                    Button btnOk = errorDialog.findViewById(R.id.btnOk);

                    tvTitle.setText("সার্ভার ডাউন");
                    tvMsg.setText(
                            "অনুগ্রহ পূর্বক আবার চেষ্টা করুন\n" +
                                    error.getMessage()
                    );

                    btnOk.setOnClickListener(f -> {
                        errorDialog.dismiss();
                    });

                    errorDialog.show();

                }

        ) {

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

        // Timeout & Retry
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // The retry count above is 0, so Volley does not resend a timed-out purchase POST. After
        // the 30-second timeout the error branch runs.
        requestQueue
                .add(request);

    }

    // ================= OPERATOR SETUP =================
    private void setupOperatorClicks() {

        // Keys are the operator codes sent to get_drive.php and matched by the icon switches.
        Map<String, LinearLayout> operatorMap = new HashMap<>();

        operatorMap.put("GP", operatorGp);
        operatorMap.put("RB", operatorRobi);
        operatorMap.put("BL", operatorBL);
        operatorMap.put("AT", operatorAirtel);
        operatorMap.put("TT", operatorTT);
        operatorMap.put("SK", operatorSK);

        for (Map.Entry<String, LinearLayout> entry : operatorMap.entrySet()) {
            // Each lambda captures its own entry, so a tap highlights that layout and loads that
            // operator's packs.
            entry.getValue().setOnClickListener(v -> {
                selectedOperator = entry.getKey();
                highlightSelectedOperator(entry.getKey(), operatorMap);

                // Load data based on selected operator
                loadDrivePacks(selectedOperator);
            });
        }
    }

    /**
     * The selected layout gets the light filled background and all others get the outlined one.
     */
    private void highlightSelectedOperator(String selected, Map<String, LinearLayout> map) {

        for (Map.Entry<String, LinearLayout> entry : map.entrySet()) {
            if (entry.getKey().equals(selected)) {
                entry.getValue().setBackgroundResource(R.drawable.button_filled_light);
            } else {
                entry.getValue().setBackgroundResource(R.drawable.button_outlined);
            }
        }
    }

    /**
     * Posts phone as a form field to get_balance.php and maps the reply to the callback. A true
     * success gives the balance and false gives the server's message. Unparsable JSON or missing
     * keys give "Parsing Error", and a network failure gives "Server Error".
     */
    private void fetchBalance(String userPhone, BalanceCallback callback) {
        String url = getString(R.string.Base_url) + "get_balance.php";
        Dialog dialogLoading = showLoadingDialog();
        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,

                response -> {
                    dialogLoading.dismiss();
                    try {
                        JSONObject json = new JSONObject(response);

                        // getBoolean throws JSONException when success is missing or not boolean,
                        // which the catch reports as a parsing error.
                        if (json.getBoolean("success")) {

                            double balance =
                                    json.getDouble("balance");

                            callback.onBalanceReceived(balance);

                        } else {

                            callback.onError(
                                    json.getString("message")
                            );
                        }
                    } catch (JSONException e) {

                        callback.onError(
                                "Parsing Error"
                        );
                    }
                },

                error -> {
                    dialogLoading.dismiss();

                    callback.onError(
                            "Server Error"
                    );
                }
        ) {
            // StringRequest form-encodes this map as the POST body.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("phone", userPhone);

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

    /**
     * Shows a non-cancelable dialog playing the loader animation and returns it. Each caller keeps
     * its own instance and dismisses it in both the response and error paths. Two can be open at
     * once, as at startup when the balance and the packs load together.
     */
    private Dialog showLoadingDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.loading_animation);
        dialog.setCancelable(false);
        LottieAnimationView lottieAnimationView = dialog.findViewById(R.id.lottieAnimationView);
        lottieAnimationView.setAnimation(R.raw.custom_loader);
        lottieAnimationView.playAnimation();
        dialog.show();
        return dialog;
    }


    /**
     * Shared dialog for messages that need acknowledging; only its OK button closes it.
     */
    private void showErrorDialog(String title, String message) {

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.error);
        dialog.setCancelable(false);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        Button btnOk = dialog.findViewById(R.id.btnOk);

        tvTitle.setText(title);
        tvMessage.setText(message);

        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Fetches one operator's packs with GET and replaces both lists. Before the request it hides
     * the filter bar and resets the filter cards, since the new list starts unfiltered.
     */
    private void loadDrivePacks(String operator) {
        String url = "";
        // For "drive" the URL ends in get_drive.php?operator=RB, for example. Any other PackType
        // adds &type=regular.
        if (PackType.equalsIgnoreCase("drive")) {
            url = getString(R.string.Base_url) + "get_drive.php?operator=" + operator;
        } else {
            url = getString(R.string.Base_url) + "get_drive.php?operator=" + operator + "&type=regular";
        }
        Dialog loadingDialog = showLoadingDialog();

        HorizontalScrollView.setVisibility(View.GONE);
        defaultFilterDesign();

        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,

                response -> {
                    loadingDialog.dismiss();

                    try {
                        JSONObject json = new JSONObject(response);

                        // Both lists are emptied once the reply parses and before result is read,
                        // so a false result or an empty array leaves an empty list.
                        driveList.clear();
                        originalDriveList.clear();
                        adapter.notifyDataSetChanged();

                        // A false result adds nothing and shows no message.
                        boolean result = json.getBoolean("result");

                        if (result) {

                            JSONArray array = json.getJSONArray("drives");

                            // An empty array shows a message, and the filter bar stays hidden
                            // because there is nothing to filter.
                            if (array.length() == 0) {

                                showErrorDialog(
                                        "No Offer Pack Found",
                                        "বর্তমানে এই অপারেটরের অফার প্যাকেজ নেই।"
                                );

                                return;
                            }

                            // The filter bar appears only when at least one pack exists.
                            HorizontalScrollView.setVisibility(View.VISIBLE);

                            for (int i = 0; i < array.length(); i++) {

                                JSONObject obj = array.getJSONObject(i);
                                // getString and getDouble throw on a missing key. That stops the
                                // loop and leads to the Parsing Error toast.
                                String title = obj.getString("title");
                                String type = obj.getString("type");
                                double price = obj.getDouble("price");
                                double commission = obj.getDouble("commission");
                                String driveId = obj.getString("driveId");
                                String operator_extracted = obj.getString("operator");

                                // optString with a null fallback yields null when duration is
                                // absent.
                                String durationText = obj.optString("duration", null);

                                // Regular packs carry their length in the title. The first number
                                // followed by day or days becomes the duration, and the title is
                                // cut just before that number. For example, "1GB 7 Days" gives
                                // duration "7" and title "1GB"; a title with no such match is kept
                                // whole.
                                if (PackType.equalsIgnoreCase("regular")) {

                                    java.util.regex.Pattern pattern =
                                            java.util.regex.Pattern.compile(
                                                    "(\\d+)\\s*(day|days)",
                                                    java.util.regex.Pattern.CASE_INSENSITIVE
                                            );

                                    java.util.regex.Matcher matcher =
                                            pattern.matcher(title);

                                    if (matcher.find()) {

                                        durationText = matcher.group(1);

                                        title = title.substring(0, matcher.start()).trim();
                                    }

                                }

                                // A duration missing from both the server and the title becomes
                                // "0", so the row shows "0 Days".
                                if (durationText == null) {
                                    durationText = "0";
                                }

                                DrivePackModel model = new DrivePackModel(
                                        driveId,
                                        title,
                                        operator_extracted,
                                        durationText,
                                        type,
                                        price,
                                        commission
                                );

                                // The same object goes into both lists; the model has only final
                                // fields and getters.
                                driveList.add(model);
                                originalDriveList.add(model);
                            }

                            // One refresh after the whole array has been read.
                            adapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {

                        Toast.makeText(
                                this,
                                "Parsing Error",
                                Toast.LENGTH_SHORT
                        ).show();
                    }

                },

                error -> {

                    loadingDialog.dismiss();
                    // On a network or HTTP error the loading dialog closes and a toast appears.
                    // The lists keep whatever the previous load left, since they are cleared only
                    // on a parsed reply.
                    Log.d("Server Error", error.toString());
                    Toast.makeText(
                            this,
                            "Server Error",
                            Toast.LENGTH_SHORT
                    ).show();

                }

        ) {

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

        // Timeout & Retry
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Unlike buyDrive, this GET uses Volley's default retry count with the 30-second timeout.
        requestQueue
                .add(request);

    }

    // ================= MODEL =================

    public static class DrivePackModel {
        /**
         * Immutable pack data built in loadDrivePacks. Price and commission are shown with the ৳
         * sign, and duration is a day count held as text.
         */
        private final String title;
        private final String operator;
        private final String duration;
        private final String driveId;
        private final String type;
        private final double price, commission;

        /**
         * Argument order differs from field order: driveId first, then title, operator, duration,
         * type, price, commission.
         */
        public DrivePackModel(String driveId, String title, String operator, String duration, String type, double price, double commission) {
            this.driveId = driveId;
            this.title = title;
            this.operator = operator;
            this.duration = duration;
            this.type = type;
            this.price = price;
            this.commission = commission;
        }

        public String getDriveId() {
            return driveId;
        }

        public String getTitle() {
            return title;
        }

        public String getOperator() {
            return operator;
        }

        public String getDuration() {
            return duration;
        }

        public String getType() {
            return type;
        }

        public double getPrice() {
            return price;
        }

        public double getCommission() {
            return commission;
        }
    }

    // ================= ADAPTER =================

    private static class DrivePackAdapter extends BaseAdapter {

        /**
         * The same list object as driveList in the activity, so clearAndUpdate rewrites that list
         * too.
         */
        private final ArrayList<DrivePackModel> list;
        private final LayoutInflater inflater;
        private final Context context;

        public DrivePackAdapter(
                Context context,
                ArrayList<DrivePackModel> list
        ) {
            this.context = context;
            this.list = list;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, so ids change whenever the list is filtered or reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when ListView passes one, which is why every field below is
            // set on each call.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_drive_pack,
                        parent,
                        false
                );
            }

            TextView txtTitle =
                    convertView.findViewById(R.id.txtTitle);

            TextView txtDuration =
                    convertView.findViewById(R.id.txtDuration);

            TextView txtPrice =
                    convertView.findViewById(R.id.txtPrice);

            TextView txtCommission =
                    convertView.findViewById(
                            R.id.txtCommission
                    );

            ImageView imgOperator =
                    convertView.findViewById(
                            R.id.imgOperator
                    );

            DrivePackModel model = list.get(position);

            txtTitle.setText(model.getTitle());

            // Shown as, for example, "7 Days" or "0 Days".
            txtDuration.setText(model.getDuration() + " Days");

            txtPrice.setText("৳ " + model.getPrice());

            txtCommission.setText("Commission: ৳ " + model.getCommission());

            // Reads the activity's static PackType; regular packs hide the commission line.
            if (PackType.equalsIgnoreCase("regular")) {
                txtCommission.setVisibility(View.GONE);
            }

            // Operator Icon
            switch (model.getOperator()) {

                // Same code-to-icon mapping as in showDriveDialog.
                case "GP":
                    imgOperator.setImageResource(R.drawable.ic_gp);
                    break;

                case "RB":
                    imgOperator.setImageResource(R.drawable.ic_rob);
                    break;

                case "BL":
                    imgOperator.setImageResource(R.drawable.ic_banglalink);
                    break;

                case "TT":
                    imgOperator.setImageResource(R.drawable.ic_teletalk);
                    break;

                case "AT":
                    imgOperator.setImageResource(R.drawable.ic_airtel);
                    break;

                case "SK":
                    imgOperator.setImageResource(R.drawable.ic_skitto);
                    break;

            }

            return convertView;

        }

        /**
         * Replaces the contents in place rather than swapping the reference, keeping the
         * activity's driveList in step. newList must be a different list object, since list is
         * cleared before addAll reads it; filterDriveList always returns a fresh one.
         */
        public void clearAndUpdate(List<DrivePackModel> newList) {
            list.clear();
            list.addAll(newList);
            notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so no further queued requests run after the screen is
        // gone.
        requestQueue.stop();
        super.onDestroy();
    }
}
