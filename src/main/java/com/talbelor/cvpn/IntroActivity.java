/*
 * Steps through three intro pages. onCreate fills screenItems from string and drawable resources,
 * finds the views, then calls showPage to render the page at position. Each tap on the next button
 * moves position on and renders again. On the last page the tap starts MainActivity and finishes
 * this activity, so back does not return to the intro.
 */
package com.talbelor.cvpn;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Intro pages shown after the splash, one at a time; the last page's button opens the main screen.
 */
public class IntroActivity extends AppCompatActivity {

    List<ScreenItem> screenItems = new ArrayList<>();
    /**
     * Index into screenItems. It starts at 0 each time the activity is created and only moves
     * forward.
     */
    int position = 0;

    ImageView iv_intro_image;
    TextView tv_intro_title;
    TextView tv_intro_description;
    Button btn_intro_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        screenItems.add(new ScreenItem(getString(R.string.intro_title_1), getString(R.string.intro_description_1), R.drawable.intro_1));
        screenItems.add(new ScreenItem(getString(R.string.intro_title_2), getString(R.string.intro_description_2), R.drawable.intro_2));
        screenItems.add(new ScreenItem(getString(R.string.intro_title_3), getString(R.string.intro_description_3), R.drawable.intro_3));

        iv_intro_image = findViewById(R.id.iv_intro_image);
        tv_intro_title = findViewById(R.id.tv_intro_title);
        tv_intro_description = findViewById(R.id.tv_intro_description);
        btn_intro_next = findViewById(R.id.btn_intro_next);

        // Must run after the findViewById calls, because showPage writes into those views.
        showPage();

        btn_intro_next.setOnClickListener(v -> {
            // With three items the taps move position from 0 to 1 and from 1 to 2. The tap made on
            // page 2 leaves the intro.
            if (position < screenItems.size() - 1) {
                position++;
                showPage();
            } else {
                startActivity(new Intent(IntroActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    /**
     * Needs position to lie within screenItems. On the last page the button reads intro_start
     * instead of intro_next.
     */
    void showPage() {
        ScreenItem item = screenItems.get(position);
        iv_intro_image.setImageResource(item.getScreenImg());
        tv_intro_title.setText(item.getTitle());
        tv_intro_description.setText(item.getDescription());
        btn_intro_next.setText(position == screenItems.size() - 1 ? R.string.intro_start : R.string.intro_next);
    }
}
