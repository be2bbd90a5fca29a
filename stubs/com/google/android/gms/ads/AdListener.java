/*
 * Only onAdLoaded exists here; the library's AdListener also has callbacks for a failed load, an
 * opened ad and a closed ad.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad listener; onAdLoaded() is called when an ad has loaded, which never happens
 * here.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
