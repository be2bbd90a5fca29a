package com.facebook.ads;

/**
 * Stand-in for the ad network's error under its shrunk name.
 */
public class d {
}
