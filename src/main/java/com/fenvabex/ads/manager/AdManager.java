/*
 * Holds the app-wide ad switches and the rules for each ad format, loaded from a cached server
 * answer and then from a fresh request. init parses the cached answer first, so rules from the
 * last good response apply at once, then asks the server for new ones. A response whose act is 1
 * replaces the switches and rules and is cached. Each rules getter returns the parsed rules when
 * present, else the default the app set. When the request ends, by success or failure, initFinish
 * is set and every listener registered by then is notified.
 */
package com.fenvabex.ads.manager;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏广告规则
 */
public final class AdManager {

    private static final String ADS_MANAGE_CACHE = "ad_control_params";
    /**
     * The single instance, built eagerly and returned by get.
     */
    private static final AdManager MANAGER = new AdManager();
    private List<AdManager.OnInitializeFinishListener> onInitializeFinishListeners;
    /**
     * Switch defaults used until a response is parsed: banner, rewarded and interstitial are on,
     * splash is off.
     */
    private boolean enableBannerAd = true;
    private boolean enableSplashAd = false;
    private boolean enableRewardedAd = true;
    private boolean enableInterstitialAd = true;
    private BannerRulesBean defaultBannerRules;
    private SplashRulesBean defaultSplashRules;
    private RewardedAdRulesBean defaultRewardedAdRules;
    private InterstitialRulesBean defaultInterstitialRules;
    private BannerRulesBean bannerRules;
    private SplashRulesBean splashRules;
    private RewardedAdRulesBean rewardedAdRules;
    private InterstitialRulesBean interstitialRules;
    private boolean initFinish;
    private boolean debugModule;

    public static AdManager get() {
        return MANAGER;
    }

    /**
     * Call this before init for it to take effect, because the server base is chosen when the
     * request is built.
     */
    public static void setDebugModule(boolean enable) {
        AdManager.get().setDebug(enable);
    }

    public static void init() {
        AdManager.get().getAdsManageParamsFromCache();
        AdManager.get().requestAdsManageParams();
    }

    private void setDebug(boolean debug) {
        debugModule = debug;
    }

    private AdManager() {
    }

    public boolean isInitFinish() {
        return initFinish;
    }

    /**
     * A listener already present by equals is not added again. A listener added after the request
     * ends is never called, so check isInitFinish first.
     */
    public void addOnInitializeFinishListener(AdManager.OnInitializeFinishListener onInitializeFinishListener) {
        if (onInitializeFinishListeners == null) {
            onInitializeFinishListeners = new ArrayList<>();
        }
        if (!onInitializeFinishListeners.contains(onInitializeFinishListener)) {
            onInitializeFinishListeners.add(onInitializeFinishListener);
        }
    }

    public void removeOnInitializeFinishListener(AdManager.OnInitializeFinishListener onInitializeFinishListener) {
        // The list is created here too, so removing before any add does not fail.
        if (onInitializeFinishListeners == null) {
            onInitializeFinishListeners = new ArrayList<>();
        }
        onInitializeFinishListeners.remove(onInitializeFinishListener);
    }

    public boolean isEnableSplashAd() {
        return enableSplashAd;
    }

    public boolean isEnableBannerAd() {
        return enableBannerAd;
    }

    public boolean isEnableRewardedAd() {
        return enableRewardedAd;
    }

    public boolean isEnableInterstitialAd() {
        return enableInterstitialAd;
    }

    /*设置广告规则的默认数据*/
    public void setDefaultBannerRules(BannerRulesBean defaultBannerRules) {
        this.defaultBannerRules = defaultBannerRules;
    }

    /*设置广告规则的默认数据*/
    public void setDefaultSplashRules(SplashRulesBean defaultSplashRules) {
        this.defaultSplashRules = defaultSplashRules;
    }

    /*设置广告规则的默认数据*/
    public void setDefaultRewardedAdRules(RewardedAdRulesBean defaultRewardedAdRules) {
        this.defaultRewardedAdRules = defaultRewardedAdRules;
    }

    /*设置广告规则的默认数据*/
    public void setDefaultInterstitialRules(InterstitialRulesBean defaultInterstitialRules) {
        this.defaultInterstitialRules = defaultInterstitialRules;
    }

    /**
     * Parsed rules take precedence over the default. The result is null when neither exists.
     */
    public BannerRulesBean getBannerRules() {
        if (bannerRules != null) {
            return bannerRules;
        }
        return defaultBannerRules;
    }

    public SplashRulesBean getSplashRules() {
        if (splashRules != null) {
            return splashRules;
        }
        return defaultSplashRules;
    }

    public RewardedAdRulesBean getRewardedAdRules() {
        if (rewardedAdRules != null) {
            return rewardedAdRules;
        }
        return defaultRewardedAdRules;
    }

    public InterstitialRulesBean getInterstitialRules() {
        if (interstitialRules != null) {
            return interstitialRules;
        }
        return defaultInterstitialRules;
    }

    /**
     * 从服务器获取广告配置信息
     */
    private void requestAdsManageParams() {
        Log.d("WJUtils", "Start get ads rules from server...");
        // The query carries the channel from a metadata value, the package name, an empty uuid and
        // the version code as a string.
        HttpRequest rq = new HttpRequest
                .ClientBuilder()
                .addUrlParams("channel", MetaDataUtils.getStringValue("FENVABEX_CHANNEL"))//请求参数
                .addUrlParams("appId", AppInfoUtils.getPackageName())
                .addUrlParams("uuid","")
                .addUrlParams("version", "" + AppInfoUtils.getVersionCode())
                .build();
        // Debug mode switches to a separate server base.
        String serverUrl = debugModule ? "http://192.168.0.23:9090/" : "https://adapi.example/";
        HttpUtils.getInstance().get("",serverUrl + "ad_management/app/ad_manage_info/v0806", rq, new StringCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                logw("Server request failed.", throwable);
                // A failed request still ends init, so listeners run with the cached or default
                // rules.
                initFinish = true;
                notifyInitFinishListener();
            }
            @Override
            public void onSuccess(String responseData) {
                // Only a body that parsed as rules is stored, so an error answer keeps the cached
                // rules for the next init.
                if (parseResponseData(responseData))
                    setAdsManageParamsCache(responseData);
                initFinish = true;
                notifyInitFinishListener();
            }
        });
    }

    private void notifyInitFinishListener() {
        if (onInitializeFinishListeners != null) {
            // Listeners are called in the order they were added, and null entries are skipped.
            for (AdManager.OnInitializeFinishListener onInitializeFinishListener : onInitializeFinishListeners) {
                if (onInitializeFinishListener != null) {
                    onInitializeFinishListener.onFinish(this);
                }
            }
        }
    }

    private void getAdsManageParamsFromCache() {
        Log.d("WJUtilsAndroid", "Get ads manage param from cache...");
        // An empty value means nothing was cached. The parse result is not used here.
        String cachedResponse = SPUtils.getInstance().getString(ADS_MANAGE_CACHE, "");
        if (!TextUtils.isEmpty(cachedResponse)) {
            parseResponseData(cachedResponse);
        }
    }

    private void setAdsManageParamsCache(String responseData) {
        SPUtils.getInstance().put(ADS_MANAGE_CACHE, responseData);
    }

    /**
     * Expects an object with "act" and "data". Any act other than 1 logs the server's msg. Returns
     * true only when both parts of data parsed. Switches are set before rules, so a failure part
     * way, such as a missing key, leaves the fields already assigned in place and returns false.
     */
    private boolean parseResponseData(String responseData) {
        if (!TextUtils.isEmpty(responseData)) {
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                int act = jsonObject.getInt("act");
                if (act == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    parseAdSwitchInfo(data);
                    parseAdManageInfo(data);
                    Log.d("WJUtils", "Get ad rules from server finish.");
                    return true;
                } else {
                    // A missing msg throws JSONException, which is then logged as a parse error.
                    String msg = jsonObject.getString("msg");
                    logw("Server error code(" + act + "), msg(" + msg + ")", null);
                }
            } catch (JSONException
                    | JsonParseException
                    | JsonMappingException e) {
                logw("Parse json error.", e);
            } catch (IOException e) {
                logw("Parse json error.", e);
            }
        } else {
            logw("Server response is null.", null);
        }
        return false;
    }

    private void parseAdManageInfo(JSONObject data) throws JSONException, IOException {
        // channelManageInfo is read as a string, and each rules bean parses the same string.
        String channelManageInfo = data.getString("channelManageInfo");
        bannerRules = (BannerRulesBean) new BannerRulesBean().parse(channelManageInfo);
        splashRules = (SplashRulesBean) new SplashRulesBean().parse(channelManageInfo);
        rewardedAdRules = (RewardedAdRulesBean) new RewardedAdRulesBean().parse(channelManageInfo);
        // The awardSwitch value is inverted: true stores enableRewardImmediately as false. If the
        // awardSwitch object is missing, the throw comes after the banner, splash and rewarded
        // rules are replaced, and interstitialRules keeps its old value.
        if (rewardedAdRules != null) {
            JSONObject object = data.getJSONObject("awardSwitch");
            boolean switchValue = object.getBoolean("awardSwitch");
            rewardedAdRules.setEnableRewardImmediately(!switchValue);
        }
        interstitialRules = (InterstitialRulesBean) new InterstitialRulesBean().parse(channelManageInfo);
    }

    /**
     * All four keys are required. A missing key throws, and the switches not yet read keep their
     * old values.
     */
    private void parseAdSwitchInfo(JSONObject data) throws JSONException {
        JSONObject adSwitch = data.getJSONObject("adSwitch");
        enableBannerAd = adSwitch.getBoolean("banSwitch");
        enableRewardedAd = adSwitch.getBoolean("getFreeSwitch");
        enableInterstitialAd = adSwitch.getBoolean("interSwitch");
        enableSplashAd = adSwitch.getBoolean("splashSwitch");
    }

    private void logw(String msg, Throwable throwable) {
        Log.w("WJUtilsAndroid", "Get ad rules failed. " + msg, throwable);
    }

    public interface OnInitializeFinishListener {

        void onFinish(AdManager adManager);

    }

}
