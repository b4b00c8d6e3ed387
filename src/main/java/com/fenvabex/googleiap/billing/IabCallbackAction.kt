package com.fenvabex.googleiap.billing

/**
 * The action that opens every billing message to the game (the first "##@##" field).
 */
enum class IabCallbackAction(val value: Int) {
    /** The subscription expiry, answered by checkSubscriptionStatus. */
    SubscriptionStatus(12200),
    /** A purchase flow or an unfinished transaction ended; the IabResult follows. */
    PurchaseFinished(12201),
    /** The startup sync: owned entitlements joined with "|||", or NoEntitlement. */
    SyncFinished(12202)
}
