/*
 * Signs a user in from a phone number and PIN. The button first requires both trimmed fields to be
 * non-empty, then posts them as form parameters to the backend's login endpoint through a request
 * queue owned by this screen. A JSON reply with success true stores the returned name, the phone
 * and the PIN in the "MyPrefs" preferences that MainActivity reads, opens MainActivity and
 * finishes this screen so Back does not return to it. Any other reply shows the server's message,
 * and a malformed reply or a network failure shows a short toast.
 */
package com.soltalix.mtopup;

import android.content.Intent;
import android.os.Bundle;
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
import com.soltalix.mtopup.databinding.ActivityLoginBinding;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * One queue per screen, created in onCreate and stopped in onDestroy so its dispatcher threads
     * end with the activity.
     */
    private RequestQueue requestQueue;

    private ActivityLoginBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        EdgeToEdge.enable(this);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Edge-to-edge drawing lets content run under the status and navigation bars, so the root
        // view is padded by their insets.
        ViewCompat.setOnApplyWindowInsetsListener(binding.main, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        binding.btnLogin.setOnClickListener(v -> {
            String phone = binding.tvMobileNumber.getText().toString().trim();
            String pin = binding.etPin.getText().toString().trim();
            // The phone is checked before the PIN, so with both empty only the phone field shows
            // its error and takes focus; nothing is sent until both are filled.
            if (phone.isEmpty()) {
                binding.tvMobileNumber.setError("মোবাইল নম্বর দিন");
                binding.tvMobileNumber.requestFocus();
                return;
            }
            if (pin.isEmpty()) {
                binding.etPin.setError("পিন দিন");
                binding.etPin.requestFocus();
                return;
            }
            login(phone, pin);
        });
    }

    private void login(String phone, String pin) {
        String url = getString(R.string.Base_url) + "login.php";
        // Volley calls getParams for this POST and sends the pair form-encoded; both listeners run
        // on the main thread, which is why they can touch views and start activities directly.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // getBoolean throws if "success" is missing or not a boolean, and
                        // getString throws on a missing "name" or "message"; each case ends in the
                        // catch and the parsing-error toast.
                        if (obj.getBoolean("success")) {
                            // apply writes to disk later but updates the in-memory preferences at
                            // once, so MainActivity sees the new name and phone in its onCreate.
                            getSharedPreferences("MyPrefs", MODE_PRIVATE).edit()
                                    .putString("name", obj.getString("name"))
                                    .putString("phone", phone)
                                    .putString("pin", pin)
                                    .apply();
                            startActivity(new Intent(this, MainActivity.class));
                            finish();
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
                params.put("pin", pin);
                return params;
            }
        };
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Stopped before super so no dispatcher keeps running for a destroyed screen.
        requestQueue.stop();
        super.onDestroy();
    }
}
