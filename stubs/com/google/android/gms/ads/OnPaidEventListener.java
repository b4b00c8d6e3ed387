// Stand-in for Google Mobile Ads' OnPaidEventListener: hears one paid event per impression.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
