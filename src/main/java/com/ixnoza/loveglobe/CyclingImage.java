package com.ixnoza.loveglobe;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Base class for scene images that cycle through a list of images
 */
abstract public class CyclingImage {

    protected Context context;
    protected ScreenConfig config;
    protected String[] names;
    protected Bitmap bitmap;
    protected String currentName;
    protected int index = 0;

    /**
     * names must be non-empty. keepsSize() is called here before subclass fields are initialised,
     * so overrides must not read them.
     */
    protected CyclingImage(Context context, ScreenConfig config, String[] names) {
        this.context = context;
        this.config = config;
        this.names = names;
        currentName = names[index];
        bitmap = config.loadBitmap(currentName, keepsSize());
    }

    /**
     * Whether the images keep their own size, or are stretched to the screen, when the config
     * loads them. Defaults to true.
     */
    protected boolean keepsSize() {
        return true;
    }

    /**
     * Cycles to the next image
     */
    public void nextImage() {
        index = nextIndex();
        bitmap = config.loadBitmap(names[index], keepsSize());
        currentName = names[index];
    }

    protected int nextIndex() {
        // Wraps both ways: with 3 names, nextIndex from 2 is 0 and prevIndex from 0 is 2.
        return index >= names.length - 1 ? 0 : index + 1;
    }

    protected int prevIndex() { return index <= 0 ? names.length - 1 : index - 1; }
}
