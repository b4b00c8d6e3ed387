/*
 * Holds interstitial ad rules, mapped from the rules JSON by Jackson JsonProperty names, with
 * plain getters and setters. Fields keep the raw values as parsed. Several getters turn seconds
 * into milliseconds by multiplying by 1000, and the show-time getter supplies a fallback. Setters
 * store raw values, so they take seconds, not the milliseconds those getters return.
 */
package com.fenvabex.ads.manager;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InterstitialRulesBean extends BaseRulesBean {

    //插页广告展示时间，未设置时为 999
    @JsonProperty("interInterDisInterval")
    private int promoteAdShowTime;
    //插页广告展示多长时间后出现关闭按钮 s
    @JsonProperty("interDelayCloseCountdown")
    private int interCloseButtonShowDelay;
    //插屏倒计时 s
    @JsonProperty("interCloseCountdown")
    private int interCountdown;
    //关闭按钮大小
    @JsonProperty("interNatiButtSize")
    private int interCloseButtonScale;
    //插屏广告的优先级
    @JsonProperty("interPriOriginPriority")
    private String interPriority;
    //插屏广告展示频率
    @JsonProperty("interPriNatiInterval")
    private int interShowInterval;
    //接口展示空位值
    @JsonProperty("interProMinCount")
    private int interVacancyValue;
    //接口展示概率
    @JsonProperty("interProApiProbability")
    private int apiInterProbabilityValue;
    //自界广告展示概率
    @JsonProperty("interProNativeProbability")
    private int nativeInterProbabilityValue;
    //网盟广告展示概率
    @JsonProperty("interProSdkProbability")
    private int sdkInterProbabilityValue;
    //视频广告展示概率
    @JsonProperty("interProVideoProbability")
    private int videoInterProbabilityValue;
    //插页广告一天的播放次数限制
    @JsonProperty("interDayMaxTime")
    private int interPlayDayLimit;
    //插页广告一次开启游戏最大时间
    @JsonProperty("interOneMaxTime")
    private int interPlaySingleLimit;
    //新手保护期 s
    @JsonProperty("interPriNatiFirInterval")
    private int interFirstShowInterval;
    //广告规则类型
    @JsonProperty("interShowType")
    private String interRulesType = "pro";

    /**
     * Returned as stored, with no unit conversion.
     */
    public int getInterPlayDayLimit() {
        return interPlayDayLimit;
    }

    public void setInterPlayDayLimit(int interPlayDayLimit) {
        this.interPlayDayLimit = interPlayDayLimit;
    }

    public int getInterPlaySingleLimit() {
        return interPlaySingleLimit;
    }

    public void setInterPlaySingleLimit(int interPlaySingleLimit) {
        this.interPlaySingleLimit = interPlaySingleLimit;
    }

    /**
     * Seconds to milliseconds: a stored 30 gives 30000. The int product wraps above
     * Integer.MAX_VALUE, so stored values must stay at or below 2,147,483.
     */
    public int getInterFirstShowInterval() {
        //  单位秒
        return interFirstShowInterval * 1000;
    }

    /**
     * Takes seconds, which the getter returns as milliseconds.
     */
    public void setInterFirstShowInterval(int interFirstShowInterval) {
        this.interFirstShowInterval = interFirstShowInterval;
    }

    /**
     * Starts as "pro" and keeps it until parsing or the setter replaces it.
     */
    public String getInterRulesType() {
        return interRulesType;
    }

    public void setInterRulesType(String interRulesType) {
        this.interRulesType = interRulesType;
    }

    /**
     * Zero and negative values also fall back to 999. Unlike the interval getters, this value is
     * returned unscaled.
     */
    public int getPromoteAdShowTime() {
        if (promoteAdShowTime > 0) {
            return promoteAdShowTime;
        }
        return 999;
    }

    public void setPromoteAdShowTime(int promoteAdShowTime) {
        this.promoteAdShowTime = promoteAdShowTime;
    }

    /**
     * Stored seconds times 1000: a stored 3 gives 3000. The same overflow range applies as for the
     * first-show interval.
     */
    public int getInterCloseButtonShowDelay() {
        return interCloseButtonShowDelay * 1000;
    }

    public void setInterCloseButtonShowDelay(int interCloseButtonShowDelay) {
        this.interCloseButtonShowDelay = interCloseButtonShowDelay;
    }

    /**
     * Countdown in milliseconds: a stored 5 gives 5000.
     */
    public int getInterCountdown() {
        return interCountdown * 1000;
    }

    public void setInterCountdown(int interCountdown) {
        this.interCountdown = interCountdown;
    }

    public int getInterCloseButtonScale() {
        return interCloseButtonScale;
    }

    public void setInterCloseButtonScale(int interCloseButtonScale) {
        this.interCloseButtonScale = interCloseButtonScale;
    }

    /**
     * Returned as parsed, not split into keys.
     */
    public String getInterPriority() {
        return interPriority;
    }

    public void setInterPriority(String interPriority) {
        this.interPriority = interPriority;
    }

    /**
     * Interval in milliseconds: a stored 60 gives 60000, and 0 gives 0.
     */
    public int getInterShowInterval() {
        return interShowInterval * 1000;
    }

    public void setInterShowInterval(int interShowInterval) {
        this.interShowInterval = interShowInterval;
    }

    /**
     * Returned as stored, with no unit conversion.
     */
    public int getInterVacancyValue() {
        return interVacancyValue;
    }

    public void setInterVacancyValue(int interVacancyValue) {
        this.interVacancyValue = interVacancyValue;
    }

    /**
     * The four probability values are returned as stored. Nothing here checks their range or their
     * sum.
     */
    public int getApiInterProbabilityValue() {
        return apiInterProbabilityValue;
    }

    public void setApiInterProbabilityValue(int apiInterProbabilityValue) {
        this.apiInterProbabilityValue = apiInterProbabilityValue;
    }

    public int getNativeInterProbabilityValue() {
        return nativeInterProbabilityValue;
    }

    public void setNativeInterProbabilityValue(int nativeInterProbabilityValue) {
        this.nativeInterProbabilityValue = nativeInterProbabilityValue;
    }

    public int getSdkInterProbabilityValue() {
        return sdkInterProbabilityValue;
    }

    public void setSdkInterProbabilityValue(int sdkInterProbabilityValue) {
        this.sdkInterProbabilityValue = sdkInterProbabilityValue;
    }

    public int getVideoInterProbabilityValue() {
        return videoInterProbabilityValue;
    }

    public void setVideoInterProbabilityValue(int videoInterProbabilityValue) {
        this.videoInterProbabilityValue = videoInterProbabilityValue;
    }

    @Override
    public String toString() {
        // Prints the raw stored values, so time fields appear in seconds and a zero
        // promoteAdShowTime prints 0 rather than 999.
        return "InterstitialRulesBean{" +
                "interRulesType='" + interRulesType + '\'' +
                ", promoteAdShowTime=" + promoteAdShowTime +
                ", interCloseButtonShowDelay=" + interCloseButtonShowDelay +
                ", interCountdown=" + interCountdown +
                ", interCloseButtonScale=" + interCloseButtonScale +
                ", interPriority='" + interPriority + '\'' +
                ", interShowInterval=" + interShowInterval +
                ", interVacancyValue=" + interVacancyValue +
                ", apiInterProbabilityValue=" + apiInterProbabilityValue +
                ", nativeInterProbabilityValue=" + nativeInterProbabilityValue +
                ", sdkInterProbabilityValue=" + sdkInterProbabilityValue +
                ", videoInterProbabilityValue=" + videoInterProbabilityValue +
                '}';
    }

}
