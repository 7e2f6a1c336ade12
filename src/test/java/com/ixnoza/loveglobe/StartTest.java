/*
 * Checks the first screen after a launch: the shake prompt and the bar are visible, the night
 * background, the glass over it and the heart appear at fixed pixels, and a second launch hides
 * the prompt. Colours are tested with channel thresholds rather than exact values.
 */
package com.ixnoza.loveglobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsTheGlobeSceneAndAsksForAShake() throws Exception {
        MainActivity activity = AppHost.start().get();
        AppHost.settle(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shakeMeText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bar).getVisibility());

        Bitmap frame = activity.globeView.getBitmap();
        ScreenInfo screen = activity.globeView.screen;
        int background = frame.getPixel(5, 5);
        // Taken 100 px below the centre, a point on the glass; it must differ from the bare
        // background.
        int glass = frame.getPixel(screen.globeCenter.x, screen.globeCenter.y + 100);
        int object = frame.getPixel(screen.screenWidth / 2, screen.globeCenter.y - 30);
        assertTrue("night background", Color.blue(background) > 0x60 && Color.red(background) < 0x40);
        assertNotEquals("the glass tints the background", background, glass);
        assertTrue("the heart", Color.red(object) > 0x90 && Color.green(object) < 0x70);

        // The prompt shows only on the first launch, so a second activity starts with it
        // invisible.
        MainActivity second = AppHost.start().get();
        assertEquals(View.INVISIBLE, second.findViewById(R.id.shakeMeText).getVisibility());
    }
}
