// Stand-in for Google Mobile Ads' AdRequest: the (empty) targeting of one ad request.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
