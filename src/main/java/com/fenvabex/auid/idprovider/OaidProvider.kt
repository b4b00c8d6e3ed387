package com.fenvabex.auid.idprovider

import android.content.Context
import com.fenvabex.auid.Options
import com.fenvabex.auid.utils.AuidLog

/**
 * OAID comes from the MSA SDK, which this app does not ship, so an enabled source still fails and
 * the chain moves on.
 */
class OaidProvider(private val options: Options) : ThirdPlatformIdProvider() {

    override fun getUniqueId(context: Context, callback: Callback) {
        if (!options.enableOAID) {
            AuidLog.w("OAID is disabled.")
            callback.onIdFinish(-1, "OAID is disabled.")
            return
        }
        AuidLog.w("OAID SDK is not available.")
        callback.onIdFinish(-1, "OAID SDK is not available.")
    }

    @Deprecated(
        message = "已弃用",
        replaceWith = ReplaceWith(expression = "getUniqueId(context: Context, callback: Callback)")
    )
    override fun getUniqueId(context: Context): String? {
        return null
    }
}
