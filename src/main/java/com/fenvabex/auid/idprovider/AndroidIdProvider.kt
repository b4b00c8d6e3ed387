/*
 * Reads the system Android id when the options allow it. It answers null when disabled or when the
 * setting is null or empty, so callers see a single no-id value.
 */
package com.fenvabex.auid.idprovider

import android.content.Context
import android.provider.Settings
import com.fenvabex.auid.Options
import com.fenvabex.auid.utils.AuidLog

class AndroidIdProvider(private val options: Options) : UniqueIdProvider() {

    override fun getUniqueId(context: Context): String? {
        if (!options.enableAndroidID) {
            AuidLog.w("Android id is disabled.")
            return null
        }
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return if (androidId.isNullOrEmpty()) null else androidId
    }
}
