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
     * The glass is a disc as wide as the screen, standing on the bottom bar; the flakes keep to
     * the circle inside its rim.
     */
    public void setSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        globeRadius = width * 2 / 5;
        globeCenter.set(width / 2, height - bottomMargin - width / 2);
    }
}
