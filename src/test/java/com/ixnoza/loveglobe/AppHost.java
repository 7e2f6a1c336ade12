package com.ixnoza.loveglobe;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of a start under Robolectric, which a device does by itself: an accelerometer,
 * media info for the music, surfaceCreated once the globe is laid out, the splash time passing.
 */
public final class AppHost {

    /** Starts MainActivity as a launch in a new process would. */
    public static ActivityController<MainActivity> start() {
        MainActivity.tiltX = 1;
        MainActivity.tiltY = 1;
        MainActivity.shakeForce = 0;
        MainActivity.speedLevel = 2;
        MainActivity.densityLevel = 100;
        MainActivity.durationLevel = 1;
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        GlobeView globe = controller.get().globeView;
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(globe).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return controller;
    }

    /** Lets the splash time pass and the settings load finish. */
    public static void settle(MainActivity activity) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        ViewGroup ad = (ViewGroup) activity.findViewById(R.id.ad);
        await(() -> ad.getChildCount() > 0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work on other threads, running what they post to the main thread. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Clicks the icon of item i in the quick menu that the bar's button opened. */
    public static void clickMenuItem(int i) {
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) menu.getChildAt(i)).getChildAt(0).performClick();
    }

    /** The screen as a person sees it: the window, with the globe's frame in GlobeView's place. */
    public static Bitmap screen(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decor.draw(canvas);
        GlobeView globe = activity.globeView;
        int[] at = new int[2];
        globe.getLocationInWindow(at);
        canvas.drawBitmap(globe.getBitmap(), at[0], at[1], null);
        ViewGroup root = (ViewGroup) globe.getParent();
        for (int i = root.indexOfChild(globe) + 1; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            child.getLocationInWindow(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            child.draw(canvas);
            canvas.restore();
        }
        return screen;
    }
}
