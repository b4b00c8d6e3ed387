/*
 * Rejects null or empty ad unit ids and ids containing "****"; callers then only log a warning.
 */
package com.fenvabex.libadmob

import android.text.TextUtils

class AdMobValidAdId {
    companion object{
        // 检测广告配置文件中的广告id是否有效
        fun isValidAdUnitId(adUnitId: String?) : Boolean {
            return !(adUnitId == null || TextUtils.isEmpty(adUnitId) || adUnitId.contains("****"))
        }
    }
}
