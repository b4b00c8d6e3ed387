// Stand-in for AppsFlyer's AppsFlyerInAppPurchaseValidatorListener: hears purchase validation.
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
