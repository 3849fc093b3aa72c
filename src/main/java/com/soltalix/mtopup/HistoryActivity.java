/*
 * Shows the signed-in user's transaction history in three tabs (recharge, bill payment, money
 * added) and lets the user ask for a refund on eligible rows. Each tab tap resets the button
 * styles, clears the shared list and fetches that tab's entries from the server with Volley,
 * filling the list from the JSON "history" array. The inner adapter draws each row and, for rows
 * marked with menu type "refund" and a suitable status, offers a popup menu. That menu opens a
 * confirmation dialog, which posts the refund request and reports the server's answer in a success
 * or error dialog.
 */
package com.soltalix.mtopup;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that holds the history list; the one request queue created in onCreate serves both the
 * history fetches and the refund posts, and is stopped in onDestroy.
 */
public class HistoryActivity extends AppCompatActivity {

    /**
     * Created once per activity instance and shared by loadHistory and submitRefund, so both kinds
     * of request run through the same dispatchers.
     */
    private RequestQueue requestQueue;

    TextView RechargeHistory,PayBillHistory,AddMoneyHistory;
    ListView HistoryListview;
    UniversalHistoryAdapter adapter;
    /**
     * Same list object that the adapter was built with, so clearing or adding here changes what
     * the ListView shows once notifyDataSetChanged is called.
     */
    List<HistoryItem> historyList;
    SharedPreferences sharedPreferences;
    Methods methods=new Methods();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue is built before any loadHistory call below, since that call adds a request to
        // it straight away.
        requestQueue = Volley.newRequestQueue(this);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_history);
        // Edge-to-edge drawing lets content run under the status and navigation bars, so the root
        // view is padded by the bar insets to keep the tabs and list clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        RechargeHistory = findViewById(R.id.RechargeHistory);
        PayBillHistory = findViewById(R.id.PayBillHistory);
        AddMoneyHistory = findViewById(R.id.AddMoneyHistory);
        HistoryListview = findViewById(R.id.HistoryListview);
        sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // Falls back to an empty string when no phone was saved; the request is still sent, just
        // with an empty userPhone parameter.
        String phone = sharedPreferences.getString("phone", "");

        historyList = new ArrayList<>();
        adapter = new UniversalHistoryAdapter(this, historyList);
        HistoryListview.setAdapter(adapter);

        // The recharge tab is selected and loaded on open, so the screen never starts with no tab
        // highlighted.
        selectButton(RechargeHistory);
        loadHistory("recharge", phone);

        // Each tab passes its own type value to the server: "recharge", "bill" or "transaction";
        // the phone read once above is reused for every tab.
        RechargeHistory.setOnClickListener(v -> {
            selectButton(RechargeHistory);
            loadHistory("recharge", phone);
        });
        PayBillHistory.setOnClickListener(v -> {
            selectButton(PayBillHistory);
            loadHistory("bill", phone);
        });
        AddMoneyHistory.setOnClickListener(v -> {
            selectButton(AddMoneyHistory);
            loadHistory("transaction", phone);
        });
    }

    /**
     * Resets all three tabs to the outlined black style first and then fills only the chosen one,
     * so exactly one tab looks selected; reversing the order would undo the highlight whenever the
     * chosen tab is one of the three.
     */
    private void selectButton(TextView selected) {
        RechargeHistory.setBackgroundResource(R.drawable.button_outlined);
        PayBillHistory.setBackgroundResource(R.drawable.button_outlined);
        AddMoneyHistory.setBackgroundResource(R.drawable.button_outlined);

        RechargeHistory.setTextColor(Color.BLACK);
        PayBillHistory.setTextColor(Color.BLACK);
        AddMoneyHistory.setTextColor(Color.BLACK);

        selected.setBackgroundResource(R.drawable.button_filled);
        selected.setTextColor(Color.WHITE);
    }

    /**
     * Clears the old rows at once so the previous tab's entries are not shown while the new ones
     * load, then shows a blocking loader until the server answers.
     */
    private void loadHistory(String type, String phone) {
        // পুরনো লিস্ট ক্লিয়ার করে UI রিফ্রেশ করা
        historyList.clear();
        adapter.notifyDataSetChanged();

        // ডায়ালগ সেটআপ
        Dialog loadingDialog = new Dialog(this);
        loadingDialog.setContentView(R.layout.loading_animation);
        // Not cancelable, so the user cannot dismiss the loader and tap another tab mid-request;
        // every callback path below dismisses it.
        loadingDialog.setCancelable(false);
        LottieAnimationView lottieView = loadingDialog.findViewById(R.id.lottieAnimationView);
        lottieView.setAnimation(R.raw.custom_loader);
        lottieView.playAnimation();
        loadingDialog.show();

        // Only the phone is URL-encoded; type comes from the fixed strings in onCreate. With type
        // "bill" and phone 01700000000 the query ends in "?type=bill&userPhone=01700000000".
        String url = getString(R.string.Base_url) + "recharge_history_list.php?type=" + type + "&userPhone=" + Uri.encode(phone);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {

                    loadingDialog.dismiss();
                    try {
                        // The response must carry a boolean "status"; false means the server has
                        // no rows, and the list stays empty from the clear above.
                        if (!response.getBoolean("status")) {
                            Toast.makeText(this, "No history found", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        JSONArray jsonArray = response.getJSONArray("history");

                        // Every element must hold all nine string keys; a missing key throws
                        // JSONException and lands in the parse-error branch. Rows are appended in
                        // server order and the adapter is notified once after the loop.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            historyList.add(new HistoryItem(
                                    obj.getString("title"),
                                    obj.getString("sub_title"),
                                    obj.getString("extra_info"),
                                    obj.getString("note"),
                                    obj.getString("amount"),
                                    obj.getString("status"),
                                    obj.getString("icon"),
                                    obj.getString("menu_type"),
                                    obj.getString("created_at")
                            ));
                        }
                        adapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        loadingDialog.dismiss();
                        e.printStackTrace();
                        Toast.makeText(this, "Parse error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    loadingDialog.dismiss();
                    Toast.makeText(this, "Server error", Toast.LENGTH_SHORT).show();
                }
        ) {
            // Adds a browser-style User-Agent, asks for JSON and disables caching so each tab tap
            // fetches fresh data; the same header set is sent by submitRefund.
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

        requestQueue.add(jsonRequest);
    }

    /**
     * Posts one refund request for the given row, reading the user's name (default "Unknown") and
     * phone from the same preferences file as onCreate, and shows a blocking loader until the
     * reply arrives.
     */
    private void submitRefund(HistoryItem item) {

        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        String username = prefs.getString("name", "Unknown");
        String userPhone = prefs.getString("phone", "");

        // Loading dialog
        Dialog loadingDialog = new Dialog(this);
        loadingDialog.setContentView(R.layout.loading_animation);
        loadingDialog.setCancelable(false);

        LottieAnimationView lottieView = loadingDialog.findViewById(R.id.lottieAnimationView);
        lottieView.setAnimation(R.raw.custom_loader);
        lottieView.playAnimation();
        loadingDialog.show();

        String url = getString(R.string.Base_url) + "refund.php";

        // The transaction id is cut out of the row's extra info text by extractTrxId; the row
        // title is sent as the reference number and the amount is sent as the string the history
        // response gave.
        String trxIdValue = extractTrxId(item.getExtraInfo());
        Log.d("Refund", "TrxID: " + trxIdValue);
        JSONObject params = new JSONObject();
        // If any put fails, the exception is only logged and the request is still sent with
        // whatever keys were added before the failure.
        try {

            params.put("username", username);
            params.put("userPhoneNumber", userPhone);
            params.put("referenceNumber", item.getTitle());
            params.put("amount", item.getAmount());
            params.put("trx_id", trxIdValue);

            Log.d("Refund", "params: " + params.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {

                    loadingDialog.dismiss();

                    try {
                        // "status" and "message" are required and throw if absent, while
                        // "refund_status" falls back to "pending"; that value is shown only in the
                        // failure dialog.
                        boolean status = response.getBoolean("status");
                        String message = response.getString("message");
                        String refundStatus = response.optString("refund_status", "pending");

                        // ✅ Success
                        if (status) {

                            // Both result dialogs are non-cancelable, so the user must press OK to
                            // close them.
                            Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.success);
                            dialog.setCancelable(false);

                            TextView tvTitle = dialog.findViewById(R.id.tvTitle);
                            TextView tvMessage = dialog.findViewById(R.id.tvMessage);
                            Button btnOk = dialog.findViewById(R.id.btnOk);

                            tvTitle.setText("Success");
                            tvMessage.setText(message);

                            btnOk.setOnClickListener(v -> dialog.dismiss());
                            dialog.show();

                        } else {

                            Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.error);
                            dialog.setCancelable(false);

                            TextView tvTitle = dialog.findViewById(R.id.tvTitle);
                            TextView tvMessage = dialog.findViewById(R.id.tvMessage);
                            Button btnOk = dialog.findViewById(R.id.btnOk);

                            tvTitle.setText("Failed");
                            tvMessage.setText(message + "\n \n স্ট্যাটাস: " + refundStatus);

                            btnOk.setOnClickListener(v -> dialog.dismiss());
                            dialog.show();
                        }

                    } catch (JSONException e) {
                        loadingDialog.dismiss();
                        e.printStackTrace();
                        Toast.makeText(this, "JSON parse error", Toast.LENGTH_SHORT).show();
                    }

                },
                error -> {
                    loadingDialog.dismiss();
                    error.printStackTrace();
                    Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show();
                }
        ) {

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();

                headers.put("User-Agent",
                        "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 Chrome/120.0.0.0 Mobile Safari/537.36");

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
     * Confirmation step between the row's popup menu and submitRefund: it shows the reference and
     * amount and only sends the request when Apply is tapped.
     */
    private void showRefundDialog(HistoryItem item) {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_refund, null);

        TextView tvRef = view.findViewById(R.id.tvReference);
        TextView tvAmount = view.findViewById(R.id.tvAmount);
        TextView btnApply = view.findViewById(R.id.btnApply);
        TextView btnCancel = view.findViewById(R.id.btnCancel);

        tvRef.setText("Reference: " + item.getTitle());
        tvAmount.setText("Amount: ৳" + item.getAmount());

        Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // Sets the dialog to 90% of the screen width with wrapped height; on a 1080-pixel-wide
        // screen that is (int)(1080 * 0.9) = 972 pixels. The window exists because setContentView
        // was called above.
        dialog.getWindow().setLayout(
                (int)(getResources().getDisplayMetrics().widthPixels * 0.9),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        dialog.show();

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        // The refund loader is shown by submitRefund before this confirmation dialog is dismissed,
        // so the user sees no gap between the two.
        btnApply.setOnClickListener(v -> {

            // এখানে refund API call করবে
            submitRefund(item);

            dialog.dismiss();
        });
    }

    /**
     * Returns the text after the first "TrxID:" up to the next "|", trimmed; for "Paid | TrxID:
     * AB12 | Ok" the substring after the marker is "AB12 | Ok", cut at the bar to "AB12". Null or
     * empty input gives "", and text without the marker is returned whole after trimming.
     */
    public String extractTrxId(String extraInfo) {

        if (extraInfo == null || extraInfo.isEmpty()) return "";

        // যদি TrxID: থাকে
        if (extraInfo.contains("TrxID:")) {
            // The 6 skips the length of the "TrxID:" marker itself so only the value follows.
            String value = extraInfo.substring(extraInfo.indexOf("TrxID:") + 6).trim();

            // যদি আবার | থাকে তাহলে কেটে দাও
            if (value.contains("|")) {
                value = value.substring(0, value.indexOf("|")).trim();
            }

            return value;
        }

        // যদি TrxID: না থাকে
        return extraInfo.trim();
    }

    // ------------------------ History Item Model ------------------------
    public class HistoryItem {
        /**
         * Holds one history row exactly as the server sent it; all values, amount and date
         * included, stay strings and are only formatted when displayed.
         */
        private String title, subTitle, extraInfo, note, amount, status, icon, menuType, createdAt;

        public HistoryItem(String title, String subTitle, String extraInfo, String note,
                           String amount, String status, String icon, String menuType, String createdAt) {
            this.title = title; this.subTitle = subTitle; this.extraInfo = extraInfo; this.note = note;
            this.amount = amount; this.status = status; this.icon = icon; this.menuType = menuType; this.createdAt = createdAt;
        }

        public String getTitle() { return title; }
        public String getSubTitle() { return subTitle; }
        public String getExtraInfo() { return extraInfo; }
        public String getNote() { return note; }
        public String getAmount() { return amount; }
        public String getStatus() { return status; }
        public String getIcon() { return icon; }
        public String getMenuType() { return menuType; }
        public String getCreatedAt() { return createdAt; }
    }

    // ------------------------ Universal Adapter ------------------------
    public class UniversalHistoryAdapter extends ArrayAdapter<HistoryItem> {

        private Context context;
        /**
         * Same list as historyList in the activity, so getView always reads the rows currently
         * held there.
         */
        private List<HistoryItem> list;

        public UniversalHistoryAdapter(@NonNull Context context, @NonNull List<HistoryItem> list) {
            super(context, 0, list);
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // Rows are recycled: a new view is inflated only when the ListView offers none, so
            // every branch below must set visibility, colour and listener explicitly or values
            // from an earlier row would remain.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_history, parent, false);
            }

            HistoryItem item = list.get(position);

            ImageView imgIcon = convertView.findViewById(R.id.imgIcon);
            ImageView btnMenu = convertView.findViewById(R.id.btnMenu);
            TextView tvTitle = convertView.findViewById(R.id.tvTitle);
            TextView tvSubtitle = convertView.findViewById(R.id.tvSubtitle);
            TextView tvExtraInfo = convertView.findViewById(R.id.tvExtraInfo);
            TextView tvNote = convertView.findViewById(R.id.tvNote);
            TextView tvDate = convertView.findViewById(R.id.tvDate);
            TextView tvAmount = convertView.findViewById(R.id.tvAmount);
            TextView tvStatus = convertView.findViewById(R.id.tvStatus);

            // Basic Info
            tvTitle.setText(item.getTitle());
            tvSubtitle.setText(item.getSubTitle());
            // The raw created_at string is handed to the shared Methods helper for display
            // formatting.
            tvDate.setText(methods.formatDateTimeToDateTime(item.getCreatedAt()));
            tvAmount.setText("৳ " + item.getAmount());

            // Extra Info
            if (!item.getExtraInfo().equals("N/A")) {
                tvExtraInfo.setVisibility(View.VISIBLE);
                tvExtraInfo.setText(item.getExtraInfo());
            } else {
                tvExtraInfo.setVisibility(View.GONE);
            }

            // Note (optional)
            if (item.getNote().equals("N/A") || item.getNote().isEmpty()) {
                tvNote.setVisibility(View.GONE);
            } else {
                tvNote.setVisibility(View.VISIBLE);
                tvNote.setText("Note: " + item.getNote());
            }

            // Upper-casing makes the checks below case-insensitive, so "success", "Success" and
            // "SUCCESS" all take the first branch; the upper-cased text is also what the user
            // sees.
            String statusText = item.getStatus().toUpperCase();
            tvStatus.setText(statusText);

            // ----------------------------
            // Status Color Logic
            // ----------------------------
            if (statusText.equals("SUCCESS") || statusText.equals("SUCCESSFUL")) {

                // SUCCESS — white text, refund menu if allowed
                tvStatus.setBackgroundResource(R.drawable.bg_status_success);
                tvStatus.setTextColor(Color.WHITE);
                btnMenu.setVisibility(
                        item.getMenuType().equals("refund") ? View.VISIBLE : View.GONE
                );

            } else if (statusText.contains("COMPLETED")) {

                tvStatus.setBackgroundResource(R.drawable.bg_status_success);
                tvStatus.setTextColor(Color.WHITE);
                btnMenu.setVisibility(
                        item.getMenuType().equals("refund") ? View.VISIBLE : View.GONE
                );

            } else if (statusText.equals("PENDING")) {

                tvStatus.setBackgroundResource(R.drawable.bg_status_pending);
                tvStatus.setTextColor(Color.BLACK);
                btnMenu.setVisibility(View.GONE); // PENDING এ বাটন দেখাবে না

            } else if (statusText.equals("REFUNDED")) {

                tvStatus.setBackgroundResource(R.drawable.bg_status_failed);
                tvStatus.setTextColor(Color.WHITE);
                btnMenu.setVisibility(View.GONE);
            } else {

                tvStatus.setBackgroundResource(R.drawable.bg_status_failed);
                tvStatus.setTextColor(Color.WHITE);
                btnMenu.setVisibility(
                        item.getMenuType().equals("refund") ? View.VISIBLE : View.GONE
                );
            }

            // ----------------------------
            // Icon Logic
            // ----------------------------
            switch (item.getIcon().toLowerCase()) {
                case "grameenphone":
                case "gp": imgIcon.setImageResource(R.drawable.ic_gp); break;
                case "rb":imgIcon.setImageResource(R.drawable.ic_rob); break;
                case "tt":imgIcon.setImageResource(R.drawable.ic_teletalk); break;
                case "at": imgIcon.setImageResource(R.drawable.ic_airtel); break;
                case "bl":imgIcon.setImageResource(R.drawable.ic_banglalink); break;
                case "sk":imgIcon.setImageResource(R.drawable.ic_skitto); break;
                case "titas gas":imgIcon.setImageResource(R.drawable.ic_titas); break;
                case "karnapuli gas":imgIcon.setImageResource(R.drawable.ic_karnaphuli); break;
                case "sundorban gas":imgIcon.setImageResource(R.drawable.ic_sundorban); break;
                case "jalalabad gas":imgIcon.setImageResource(R.drawable.ic_jalalabad); break;
                case "bakrabad gas":imgIcon.setImageResource(R.drawable.ic_bakrabad); break;
                case "dpdc prepaid":
                case "dpdc postpaid":
                    imgIcon.setImageResource(R.drawable.ic_dpdc); break;
                case "desco prepaid":
                case "desco postpaid":
                    imgIcon.setImageResource(R.drawable.ic_desko); break;

                case "nesco prepaid":
                case "nesco postpaid":
                    imgIcon.setImageResource(R.drawable.ic_nesco); break;

                case "palli biddut prepaid":
                case "palli biddut postpaid":
                    imgIcon.setImageResource(R.drawable.ic_palli_biddut); break;

                case "dhaka wasa":
                    imgIcon.setImageResource(R.drawable.ic_dhaka_wasa); break;
                case "bank": imgIcon.setImageResource(R.drawable.ic_bank); break;
                case "bkash":  imgIcon.setImageResource(R.drawable.ic_bkash); break;
                case "rocket": imgIcon.setImageResource(R.drawable.ic_rocket); break;
                case "nagad": imgIcon.setImageResource(R.drawable.ic_nagad); break;
                default:
                    // Fallback
                    imgIcon.setImageResource(R.drawable.ic_error); break;
            }


            // The listener is replaced on every bind, so on a recycled view it captures the item
            // for the current position rather than the row that view showed before.
            btnMenu.setOnClickListener(v -> {

                PopupMenu popup = new PopupMenu(context, btnMenu);
                popup.getMenuInflater().inflate(R.menu.menu_recharge_item, popup.getMenu());

                popup.setOnMenuItemClickListener(menuItem -> {

                    // Only the refund entry is handled; returning false for any other entry leaves
                    // it to the default handling.
                    if (menuItem.getItemId() == R.id.menu_refund) {
                        showRefundDialog(item);   // refund input dialog
                        return true;
                    }

                    return false;
                });

                popup.show();
            });

            return convertView;
        }
    }

    /**
     * Stops the shared queue's dispatchers when the screen is destroyed, so no further queued
     * history or refund request is processed for this activity.
     */
    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }
}
