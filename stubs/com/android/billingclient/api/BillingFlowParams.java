package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing client's {@code BillingFlowParams}: the product to buy (see
 * {@link BillingClient}).
 */
public final class BillingFlowParams {
    private SkuDetails mSkuDetails;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mParams.mSkuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
