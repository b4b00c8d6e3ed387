/*
 * Shows a fixed-size AdMob banner inside a FrameLayout added to a given RelativeLayout, using
 * LEADERBOARD on screens of 7 inches or more and BANNER otherwise. onCreate builds the view and
 * container only for a valid ad unit id, and loadBanner requests an ad. The listener then either
 * reveals the container, when showBanner was called, or retries after 5, 10, 15, 20 and 25
 * seconds. showBanner sets the container's height and its top or bottom placement, hideBanner
 * hides it, and removeBanner detaches and destroys both views.
 */
package com.fenvabex.libadmob

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.os.Handler
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.fenvabex.utils.ActivityUtils
import com.fenvabex.utils.ConvertUtils
import com.fenvabex.utils.LogUtils

import wj.utils.WJUtils

import kotlin.math.sqrt

class AdMobBanner(activity: Activity, relativeLayout: RelativeLayout) {
    private var mBannerIsLoaded = false
    private var retryHandler: Handler? = null

    private var mBannerView: AdView? = null
    private var mBannerViewContainer: FrameLayout? = null
    private val mActivity: Activity
    private val parentContainer: RelativeLayout

    private var mBannerVisible = false

    init {
        // Handler() uses the constructing thread's looper, so postDelayed retries run on that
        // thread.
        retryHandler = Handler()

        mActivity = activity
        parentContainer = relativeLayout
    }

    fun onCreate(adUnitId: String) {
        if (!AdMobValidAdId.isValidAdUnitId(adUnitId)) {
            LogUtils.W("AdMob Banner ID Is Error,Not Load.")
            // Returning here leaves mBannerView and the container null, so later load, show and
            // hide calls do nothing through their null-checked calls.
            return
        }

        mBannerView = AdView(mActivity)
        mBannerView!!.setAdUnitId(adUnitId)
        if (isTabletDevice()) {
            mBannerView!!.setAdSize(AdSize.LEADERBOARD)
        } else {
            mBannerView!!.setAdSize(AdSize.BANNER)
        }
        mBannerView!!.setAdListener(mBannerAdListener)

        initContainer()
    }

    fun onDestroy() {
        retryHandler?.removeCallbacksAndMessages(null)
        mBannerView?.destroy()
    }

    private val mBannerAdListener: AdListener = object : AdListener() {
        override fun onAdLoaded() {
            LogUtils.D("AdMob Banner Loaded.")
            mBannerIsLoaded = true
            retryCount = 1

            if (mBannerVisible) {
                if (mBannerViewContainer != null) {
                    mBannerViewContainer!!.visibility = View.VISIBLE
                }
                if (mBannerViewContainer != null) {
                    mBannerViewContainer!!.requestLayout()
                }
            }
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            LogUtils.E("AdMob Banner Failed to Load. Error Code : $error")
            mBannerIsLoaded = false
            retryLoad()
        }

        override fun onAdClicked() {
            LogUtils.D("AdMob Banner Clicked.")
            WJUtils.sendMessageToCppOnlyUnity(
                122,
                "1"
            )
        }

        override fun onAdClosed() {
            LogUtils.D("AdMob Banner onAdClosed.")
        }
    }

    private var retryCount = 1
    /**
     * Each failure posts loadBanner after 5000 ms times the counter and then increments it. A
     * sixth consecutive failure resets the counter to 1 and schedules nothing, and onAdLoaded also
     * resets it.
     */
    fun retryLoad() {
        if (retryCount > 5) {
            retryCount = 1
            return
        }

        if (retryHandler != null) {
            retryHandler!!.postDelayed({ loadBanner() }, 5000L * retryCount)
        }
        retryCount++
    }

    fun initContainer() {
        if (mBannerViewContainer == null) {
            mBannerViewContainer = FrameLayout(mActivity)
            // The background colour is chosen once, from the orientation when the container is
            // built: white in portrait, the banner colour resource otherwise.
            if (ActivityUtils.getScreenOrientation(mActivity) == Configuration.ORIENTATION_PORTRAIT) {
                mBannerViewContainer!!.setBackgroundColor(Color.WHITE)
            } else {
                mBannerViewContainer!!.setBackgroundColor(mActivity.resources.getColor(R.color.banner_background_color))
            }
            val params =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            params.gravity = Gravity.CENTER

            mBannerViewContainer!!.addView(mBannerView, params)
            mBannerViewContainer!!.visibility = View.GONE

            // add to real View
            if (mBannerViewContainer!!.parent == null) {
                // Added with default params; showBanner later replaces them with its own
                // RelativeLayout params.
                parentContainer.addView(mBannerViewContainer)
            }
        }
    }

    fun loadBanner() {
        val adRequest =
            AdRequest.Builder()
                .build()
        mBannerView?.loadAd(adRequest)
    }

    fun showBanner(params: String) {
        LogUtils.D("AdMob Show Banner")

        val paramParts =
            params.split(",")
                .toTypedArray()
        val showAlignParam = paramParts[2].toInt()
        mBannerVisible = true

        // The height is ConvertUtils.dip2px of 50, or 90 on tablets, plus 6. This matches the
        // BANNER and LEADERBOARD heights chosen in onCreate.
        var bannerHeight = ConvertUtils.dip2px(50f)
        if (isTabletDevice()) {
            bannerHeight = ConvertUtils.dip2px(90f)
        }

        var alignRule: Int = RelativeLayout.ALIGN_PARENT_BOTTOM
        if (showAlignParam == -1) {
            alignRule = RelativeLayout.ALIGN_PARENT_TOP
        }

        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            bannerHeight + 6
        )
        lp.addRule(alignRule)
        // The sum of the two parent rules minus the chosen one names the opposite rule, which is
        // cleared by passing 0.
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP + RelativeLayout.ALIGN_PARENT_BOTTOM - alignRule, 0)

        mBannerViewContainer?.layoutParams = lp

        if (mBannerIsLoaded) {
            mBannerViewContainer?.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the sized slot reserved until onAdLoaded shows the ad, unlike
            // hideBanner, which uses GONE.
            mBannerViewContainer?.visibility = View.INVISIBLE
        }
    }

    fun hideBanner() {
        LogUtils.D("AdMob Hide Banner")

        mBannerVisible = false
        mBannerViewContainer?.visibility = View.GONE
    }

    fun removeBanner() {
        hideBanner()

        parentContainer.removeView(mBannerViewContainer)
        // onDestroy cancels pending retries and destroys the view before the references are
        // dropped.
        onDestroy()
        mBannerView = null
        mBannerViewContainer = null
    }

    fun bannerIsReady(): Boolean {
        return mBannerIsLoaded && mBannerViewContainer != null && mBannerViewContainer!!.visibility == View.VISIBLE
    }


    fun isTabletDevice(): Boolean {
        val metrics = DisplayMetrics()
        val wm = mActivity.windowManager
        val display = wm.defaultDisplay
        display.getRealMetrics(metrics)

        val densityDpi = metrics.densityDpi.toDouble()
        val widthPixels = metrics.widthPixels.toDouble()
        val heightPixels = metrics.heightPixels.toDouble()

        // The diagonal in inches is computed from real pixels and densityDpi. For example, 1080 by
        // 2400 at 440 dpi is about 2.45 by 5.45 inches, a diagonal of about 5.98, so not a tablet.
        // 1600 by 2560 at 320 dpi gives 5 by 8 inches, about 9.43, which counts as a tablet.
        val widthInches = widthPixels / densityDpi
        val heightInches = heightPixels / densityDpi
        val screenInches =
            sqrt(widthInches * widthInches + heightInches * heightInches)
        if (screenInches >= 7.0) {
            //Device is a 7" tablets
            return true
        }
        return false
    }
}
