package com.fenvabex.googleiap.billing

import android.util.Log
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase

internal fun BillingManager.consumeAsync(
    purchase: Purchase,
) {
    // If we've already scheduled to consume this token - no action is needed.
    val token = purchase.purchaseToken
    // The set is created on first use, so the first token can never count as a duplicate.
    if (BillingManager.mTokensToBeConsumed == null) {
        BillingManager.mTokensToBeConsumed = HashSet()
    } else if (BillingManager.mTokensToBeConsumed!!.contains(token)) {
        Log.i("BillingManager", "Token was already scheduled to be consumed - skipping...")
        return
    }
    // The token is recorded before the request, so a repeated call returns early even while the
    // first is pending.
    BillingManager.mTokensToBeConsumed?.add(token)
    // Creating a consume params object
    val consumeParams =
        ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
    // Calling consumeAsync using a Billing Client
    BillingManager.mBillingClient?.consumeAsync(consumeParams, mConsumeResponseListener)
}
