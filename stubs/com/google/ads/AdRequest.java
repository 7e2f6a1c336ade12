package com.google.ads;

/**
 * Stand-in for an ad request; there is no ad network, so it carries nothing.
 */
public class AdRequest {
}
