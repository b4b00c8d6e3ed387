package com.fenvabex.googleiap.billing

/**
 * Outcome of a purchase as reported to the game, the second field of a PurchaseFinished message.
 * UserCancelled and Other keep the codes the old series sends with action 129 ("1", "2").
 */
enum class IabResult(val value: Int) {
    Success(0),
    UserCancelled(1),
    Other(2),
    RepeatedPurchase(3),
    ValidationFailed(4),
    InvalidReceipt(5),
    NoUnfinishedTransaction(6)
}
