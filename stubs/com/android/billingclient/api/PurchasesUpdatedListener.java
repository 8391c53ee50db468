package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing client's {@code PurchasesUpdatedListener} (see {@link BillingClient}).
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
