/*
 * Stand-in for the Play Billing Library (com.android.billingclient, 1.x API), which no registry
 * serves: only the members OopsBillingClient calls. Nothing is sold through it, so no purchase is
 * ever owned and a launched purchase ends unpaid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public abstract class BillingClient {

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract int launchBillingFlow(Activity activity, BillingFlowParams params);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new UnpaidBillingClient(listener);
        }
    }

    /** The client as shipped: it connects, owns nothing, and every purchase flow ends unpaid. */
    private static final class UnpaidBillingClient extends BillingClient {
        private final PurchasesUpdatedListener listener;
        private boolean connected;

        UnpaidBillingClient(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            connected = true;
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        }

        @Override
        public void endConnection() {
            connected = false;
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            if (!connected) {
                return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
            }
            return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>());
        }

        @Override
        public int launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (!connected) {
                return BillingResponse.SERVICE_DISCONNECTED;
            }
            // The purchase screen closes without a sale.
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            return BillingResponse.OK;
        }
    }
}
