package com.qualaro.editoreffect;

import android.content.Context;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;

/**
 * Loads a full-screen ad with the full_id unit and shows it as soon as it has loaded.
 */
public class InterstitialAdManager {

    public static void showAd(Context context) {
        final g interstitialAd = new g(context);
        interstitialAd.a(context.getResources().getString(R.string.full_id));
        interstitialAd.a(new a_2() {
            public void b() {
                super.b();
                interstitialAd.f();
            }
        });
        interstitialAd.a(new c_2.a_2().a());
    }
}
