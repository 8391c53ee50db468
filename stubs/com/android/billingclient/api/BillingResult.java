package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing client's {@code BillingResult} (see {@link BillingClient}).
 */
public final class BillingResult {
    /**
     * Only a response code is held, while the real BillingResult also carries a debug message.
     */
    private int mResponseCode;

    private BillingResult() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public static final class Builder {
        private final BillingResult mResult = new BillingResult();

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            mResult.mResponseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return mResult;
        }
    }
}
