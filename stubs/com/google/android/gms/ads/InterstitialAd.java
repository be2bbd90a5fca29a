package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the interstitial ad. A load never fills, so the listener's onAdLoaded() is never
 * called and show() shows nothing.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The request is ignored here, and so is any listener; the library fetches an ad and reports
     * the outcome to the listener.
     */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void show() {
    }
}
