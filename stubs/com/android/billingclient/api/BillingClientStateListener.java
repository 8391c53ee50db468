package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing client's {@code BillingClientStateListener} (see {@link BillingClient}).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
