package com.facebook.ads;

/**
 * Stand-in for the interstitial listener: a failed load, a loaded ad, the display and dismissal
 * of the interstitial, a click and a logged impression.
 */
public interface InterstitialAdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
