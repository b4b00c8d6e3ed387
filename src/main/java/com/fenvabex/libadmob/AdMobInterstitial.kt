/*
 * Loads and keeps one AdMob interstitial at a time for the given activity, then reloads it after
 * it is dismissed or fails. onCreate must run before loadInterstitial, because adUnitId is
 * lateinit. A successful load stores the ad and attaches the shared full-screen callback and
 * paid-event listener, while load or show failures go through retryLoad's delayed retries. Show
 * and dismiss events are sent to native code through WJUtils, and dismissal records the exposure
 * time and schedules the next load a second later.
 */
package com.fenvabex.libadmob

import android.app.Activity
import android.os.Handler
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.fenvabex.utils.AdsEventRecord
import com.fenvabex.utils.LogUtils
import wj.utils.WJUtils

class AdMobInterstitial(activity: Activity) {

    private lateinit var adUnitId: String
    /**
     * Multiplies the 5000 ms retry delay. It starts at 1 and is set back to 1 by every successful
     * load.
     */
    private var retryCount = 1
    private var mActivity: Activity = activity
    /**
     * Set true only in onAdLoaded, and false on load failure, show failure or dismissal. It
     * therefore stays true while a shown ad is still on screen.
     */
    private var mInterstitialLoaded = false
    private var mInterstitial: InterstitialAd? = null
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * retries and reloads run on that thread.
     */
    private var retryHandler: Handler? = Handler()

    /**
     * An invalid id is only logged, and it is still stored and used for loading.
     */
    fun onCreate(adUnitId: String) {
        if (!AdMobValidAdId.isValidAdUnitId(adUnitId)) {
            LogUtils.W("Check Manifest Interstitial Id.")
        }
        this.adUnitId = adUnitId
    }

    fun loadInterstitial() {
        val adRequest = AdRequest.Builder().build()
        // Each call sends a fresh request, and the result arrives later in exactly one of the two
        // callbacks below.
        InterstitialAd.load(mActivity, adUnitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                LogUtils.D("AdMob Interstitial Loaded.")
                mInterstitialLoaded = true
                retryCount = 1
                mInterstitial = interstitialAd
                // Both listeners must be attached before show, so that full-screen and paid events
                // from this ad reach this class.
                mInterstitial?.fullScreenContentCallback = fullScreenContentCallback
                mInterstitial?.onPaidEventListener = onPaidEventListener
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                LogUtils.E("AdMob Interstitial Failed to Load. Error Code : $loadAdError")
                mInterstitialLoaded = false
                mInterstitial = null
                retryLoad()
            }
        })
    }


    /**
     * Shared by every loaded ad. Property initializers run at construction, so it exists before
     * any load can finish.
     */
    private val fullScreenContentCallback =
        object : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                LogUtils.E("AdMob Interstitial Failed to Show. Error Code : $adError")
                mInterstitialLoaded = false
                mInterstitial = null
                retryLoad()
            }

            override fun onAdShowedFullScreenContent() {
                LogUtils.D("AdMob Interstitial Success to Show.")
                // Sends native message 119 with the same "2" tag that this class passes as the
                // interstitial format in revenue reports.
                WJUtils.sendMessageToCpp(119, "2")
            }

            override fun onAdDismissedFullScreenContent() {
                LogUtils.D("AdMob Interstitial Success to Dismiss.")
                mInterstitialLoaded = false
                mInterstitial = null
                WJUtils.sendMessageToCpp(120, "2")
                AdsEventRecord.get().recordAdLastExposureTime("interstitial")
                // The next load starts after 1000 ms. retryCount was already reset to 1 by the
                // load that produced this ad.
                retryHandler?.postDelayed({
                    loadInterstitial()
                }, 1000)
            }
        }

    private val onPaidEventListener =
        OnPaidEventListener { adValue ->
            mInterstitial?.responseInfo?.loadedAdapterResponseInfo?.let {
                AdmobAdsReport.instance.jsonReport(adValue,
                    adUnitId, it.adSourceName, "2")
            }
        }

    /**
     * Reads the flag rather than mInterstitial, so it reports true from load until dismissal or a
     * failure.
     */
    fun isInterReady(): Boolean {
        return mInterstitialLoaded
    }

    /**
     * Returning true only means show was requested. Whether it appeared arrives later through
     * fullScreenContentCallback.
     */
    fun show(): Boolean {
        return if (mInterstitial != null) {
            mInterstitial?.show(mActivity)
            true
        } else {
            false
        }
    }

    /**
     * Retries up to five times with growing delays of 5, 10, 15, 20 and 25 s. The sixth failure
     * resets the counter and stops retrying until loadInterstitial is called again. A successful
     * load resets the counter too.
     */
    private fun retryLoad() {
        if (retryCount > 5) {
            retryCount = 1
            return
        }
        retryHandler?.postDelayed({
            loadInterstitial()
        }, (retryCount * 5000).toLong())
        // Incremented after posting, so the delay uses the old count: the third failure in a row
        // waits 15000 ms and leaves the count at 4.
        retryCount++
    }
}
