package com.ixnoza.loveglobe;

import android.content.Context;

/**
 * The GlobeView's screen, handed to every scene object as its ScreenConfig.
 */
public class ScreenInfo extends ScreenConfig {

    public ScreenInfo(Context context) {
        super(context);
    }

    /**
     * The globe is the disc as wide as the screen that stands bottomMargin above the bottom, where
     * GlassView draws the glass; the flakes keep to the circle inside its rim.
     */
    public void setSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        globeRadius = width * 2 / 5;
        globeCenter.set(width / 2, height - bottomMargin - width / 2);
    }
}
