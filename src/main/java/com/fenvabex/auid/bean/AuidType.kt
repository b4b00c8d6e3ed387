package com.fenvabex.auid.bean

/**
 * The source a unique id came from. UNKNOWN means no source has answered yet.
 */
enum class AuidType {
    OAID,
    GOOGLE_AD_ID,
    GOOGLE_APP_SET_ID,
    IMEI,
    ANDROID_ID,
    PSEUDO_ID,
    UNKNOWN
}
