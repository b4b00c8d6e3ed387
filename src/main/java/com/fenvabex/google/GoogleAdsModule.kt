/*
 * Links the game's native side to AdMob banner, interstitial and rewarded ads as an IModule.
 * onActivityCreate must run first. It takes the activity from ModuleProvider, starts the UMP
 * consent check, sets up MobileAds, and creates and preloads the three ad wrappers. After that,
 * onReceiveCppMessage turns native action codes into show or hide calls, and
 * onReceiveCppMessageAndReturn answers readiness and size queries as strings. Interstitials are
 * gated by a trigger code, a background-time rule and a cooldown read from AdsEventRecord.
 */
package com.fenvabex.google

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.fenvabex.libadmob.AdMobAdaptiveBanner
import com.fenvabex.libadmob.AdMobIds
import com.fenvabex.libadmob.AdMobInterstitial
import com.fenvabex.libadmob.AdMobVideo
import com.fenvabex.libraryappsflyer.AppsFlyerReport
import com.fenvabex.modules.IModule
import com.fenvabex.modules.MainModule
import com.fenvabex.modules.ModuleProvider
import com.fenvabex.modules.MoreGameModule
import com.fenvabex.ump.UMPConsentUtil
import com.fenvabex.utils.AdsEventRecord
import com.fenvabex.utils.AdsUtils
import com.fenvabex.utils.ConvertUtils
import com.fenvabex.utils.LogUtils
import com.fenvabex.utils.ToastUtils

open class GoogleAdsModule : IModule {

    init {
        LogUtils.D("Welcome To Family GoogleAdsModule")
    }

    //Time
    private var pauseTime: Long = 0
    /**
     * Wall-clock millis set by onActivityPause and onActivityResume. Trigger 2 subtracts them to
     * get how long the app was in the background.
     */
    private var resumeTime: Long = 0

    //Activity
    private lateinit var mActivity: Activity

    /**
     * These stay null until initAdUnitId runs, so every other method checks them for null first.
     */
    private var adMobAdaptiveBanner: AdMobAdaptiveBanner? = null
    private var adMobInterstitial: AdMobInterstitial? = null
    private var adMobVideo: AdMobVideo? = null

    //Set once MobileAds initialization completes
    private var isInitAdmobMediation = false

    //Banner
    private var needShowBanner = false
    /**
     * showBanner is the flag bannerIsShown tests. showBannerParams holds the layout string from
     * action 12 and is handed to the banner wrapper.
     */
    private var showBanner = false
    private var showBannerParams : String? = null

    //MoreGame
    private var moreGameModule: MoreGameModule? = null

    /**
     * A query action that reports whether the MobileAds initialisation callback has fired.
     */
    private var _ACTION_RETSTR_MAX_SDK_INITED = 7050

    override fun onActivityCreate() {
        mActivity = ModuleProvider.get().activity
        moreGameModule = ModuleProvider.get().getGameModule(MoreGameModule::class.java)
        val moduleProvider = ModuleProvider.get()
        val mainModule = moduleProvider.getGameModule(MainModule::class.java)
        mainModule.setUseCustomExitWindow(false)

        val consentUtil = UMPConsentUtil()
        // AppsFlyer starts on both consent outcomes, so a failed consent lookup does not keep it
        // from starting.
        consentUtil.getConsentInformation(mActivity, object : UMPConsentUtil.Callback {
            override fun onSuccess() {
                AppsFlyerReport.startAppsFlyer(mActivity)
            }

            override fun onFailed() {
                AppsFlyerReport.startAppsFlyer(mActivity)
            }
        })


        initAdUnitId()
        hideNavigation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {}

    override fun onActivityResume() {
        resumeTime = System.currentTimeMillis()
    }

    override fun onActivityPause() {
        pauseTime = System.currentTimeMillis()
    }

    override fun onActivityDestroy() {
        if (adMobAdaptiveBanner == null) {
            return
        }
        adMobAdaptiveBanner!!.onDestroy()
    }

    private fun hideNavigation() {
        val decorView = mActivity.window.decorView
        // Immersive sticky mode hides the status and navigation bars, and a swipe only reveals
        // them for a moment.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    //=====================================CppCallBack=============================================
    override fun onReceiveCppMessage(action: Int, params: String) {
        when (action) {
            // The params are stored before showBanner, which reads them with !!. If the banner is
            // not loaded yet, showBanner only starts a load, and the banner appears on a later
            // action 12.
            12 -> {
                //AdManager ShowBanner
                showBannerParams = params
                showBanner()
                needShowBanner = true
            }
            13, 35 -> {
                //AdManager CancelBanner
                hideBanner()
                needShowBanner = false
            }
            2000 -> { //AdManager ShowInterstitial
                LogUtils.D("AdUtils Show Chart Boost.$params")
                // Action 2000 passes params through as the trigger number, while 31 and 135 map
                // their own codes through getTriggerCompatible.
                showInterstitial(getTriggerCompatible(params, 2000))
            }
            31, 135 -> { //WJUtils ShowInterstitial
                LogUtils.D("WJUtils Show Chart Boost.$params")
                showInterstitial(getTriggerCompatible(params, 31))
            }
            // Action 143 is only logged; no ad is shown.
            143 -> {
                LogUtils.D("Replacement Interstitial.$params")
            }
            51 -> { //AdManager ShowRewardedAd
                showRewardedAd()
            }
        }
    }

    /**
     * Empty params give -1. With type 2000, params are parsed directly, so a non-numeric string
     * throws NumberFormatException. With type 31, "0" gives 3, "1" gives 0 (which showInterstitial
     * refuses), "3" gives 5, and unmapped values give -1.
     */
    private fun getTriggerCompatible(params: String, type: Int): Int {
        if (TextUtils.isEmpty(params)) return -1
        if (type == 2000) {
            return params.toInt()
        } else if (type == 31) {
            return when (params) {
                "0" -> 3
                "1" -> 0
                "2" -> 2
                "3" -> 5
                else -> -1
            }
        }
        return -1
    }

    /**
     * Unlisted actions return null. Banner queries answer Y or N, and readiness queries answer 1
     * or 0.
     */
    override fun onReceiveCppMessageAndReturn(action: Int, params: String?): String? {
        var result: String? = null
        when (action) {
            //  AdQuery MoreGame
            136 -> result = "N"

            // AdQuery BannerIsShow
            36, 57 -> result = if (bannerIsShown() == true) {
                "Y"
            } else {
                "N"
            }
            102 -> result = bannerSize
            52 -> { //ADQuery Video Ready
                result = if (isRewardedAdReady == true) "1" else "0"
            }
            118 -> { //IS InterstitialAd Ready
                result = if (isInterstitialReady == true) "1" else "0"
            }
            _ACTION_RETSTR_MAX_SDK_INITED -> {
                result = if (isInitAdmobMediation) "1" else "0"
            }
        }
        return result
    }

    //=======================================Initialize============================================
    /**
     * Initialize Ads ADUnit Id
     */
    private fun initAdUnitId() {
        val bannerId = AdMobIds.ADMOB_BANNER_ID
        val interstitialId = AdMobIds.ADMOB_INTERSTITIAL_ID
        val rewardedId = AdMobIds.ADMOB_VIDEO_ID
        val appId = AdMobIds.ADMOB_APP_ID
        LogUtils.D("Admob App ID : $appId")
        LogUtils.D("Admob Banner ID : $bannerId")
        LogUtils.D("Admob Interstitial ID : $interstitialId")
        LogUtils.D("Admob Rewarded Video ID : $rewardedId")



        // Every ad request is tagged child-directed and capped at the G content rating, and the
        // listed ID is registered as a test device.
        val configuration = RequestConfiguration.Builder()
                .setTestDeviceIds(listOf("88C7F4D340D412AFA0AA7D292939CB24"))
                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                .build()
        MobileAds.setRequestConfiguration(configuration)
        // The callback only sets the flag that action 7050 reports. The ads below are created and
        // loaded without waiting for it.
        MobileAds.initialize(mActivity){ initAdapter->
            isInitAdmobMediation = true
        }
        val relativeLayout = AdsUtils.getSDKViewFrame()
        // The SDK view frame and all three IDs must be non-null here, or the !! throws inside
        // onActivityCreate.
        adMobAdaptiveBanner = AdMobAdaptiveBanner(mActivity, relativeLayout!!)
        adMobAdaptiveBanner!!.onCreate(bannerId!!)
        adMobAdaptiveBanner!!.loadBanner()

        adMobInterstitial = AdMobInterstitial(mActivity)
        adMobInterstitial!!.onCreate(interstitialId!!)
        adMobInterstitial!!.loadInterstitial()

        adMobVideo = AdMobVideo(mActivity)
        adMobVideo!!.onCreate(rewardedId!!)
        adMobVideo!!.createVideo()
    }

    /**
     * Inter Is Ready
     */
    private val isInterstitialReady: Boolean?
        get() {
            if (adMobInterstitial == null) return null
            return adMobInterstitial!!.isInterReady()
        }

    /**
     * Show Interstitial Ad
     */
    private fun showInterstitial(interstitialTrigger: Int) {
        // Triggers 0 and 1 never show. Trigger 2 needs at least 90000 ms between pause and resume:
        // a pause at 10000 and a resume at 70000 give 60000, which is rejected. Any other trigger,
        // including -1, only checks the cooldown.
        when (interstitialTrigger) {
            0, 1 ->  LogUtils.W("Play Game Or Play Button Not Show Interstitial")
            //Returning from background: must have been away at least 90 seconds
            2 -> if (resumeTime - pauseTime < INTERSTITIAL_ON_RESUME) {
                LogUtils.W("Game BackGround Must Time More Than " + INTERSTITIAL_ON_RESUME / 1000 + " seconds")
                return
            }else{
                val timeSinceLastShow =
                    System.currentTimeMillis() - AdsEventRecord.get().getAdLastExposureTime(
                        "interstitial"
                    )
                // A gap of 1 to 90000 ms since the last recorded exposure blocks the ad. For
                // example, 30000 is blocked and 120000 passes, and a gap of 0 or less also passes.
                if (1 <= timeSinceLastShow && timeSinceLastShow <= INTERSTITIAL_INTERVAL) {
                    LogUtils.W("Inter Is Not Cd Finish")
                    return
                }
                showMonetizeInterstitial()
            }

            else ->{
                val timeSinceLastShow =
                    System.currentTimeMillis() - AdsEventRecord.get().getAdLastExposureTime(
                        "interstitial"
                    )
                if (1 <= timeSinceLastShow && timeSinceLastShow <= INTERSTITIAL_INTERVAL) {
                    LogUtils.W("Inter Is Not Cd Finish")
                    return
                }
                showMonetizeInterstitial()
            }
        }

    }


    /**
     * If no interstitial is ready, this only starts a load, so the current request is dropped and
     * not shown later.
     */
    private fun showMonetizeInterstitial() {
        LogUtils.D("Inter Is Show")
        if (adMobInterstitial == null) {
            return
        }
        if (adMobInterstitial!!.isInterReady()) {
            adMobInterstitial!!.show()
        } else {
            adMobInterstitial!!.loadInterstitial()
        }
    }

    /**
     * RewardedAd Is Ready
     */
    private val isRewardedAdReady: Boolean?
        get() {
            // Null means the video wrapper was never created, and action 52 reports that as "0".
            if (adMobVideo == null) return null
            return adMobVideo!!.isVideoReady()

        }
    /**
     * Both limits are 90 seconds: the cooldown between interstitials and the minimum time spent in
     * the background for trigger 2.
     */
    private val INTERSTITIAL_INTERVAL = 90000L
    private val INTERSTITIAL_ON_RESUME = 90000L

    /**
     * Show Video
     */
    private fun showRewardedAd() {
        if (adMobVideo == null) return
        // If no video is ready, a new load starts and the player is told to try later.
        if (adMobVideo!!.isVideoReady()) {
            adMobVideo!!.show()
        } else {
            adMobVideo!!.createVideo()
            ToastUtils.show("No Ads For Now, Please Try Again Later")
        }
    }

    /**
     * Show Banner
     */
    private fun showBanner() {
        showBanner = true
        if (adMobAdaptiveBanner == null) {
            return
        }
        // The banner is not shown until loaded. This call only starts a load, and showBanner stays
        // true, so bannerIsShown reports the loaded state once it finishes.
        if (!adMobAdaptiveBanner!!.mBannerIsLoaded) {
            adMobAdaptiveBanner!!.loadBanner()
            return
        }
        // showBannerParams is non-null here because action 12 stores it just before calling
        // showBanner.
        adMobAdaptiveBanner!!.showBanner(showBannerParams!!)
        if (moreGameModule != null) {
            moreGameModule!!.hideMoreGameButton()
        }
    }

    /**
     * Hide Banner
     */
    private fun hideBanner() {
        showBanner = false
        if (adMobAdaptiveBanner != null) {
            adMobAdaptiveBanner!!.hideBanner()
        }
        if (moreGameModule == null) {
            return
        }
        // The MoreGame button is restored only when moreGameLastTimeIsVisible returns true.
        if (moreGameModule!!.moreGameLastTimeIsVisible()) {
            moreGameModule!!.showMoreGameButton()
        }
    }

    /**
     * Banner Is Shown
     *
     * @return BannerIsShow
     */
    private fun bannerIsShown(): Boolean? {
        // Shown means both requested and loaded: false when not requested, null when the wrapper
        // is missing, and otherwise the wrapper's loaded flag.
        if (showBanner) {
            if (adMobAdaptiveBanner == null) {
                return null
            }
            return adMobAdaptiveBanner!!.mBannerIsLoaded
        }
        return false
    }

    /**
     * get Banner Size
     *
     * @return Banner Size
     */
    private val bannerSize: String
        get() {
            // Width is always 0 and height is 50 dp converted by ConvertUtils.dip2px, so a
            // conversion result of 150 gives "{0,150}".
            val x = 0
            val y = ConvertUtils.dip2px(50f)
            return "{" + x + "," + y + "}"
        }

    private fun startTestSuite() {

    }

    //======================================Activity Function======================================
    override fun onNewIntent(intent: Intent) {}
    /**
     * These IModule hooks, like onActivityResult and onNewIntent, are left empty, so the module
     * does nothing on them.
     */
    override fun onRestart() {}
    override fun onConfigurationChanged(newConfig: Configuration) {}
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

    }

    override fun onTerminate() {}
    override fun onApplicationCreate() {

    }
}
