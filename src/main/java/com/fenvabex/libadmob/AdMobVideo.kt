/*
 * Loads and shows one AdMob rewarded ad for the given activity, following the same flow as the
 * interstitial class. onCreate must set adUnitId before createVideo. A successful load attaches
 * the shared full-screen callback and paid-event listener, and failures go through retryLoad with
 * delays from 5 to 25 s. Show, dismissal and an earned reward are sent to native code through
 * WJUtils with the tag "3". Paid events go to AdmobAdsReport with format "3", which it maps to
 * REWARDED.
 */
package com.fenvabex.libadmob

import android.app.Activity
import android.os.Handler
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.fenvabex.utils.LogUtils
import wj.utils.WJUtils

class AdMobVideo(activity: Activity) {

    private lateinit var adUnitId: String
    private var mActivity: Activity = activity
    private var mRewardedAdLoaded = false
    /**
     * Multiplies the 5000 ms retry delay. It is reset to 1 after a successful load and after the
     * sixth consecutive failure.
     */
    private var retryCount = 1
    private var mRewardedAd: RewardedAd? = null
    /**
     * Bound to the looper of the constructing thread, so delayed retries run there.
     */
    private var retryHandler: Handler? = Handler()

    fun onCreate(adUnitId: String) {
        if (!AdMobValidAdId.isValidAdUnitId(adUnitId)) {
            LogUtils.W("Check Manifest Reward Video Id.")
        }
        this.adUnitId = adUnitId
    }

    fun createVideo() {
        val adRequest = AdRequest.Builder().build()
        // The result comes back asynchronously in one of the two callbacks.
        RewardedAd.load(mActivity, adUnitId, adRequest, object : RewardedAdLoadCallback() {

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                LogUtils.D("AdMob Rewarded Loaded")
                mRewardedAdLoaded = true
                retryCount = 1
                mRewardedAd = rewardedAd
                // Both listeners are attached before the ad can be shown, so its events reach this
                // class.
                mRewardedAd?.fullScreenContentCallback = fullScreenContentCallback
                mRewardedAd?.onPaidEventListener = onPaidEventListener
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                LogUtils.E("AdMob Rewarded Load Failed Error Code: $loadAdError")
                mRewardedAdLoaded = false
                mRewardedAd = null
                retryLoad()
            }
        })
    }

    // 视频奖品展示结束判定是否进行下一步操作
    private val fullScreenContentCallback: FullScreenContentCallback =
        object : FullScreenContentCallback() {

            override fun onAdShowedFullScreenContent() {
                LogUtils.D("AdMob Rewarded Show Success")
                WJUtils.sendMessageToCpp(54, "3")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                LogUtils.E("AdMob Rewarded Show Failed Error Code:$adError")
                mRewardedAdLoaded = false
                mRewardedAd = null
                // A show failure drops the ad and reloads through the delayed retry path rather
                // than right away.
                retryLoad()
            }

            override fun onAdDismissedFullScreenContent() {
                LogUtils.D("AdMob Rewarded Dismissed")
                WJUtils.sendMessageToCpp(
                    55,
                    "3"
                )
                mRewardedAdLoaded = false
                mRewardedAd = null
                // The reload starts immediately here, with no delay as in the interstitial class.
                // retryCount stays as the last successful load left it, which is 1.
                createVideo()
            }
        }

    fun show(): Boolean {
        return if (mRewardedAd != null) {
            // The trailing lambda is the reward listener. It fires only when the user earns the
            // reward, which is separate from the dismissal callback.
            mRewardedAd?.show(
                mActivity
            ) {
                LogUtils.D("AdMob Rewarded On User EarnedReward")

                WJUtils.sendMessageToCpp(53, "3")
            }
            true
        } else {
            false
        }
    }

    fun isVideoReady(): Boolean {
        // True from load until show failure or dismissal, including while the ad is on screen.
        return mRewardedAdLoaded
    }

    private fun retryLoad() {
        // After five posted retries the count reaches 6, so the sixth failure resets it and stops
        // until createVideo is called from elsewhere.
        if (retryCount > 5) {
            retryCount = 1
            return
        }
        retryHandler?.postDelayed({
            createVideo()
        }, (retryCount * 5000).toLong())
        retryCount++
    }


    private val onPaidEventListener =
        OnPaidEventListener { adValue ->
            mRewardedAd?.responseInfo?.loadedAdapterResponseInfo?.let {
                AdmobAdsReport.instance.jsonReport(adValue,
                    adUnitId, it.adSourceName, "3")
            }
        }
}
