// Stand-in for Google Mobile Ads' LoadAdError: the error of a failed ad request.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The request named no ad unit. */
    static final int ERROR_CODE_INVALID_REQUEST = 1;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
