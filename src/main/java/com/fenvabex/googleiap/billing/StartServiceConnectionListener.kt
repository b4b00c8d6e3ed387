/*
 * Handles billing setup results by updating the shared mIsServiceConnected flag and, only on an OK
 * response code, running the optional Runnable given at construction.
 */
package com.fenvabex.googleiap.billing

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class StartServiceConnectionListener (private val executeOnSuccess: Runnable?) : // Optional Runnable to execute on billing service connection success.
    BillingClientStateListener {
    override fun onBillingSetupFinished(result: BillingResult) {
        Log.d("BillingManagerOld", "Setup finished. Response code: " + result.responseCode)
        // Any non-OK code leaves the flag unchanged and drops the pending Runnable without running
        // it.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            BillingManagerOld.mIsServiceConnected = true
            if (executeOnSuccess != null) {
                executeOnSuccess.run()
            }
        }
    }

    /**
     * A disconnect clears the flag but schedules no reconnection here.
     */
    override fun onBillingServiceDisconnected() {
        BillingManagerOld.mIsServiceConnected = false
    }
}
