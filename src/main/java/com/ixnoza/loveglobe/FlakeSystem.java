/*
 * Owns a fixed pool of 400 flakes and draws a leading share of them while a storm is active.
 * start() sets full strength, and draw() renders and updates up to densityLevel × fadeLevel
 * flakes. Once elapsed passes the duration threshold, fadeLevel drops on each call until the
 * system switches itself off. The flakes set is also the lock that advance() and draw() share.
 */
package com.ixnoza.loveglobe;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.HashSet;
import java.util.Iterator;

public class FlakeSystem {

    private static final int MAX_FLAKES = 400;

    private HashSet flakes;
    private boolean active = false;

    float fadeLevel = 0;

    protected FlakeSystem(Context c, ScreenConfig config) {
        flakes = new HashSet(MAX_FLAKES);

        // Add flake images.
        Resources r = c.getResources();
        // Images go into Flake's static list before any Flake is built, since each constructor
        // picks one from it.
        for (String imageName : r.getStringArray(R.array.flakes)) {
            Bitmap image = config.loadScaledBitmap(imageName, true, 0.75f);
            Flake.addImage(image);
        }

        for (int i = 0; i < MAX_FLAKES; i++) {
            flakes.add(new Flake(c, config));
        }
    }

    /**
     * Advances the snow storm so that it appears to have been running for
     * the specified number of iterations.
     */
    public void advance(int iterations) {
        synchronized (flakes) {
            for (int i = 0; i < iterations; i++) {
                for (Iterator j = flakes.iterator(); j.hasNext();) {
                    ((Flake) j.next()).update();
                }
            }
        }
    }

    public void draw(Canvas canvas, long elapsed) {
        // The threshold is 7 × durationLevel, so 7 at level 1 and 56 at level 8, in whatever units
        // elapsed carries.
        boolean fadeOut = elapsed > 7 * MainActivity.durationLevel;
        int maxSnowflakes = MainActivity.densityLevel;
        if (active) {
            if (fadeOut) {
                // Falling by 0.01 per call, a full fade from 1 takes about 100 calls.
                fadeLevel = (float) (fadeLevel - 0.01);
            }
            // Density 200 at fadeLevel 0.5 allows 100 flakes, and only drawn flakes are updated.
            int maxFlakes = (int) (maxSnowflakes * fadeLevel);
            int i = 0;
            synchronized (flakes) {
                for (Iterator iter = flakes.iterator(); iter.hasNext() && i++ < maxFlakes;) {
                    Flake flake = (Flake) iter.next();
                    canvas.drawBitmap(flake.image, flake.position.x, flake.position.y, null);
                    flake.update();
                }
            }
            if (fadeLevel <= 0) {
                setActive(false);
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    private void setActive(boolean on) {
        this.active = on;
    }

    public void start() {
        fadeLevel = 1;
        setActive(true);
    }
}
