/*
 * Holds the rewarded ad rules. The priority and video-only flag map from their JSON keys. Jackson
 * skips the reward-immediately flag, so parsing never sets it, and it is filled in elsewhere
 * through its setter.
 */
package com.fenvabex.ads.manager;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RewardedAdRulesBean extends BaseRulesBean {

    //激励广告的优先级
    @JsonProperty("getFreePriOriginPriority")
    private String rewardedPriority;
    //只播放视频广告
    @JsonProperty("getFreeVideoOnly")
    private boolean rewardedVideoOnly;
    //来自 awardSwitch，非 channelManageInfo
    @JsonIgnore
    private boolean enableRewardImmediately = true;

    public String getRewardedPriority() {
        return rewardedPriority;
    }

    public void setRewardedPriority(String rewardedPriority) {
        this.rewardedPriority = rewardedPriority;
    }

    /**
     * False when the JSON lacks getFreeVideoOnly, because that is the boolean default.
     */
    public boolean isRewardedVideoOnly() {
        return rewardedVideoOnly;
    }

    public void setRewardedVideoOnly(boolean rewardedVideoOnly) {
        this.rewardedVideoOnly = rewardedVideoOnly;
    }

    /**
     * parse builds a fresh instance, so this reads true after parsing unless the setter below has
     * been called on that instance.
     */
    public boolean isEnableRewardImmediately() {
        return enableRewardImmediately;
    }

    public void setEnableRewardImmediately(boolean enableRewardImmediately) {
        this.enableRewardImmediately = enableRewardImmediately;
    }
}
