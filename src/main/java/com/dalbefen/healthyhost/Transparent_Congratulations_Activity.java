/*
 * Shows a badge award over the current screen. The "badgeName" extra picks a badge title and large
 * image, the "firstName" extra fills the greeting, and the OK button closes the screen.
 */
package com.dalbefen.healthyhost;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Congratulates the user, extra "firstName", on the badge named by extra "badgeName".
 */
public class Transparent_Congratulations_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_congratulations);

        // String.valueOf turns a missing extra into the text "null", so badge is never null and
        // the equalsIgnoreCase calls below cannot throw. That text matches no badge.
        String badge = String.valueOf(getIntent().getStringExtra("badgeName"));
        // Newbie is the default for any name other than the four below. Letter case is ignored, so
        // "silver" picks SILVER, while "Diamond" keeps newbie.
        int name = R.string.newbie_name;
        int image = R.drawable.newbie_badge_big;
        if (badge.equalsIgnoreCase("BRONZE")) {
            name = R.string.bronze_name;
            image = R.drawable.bronze_badge_big;
        } else if (badge.equalsIgnoreCase("SILVER")) {
            name = R.string.silver_name;
            image = R.drawable.silver_badge_big;
        } else if (badge.equalsIgnoreCase("GOLD")) {
            name = R.string.gold_name;
            image = R.drawable.gold_badge_big;
        } else if (badge.equalsIgnoreCase("PLATINUM")) {
            name = R.string.platinum_name;
            image = R.drawable.platinum_badge_big;
        }

        ((TextView) findViewById(R.id.congratulations_text)).setText(getString(R.string.congratulations,
                getIntent().getStringExtra("firstName"), getString(name)));
        ((ImageView) findViewById(R.id.congratulations_badge)).setImageResource(image);
        findViewById(R.id.congratulations_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
