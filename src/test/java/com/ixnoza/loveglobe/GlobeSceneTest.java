/*
 * Drives a started MainActivity through accelerometer readings, touches, renders and menu clicks,
 * then checks the result by reading pixels of the GlobeView's bitmap and its reported selection.
 * Each test gets a fresh activity from start(). The helpers send sensor events through
 * Robolectric's SensorManager shadow, count near-white pixels against the globe's circle, sample
 * fixed points for the object and the background, dispatch raw touches, and render frames onto an
 * off-screen canvas. Some tests write MainActivity's static tilt fields directly instead of going
 * through the sensor.
 */
package com.ixnoza.loveglobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class GlobeSceneTest {

    /**
     * Both fields are set in start() before every test; globe is the activity's own view, so
     * touches and renders change what the activity shows.
     */
    MainActivity activity;
    GlobeView globe;

    @Before
    public void start() {
        // AppHost.start() returns an ActivityController, as MusicTest also uses it, and get()
        // gives its activity.
        activity = AppHost.start().get();
        globe = activity.globeView;
    }

    void accelerate(float x, float y, float z) {
        // The reading goes to every listener registered on the shadow SensorManager for the
        // default accelerometer, so the activity reacts as it would to a real sensor.
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, z}).build());
    }

    /** Counts the white flake pixels of the frame; with outside set, only those off the globe. */
    int flakePixels(boolean outside) {
        Bitmap frame = globe.getBitmap();
        ScreenInfo s = globe.screen;
        int count = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                int c = frame.getPixel(x, y);
                // Screen coordinates grow downward, so dy is positive below the globe's centre.
                int dx = x - s.globeCenter.x, dy = y - s.globeCenter.y;
                // Compares squared distances, so no square root is needed; with globeRadius 100
                // the limit is 120 squared, or 14400, and a pixel at dx 100, dy 70 gives 14900, so
                // it counts as off the globe.
                boolean off = dx * dx + dy * dy > (s.globeRadius + 20) * (s.globeRadius + 20);
                // A pixel counts as flake white only when all three channels exceed 0xd0 (208);
                // with outside false, every white pixel counts, on the globe or off it.
                if (Color.red(c) > 0xd0 && Color.green(c) > 0xd0 && Color.blue(c) > 0xd0 && (off || !outside)) {
                    count++;
                }
            }
        }
        return count;
    }

    int objectPixel() {
        // Samples a point 2 px left of the horizontal middle and 30 px above the globe's centre,
        // where the object is drawn.
        return globe.getBitmap().getPixel(globe.screen.screenWidth / 2 - 2, globe.screen.globeCenter.y - 30);
    }

    int backgroundPixel() {
        return globe.getBitmap().getPixel(5, 5);
    }

    void touch(int action, int x, int y) {
        // The arguments are downTime, eventTime, action, x, y and metaState; both times are 0
        // because the view only needs the action and the position.
        globe.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void render(int frames) {
        // The target bitmap is thrown away: frames are rendered only to move the scene's state on,
        // for example to finish a background slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(globe.getWidth(), globe.getHeight(), Bitmap.Config.RGB_565));
        for (int i = 0; i < frames; i++) {
            globe.renderScene(canvas);
        }
    }

    @Test
    public void shakeStartsSnowThatFadesAfterItsDuration() {
        View shakeMe = activity.findViewById(R.id.shakeMeText);
        assertEquals(View.VISIBLE, shakeMe.getVisibility());
        // About 9.8 on y is gravity alone, so the test expects a phone at rest not to count as a
        // shake.
        accelerate(0, 9.8f, 1f);
        assertEquals("a gentle movement does nothing", View.VISIBLE, shakeMe.getVisibility());
        assertEquals(0, flakePixels(false));

        accelerate(0, 16f, 0);
        assertEquals(View.INVISIBLE, shakeMe.getVisibility());
        // The Vibrator shadow records the duration of the last vibration.
        assertEquals(500, shadowOf(activity.vibrator).getMilliseconds());
        assertTrue(flakePixels(false) > 0);
        // Each flakePixels call draws a fresh frame, so fifty frames are checked for any white
        // pixel beyond the margin.
        for (int i = 0; i < 50; i++) {
            assertEquals("flakes stay in the globe", 0, flakePixels(true));
        }

        // idleFor moves the main looper's clock on by 6 s; the bitmap draws that follow give the
        // snow frames to run in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        for (int i = 0; i < 100; i++) {
            globe.getBitmap();
        }
        assertTrue("no fading before 7 s", globe.isAtmosphereEnabled());
        // After 8 s in all and 110 more frames, the snow must be off and no white pixel left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < 110; i++) {
            globe.getBitmap();
        }
        assertFalse(globe.isAtmosphereEnabled());
        assertEquals(0, flakePixels(false));

        // Forty resting readings come before the second shake, which must start the snow again.
        for (int i = 0; i < 40; i++) {
            accelerate(0, 9.8f, 0);
        }
        accelerate(0, 16f, 0);
        assertTrue("a new shake snows again", flakePixels(false) > 0);
    }

    @Test
    public void flakesDriftWithTheTilt() {
        Flake flake = new Flake(activity, globe.screen);
        MainActivity.tiltX = 0;
        MainActivity.tiltY = 9.8f;
        // Placed 50 px above the centre with tiltY 9.8, the flake must move down; with tiltY -9.8
        // it must move up.
        flake.position.set(globe.screen.globeCenter.x, globe.screen.globeCenter.y - 50);
        flake.update();
        assertTrue(flake.position.y > globe.screen.globeCenter.y - 50);
        MainActivity.tiltY = -9.8f;
        flake.position.set(globe.screen.globeCenter.x, globe.screen.globeCenter.y + 50);
        flake.update();
        assertTrue(flake.position.y < globe.screen.globeCenter.y + 50);
    }

    @Test
    public void densityCapsTheFlakesDrawn() {
        globe.startSnow();
        int[] drawn = new int[1];
        // Counts drawBitmap calls instead of drawing; the assertion expects the atmosphere to make
        // exactly densityLevel of them.
        Canvas counter = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, android.graphics.Paint paint) {
                drawn[0]++;
            }
        };
        globe.atmosphere.draw(counter, 0);
        assertEquals(MainActivity.densityLevel, drawn[0]);
    }

    @Test
    public void tapShowsTheNextObject() {
        // The first object is red-dominant; after a tap the next object, the tree, is
        // green-dominant.
        assertTrue(Color.red(objectPixel()) > Color.green(objectPixel()));
        touch(MotionEvent.ACTION_DOWN, 160, 200);
        touch(MotionEvent.ACTION_UP, 160, 200);
        assertTrue(Color.green(objectPixel()) > Color.red(objectPixel()));
        assertEquals("Bg: bg_night Obj: obj_tree", globe.getSelectedCombination());

        // A touch 10 px above the bottom edge lands on the bar and must leave the selection as it
        // was.
        int bar = globe.getHeight() - 10;
        touch(MotionEvent.ACTION_DOWN, 160, bar);
        touch(MotionEvent.ACTION_UP, 160, bar);
        assertEquals("a touch on the bar does nothing", "Bg: bg_night Obj: obj_tree", globe.getSelectedCombination());
    }

    @Test
    public void dragSlidesTheBackgroundToItsNeighbour() {
        int night = backgroundPixel();
        // A leftward drag of 150 px moves to the next background; 40 rendered frames let the slide
        // finish before the pixel is read.
        touch(MotionEvent.ACTION_DOWN, 250, 200);
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        touch(MotionEvent.ACTION_UP, 100, 200);
        render(40);
        assertEquals("Bg: bg_dusk Obj: obj_heart", globe.getSelectedCombination());
        int dusk = backgroundPixel();
        assertTrue(dusk != night);

        // A rightward drag goes back one step, so the background pixel must match the night colour
        // seen before.
        touch(MotionEvent.ACTION_DOWN, 60, 200);
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        render(40);
        assertEquals(night, backgroundPixel());

        touch(MotionEvent.ACTION_DOWN, 60, 200);
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        render(40);
        assertEquals("right wraps to the last", "Bg: bg_dawn Obj: obj_heart", globe.getSelectedCombination());

        int bar = globe.getHeight() - 10;
        touch(MotionEvent.ACTION_DOWN, 250, bar);
        touch(MotionEvent.ACTION_MOVE, 100, bar);
        touch(MotionEvent.ACTION_UP, 100, bar);
        render(40);
        assertEquals("a drag on the bar does nothing", "Bg: bg_dawn Obj: obj_heart", globe.getSelectedCombination());

        // A 60 px leftward drag comes first; after it and a rightward drag, the selection must be
        // dusk, showing the pixel recorded for dusk earlier.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 140, 200);
        touch(MotionEvent.ACTION_UP, 140, 200);
        render(40);
        touch(MotionEvent.ACTION_DOWN, 60, 200);
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        render(40);
        assertEquals("Bg: bg_dusk Obj: obj_heart", globe.getSelectedCombination());
        assertEquals("a short drag back, then the other way", dusk, backgroundPixel());
    }

    @Test
    public void aSurfaceMadeAgainAtOnceGetsARunningRenderThread() throws InterruptedException {
        SurfaceHolder holder = globe.getHolder();
        // Destroying and at once recreating the surface; the 200 ms sleep gives the new render
        // thread time to start before isAlive is checked.
        globe.surfaceDestroyed(holder);
        globe.surfaceCreated(holder);
        Thread.sleep(200);
        assertTrue(globe.getThread().isAlive());
    }

    @Test
    public void globeMenuShowsNextObjectAndBackground() {
        View button = activity.findViewById(R.id.globeButton);
        // The button opens the globe menu; item 0 is expected to move to the next object and item
        // 1 to the next background.
        button.performClick();
        AppHost.clickMenuItem(0);
        AppHost.clickMenuItem(1);
        render(40);
        assertEquals("Bg: bg_dusk Obj: obj_tree", globe.getSelectedCombination());
        assertTrue(Color.green(objectPixel()) > Color.red(objectPixel()));
    }
}
