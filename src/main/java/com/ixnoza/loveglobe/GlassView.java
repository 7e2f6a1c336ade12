/*
 * Draws the glass image bottom-aligned above bottomMargin: with a screen height of 800, a
 * 500-pixel image and a margin of 50, its top sits at 250.
 */
package com.ixnoza.loveglobe;

import android.content.Context;
import android.graphics.Canvas;

/**
 * The globe "glass"
 */
public class GlassView extends CyclingImage {

    public GlassView(Context context, ScreenConfig config) {
        super(context, config, context.getResources().getStringArray(R.array.glass));
    }

    public void draw(Canvas canvas) {
        int y = config.screenHeight - bitmap.getHeight() - config.bottomMargin;
        canvas.drawBitmap(bitmap, 0, y, null);
    }

}
