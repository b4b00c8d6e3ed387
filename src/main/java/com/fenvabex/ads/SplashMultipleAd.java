/*
 * Shows one splash ad, trying networks in the priority order from the splash rules. Each splash
 * that is shown gets this object as its next listener. Its onError moves on to the next key, and
 * its onNext is forwarded to the listener given to setNextListener. currentIndex is state shared
 * across these callbacks.
 */
package com.fenvabex.ads;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.SplashRulesBean;

public class SplashMultipleAd extends BaseMultipleAd<AbstractGameSplash> implements IGameSplashAd, AbstractGameSplash.ISplashActionListener {

    private IGameSplashAd currentGameSplash;
    private String[] priorityArray;
    private AbstractGameSplash.ISplashActionListener mSplashActionListener;
    private int currentIndex;

    /**
     * Set this before showSplash. Without it, the end of the chain is dropped silently.
     */
    public void setNextListener(AbstractGameSplash.ISplashActionListener splashActionListener) {
        mSplashActionListener = splashActionListener;
    }

    @Override
    public void showSplash() {
        SplashRulesBean splashRulesBean = AdManager.get().getSplashRules();
        // The priorities are read again on every call, so the latest rules apply, from the first.
        priorityArray = splashRulesBean.getSplashPriority().split("\\|");
        currentIndex = 0;
        showSplashByPriority();
    }

    protected void showSplashByPriority() {
        // Keys with no entry are skipped by recursion. Once all keys are used, control passes to
        // the outer listener as if a splash had finished.
        if (currentIndex < priorityArray.length) {
            currentGameSplash = mMultipleAdContainer.get(priorityArray[currentIndex++]);
            if (currentGameSplash != null) {
                currentGameSplash.showSplash();
                ((AbstractGameSplash) currentGameSplash).setNextListener(this);
            } else {
                showSplashByPriority();
            }
        } else {
            onNext();
        }
    }

    @Override
    public void destroySplash() {
        // Only the splash most recently taken from the list is destroyed.
        if (currentGameSplash != null) {
            currentGameSplash.destroySplash();
        }
    }

    @Override
    public void onNext() {
        if (mSplashActionListener != null) {
            mSplashActionListener.onNext();
        }
    }

    @Override
    public void onError() {
        showSplashByPriority();
    }

}
