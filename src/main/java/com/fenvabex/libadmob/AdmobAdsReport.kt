/*
 * Turns an AdMob paid event into a revenue report, which it sends to native code as JSON and to
 * AppsFlyer. The ad classes call jsonReport through the lazily created singleton and pass the
 * format string "2" or "3". The micros value becomes a six-decimal string, and from it a
 * BigDecimal gives a plain string for the JSON and a double for AppsFlyer.
 */
package com.fenvabex.libadmob

import com.appsflyer.AppsFlyerAdNetworkEventType
import com.google.android.gms.ads.AdValue
import com.fenvabex.libraryappsflyer.AppsFlyerReport
import com.fenvabex.utils.LogUtils
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject
import wj.utils.WJUtils

/**
 * The private constructor means the only instance is the one held by the companion object.
 */
class AdmobAdsReport private constructor() {
    fun jsonReport(ad : AdValue, adUnitId : String, adSourceName : String, adFormat : String) {
        // 没有currencyCode时不上报
        if (ad.currencyCode.isEmpty()) {
            return
        }
        val jsonAdRevenue = JSONObject()
        // For example, 1500000 micros becomes 1.5f and then "1.500000". A float keeps about seven
        // significant digits, so large values may round. The point is always a dot, whatever the
        // device's locale, so BigDecimal can read it.
        val adValuePrecision = DecimalFormat("0.000000", DecimalFormatSymbols(Locale.US)).format(ad.valueMicros / 1000000f)
        val adRevenueDecimal = BigDecimal(adValuePrecision)
        // stripTrailingZeros turns "1.500000" into "1.5", and toPlainString keeps the result out
        // of scientific notation.
        val adRevenue = adRevenueDecimal.stripTrailingZeros().toPlainString()
        val adRevenueDouble = adRevenueDecimal.toDouble()
        // Any exception from put is ignored, and the JSON is still sent with whatever fields made
        // it in.
        try {
            jsonAdRevenue.put("adFormat", adFormat)
            jsonAdRevenue.put("adRevenue", adRevenue)
            jsonAdRevenue.put("adCurrency", ad.currencyCode)
            jsonAdRevenue.put("adNetwork", adSourceName)
        } catch (e: Exception) {

        }
        LogUtils.D("adRevenue:$adRevenue--adRevenueDouble:$adRevenueDouble")
        // Goes out before the AppsFlyer report, so native code receives it even if that call
        // throws.
        WJUtils.sendMessageToCpp(188, 0, jsonAdRevenue.toString())

        // "1" maps to BANNER and "2" to INTERSTITIAL. Every other format string, including "3", is
        // reported as REWARDED.
        AppsFlyerReport.reportMaxAdRevenue(
            adUnitId,
            if(adFormat == "1") AppsFlyerAdNetworkEventType.BANNER else if(adFormat == "2") AppsFlyerAdNetworkEventType.INTERSTITIAL else AppsFlyerAdNetworkEventType.REWARDED,
            adRevenueDouble,
            ad.currencyCode,
            adSourceName
        )
    }




    companion object {

        /**
         * SYNCHRONIZED makes sure that only one instance is ever created, even on a first access
         * from several threads at once.
         */
        val instance: AdmobAdsReport by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AdmobAdsReport()
        }
    }
}
