/*
 * Consumes a purchase at most once per token: the token is recorded in the shared static set
 * mTokensToBeConsumed, then a consume request is queued through the manager's
 * executeServiceRequest and its result goes to the manager's consume listener.
 */
package com.fenvabex.googleiap.billing

import android.util.Log
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase

internal class ConsumeAsyncTask(private val purchase: Purchase, private val billingManager: BillingManagerOld) {
    fun consume() {
        val token = purchase.purchaseToken
        // The set is created on first use; a token already in it returns early, so a repeated call
        // for the same purchase queues nothing.
        if (BillingManagerOld.mTokensToBeConsumed == null) {
            BillingManagerOld.mTokensToBeConsumed = HashSet()
        } else if (BillingManagerOld.mTokensToBeConsumed!!.contains(token)) {
            Log.i(
                "BillingManagerOld",
                "Token was already scheduled to be consumed - skipping..."
            )
            return
        }
        BillingManagerOld.mTokensToBeConsumed?.add(token)

        val consumeRunnable = Runnable {
            val response = ConsumeParams.newBuilder()
                .setPurchaseToken(token)
                .build()
            BillingManagerOld.mBillingClient?.consumeAsync(response, billingManager.mConsumeResponseListener)
        }

        billingManager.executeServiceRequest(consumeRunnable)
    }
}
