/*
 * Reads the device id from the telephony service after two gates: the IMEI option and a granted
 * READ_PHONE_STATE permission. A failed gate, a missing service, an empty id or an exception
 * thrown by the lookup all give null.
 */
package com.fenvabex.auid.idprovider

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import com.fenvabex.auid.Options
import com.fenvabex.auid.utils.AuidLog

/**
 * Needs READ_PHONE_STATE; since Android 10 ordinary apps are refused, which answers null.
 */
class ImeiIdProvider(private val options: Options) : UniqueIdProvider() {

    @Suppress("DEPRECATION", "MissingPermission")
    override fun getUniqueId(context: Context): String? {
        if (!options.enableIMEI) {
            AuidLog.w("IMEI is disabled.")
            return null
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            AuidLog.w("IMEI needs READ_PHONE_STATE.")
            return null
        }
        // Any exception thrown by the lookup is logged and turned into null instead of reaching
        // the caller.
        return try {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            manager?.deviceId?.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            AuidLog.w("IMEI get failed. $e")
            null
        }
    }
}
