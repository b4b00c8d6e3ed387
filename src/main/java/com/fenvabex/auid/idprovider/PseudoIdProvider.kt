package com.fenvabex.auid.idprovider

import android.content.Context
import android.os.Build
import java.util.UUID

/**
 * Needs no permission or SDK: an id built from Build fields, the same on devices of one build.
 */
class PseudoIdProvider : UniqueIdProvider() {

    override fun getUniqueId(context: Context): String {
        val fields = "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                Build.SUPPORTED_ABIS.size % 10 + Build.DEVICE.length % 10 +
                Build.DISPLAY.length % 10 + Build.HOST.length % 10 + Build.ID.length % 10 +
                Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 +
                Build.PRODUCT.length % 10 + Build.TAGS.length % 10 + Build.TYPE.length % 10 +
                Build.USER.length % 10
        return UUID(fields.hashCode().toLong(), Build.FINGERPRINT.hashCode().toLong()).toString()
    }
}
