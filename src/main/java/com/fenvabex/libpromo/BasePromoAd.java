package com.fenvabex.libpromo;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the promote ads: keeps the host activity and tells a listener when the ad is shown or
 * closed.
 */
public abstract class BasePromoAd {

    public interface PromoteAdListener {
        void onShown();

        void onClose();
    }

    private final Activity activity;

    protected PromoteAdListener promoteAdListener;

    public BasePromoAd(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity.getApplicationContext();
    }

    public void setPromoteAdListener(PromoteAdListener listener) {
        promoteAdListener = listener;
    }

    public abstract void loadAd();

    public abstract void show();

    public boolean isLoaded() {
        return false;
    }

    public void onResume() {
    }

    public void onStop() {
    }
}
