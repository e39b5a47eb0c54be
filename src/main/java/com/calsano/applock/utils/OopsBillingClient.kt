package com.calsano.applock.utils

import android.app.Activity
import android.app.Application
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.calsano.applock.data.AppPreferenceManager

/**
 * The upgrade to pro over the billing library: on connecting it restores a pro purchase already
 * owned, and it launches the purchase of the pro item. A pro purchase is recorded in the
 * preferences, which the lock screens read to stop ads.
 */
class OopsBillingClient(private val application: Application) : PurchasesUpdatedListener, BillingClientStateListener {
    var billingClient: BillingClient? = null

    companion object : SingletonHolder<OopsBillingClient, Application>(::OopsBillingClient) {
        // The pro item, as the older version of the app sells it.
        const val PRO_VERSION_SKU = "com.calsano.applock"
    }

    fun initialize() {
        billingClient = BillingClient.newBuilder(application).setListener(this).build()
        billingClient?.startConnection(this)
    }

    override fun onBillingSetupFinished(responseCode: Int) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            val purchasesResult = billingClient?.queryPurchases(BillingClient.SkuType.INAPP)
            if (purchasesResult?.responseCode == BillingClient.BillingResponse.OK) {
                recordProPurchase(purchasesResult.purchasesList)
            }
        }
    }

    override fun onBillingServiceDisconnected() {
    }

    fun launchPurchase(activity: Activity) {
        val params = BillingFlowParams.newBuilder()
                .setSku(PRO_VERSION_SKU)
                .setType(BillingClient.SkuType.INAPP)
                .build()
        billingClient?.launchBillingFlow(activity, params)
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            recordProPurchase(purchases)
        }
    }

    private fun recordProPurchase(purchases: List<Purchase>?) {
        if (purchases?.any { it.sku == PRO_VERSION_SKU } == true) {
            AppPreferenceManager.getInstance(application).setProVersionPurchased(true)
        }
    }

    fun release() {
        billingClient?.endConnection()
        billingClient = null
    }
}
