package com.ixnoza.loveglobe;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric and saves what the screen shows to target/screen.png. Not named
 * *Test, so the test run leaves it out: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.start().get();
        AppHost.settle(activity);
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            AppHost.screen(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
