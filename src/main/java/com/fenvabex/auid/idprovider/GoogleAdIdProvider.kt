package com.fenvabex.auid.idprovider

import android.content.Context
import com.fenvabex.auid.Options
import com.fenvabex.auid.utils.AuidLog

/**
 * The advertising id comes from Play services' ads identifier SDK, which this app does not ship,
 * so an enabled source still fails and the chain moves on.
 */
class GoogleAdIdProvider(private val options: Options) : ThirdPlatformIdProvider() {

    override fun getUniqueId(context: Context, callback: Callback) {
        if (!options.enableGoogleID) {
            AuidLog.w("Google ad id is disabled.")
            callback.onIdFinish(-1, "Google ad id is disabled.")
            return
        }
        AuidLog.w("Google ad id SDK is not available.")
        callback.onIdFinish(-1, "Google ad id SDK is not available.")
    }

    @Deprecated(
        message = "已弃用",
        replaceWith = ReplaceWith(expression = "getUniqueId(context: Context, callback: Callback)")
    )
    override fun getUniqueId(context: Context): String? {
        return null
    }
}
