/*
 * Requests one full-screen ad per call and shows it from the load callback.
 */
package com.qualaro.editoreffect;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads a full-screen ad with the full_id unit and shows it as soon as it has loaded.
 */
public class InterstitialAdManager {

    public static void showAd(Context context) {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.full_id));
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                // Shown only from onAdLoaded, so a failed load shows nothing and the caller is
                // never told.
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
