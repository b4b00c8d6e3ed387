/*
 * Shows an adaptive AdMob banner inside a FrameLayout that is added to a given RelativeLayout, and
 * reports its state and revenue. onCreate builds the AdView, sizes it from the parent width and
 * wraps it in a hidden container; loadBanner then requests an ad. A successful load sets
 * mBannerIsLoaded and reveals the container if showBanner was called, while a failure starts a
 * timed retry chain on retryHandler. showBanner and hideBanner place and toggle the container and
 * send messages to the native side; removeBanner tears everything down.
 */
package com.fenvabex.libadmob

import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.fenvabex.utils.ActivityUtils
import com.fenvabex.utils.LogUtils

import wj.utils.WJUtils

class AdMobAdaptiveBanner(activity: Activity, relativeLayout: RelativeLayout) {
    private val mActivity: Activity
    private var mAdaptiveBanView: AdView? = null
    private var mBannerViewContainer: FrameLayout? = null
    private val parentContainer: RelativeLayout
    /**
     * Bound to the looper of the constructing thread, so the banner must be created on a thread
     * that has one.
     */
    private var retryHandler: Handler? = Handler(Looper.myLooper()!!)
    var mBannerIsLoaded: Boolean = false
    /**
     * Records that showBanner was called last, so a load that finishes later still reveals the
     * container.
     */
    private var isShowBanner = false

    init {
        this.mActivity = activity
        this.parentContainer = relativeLayout
    }

    private var mAdUnitId: String = ""
    /**
     * An invalid id only logs a warning, and the view is still built with it. The size is computed
     * here, before initContainer adds the container, so the parent's current width decides it.
     */
    fun onCreate(adUnitId: String) {
        if (!AdMobValidAdId.isValidAdUnitId(adUnitId)) {
            LogUtils.W("Check Manifest Banner Id.")
        }
        mAdUnitId = adUnitId
        mAdaptiveBanView = AdView(mActivity)
        mAdaptiveBanView!!.adUnitId = adUnitId
        mAdaptiveBanView!!.adListener = adaptiveBannerListener
        mAdaptiveBanView!!.adSize = adSize
        initContainer()
    }

    fun onDestroy() {
        retryHandler?.removeCallbacksAndMessages(null)
        mAdaptiveBanView?.destroy()
    }

    private val adaptiveBannerListener: AdListener = object : AdListener() {
        override fun onAdLoaded() {
            LogUtils.D("AdMob Adaptive Banner Loaded.")
            mBannerIsLoaded = true
            // Resetting the counter makes the next failure start its retry chain at 5 seconds
            // again.
            retryCount = 1
            if (isShowBanner) {
                if (mBannerViewContainer != null) {
                    mBannerViewContainer!!.visibility = View.VISIBLE
                }
                if (mBannerViewContainer != null) {
                    mBannerViewContainer!!.requestLayout()
                }
            }
            if (mAdaptiveBanView != null) {
                // Set the impression-level callback.
                mAdaptiveBanView!!.onPaidEventListener = onPaidEventListener
            }
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            LogUtils.E("AdMob Adaptive Banner Loaded To Failed.$error")
            mBannerIsLoaded = false
            retryLoad()
        }

        override fun onAdOpened() {
            // Code to be executed when an ad opens an overlay that
            // covers the screen.
            LogUtils.D("AdMob Adaptive Banner Opened.")
            WJUtils.sendMessageToCppOnlyUnity(
                122,
                "1"
            )
        }

        override fun onAdClicked() {
            LogUtils.D("AdMob Adaptive Banner Clicked.")
        }
    }

    // reports ad revenue only when the serving adapter is known
    private val onPaidEventListener =
        OnPaidEventListener { adValue ->
            mAdaptiveBanView?.let {
                // The paid listener is attached only in onAdLoaded, so paid events arrive here
                // only after a successful load.
                val responseInfo = it.responseInfo
                responseInfo?.let {
                    val info = it.loadedAdapterResponseInfo
                    info?.let {
                        AdmobAdsReport.instance
                            .jsonReport(adValue, mAdUnitId, it.adSourceName, "1")
                    }
                }
            }
        }

    var retryCount: Int = 1
    /**
     * Schedules up to five reloads with growing delays of 5, 10, 15, 20 and 25 seconds. The sixth
     * failure resets the counter to 1 and schedules nothing, so the next chain starts again at 5
     * seconds. A successful load resets the counter too.
     */
    fun retryLoad() {
        if (retryCount > 5) {
            retryCount = 1
            return
        }
        if (retryHandler != null) {
            retryHandler!!.postDelayed({
                loadBanner()
            }, 5000L * retryCount)
        }
        retryCount++
    }

    /**
     * Does nothing once a container exists, so repeated calls add the view to the parent only
     * once.
     */
    fun initContainer() {
        if (mBannerViewContainer == null) {
            mBannerViewContainer = FrameLayout(mActivity)
            mBannerViewContainer!!.setBackgroundColor(mActivity.resources.getColor(R.color.banner_background_color))
            val params =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            params.gravity = Gravity.CENTER
            if (mBannerViewContainer != null) {
                mBannerViewContainer!!.addView(mAdaptiveBanView, params)
            }
            if (mBannerViewContainer != null) {
                // The container stays hidden until showBanner runs and an ad has loaded.
                mBannerViewContainer!!.visibility = View.GONE
            }

            // add to real View
            if (mBannerViewContainer?.parent == null) {
                parentContainer.addView(
                    mBannerViewContainer,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
            }
        }
    }

    fun loadBanner() {
        val adRequest =
            AdRequest.Builder()
                .build()
        mAdaptiveBanView?.loadAd(adRequest)
    }

    fun showBanner(params: String) {
        LogUtils.D("AdMob Show Adaptive Banner")

        val paramParts = params.split(",")
        // params must hold at least three comma-separated fields, and only the third is read, as
        // an Int. For example "0,0,-1" pins the banner to the top and "0,0,1" to the bottom.
        val showAlignParam = paramParts[2].toInt()
        isShowBanner = true


        var alignRule:Int = RelativeLayout.ALIGN_PARENT_BOTTOM
        if(showAlignParam == -1) {

            alignRule = RelativeLayout.ALIGN_PARENT_TOP
        }
        // RelativeLayout turned the params passed to addView in initContainer into its own layout
        // params type, which this cast expects.
        val lp =
            mBannerViewContainer?.layoutParams as RelativeLayout.LayoutParams
        lp.addRule(alignRule)
        // ALIGN_PARENT_TOP plus ALIGN_PARENT_BOTTOM minus the chosen rule is the other of the two,
        // and a subject of 0 removes it. This way, switching from top to bottom never leaves both
        // rules set.
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP + RelativeLayout.ALIGN_PARENT_BOTTOM - alignRule, 0)

        mBannerViewContainer?.layoutParams = lp

        // Without a loaded ad the container stays gone; onAdLoaded reveals it later because
        // isShowBanner is now true.
        if (mBannerIsLoaded) {
            //notice unity new show
            WJUtils.sendMessageToCppOnlyUnity(
                153,
                "1"
            )

            mBannerViewContainer?.visibility = View.VISIBLE
        } else {
            //notice unity new hide
            WJUtils.sendMessageToCppOnlyUnity(
                154,
                "1"
            )

            mBannerViewContainer?.visibility = View.GONE
        }
    }

    fun hideBanner() {
        LogUtils.D("AdMob Hide Banner.")
        //notice unity new hide
        WJUtils.sendMessageToCppOnlyUnity(
            154,
            "1"
        )

        // Clearing the flag stops a later onAdLoaded from making the banner visible again.
        isShowBanner = false
        if (mBannerViewContainer != null) {
            mBannerViewContainer!!.visibility = View.GONE
        }
    }

    fun removeBanner() {
        hideBanner()

        parentContainer.removeView(mBannerViewContainer)
        mAdaptiveBanView?.destroy()
        mAdaptiveBanView = null

        mBannerViewContainer = null

        // With the handler cleared, later retryLoad calls schedule nothing.
        retryHandler = null
    }

    fun bannerIsReady(): Boolean {
        // True only when an ad has loaded and the container is VISIBLE; a loaded but hidden banner
        // does not count as ready.
        if (mBannerIsLoaded && mBannerViewContainer != null && mBannerViewContainer!!.visibility == View.VISIBLE) {
            return true
        } else {
            return false
        }
    }

    private val adSize: AdSize
        //获取adaptive banner 的尺寸
        get() {
            val display = mActivity.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val density = outMetrics.density

            // The width in pixels comes from the parent, and if the parent has not been laid out
            // it is 0, so the screen width is used instead. For example, 1080 px at density 2.75
            // gives 392 dp. Outside portrait the result is halved, so 2340 px gives 850 dp and
            // then 425 dp.
            var adWidthPixels = parentContainer.width.toFloat()
            // If the ad hasn't been laid out, default to the full screen width.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            var adWidth = (adWidthPixels / density).toInt()
            if (ActivityUtils.getScreenOrientation(mActivity) != Configuration.ORIENTATION_PORTRAIT) {
                adWidth = adWidth / 2
            }
            return AdSize.getLargeAnchoredAdaptiveBannerAdSize(mActivity, adWidth)
        }
}
