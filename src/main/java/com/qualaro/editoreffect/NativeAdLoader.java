package com.qualaro.editoreffect;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.b;
import com.facebook.ads.d;
import com.facebook.ads.o;
import com.facebook.ads.q;

/**
 * Loads the ad for the home screen's native ad spot. The spot is shown once an ad has loaded; when
 * none comes it stays as the layout left it, empty.
 */
public class NativeAdLoader {

    private static final String TAG = "NativeAdLoader";

    public static void loadNativeAd(final LinearLayout nativeAdLayout, Activity activity) {
        o nativeAd = new o(activity, "YOUR_PLACEMENT_ID");
        nativeAd.a(new q() {
            @Override
            public void a(b ad, d adError) {
                Log.d(TAG, "no native ad to show");
            }

            @Override
            public void a(b ad) {
                nativeAdLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void b(b ad) {
            }

            @Override
            public void c(b ad) {
            }

            @Override
            public void d(b ad) {
            }

            @Override
            public void e(b ad) {
            }
        });
        nativeAd.a();
    }
}
