package com.fenvabex.googlemax

import com.fenvabex.googleiap.billing.BillingManager
import com.unity3d.player.UnityPlayer

/**
 * Hands each billing message to the game as a Native_Callback, "0#$#param#$#action": callback id
 * 0 (nobody asked), the whole "##@##" message, and its action (the first field) as the tag.
 */
class IapJniCallback : BillingManager.IabJniCallbackInterface {
    override fun callIabCSharpFunc(param: String) {
        val action = param.substringBefore("##@##")
        UnityPlayer.UnitySendMessage("_LBLibraryUnity_", "Native_Callback", "0#$#$param#$#$action")
    }
}
