/*
 * Starts one ad load per call, with a listener that holds the layout so the callback can change it
 * later.
 */
package com.qualaro.editoreffect;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Loads the ad for the home screen's native ad spot. The spot is shown once an ad has loaded; when
 * none comes it stays as the layout left it, empty.
 */
public class NativeAdLoader {

    private static final String TAG = "NativeAdLoader";

    public static void loadNativeAd(final LinearLayout nativeAdLayout, Activity activity) {
        InterstitialAd nativeAd = new InterstitialAd(activity, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A failure only logs; the layout's visibility is left alone.
                Log.d(TAG, "no native ad to show");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A successful load is the only event that changes the layout.
                nativeAdLayout.setVisibility(View.VISIBLE);
            }

            // Display, dismissal, click and impression events need no action here.
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }
}
