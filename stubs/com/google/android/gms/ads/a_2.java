package com.google.android.gms.ads;

/**
 * Stand-in for the ad listener under its shrunk name; b() is called when an ad has loaded, which
 * never happens here.
 */
public abstract class a_2 {

    public void b() {
    }
}
