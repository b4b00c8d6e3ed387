// Stand-in for Google Mobile Ads' RewardedAd: every load fills; shown, it is a plain placeholder
// that grants its reward when tapped and then closes.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInNetwork;

public final class RewardedAd extends FullScreenAd {
    /** What one impression earns, in micros of a US dollar. */
    private static final long VALUE_MICROS = 12000;

    private RewardedAd(ResponseInfo responseInfo) {
        super(responseInfo, VALUE_MICROS);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        StandInNetwork.request(adUnitId, info -> callback.onAdLoaded(new RewardedAd(info)), callback::onAdFailedToLoad);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(activity, "Rewarded ad", () -> listener.onUserEarnedReward(new RewardItem("Reward", 1)));
    }
}
