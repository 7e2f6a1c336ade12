/*
 * Draws the scene background as a horizontal slide between full-screen images. A nonzero offset
 * shows the current bitmap shifted, with the neighbour filling the gap. animate() moves the offset
 * each frame, and when the offset reaches a full screen width the preloaded neighbour becomes the
 * current image. draw() and animate() share offset, index and both bitmaps.
 */
package com.ixnoza.loveglobe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A background view in the globe scene
 */
public class BackgroundView extends CyclingImage {

    /**
     * Preloaded bitmap for nextIndex, drawn in the gap the offset leaves; null until draw() first
     * needs it.
     */
    private Bitmap nextBitmap = null;
    private int nextIndex = 0;

    // x scroll offset
    public int offset;
    public boolean reversed = false;

    public BackgroundView(Context context, ScreenConfig config) {
        super(context, config, context.getResources().getStringArray(R.array.backgrounds));
    }

    /**
     * Wraps an index of names.length or -1 round to the other end, then hands over the preloaded
     * neighbour; if that is null, draw() reloads the image for the new index.
     */
    private void setIndex(int i) {
        if (i >= names.length) {
            index = 0;
        } else if (i < 0) {
            index = names.length - 1;
        } else {
            index = i;
        }
        if (bitmap != nextBitmap) {
            bitmap.recycle();
        }
        bitmap = nextBitmap;
        nextBitmap = null;
    }

    private void loadNextBitmap() {
        Bitmap loaded = config.loadBitmap(names[nextIndex], keepsSize());
        if (nextBitmap != null && loaded != nextBitmap) {
            nextBitmap.recycle();
        }
        this.nextBitmap = loaded;
    }

    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = config.loadBitmap(names[index], keepsSize());
        }
        canvas.drawBitmap(bitmap, offset, 0, null);
        if (offset != 0) {
            // The neighbour sits beside the shifted image: with width 900 and offset -300 it is
            // drawn at 600, and with offset 300 at -600.
            int nextX = (offset<0) ? offset + config.screenWidth : -(config.screenWidth - offset);
            // Reloads when the preloaded neighbour is for the other direction.
            if (nextBitmap == null || nextIndex != (offset < 0 ? nextIndex() : prevIndex())) {
                if (offset < 0) {
                    nextIndex = nextIndex();
                }
                if (offset > 0) {
                    nextIndex = prevIndex();
                }
                loadNextBitmap();
            }
            canvas.drawBitmap(nextBitmap, nextX, 0, null);
        }
    }

    @Override
    protected boolean keepsSize() {
        return false;
    }

    /**
     * Brings the next background as a swipe to the left would: animate() slides it in and swaps
     * the bitmaps on the render thread.
     */
    public void refresh() {
        reversed = false;
        offset = -config.screenWidth / 3;
    }

    public void animate() {
        int factor = reversed ? -1 : 1;
        if (offset < 0) {
            offset += (offset * factor) / 10;
            if (offset <= -config.screenWidth) {
                offset = 0;
                setIndex(index + 1);
            }
        }
        if (offset > 0) {
            offset += (offset * factor) / 10;
            if (offset >= config.screenWidth) {
                offset = 0;
                setIndex(index - 1);
            }
        }
        // Integer steps of offset/10 are zero below 10, so without this snap an offset such as 5
        // would never move again.
        if (offset > 0 && offset < 10) {
            offset = 0;
        }
        if (offset < 0 && offset > -10) {
            offset = 0;
        }
    }

}
