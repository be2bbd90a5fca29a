package com.google.android.gms.ads;

/**
 * Stand-in for the interstitial ad request under its shrunk name, built by c_2.a_2.
 */
public class c_2 {

    public static class a_2 {

        public c_2 a() {
            return new c_2();
        }
    }
}
