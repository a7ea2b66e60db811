package com.dalbefen.healthyhost.billing;

/**
 * Test code alone makes the billing stand-in answer that the user pays.
 */
public class Paid {
    public static void subscribe() {
        PlayBilling.m_subscribed = true;
    }
}
