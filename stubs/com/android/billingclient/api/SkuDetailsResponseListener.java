package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing client's {@code SkuDetailsResponseListener} (see {@link BillingClient}).
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
