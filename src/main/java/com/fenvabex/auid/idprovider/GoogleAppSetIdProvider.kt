/*
 * Fetches the Google Play services app set ID and passes it to a callback, keeping it in this
 * instance after the first success. If options.enableGoogleSetID is false, the callback gets -1
 * and a message. A cached ID returns 200 at once. Otherwise an asynchronous AppSet task reports
 * 200 with the ID, or -1 with null on failure.
 */
package com.fenvabex.auid.idprovider

import android.content.Context
import com.google.android.gms.appset.AppSet
import com.fenvabex.auid.Options
import com.fenvabex.auid.utils.AuidLog

class GoogleAppSetIdProvider(private val options: Options) : ThirdPlatformIdProvider() {

    private var googleAppSetId: String? = null

    override fun getUniqueId(context: Context, callback: Callback) {
        if (!options.enableGoogleSetID) {
            AuidLog.w("Google app set id is disabled.")
            callback.onIdFinish(-1, "Google app set id is disabled.")
            return
        }
        if (googleAppSetId != null) {
            callback.onIdFinish(200, googleAppSetId)
            return
        }
        val client = AppSet.getClient(context.applicationContext)
        val task = client.appSetIdInfo
        task.addOnCompleteListener { task ->
            AuidLog.d("Google app set id task complete.")
            if (task.isSuccessful) {
                AuidLog.d("Google app set id get success. scope = ${task.result.scope}")
                // The ID is cached only on success, so a failed fetch is tried again on the next
                // call.
                googleAppSetId = task.result.id
                callback.onIdFinish(200, task.result.id)
            } else {
                AuidLog.d("Google app set id get failed. ${task.exception}")
                callback.onIdFinish(-1, null)
            }
        }
    }

    @Deprecated(
        message = "已弃用",
        replaceWith = ReplaceWith(expression = "getUniqueId(context: Context, callback: Callback)")
    )
    /**
     * The synchronous form always returns null; only the callback form delivers an ID.
     */
    override fun getUniqueId(context: Context): String? {
        return null
    }
}
