// Stand-in for Google Play Billing's BillingResult (not served here; see BillingClient).
package com.android.billingclient.api;

public final class BillingResult {
    private int mResponseCode;
    private String mDebugMessage = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + mResponseCode + ", Debug Message: " + mDebugMessage;
    }

    public static final class Builder {
        private final BillingResult mResult = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            mResult.mResponseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            mResult.mDebugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            // This returns the builder's single instance, so later setter calls change results
            // already built; Play Billing builds a new result on each call.
            return mResult;
        }
    }
}
