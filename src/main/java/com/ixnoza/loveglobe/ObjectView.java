/*
 * Draws the foreground object centred horizontally above the bottom margin. It cycles through the
 * resource images plus an optional user photo read from a private file. When the cycle wraps to
 * index 0, the photo is shown if it loads, and the next call returns to the first resource image.
 */
package com.ixnoza.loveglobe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The "object" in the foreground of the globe scene.
 */
public class ObjectView extends CyclingImage{
	private int xPosition;
	private int yOffset;
    public boolean customLoaded = false;

    public ObjectView(Context context, ScreenConfig config) {
        super(context, config, context.getResources().getStringArray(R.array.objects));
		// Computed once from the first image's width; a screen of 720 and a width of 300 give 208.
		this.xPosition = (config.screenWidth - bitmap.getWidth()) / 2 - 2;
		this.yOffset = config.bottomMargin + (int) (140f / config.density);
	}
	
	private Bitmap loadCustomImage() {
		Bitmap bm = null;
		try {
            String filename = context.getString(R.string.customImageFileName);
            FileInputStream fin = this.context.openFileInput(filename);
			Bitmap obj = BitmapFactory.decodeStream(fin);
			fin.close();
			
			// Compensate for screen density
            double density = config.density * 0.9;
            // Divides by 0.9 × density: at density 2, a 900-pixel-wide photo becomes 500 pixels.
            int width = (int) (obj.getWidth() / density);
            int height = (int) (obj.getHeight() / density);
			bm = Bitmap.createScaledBitmap(obj, width, height, false);
			if (bm != obj) obj.recycle();
		} catch (IOException e) {
			bm = null;
		}
		return bm;
	}
	
	public void draw(Canvas canvas) {
		if (bitmap == null) {
			bitmap = config.loadBitmap(names[index], keepsSize());
		}
		int y = config.screenHeight - bitmap.getHeight() - this.yOffset;
		canvas.drawBitmap(bitmap, xPosition, y, null);
	}

	public void setCustomImage() {
		customLoaded = true;
		// A failed load leaves bitmap null, and draw() then falls back to names[index].
		bitmap = loadCustomImage();
	}
	
	@Override
	public void nextImage() {
		if (!customLoaded) {
			index = nextIndex();
			if (index == 0) {
                Bitmap bm = loadCustomImage();
				if (bm == null) {
					bitmap = config.loadBitmap(names[index], keepsSize());
				} else {
					bitmap = bm;
					customLoaded = true;
				}
			} else {
				bitmap = config.loadBitmap(names[index], keepsSize());
			}
		} else {
			customLoaded = false;
			bitmap = config.loadBitmap(names[index], keepsSize());
		}
	}
	
}
