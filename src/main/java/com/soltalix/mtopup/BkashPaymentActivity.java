package com.soltalix.mtopup;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens the bKash payment page for the amount and reason that AddMoneyActivity hands on. bKash
 * itself is not part of this app: the page comes from the backend (in tests and local runs, the
 * stand-in in stubs/, which answers every payment as not completed).
 */
public class BkashPaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bkash_payment);

        WebView webview = findViewById(R.id.webview);
        webview.setWebViewClient(new WebViewClient());
        String phone = getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("phone", "");
        webview.loadUrl(getString(R.string.Base_url) + "bkash/payment.php"
                + "?amount=" + Uri.encode(getIntent().getStringExtra("amount"))
                + "&reason=" + Uri.encode(getIntent().getStringExtra("reason"))
                + "&phone=" + Uri.encode(phone));
    }
}
