package com.facebook.ads;

/**
 * Stand-in for the ad network's error.
 */
public class AdError {
}
