/*
 * Presents several interstitial sources, stored by type string, as one interstitial. A rules type
 * of "pro" selects probability mode, where a weighted random draw among API, SDK, SDK_VIDEO and
 * NATIVE picks the source. Otherwise, priority mode walks the pipe-separated priority list,
 * subject to a cooldown. Both modes first check the session and day play-count limits of a
 * CDCalculator that is shared with every added source. isInterstitialReady and showInterstitial
 * share currentAdSourceType: a readiness check draws a type and keeps it, and the next show uses
 * that type and then clears it.
 */
package com.fenvabex.ads;

import android.util.Log;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.InterstitialRulesBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Interstitial mediation ad.
 */
public class InterstitialMultipleAd extends BaseMultipleAd<IGameInterstitial> implements IGameInterstitial {

    public static final String SDK_VIDEO = "SDK_VIDEO";
    private CDCalculator mCdCalculator;
    /**
     * Fixed at construction; any rules type other than "pro", including null, selects priority
     * mode.
     */
    private boolean enableProbability;
    private Random random = new Random();
    /**
     * The drawn type that is still waiting to be used; null means the next check or show draws
     * again.
     */
    private String currentAdSourceType;
    /**
     * Stays null in probability mode.
     */
    private String[] mPriorityArray;
    /**
     * Starts at 1 and rises with each UNKNOWN draw; when it reaches the vacancy value, the weights
     * are rescaled and it resets to 1.
     */
    private int currentVacancyValue = 1;
    private InterstitialRulesBean mInterstitialRulesBean;

    public InterstitialMultipleAd() {
        super();
        mInterstitialRulesBean = AdManager.get().getInterstitialRules();
        enableProbability = "pro".equals(mInterstitialRulesBean.getInterRulesType());
        if (!enableProbability) {
            mPriorityArray = mInterstitialRulesBean.getInterPriority().split("\\|");
        }
        // Arguments are the show interval, the per-session show limit and the per-day show limit;
        // -1 for a limit leaves it unlimited.
        setCDCalculator(new CDCalculator(mInterstitialRulesBean.getInterShowInterval(),
                mInterstitialRulesBean.getInterPlaySingleLimit(), mInterstitialRulesBean.getInterPlayDayLimit()));
    }

    @Override
    public void showInterstitial() {
        // Play-count limits apply in both modes and are checked before any source is touched.
        if (mCdCalculator.isPlayTimeLimited()) {
            Log.i("WJUtilsAndroid", "inter is limited by play times.");
            return;
        }
        IGameInterstitial advert;
        if (enableProbability) {
            // probability-based selection
            if (currentAdSourceType == null)
                getInterProbabilityAd();

            Log.d("WJUtilsAndroid", "current interstitial source type = " + currentAdSourceType);
            advert = mMultipleAdContainer.get(currentAdSourceType);
            // Cleared after use so the next check or show makes a new draw.
            currentAdSourceType = null;
            if (advert != null) {
                if (advert.isInterstitialReady()) {
                    advert.showInterstitial();
                    return;
                } else {
                    advert.doCacheCheck(); // check single interstitial ads.
                }
            }
            // The drawn source is not ready, or the draw found no added source, so any other
            // ready source is shown instead, in map order, as isInterstitialReady counts it.
            // show any available ad.
            for (String key : mMultipleAdContainer.keySet()) {
                IGameInterstitial iGameInterstitial = mMultipleAdContainer.get(key);
                // Skips the source already tried above; each source that is not ready gets
                // doCacheCheck.
                if (iGameInterstitial != null && advert != iGameInterstitial) {
                    if (iGameInterstitial.isInterstitialReady()) {
                        iGameInterstitial.showInterstitial();
                        return;
                    } else {
                        iGameInterstitial.doCacheCheck();
                    }
                }
            }
        } else if (mPriorityArray != null) {
            // The cooldown is checked only in priority mode; probability mode ignores isCDLimited.
            if (mCdCalculator.isCDLimited()) {
                Log.i("WJUtilsAndroid", "inter is limited by CD.");
                return;
            }

            // Shows the first ready source in priority order; types that were never added are
            // skipped.
            for (String key : mPriorityArray) {
                advert = mMultipleAdContainer.get(key);
                if (advert != null) {
                    if (advert.isInterstitialReady()) {
                        advert.showInterstitial();
                        return;
                    } else {
                        advert.doCacheCheck();
                    }
                }
            }
        }
    }

    @Override
    public void destroyInterstitial() {
        for (String s : mMultipleAdContainer.keySet()) {
            IGameInterstitial iGameInterstitial = mMultipleAdContainer.get(s);
            if (iGameInterstitial != null)
                iGameInterstitial.destroyInterstitial();
        }
    }

    public CDCalculator getCdCalculator() {
        return mCdCalculator;
    }

    @Override
    public void addAdElement(String type, IGameInterstitial advert) {
        advert.setCDCalculator(mCdCalculator);
        super.addAdElement(type, advert);
    }

    @Override
    public void setCDCalculator(CDCalculator CDCalculator) {
        this.mCdCalculator = CDCalculator;
        if (!mMultipleAdContainer.isEmpty()) {
            for (String s : mMultipleAdContainer.keySet()) {
                IGameInterstitial iGameInterstitial = mMultipleAdContainer.get(s);
                if (iGameInterstitial != null)
                    iGameInterstitial.setCDCalculator(CDCalculator);
            }
        }
    }

    /**
     * Empty on the mediator; the sources' own doCacheCheck calls are made inside
     * isInterstitialReady and showInterstitial.
     */
    @Override
    public void doCacheCheck() {
    }

    @Override
    public boolean isInterstitialReady() {
        if (mCdCalculator.isPlayTimeLimited())
            return false;

        IGameInterstitial advert;
        if (enableProbability) {
            // probability-based selection
            if (currentAdSourceType == null)
                getInterProbabilityAd();
            // Unlike showInterstitial, this keeps currentAdSourceType, so the next show uses the
            // same draw.
            advert = mMultipleAdContainer.get(currentAdSourceType);
            if (advert != null) {
                // get probably ad. validate it.
                if (advert.isInterstitialReady()) {
                    return true;
                } else {
                    advert.doCacheCheck(); // check the ad.
                }
            }
            // get any available ad.
            for (String key : mMultipleAdContainer.keySet()) {
                IGameInterstitial iGameInterstitial = mMultipleAdContainer.get(key);
                if (iGameInterstitial != null && advert != iGameInterstitial) {
                    if (iGameInterstitial.isInterstitialReady())
                        return true;
                    else
                        iGameInterstitial.doCacheCheck();
                }
            }
        } else {
            if (mCdCalculator.isCDLimited())
                return false;
            // Priority-mode readiness walks every added source in map order, not the priority
            // list.
            for (String key : mMultipleAdContainer.keySet()) {
                advert = mMultipleAdContainer.get(key);
                // get any available ad.
                if (advert != null) {
                    if (advert.isInterstitialReady())
                        return true;
                    else
                        advert.doCacheCheck();
                }
            }
        }
        return false;
    }

    /**
     * Example: weights API 2 and SDK 3 (total 5) with a vacancy value of 3. The first two draws
     * use the raw ranges [0,2) and [2,5), so 95 of 100 values give UNKNOWN and raise the counter.
     * On the third call, the counter is 3, so the weights become (int)(2/5*100+0.5)=40 and 60,
     * covering [0,100) fully. A total of 0 rescales every weight to 0, which always draws UNKNOWN.
     */
    private void getInterProbabilityAd() {
        int apiProbabilityValue = mInterstitialRulesBean.getApiInterProbabilityValue();
        int sdkProbabilityValue = mInterstitialRulesBean.getSdkInterProbabilityValue();
        int videoProbabilityValue = mInterstitialRulesBean.getVideoInterProbabilityValue();
        int nativeProbabilityValue = mInterstitialRulesBean.getNativeInterProbabilityValue();
        int probabilityTotal = apiProbabilityValue + sdkProbabilityValue + videoProbabilityValue + nativeProbabilityValue;
        int interVacancyValue = mInterstitialRulesBean.getInterVacancyValue();
        // A vacancy value of 1 or less makes every draw use the rescaled percentages.
        if (currentVacancyValue >= interVacancyValue) {
            currentVacancyValue = 1;
            apiProbabilityValue = (int) (apiProbabilityValue * 1.0f / probabilityTotal * 100 + 0.5);
            sdkProbabilityValue = (int) (sdkProbabilityValue * 1.0f / probabilityTotal * 100 + 0.5);
            videoProbabilityValue = (int) (videoProbabilityValue * 1.0f / probabilityTotal * 100 + 0.5);
            nativeProbabilityValue = (int) (nativeProbabilityValue * 1.0f / probabilityTotal * 100 + 0.5);
            Log.d("WJUtils", "Magnify the probability.");
        }
        Log.v("WJUtils",
                "[videoProbabilityValue=" + videoProbabilityValue + ", nativeProbabilityValue=" + nativeProbabilityValue + ", sdkProbabilityValue = " + sdkProbabilityValue + ", apiProbabilityValue = " + apiProbabilityValue + "]");

        currentAdSourceType = getInterProbabilityAdNormal(apiProbabilityValue, sdkProbabilityValue, videoProbabilityValue, nativeProbabilityValue);

        // Only an UNKNOWN draw advances the vacancy counter; a hit leaves it unchanged.
        if ("UNKNOWN".equals(currentAdSourceType)) {
            currentVacancyValue++;
        }
    }

    /**
     * Get the ad source by probability, out of a random value in [0, 100).
     *
     * @param apiProbabilityValue    probability of the API source
     * @param sdkProbabilityValue    probability of the SDK source
     * @param videoProbabilityValue  probability of the SDK video source
     * @param nativeProbabilityValue probability of the native source
     * @return API, SDK, SDK_VIDEO, NATIVE or UNKNOWN
     */
    private String getInterProbabilityAdNormal(int apiProbabilityValue, int sdkProbabilityValue, int videoProbabilityValue, int nativeProbabilityValue) {

        // Positive weights get consecutive half-open ranges in the order API, SDK, SDK_VIDEO,
        // NATIVE; zero or negative weights get none.
        List<Range> probabilityList = new ArrayList<>();
        int start = 0;
        int end = 0;

        if (apiProbabilityValue > 0) {
            end += apiProbabilityValue;
            probabilityList.add(new Range(start, end, "API"));
            start = end;
        }
        if (sdkProbabilityValue > 0) {
            end += sdkProbabilityValue;
            probabilityList.add(new Range(start, end, "SDK"));
            start = end;
        }
        if (videoProbabilityValue > 0) {
            end += videoProbabilityValue;
            probabilityList.add(new Range(start, end, SDK_VIDEO));
            start = end;
        }
        if (nativeProbabilityValue > 0) {
            end += nativeProbabilityValue;
            probabilityList.add(new Range(start, end, "NATIVE"));
            start = end;
        }

        // The value lies in [0,100): range parts at 100 or above are never hit, and values past
        // the last range give UNKNOWN.
        int value = random.nextInt(100);
        for (Range adProbabilityArea : probabilityList) {
            if (adProbabilityArea.include(value))
                return adProbabilityArea.adSourceType;
        }
        return "UNKNOWN";
    }

    private static class Range {
        int min;
        int max;
        String adSourceType;

        Range(int min, int max, String advert) {
            this.min = min;
            this.max = max;
            this.adSourceType = advert;
        }

        /**
         * Half-open, so a range from 0 to 40 contains 0 through 39 and the next range starts at
         * 40.
         */
        boolean include(int value) {
            return value >= min && value < max;
        }

        @Override
        public String toString() {
            return "Range{" +
                    "min=" + min +
                    ", max=" + max +
                    ", adSourceType='" + adSourceType + '\'' +
                    '}';
        }
    }
}
