/*
 * Presents several banner sources, stored by type string in mMultipleAdContainer, as one banner.
 * showBanner picks the first ready source from the pipe-separated priority list in the banner
 * rules, unless the show cooldown is still running. Hide and destroy reach every source, while the
 * shown, ready and size queries answer from the first matching source. One CDCalculator, built
 * from the banner show interval, is shared with every source when it is added or replaced.
 */
package com.fenvabex.ads;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.BannerRulesBean;

/**
 * Ad source for banner mediation.
 * Allows adding multiple sources.
 */
public class BannerMultipleAd extends BaseMultipleAd<IGameBanner> implements IGameBanner {

    /**
     * Every added source receives this same instance, so all sources read one shared last-show
     * time.
     */
    private CDCalculator cdCalculator;
    private BannerRulesBean mBannerRules;

    public BannerMultipleAd() {
        mBannerRules = AdManager.get().getBannerRules();
        // The show interval is read once here; the priority string is read again on every
        // showBanner.
        setCDCalculator(new CDCalculator(mBannerRules.getBannerShowInterval()));
    }

    @Override
    public void showBanner(String position) {
        // isCDLimited is true while now minus the last show is at or below the interval, and then
        // nothing is shown.
        if (cdCalculator.isCDLimited())
            return;

        String bannerPriorityStr = mBannerRules.getBannerPriority();
        // With a priority "A|B", A is tried first and then B; types that were never added give
        // null and are skipped.
        String[] bannerPriorityArray = bannerPriorityStr.split("\\|");
        for (String channelType :
                bannerPriorityArray) {
            IGameBanner iGameBanner = mMultipleAdContainer.get(channelType);
            // At most one source is shown; if none is ready, the call does nothing.
            if (iGameBanner != null && iGameBanner.isBannerReady()) {
                iGameBanner.showBanner(position);
                return;
            }
        }
    }

    @Override
    public void hideBanner() {
        // Every source is hidden, whether or not it is showing.
        for (String s : mMultipleAdContainer.keySet()) {
            IGameBanner iGameBanner = mMultipleAdContainer.get(s);
            if (iGameBanner != null)
                iGameBanner.hideBanner();
        }
    }

    @Override
    public void destroyBanner() {
        for (String s : mMultipleAdContainer.keySet()) {
            IGameBanner iGameBanner = mMultipleAdContainer.get(s);
            if (iGameBanner != null)
                iGameBanner.destroyBanner();
        }
    }

    @Override
    public boolean isBannerShown() {
        for (String s : mMultipleAdContainer.keySet()) {
            IGameBanner iGameBanner = mMultipleAdContainer.get(s);
            if (iGameBanner != null && iGameBanner.isBannerShown())
                return true;
        }
        return false;
    }

    @Override
    public boolean isBannerReady() {
        for (String s : mMultipleAdContainer.keySet()) {
            IGameBanner iGameBanner = mMultipleAdContainer.get(s);
            if (iGameBanner != null && iGameBanner.isBannerReady())
                return true;
        }
        return false;
    }

    @Override
    public String getBannerSize() {
        // Returns the size of the first shown source in key-set order, or "{0,0}" when none is
        // shown.
        for (String s : mMultipleAdContainer.keySet()) {
            IGameBanner iGameBanner = mMultipleAdContainer.get(s);
            if (iGameBanner != null && iGameBanner.isBannerShown())
                return iGameBanner.getBannerSize();
        }
        return "{0,0}";
    }

    @Override
    public void addAdElement(String type, IGameBanner advert) {
        // The calculator is injected before registration so that every stored source shares it.
        advert.setCDCalculator(cdCalculator);
        super.addAdElement(type, advert);
    }

    /**
     * The calculator must be set.
     * @param cdCalculator The calculator shared by all banner sources.
     */
    @Override
    public void setCDCalculator(CDCalculator cdCalculator) {
        // Replaces the calculator and pushes it to every source already added, keeping them all on
        // one instance.
        this.cdCalculator = cdCalculator;
        if (!mMultipleAdContainer.isEmpty()) {
            for (String s : mMultipleAdContainer.keySet()) {
                IGameBanner iGameBanner = mMultipleAdContainer.get(s);
                if (iGameBanner != null)
                    iGameBanner.setCDCalculator(cdCalculator);
            }
        }
    }
}
