package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the interstitial ad under its shrunk name. It never fills: a() reports an error
 * through the listener's error callback, c() is false and d() shows nothing.
 */
public class o implements b {

    private q listener;

    public o(Context context, String placementId) {
    }

    public void a(q listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener != null) {
            listener.a(this, new d());
        }
    }

    public void b() {
        listener = null;
    }

    public boolean c() {
        return false;
    }

    public void d() {
    }
}
