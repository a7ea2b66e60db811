/*
 * Offers a subscription on the same layout as the cancel screen. The button runs
 * PlayBilling.subscribe, stores its result in MyApplication's subscribed flag and replaces the
 * offer text with the outcome.
 */
package com.dalbefen.healthyhost;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalbefen.healthyhost.billing.PlayBilling;

/**
 * Renews the subscription through Google Play and says how it went.
 */
public class Subscription extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_subscription);

        final TextView message = (TextView) findViewById(R.id.subscription_message);
        message.setText(R.string.subscription_offer);
        Button subscribe = (Button) findViewById(R.id.subscription_button);
        subscribe.setText(R.string.subscribe);
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean subscribed = PlayBilling.subscribe(Subscription.this);
                // The flag follows the billing result, so a failed purchase sets it to false even
                // if it was true before.
                MyApplication.getApplication().setUserSubscribed(subscribed);
                message.setText(subscribed ? R.string.subscribed : R.string.subscription_not_completed);
            }
        });
    }
}
