// Stand-in for AppsFlyer's AppsFlyerLib (attribution service; nothing is sent anywhere). It logs
// what it is given, printing "appsflyer> ..." and keeping the lines in order for a run or a test
// to read; it hands out a per-install uid, reports each install as organic on its first start,
// and validates a purchase by checking the store's signature with the given public key.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Nothing here contacts a server, unlike AppsFlyer's SDK, which sends these calls to its backend:
 * each call is only kept in LINES, printed, and sent to Logcat when debug logging is on.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static final List<String> LINES = new ArrayList<>();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;
    private String customerUserId;
    private boolean debugLog;
    private boolean tcfDataCollection;
    private boolean advertisingIdsDisabled;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** The lines logged so far, oldest first. */
    public static List<String> lines() {
        synchronized (LINES) {
            return new ArrayList<>(LINES);
        }
    }

    private void log(String line) {
        synchronized (LINES) {
            LINES.add(line);
        }
        System.out.println("appsflyer> " + line);
        if (debugLog) {
            Log.d("AppsFlyer", line);
        }
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        log("init " + devKey);
        return this;
    }

    public void enableTCFDataCollection(boolean enable) {
        tcfDataCollection = enable;
    }

    public void setDebugLog(boolean enable) {
        debugLog = enable;
    }

    public void setDisableAdvertisingIdentifiers(boolean disable) {
        advertisingIdsDisabled = disable;
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        log("setCustomerUserId " + id);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void start(Context context) {
        if (devKey == null) {
            log("start refused: init was not called");
            return;
        }
        log("start uid=" + getAppsFlyerUID(context) + " customerUserId=" + customerUserId
                + " advertisingIds=" + (advertisingIdsDisabled ? "off" : "on") + " tcf=" + (tcfDataCollection ? "on" : "off"));
        SharedPreferences prefs = prefs(context);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        if (conversionListener != null) {
            Map<String, Object> data = new HashMap<>();
            // Every start reports an organic install, where the SDK's conversion data comes from
            // AppsFlyer's attribution servers.
            data.put("af_status", "Organic");
            data.put("is_first_launch", firstLaunch);
            conversionListener.onConversionDataSuccess(data);
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        log("logEvent " + eventName + " " + new TreeMap<>(eventValues));
    }

    public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
        log("logAdRevenue " + adRevenueData + " " + new TreeMap<>(additionalParameters));
    }

    /** Logs the purchase only when signature is the store's SHA1withRSA signature of purchaseData. */
    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
            String price, String currency, Map<String, String> additionalParameters) {
        boolean valid;
        // Checked on the device with the given key, unlike the SDK, which sends the purchase to
        // AppsFlyer's servers for validation; any decoding or crypto error counts as invalid.
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            valid = verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            valid = false;
        }
        if (valid) {
            log("validateAndLogInAppPurchase " + price + " " + currency + " " + new TreeMap<>(additionalParameters));
            if (validatorListener != null) {
                validatorListener.onValidateInApp();
            }
        } else {
            log("validateAndLogInAppPurchase rejected: signature does not verify");
            if (validatorListener != null) {
                validatorListener.onValidateInAppFailure("Invalid purchase signature");
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
    }
}
