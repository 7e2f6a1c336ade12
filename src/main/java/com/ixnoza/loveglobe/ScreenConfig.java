package com.ixnoza.loveglobe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

/**
 * Screen figures and image loading shared by every object in the globe scene.
 */
public class ScreenConfig {

    protected Context context;
    public int screenWidth;
    public int screenHeight;
    // The globe stands 50 px above the bottom bar, so GlobeView's touch limit of
    // height - bottomMargin + 50 is the bar's top edge.
    public int bottomMargin;
    public float density;
    // The circle inside the glass that holds the flakes.
    public int globeRadius;
    public Point globeCenter = new Point(0, 0);

    public ScreenConfig(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        this.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.bar_height) + 50;
    }

    /**
     * Loads the drawable of that name. Images that keep their size (objects, glass, flakes) come
     * as the resources give them; the others (backgrounds) are stretched to the screen.
     */
    public Bitmap loadBitmap(String name, boolean keepSize) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        if (keepSize) {
            return bitmap;
        }
        return scale(bitmap, screenWidth, screenHeight);
    }

    public Bitmap loadScaledBitmap(String name, boolean keepSize, float scale) {
        Bitmap bitmap = loadBitmap(name, keepSize);
        return scale(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    private Bitmap scale(Bitmap bitmap, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
