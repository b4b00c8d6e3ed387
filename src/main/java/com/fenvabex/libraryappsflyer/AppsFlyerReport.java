/*
 * Static helpers for AppsFlyer reporting. They start tracking with advertising identifiers
 * disabled, log plain purchases, hand purchases to the library for validation, and log ad revenue
 * from a fixed mediation network in USD.
 */
package com.fenvabex.libraryappsflyer;

import android.content.Context;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerAdNetworkEventType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.fenvabex.utils.LogUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppsFlyerReport {
    public static void startAppsFlyer(Context context) {
        // This is set before start so that the first session already leaves out advertising
        // identifiers.
        AppsFlyerLib.getInstance().setDisableAdvertisingIdentifiers(true);
        AppsFlyerLib.getInstance().start(context);

        LogUtils.D("AppsFlyer start");
    }

    public static void reportIap(Context context, String productId, String currency, String totalPrice) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_currency", currency);
        // Revenue is sent as the caller's string, unparsed.
        eventValue.put("af_revenue", totalPrice);
        eventValue.put("af_content_id", productId);
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue);
    }


    /**
     * orderId is sent as the content ID and productURL as the content type. Price and currency go
     * both as call arguments and in the extra map.
     */
    public static void validateAndLogInAppPurchase(Context context, String publicKey, String orderId, String signature, String purchaseData, String Currency, String purchasePrice, String productURL) {
        Map<String, String> AddParameter = new HashMap<>();
        AddParameter.put("af_content_id", orderId);
        AddParameter.put("af_currency", Currency);
        AddParameter.put("af_content_type", productURL);
        AddParameter.put("af_revenue", purchasePrice);
        AddParameter.put("af_validated", "true");

        AppsFlyerLib.getInstance().validateAndLogInAppPurchase(context,
                publicKey,
                signature,
                purchaseData,
                purchasePrice,
                Currency,
                AddParameter);
    }


    public static void reportMaxAdRevenue(String adUnit, AppsFlyerAdNetworkEventType adType, Double revenue, String placement, String monetizationNetwork) {
        // The Double is unboxed here, so a null revenue throws. Zero or negative revenue, such as
        // 0.0, is logged and dropped.
        if(revenue<=0.00){
            LogUtils.D("revenue error:"+revenue);
            return;
        }
        AFAdRevenueData adRevenueData = new AFAdRevenueData(monetizationNetwork,
                MediationNetwork.APPLOVIN_MAX,
                "USD",
                revenue);
        Map<String, Object> additionalParameters = new HashMap<>();
        // Locale.US.getCountry() is always "US"; it is not the device's country.
        additionalParameters.put("country", Locale.US.getCountry());
        additionalParameters.put("ad_unit", adUnit);
        additionalParameters.put("ad_type", adType.toString());
        additionalParameters.put("placement", placement);

        AppsFlyerLib.getInstance().logAdRevenue(adRevenueData, additionalParameters);
    }

}
