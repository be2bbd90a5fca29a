package com.facebook.ads;

/**
 * Stand-in for the ad network's ad type under its shrunk name. Ads are a service that is not
 * rebuilt here.
 */
public interface b {
}
