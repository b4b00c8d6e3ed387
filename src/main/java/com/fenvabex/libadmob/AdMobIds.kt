package com.fenvabex.libadmob

import com.fenvabex.utils.MetaDataUtils

/**
 * The AdMob app and ad unit ids, read from the manifest meta-data ("" when absent). The app id
 * sits under the key the Mobile Ads SDK itself reads.
 */
object AdMobIds {
    val ADMOB_APP_ID: String? get() = MetaDataUtils.getStringValue("com.google.android.gms.ads.APPLICATION_ID")
    val ADMOB_BANNER_ID: String? get() = MetaDataUtils.getStringValue("ADMOB_BANNER_ID")
    val ADMOB_INTERSTITIAL_ID: String? get() = MetaDataUtils.getStringValue("ADMOB_INTERSTITIAL_ID")
    val ADMOB_VIDEO_ID: String? get() = MetaDataUtils.getStringValue("ADMOB_VIDEO_ID")
}
