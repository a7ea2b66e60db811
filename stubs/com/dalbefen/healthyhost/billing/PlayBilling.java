package com.dalbefen.healthyhost.billing;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google Play's subscription billing, a service this build can't reach. It answers
 * as Play does for a user who hasn't paid: no active subscription, and a purchase that doesn't go
 * through, since no payment can be made here. Only test code sets a subscription.
 */
public class PlayBilling {

    static boolean m_subscribed;

    public static boolean isSubscribed(Context context) {
        return m_subscribed;
    }

    /** Returns whether the user is subscribed after the purchase flow. */
    public static boolean subscribe(Activity activity) {
        return m_subscribed;
    }

    /** Returns whether there was a subscription to cancel. */
    public static boolean cancel(Context context) {
        boolean had = m_subscribed;
        m_subscribed = false;
        return had;
    }
}
