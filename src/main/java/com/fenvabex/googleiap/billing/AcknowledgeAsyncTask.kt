/*
 * Acknowledges one purchase by wrapping an acknowledgePurchase call for its token in a Runnable
 * and handing it to the manager's executeServiceRequest, with the result reported to that
 * manager's acknowledge listener.
 */
package com.fenvabex.googleiap.billing

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.Purchase

internal class AcknowledgeAsyncTask(
    private val purchase: Purchase,
    private val billingManager: BillingManagerOld
) {
    fun acknowledge() {
        val token = purchase.purchaseToken

        val acknowledgeRunnable = Runnable {
            val response = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(token)
                .build()
            // If the shared static client is null, the ?. makes the Runnable do nothing.
            BillingManagerOld.mBillingClient?.acknowledgePurchase(response, billingManager.mAcknowledgePurchaseResponseListener)
        }

        billingManager.executeServiceRequest(acknowledgeRunnable)
    }
}
