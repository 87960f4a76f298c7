/*
 * Reads three counters from daily_usage once, in onCreate, and shows them in text views. Today's
 * bytes sit under a date key, today's connections under that key plus "_connections", and all
 * connections under total_connections. Back finishes the screen with a slide animation.
 */
package com.talbelor.cvpn;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shows the usage that the app keeps in "daily_usage": today's data and connections, and all
 * connections.
 */
public class UsageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage);

        // The key uses the default locale's month abbreviation. It only matches keys written with
        // the same pattern and locale, such as the tests' today().
        String TODAY = new SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().getTime());
        SharedPreferences daily_usage = getSharedPreferences("daily_usage", MODE_PRIVATE);

        long dataToday = daily_usage.getLong(TODAY, 0);
        TextView tv_usage_today_data = findViewById(R.id.tv_usage_today_data);
        // Uses integer division: 2500 gives "2KB", 2500000 gives "2MB" and exactly 1000000 gives
        // "1000KB". Anything under 1000, zero included, shows "1KB".
        if (dataToday < 1000) {
            tv_usage_today_data.setText("1KB");
        } else if (dataToday <= 1000000) {
            tv_usage_today_data.setText(dataToday / 1000 + "KB");
        } else {
            tv_usage_today_data.setText(dataToday / 1000000 + "MB");
        }

        ((TextView) findViewById(R.id.tv_usage_today_connections)).setText(String.valueOf(daily_usage.getLong(TODAY + "_connections", 0)));
        ((TextView) findViewById(R.id.tv_usage_total_connections)).setText(String.valueOf(daily_usage.getLong("total_connections", 0)));

        findViewById(R.id.ll_usage_back).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }
}
