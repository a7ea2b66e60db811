/*
 * Shows a cancellation prompt on the shared subscription layout. Tapping the button calls
 * PlayBilling.cancel, clears the app-wide subscribed flag and reports the result in the same
 * message view.
 */
package com.dalbefen.healthyhost;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalbefen.healthyhost.billing.PlayBilling;

/**
 * Cancels the Google Play subscription and says how it went.
 */
public class CancelSubscription extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_subscription);

        // Declared final so the click listener can rewrite the prompt after the billing call.
        final TextView message = (TextView) findViewById(R.id.subscription_message);
        message.setText(R.string.cancel_subscription_question);
        Button cancel = (Button) findViewById(R.id.subscription_button);
        cancel.setText(R.string.cancel_subscription);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean cancelled = PlayBilling.cancel(CancelSubscription.this);
                // The flag is cleared whatever cancel returns, so a false result still leaves the
                // user marked unsubscribed.
                MyApplication.getApplication().setUserSubscribed(false);
                message.setText(cancelled ? R.string.subscription_cancelled : R.string.no_subscription);
            }
        });
    }
}
