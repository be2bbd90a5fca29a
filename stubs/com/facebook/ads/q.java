package com.facebook.ads;

/**
 * Stand-in for the interstitial listener under its shrunk name: a(ad, error) reports a failed
 * load, a(ad) a loaded ad, and b to e the clicks, the dismissal and the display.
 */
public interface q {

    void a(b ad, d error);

    void a(b ad);

    void b(b ad);

    void c(b ad);

    void d(b ad);

    void e(b ad);
}
