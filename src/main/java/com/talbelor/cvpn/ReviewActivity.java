/*
 * Rate records the choice, opens this package's store page through a market: URI and closes. Later
 * closes without writing anything, so rate stays absent.
 */
package com.talbelor.cvpn;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks for a rating after a quick connection; rating stores rate = "true" in "settings_data".
 */
public class ReviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        findViewById(R.id.btn_review_rate).setOnClickListener(v -> {
            SharedPreferences settings_data = getSharedPreferences("settings_data", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings_data.edit();
            // apply changes the in-memory preferences at once and writes to disk in the
            // background, so a reader in this process sees "true" straight away.
            editor.putString("rate", "true");
            editor.apply();

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            finish();
        });

        findViewById(R.id.btn_review_later).setOnClickListener(v -> finish());
    }
}
