package com.google.android.gms.ads;

/**
 * Stand-in for the banner and interstitial ad request. Ads are a service that is not rebuilt
 * here.
 */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
