package com.ixnoza.loveglobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The device's wallpaper service. Robolectric's own shadow of WallpaperManager cannot load on
     * SDK 35 (it names a class of SDK 36).
     */
    @Implements(WallpaperManager.class)
    public static class DeviceWallpaper {
        static Bitmap wallpaper;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            wallpaper = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            return 1;
        }
    }

    static final Uri FIRST_IMAGE = Uri.parse("content://media/external/images/media/1");

    MainActivity activity;
    ByteArrayOutputStream gallery = new ByteArrayOutputStream();

    @Before
    public void start() {
        activity = AppHost.start().get();
        shadowOf(activity.getContentResolver()).registerOutputStream(FIRST_IMAGE, gallery);
    }

    static boolean close(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    Intent chooserTarget() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    PopupWindow openShareMenu() {
        activity.findViewById(R.id.shareButton).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void saveStoresTheFrameInTheGallery() throws Exception {
        activity.findViewById(R.id.menuButton).performClick();
        shadowOf(activity).clickMenuItem(2);
        Dialog progress = ShadowDialog.getLatestDialog();
        AppHost.await(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        Bitmap saved = BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size());
        Bitmap frame = activity.globeView.getBitmap();
        assertEquals(frame.getWidth(), saved.getWidth());
        assertTrue(close(frame.getPixel(5, 5), saved.getPixel(5, 5)));
        assertTrue(close(frame.getPixel(158, 180), saved.getPixel(158, 180)));
    }

    @Test
    @Config(shadows = DeviceWallpaper.class)
    public void wallpaperIsTheFrame() {
        shadowOf(activity).clickMenuItem(3);
        assertTrue(DeviceWallpaper.wallpaper.sameAs(activity.globeView.getBitmap().copy(Bitmap.Config.ARGB_8888, false)));
    }

    @Test
    public void helpOpensAndItsButtonClosesIt() {
        shadowOf(activity).clickMenuItem(5);
        PopupWindow help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(help.isShowing());
        help.getContentView().findViewById(R.id.dismiss).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void pictureShareHandsTheChooserAStoredImage() throws Exception {
        PopupWindow menu = openShareMenu();
        ImageView preview = menu.getContentView().findViewById(R.id.menuShare);
        assertEquals(400, preview.getDrawable().getIntrinsicWidth());
        View still = menu.getContentView().findViewById(R.id.shareStillButton);
        View animated = menu.getContentView().findViewById(R.id.shareAnimatedButton);
        still.performClick();
        assertFalse("the buttons stop answering", still.hasOnClickListeners() || animated.hasOnClickListeners());
        AppHost.await(() -> !menu.isShowing());
        Intent share = chooserTarget();
        assertEquals("image/jpeg", share.getType());
        assertEquals(FIRST_IMAGE, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(gallery.size() > 0);
    }

    @Test
    public void animationShareWritesALoopingGifOfTheGlobe() throws Exception {
        Bitmap scene = activity.globeView.getBitmap().copy(Bitmap.Config.RGB_565, false);
        // A flake as the glass shows it: white under the glass.
        Bitmap snow = Bitmap.createBitmap(scene.getWidth(), scene.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(snow);
        canvas.drawColor(Color.WHITE);
        new GlassView(activity, activity.globeView.screen).draw(canvas);
        PopupWindow menu = openShareMenu();
        menu.getContentView().findViewById(R.id.shareAnimatedButton).performClick();
        AppHost.await(() -> !menu.isShowing());
        Intent share = chooserTarget();
        assertEquals("image/gif", share.getType());
        File gif = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.gifName));
        assertEquals(Uri.fromFile(gif), share.getParcelableExtra(Intent.EXTRA_STREAM));

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            assertEquals(3, reader.getNumImages(true));
            ScreenInfo screen = activity.globeView.screen;
            int cx = screen.globeCenter.x, cy = screen.globeCenter.y, r = screen.globeRadius + 24;
            // Background and glass, where no flake goes, then the heart, which flakes may cover.
            int[][] still = {{5, 5}, {315, 5}, {5, cy + r}, {cx, cy - r}, {cx, cy + r}, {cx - r, cy}, {cx + r, cy}};
            float scale = 400f / scene.getWidth();
            int heart = scene.getPixel(cx, cy - 30), white = snow.getPixel(cx, cy - 30);
            BufferedImage[] frames = new BufferedImage[3];
            for (int i = 0; i < 3; i++) {
                frames[i] = reader.read(i);
                assertEquals(400, frames[i].getWidth());
                for (int[] p : still) {
                    assertTrue(close(scene.getPixel(p[0], p[1]), frames[i].getRGB(Math.round(p[0] * scale), Math.round(p[1] * scale))));
                }
                // Each pixel of the heart shows it, or lies within 4 px of a flake's white: at a
                // flake's soft edge over the heart, the GIF's palette may round the mixed colours
                // far off. So this holds wherever the flakes fall.
                for (int y = Math.round((cy - 60) * scale); y < Math.round((cy - 20) * scale); y++) {
                    for (int x = Math.round((cx - 30) * scale); x < Math.round((cx + 30) * scale); x++) {
                        boolean shown = close(heart, frames[i].getRGB(x, y));
                        for (int dy = -4; dy <= 4 && !shown; dy++) {
                            for (int dx = -4; dx <= 4 && !shown; dx++) {
                                shown = close(white, frames[i].getRGB(x + dx, y + dy));
                            }
                        }
                        assertTrue("the heart or a flake at " + x + "," + y, shown);
                    }
                }
            }
            boolean snowMoved = false;
            for (int y = 0; y < frames[0].getHeight(); y++) {
                for (int x = 0; x < 400; x++) {
                    snowMoved |= frames[0].getRGB(x, y) != frames[1].getRGB(x, y);
                }
            }
            assertTrue(snowMoved);
            IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(1).getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
            assertEquals("5", control.getAttribute("delayTime"));
        }
        String bytes = new String(Files.readAllBytes(gif.toPath()), "ISO-8859-1");
        assertTrue("loops for ever", bytes.contains("NETSCAPE2.0\u0003\u0001\u0000\u0000"));
    }

    @Test
    public void appShareOffersSubjectAndLink() throws Exception {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PopupWindow exit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        exit.getContentView().findViewById(R.id.shareAppButton).performClick();
        AppHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = chooserTarget();
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.prefs_share_email), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.app_url), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
