package com.fenvabex.auid.idprovider

import android.content.Context

/**
 * A source backed by another SDK that answers later through a Callback: code 200 with the id, or
 * another code (-1) with a reason or null.
 */
abstract class ThirdPlatformIdProvider : UniqueIdProvider() {

    abstract fun getUniqueId(context: Context, callback: Callback)

    @Deprecated(
        message = "已弃用",
        replaceWith = ReplaceWith(expression = "getUniqueId(context: Context, callback: Callback)")
    )
    abstract override fun getUniqueId(context: Context): String?

    interface Callback {
        fun onIdFinish(code: Int, msg: String?)
    }
}
