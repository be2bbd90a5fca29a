package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the interstitial ad under its shrunk name. A load never fills, so the listener's
 * b() is never called and f() shows nothing.
 */
public class g {

    public g(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(c_2 request) {
    }

    public void a(a_2 listener) {
    }

    public void f() {
    }
}
