package com.google.ads;

/**
 * Stand-in for the banner sizes; a is the plain 320 x 50 banner.
 */
public class AdSize {

    public static final AdSize a = new AdSize(320, 50);

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
