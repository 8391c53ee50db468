package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing client's {@code SkuDetailsParams}: the products to ask the store
 * about (see {@link BillingClient}).
 */
public final class SkuDetailsParams {
    private List<String> mSkus;
    private String mType;

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        private Builder() {
        }

        public Builder setSkusList(List<String> skus) {
            mParams.mSkus = skus;
            return this;
        }

        public Builder setType(String type) {
            mParams.mType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
