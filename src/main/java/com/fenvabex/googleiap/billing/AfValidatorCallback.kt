/*
 * Receives AppsFlyer in-app purchase validation results and only logs success or the failure
 * message, both under the same debug tag.
 */
package com.fenvabex.googleiap.billing

import android.util.Log
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener

class AfValidatorCallback internal constructor() :
    AppsFlyerInAppPurchaseValidatorListener {
    override fun onValidateInApp() {
        Log.d("FENVABEX_GP_IAB", "Purchase validated successfully")
    }

    override fun onValidateInAppFailure(error: String) {
        Log.d("FENVABEX_GP_IAB", "onValidateInAppFailure called: $error")
    }
}
