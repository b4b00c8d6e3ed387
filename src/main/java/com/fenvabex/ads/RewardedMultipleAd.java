/*
 * Shows a rewarded ad from one of several networks held in the inherited container, which is keyed
 * by strings. The constructor reads the rewarded rules once. showRewardedAd then either uses only
 * the "SDK_VIDEO" entry or walks the keys in the rules' priority order and plays the first ready
 * one. The other methods act on every entry in the container.
 */
package com.fenvabex.ads;

import com.fenvabex.R;
import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.RewardedAdRulesBean;
import com.fenvabex.utils.NetworkUtils;
import com.fenvabex.utils.ToastUtils;

public class RewardedMultipleAd extends BaseMultipleAd<IGameRewardedAd> implements IGameRewardedAd {

    /**
     * Keys from the rules' priority string, split on the pipe: "A|B" gives ["A","B"]. The pipe is
     * escaped because split takes a regular expression.
     */
    private String[] mPriorityArray;
    private RewardedAdRulesBean mRewardedAdRulesBean;

    public RewardedMultipleAd() {
        // The rules are read once here, so a rules update after construction does not change this
        // instance. AdManager must return non-null rules, either parsed or a default set earlier.
        mRewardedAdRulesBean = AdManager.get().getRewardedAdRules();
        mPriorityArray = mRewardedAdRulesBean.getRewardedPriority().split("\\|");
    }

    @Override
    public void showRewardedAd() {
        // With no connection, only the network toast shows, and no entry is shown or asked to
        // cache.
        if (!NetworkUtils.isInternetConnected()) {
            ToastUtils.show(R.string.notify_rewarded_video_network_error);
            return;
        }
        IGameRewardedAd rewardedAd;
        if (mRewardedAdRulesBean.isRewardedVideoOnly()) {
            // In video-only mode only this key is used. If it has no entry, the call does nothing
            // and shows no toast.
            rewardedAd = mMultipleAdContainer.get("SDK_VIDEO");
            if (rewardedAd != null) {
                if (rewardedAd.isRewardedAdReady()) {
                    rewardedAd.showRewardedAd();
                } else {
                    rewardedAd.doCacheCheck();
                    ToastUtils.show(R.string.notify_rewarded_video_error);
                }
            }
        } else {
            // Keys are tried in priority order. A key with no entry is skipped. A network that
            // isn't ready is asked to cache before the next key is tried. The toast shows only
            // when a network was not ready and none played.
            boolean notReady = false;
            for (String priority : mPriorityArray) {
                rewardedAd = mMultipleAdContainer.get(priority);
                if (rewardedAd != null) {
                    if (rewardedAd.isRewardedAdReady()) {
                        rewardedAd.showRewardedAd();
                        return;
                    } else {
                        rewardedAd.doCacheCheck();
                        notReady = true;
                    }
                }
            }
            if (notReady)
                ToastUtils.show(R.string.notify_rewarded_video_error);
        }
    }

    @Override
    public void doCacheCheck() {
        IGameRewardedAd abstractGameApi;
        for (String key : mMultipleAdContainer.keySet()) {
            abstractGameApi = mMultipleAdContainer.get(key);
            if (abstractGameApi != null) {
                abstractGameApi.doCacheCheck();
            }
        }
    }

    @Override
    public boolean isRewardedAdReady() {
        IGameRewardedAd abstractGameApi;
        // Returns true at the first ready entry in the container's key order. Entries before it
        // that were not ready are asked to cache, and entries after it are not checked.
        for (String key : mMultipleAdContainer.keySet()) {
            abstractGameApi = mMultipleAdContainer.get(key);
            if (abstractGameApi != null) {
                if (abstractGameApi.isRewardedAdReady()) {
                    return true;
                } else {
                    abstractGameApi.doCacheCheck();
                }
            }
        }
        return false;
    }

    @Override
    public void destroyRewardedAd() {
        IGameRewardedAd abstractGameApi;
        for (String key : mMultipleAdContainer.keySet()) {
            abstractGameApi = mMultipleAdContainer.get(key);
            if (abstractGameApi != null) {
                abstractGameApi.destroyRewardedAd();
            }
        }
    }
}
