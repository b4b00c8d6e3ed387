// Stand-in for Google Mobile Ads' InitializationStatus: handed over when initialisation completes.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
