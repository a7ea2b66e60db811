/*
 * Shows the subscription offer as its own activity. Either button finishes it. Subscribe first
 * starts the Subscription screen, so the offer is not left on the back stack behind it.
 */
package com.dalbefen.healthyhost;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Offers the subscription over the current screen: Subscribe opens the Subscription screen, Not
 * now closes the offer.
 */
public class Transparent_Subscription_Dialog_Actvity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_subscription_dialog);

        findViewById(R.id.subscription_dialog_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Transparent_Subscription_Dialog_Actvity.this, Subscription.class));
                // Finishing right after the start means going back from Subscription skips this
                // offer.
                finish();
            }
        });
        findViewById(R.id.subscription_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
