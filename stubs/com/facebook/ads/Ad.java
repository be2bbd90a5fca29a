package com.facebook.ads;

/**
 * Stand-in for the ad network's ad type. Ads are a service that is not rebuilt here.
 */
public interface Ad {
}
