// Part of the Google Mobile Ads stand-in (not an SDK class): the ad network every stand-in ad asks.
// Every request that names an ad unit fills, answered on the main thread like the SDK's callbacks;
// one without an ad unit fails as an invalid request.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.function.Consumer;

public final class StandInNetwork {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final String AD_SOURCE = "AdMob Network";
    static final String CURRENCY = "USD";

    private StandInNetwork() {
    }

    /** Answers a request for adUnitId: a filled ad gets a response info, a bad request an error. */
    public static void request(String adUnitId, Consumer<ResponseInfo> onFill, Consumer<LoadAdError> onFail) {
        MAIN.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                onFail.accept(new LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID."));
            } else {
                onFill.accept(new ResponseInfo(new AdapterResponseInfo(AD_SOURCE)));
            }
        });
    }

    /** The paid event of one impression worth valueMicros. */
    public static void paid(OnPaidEventListener listener, long valueMicros) {
        if (listener != null) {
            listener.onPaidEvent(new AdValue(CURRENCY, valueMicros));
        }
    }
}
