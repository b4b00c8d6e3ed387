/*
 * Runs the manager's start-up product details query from suspending code.
 */
package com.fenvabex.googleiap.billing

internal suspend fun BillingManager.launchQueryProductDetailsOnStart() {
    queryProductDetailsOnStart()
}
