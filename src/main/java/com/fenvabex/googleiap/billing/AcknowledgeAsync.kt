/*
 * Acknowledges a purchase by sending its purchase token to the shared billing client, which
 * reports back through the manager's acknowledge listener.
 */
package com.fenvabex.googleiap.billing

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.Purchase

internal fun BillingManager.acknowledgeAsync(
    purchase: Purchase,
) {
    val acknowledgePurchaseParams = AcknowledgePurchaseParams
        .newBuilder()
        .setPurchaseToken(purchase.purchaseToken)
        .build()
    // With no billing client, nothing is sent.
    BillingManager.mBillingClient?.acknowledgePurchase(
        acknowledgePurchaseParams,
        mAcknowledgePurchaseResponseListener
    )
}
