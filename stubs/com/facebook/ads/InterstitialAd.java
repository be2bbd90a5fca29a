package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the interstitial ad. It never fills: loadAd() reports an error through the
 * listener's onError, isAdLoaded() is false and show() shows nothing.
 */
public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * This fails at once, on the calling thread; the library loads the ad asynchronously and then
     * calls back.
     */
    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError());
        }
    }

    public void destroy() {
        listener = null;
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
