package com.ixnoza.loveglobe;

import android.os.SystemClock;

/**
 * Counts the whole seconds since the last reset, which GlobeView makes when the snow starts.
 */
public class FrameTimer {

    private long start = SystemClock.uptimeMillis();

    public int getFrameTime() {
        return (int) ((SystemClock.uptimeMillis() - start) / 1000);
    }

    public void reset() {
        start = SystemClock.uptimeMillis();
    }
}
