/*
 * Home screen shown after login. It fills the user's name and phone from the "MyPrefs" preferences
 * that LoginActivity writes, and shows a grid of six entries that each open another screen. It
 * fetches the balance from the backend on every resume, so the figure refreshes when the user
 * returns from a purchase or a payment. It also starts one update check against the backend each
 * time the activity is created. Like LoginActivity it keeps its own Volley queue from onCreate to
 * onDestroy, and it shows backend failures as toasts.
 */
package com.soltalix.mtopup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.soltalix.mtopup.databinding.ActivityMainBinding;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Grid labels. Their order must match the screens array in the click listener, because the
     * clicked position indexes both.
     */
    private static final String[] SCREENS = {"Recharge", "Drive Packs", "Regular Packs", "Pay Bill", "Add Money", "History"};

    private ActivityMainBinding binding;
    private SharedPreferences sharedPreferences;
    private RequestQueue requestQueue;
    /**
     * Used here only to format the balance text.
     */
    Methods methods = new Methods();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        EdgeToEdge.enable(this);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(binding.main, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Kept in a field so that onResume, which always runs after onCreate, reads the same
        // preferences.
        sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        binding.Username.setText(sharedPreferences.getString("name", ""));
        binding.AccountNumber.setText(sharedPreferences.getString("phone", ""));

        binding.gridview.setAdapter(new ArrayAdapter<>(this, R.layout.grid_item, R.id.title, SCREENS));
        binding.gridview.setOnItemClickListener((parent, view, position, id) -> {
            // Positions 1 and 2 both open DrivePackActivity. Tapping "Regular Packs" (position 2)
            // adds PACK_TYPE "regular" so the same screen lists regular packs, while position 1
            // sends no extra.
            Class<?>[] screens = {RechargeActivity.class, DrivePackActivity.class, DrivePackActivity.class,
                    PaybillActivity.class, AddMoneyActivity.class, HistoryActivity.class};
            Intent intent = new Intent(this, screens[position]);
            if (position == 2) {
                intent.putExtra("PACK_TYPE", "regular");
            }
            startActivity(intent);
        });

        new AppUpdateManager(this, getString(R.string.Base_url) + "app_update.php").checkUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and again each time the user comes back, so the balance reflects
        // changes made on other screens. An empty stored phone is still sent as it is.
        fetchBalance(sharedPreferences.getString("phone", ""));
    }

    private void fetchBalance(String phone) {
        String url = getString(R.string.Base_url) + "get_balance.php";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("success")) {
                            // The balance goes through formatAmount(String), so "1000" shows as
                            // "1,000" and "828.5" as "828.5"; a non-numeric balance is shown
                            // unchanged.
                            binding.AccountBalance.setText(methods.formatAmount(obj.getString("balance")));
                        } else {
                            Toast.makeText(this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, "Parsing error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(this, "Server error", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                return params;
            }
        };
        // The reply is delivered later on the main thread; until it arrives the balance keeps its
        // previous text.
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }
}
