// Stand-in for Google Mobile Ads' InterstitialAd: every load fills; shown, it is a plain
// placeholder that closes on a tap.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInNetwork;

public final class InterstitialAd extends FullScreenAd {
    /** What one impression earns, in micros of a US dollar. */
    private static final long VALUE_MICROS = 6000;

    private InterstitialAd(ResponseInfo responseInfo) {
        super(responseInfo, VALUE_MICROS);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        StandInNetwork.request(adUnitId, info -> callback.onAdLoaded(new InterstitialAd(info)), callback::onAdFailedToLoad);
    }

    public void show(Activity activity) {
        present(activity, "Interstitial ad", null);
    }
}
