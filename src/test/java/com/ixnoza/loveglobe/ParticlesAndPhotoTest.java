/*
 * Covers the quick menus for snow density, speed and duration, how those levels act on a Flake and
 * on the atmosphere's fade, and picking a photo to show in the globe. Menus open from activity
 * buttons and their items are clicked through AppHost; the levels are read back from
 * MainActivity's static fields. The photo path goes through Robolectric's activity shadow: the
 * pick intent is captured, then answered with a cancel or with a PNG registered on the content
 * resolver.
 */
package com.ixnoza.loveglobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ParticlesAndPhotoTest {

    MainActivity activity;

    @Before
    public void start() {
        activity = AppHost.start().get();
    }

    ImageView menuIcon(int i) {
        // The latest popup's content holds one ViewGroup per item, each with its icon as first
        // child.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return (ImageView) ((ViewGroup) menu.getChildAt(i)).getChildAt(0);
    }

    int iconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    int objectPixel() {
        GlobeView globe = activity.globeView;
        return globe.getBitmap().getPixel(globe.screen.screenWidth / 2 - 2, globe.screen.globeCenter.y - 30);
    }

    @Test
    public void eachLevelCyclesWithItsIcon() {
        activity.findViewById(R.id.particleButton).performClick();
        // From the launch state, density clicks must give 200, 400 and then 100 again, each with
        // its own icon.
        int[] densities = {200, 400, 100};
        int[] densityIcons = {R.drawable.ic_density1, R.drawable.ic_density2, R.drawable.ic_density0};
        for (int i = 0; i < densities.length; i++) {
            AppHost.clickMenuItem(0);
            assertEquals(densities[i], MainActivity.densityLevel);
            assertEquals(densityIcons[i], iconOf(menuIcon(0)));
        }
        // Speed cycles through four values back to 2, and duration through five back to 1; each
        // ends on its level-zero icon.
        int[] speeds = {3, 4, 5, 2};
        for (int speed : speeds) {
            AppHost.clickMenuItem(1);
            assertEquals(speed, MainActivity.speedLevel);
        }
        assertEquals(R.drawable.ic_speed0, iconOf(menuIcon(1)));
        int[] durations = {2, 4, 6, 8, 1};
        for (int duration : durations) {
            AppHost.clickMenuItem(2);
            assertEquals(duration, MainActivity.durationLevel);
        }
        assertEquals(R.drawable.ic_duration0, iconOf(menuIcon(2)));
    }

    @Test
    public void speedLevelScalesTheFlakesStep() {
        GlobeView globe = activity.globeView;
        Flake flake = new Flake(activity, globe.screen);
        // With amplitude 0, the step must scale exactly with the speed level: a move of 4 px at
        // speed 2 must become 4 * 5 / 2 = 10 px at speed 5, in integer arithmetic.
        flake.amplitude = 0;
        MainActivity.tiltX = 0;
        MainActivity.tiltY = 10;
        int[] moved = new int[2];
        int[] speeds = {2, 5};
        for (int i = 0; i < 2; i++) {
            MainActivity.speedLevel = speeds[i];
            flake.position.set(globe.screen.globeCenter.x, globe.screen.globeCenter.y);
            flake.update();
            moved[i] = flake.position.y - globe.screen.globeCenter.y;
        }
        assertEquals(moved[0] * 5 / 2, moved[1]);
    }

    @Test
    public void durationLevelDelaysTheFade() {
        // With durationLevel 2, 110 draws with a second argument of 14 must leave the snow active,
        // and 110 more with 15 must end it.
        MainActivity.durationLevel = 2;
        GlobeView globe = activity.globeView;
        globe.startSnow();
        Bitmap canvasBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
        for (int i = 0; i < 110; i++) {
            globe.atmosphere.draw(new Canvas(canvasBitmap), 14);
        }
        assertTrue(globe.atmosphere.isActive());
        for (int i = 0; i < 110; i++) {
            globe.atmosphere.draw(new Canvas(canvasBitmap), 15);
        }
        assertFalse(globe.atmosphere.isActive());
    }

    @Test
    public void pickedPhotoShowsInTheGlobeUntilRemoved() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.cameraButton).performClick();
        AppHost.clickMenuItem(0);
        // The camera menu's first item must start a pick of any image for a result.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        int heart = objectPixel();
        // Answering with RESULT_CANCELED and no data must leave the heart as it was.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("a cancelled pick changes nothing", heart, objectPixel());

        Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.YELLOW);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/42");
        // Registers the PNG bytes for this URI, so reading it through the content resolver yields
        // the yellow image.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        int shown = objectPixel();
        // Yellow shows as high red and green with low blue.
        assertTrue("yellow photo", Color.red(shown) > 0xc0 && Color.green(shown) > 0xc0 && Color.blue(shown) < 0x80);
        assertTrue(activity.globeView.getSelectedCombination().endsWith("custom"));

        // Item 1 removes the photo: its stored file must be gone, the heart must return, and four
        // taps must never bring back the custom object.
        AppHost.clickMenuItem(1);
        File file = activity.getFileStreamPath(activity.getString(R.string.customImageFileName));
        assertFalse(file.exists());
        assertEquals(heart, objectPixel());
        for (int i = 0; i < 4; i++) {
            activity.globeView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 200, 0));
            activity.globeView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 200, 0));
            assertFalse(activity.globeView.getSelectedCombination().endsWith("custom"));
        }
    }

    @Test
    public void quickMenuClosesOnItsButtonOrBack() {
        activity.findViewById(R.id.particleButton).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // A second click on the same button must close the menu it opened.
        activity.findViewById(R.id.particleButton).performClick();
        assertFalse(menu.isShowing());

        activity.findViewById(R.id.cameraButton).performClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The back key must be consumed and close the open menu.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(menu.isShowing());
    }
}
