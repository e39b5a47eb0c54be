/*
 * Stand-in for the Play Billing Library (not served): what a purchase flow is to sell.
 */
package com.android.billingclient.api;

public final class BillingFlowParams {
    private String sku;
    private String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
