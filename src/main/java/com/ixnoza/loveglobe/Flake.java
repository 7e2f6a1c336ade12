/*
 * Models one particle moving inside the circular globe. It takes a random image from a list shared
 * by every flake and drifts on each update() with the device tilt read from MainActivity's static
 * fields. It also sways along a sine wave, and it jumps to a fresh random point in the circle once
 * its centre leaves the radius. Images must be added through addImage() before the first Flake is
 * built.
 */
package com.ixnoza.loveglobe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Random;

public class Flake {

    // Flake data
    int width;
    int halfWidth;
    /**
     * Static, so it is filled by FlakeSystem and read by every chooseImage(); with an empty list
     * the constructor throws.
     */
    static ArrayList flakeImages = new ArrayList();
    private static int flakeTypeCount = 3;
    Bitmap image;
    boolean visible = true;
    Point position = new Point(0, 0);
    private ScreenConfig config;

    // Flake angle and speed
    double angle = 0;
    double angularSpeed;

    // Flake size and step
    int amplitude = 0;
    int step;

    Random random = new Random();

    protected Context context;

    public Flake(Context context, ScreenConfig config) {
        this.context = context;
        this.config = config;
        chooseImage();
        randomizeMotion();
        step = width / 8;
        resetPosition();
    }

    private int randomInt(int max) {
        return (int) (max * Math.random());
    }

    public static void addImage(Bitmap bitmap) {
        flakeImages.add(bitmap);
    }

    private void chooseImage() {
        int i = (int) (Math.random() * flakeImages.size());
        image = (Bitmap) flakeImages.get(i);
        width = image.getWidth();
        halfWidth = width / 2;
    }

    private void randomizeMotion() {
        amplitude = randomInt(flakeTypeCount);
        angularSpeed = 0.03 + Math.random() / 10.0;
    }

    private void resetPosition() {
        double angle = 2 * Math.PI * random.nextFloat();
        // Random point inside the globe radius, in polar coordinates.
        int magnitude = random.nextInt(config.globeRadius) + random.nextInt(config.globeRadius);
        // Folding the sum of two uniform draws back at the radius gives a density that rises with
        // distance, which spreads points evenly over the disc; with radius 100, a sum of 150
        // becomes 50.
        if (magnitude > config.globeRadius) {
            magnitude = config.globeRadius * 2 - magnitude;
        }
        position.x = config.globeCenter.x + (int) (magnitude * Math.cos(angle)) - halfWidth;
        position.y = config.globeCenter.y + (int) (magnitude * Math.sin(angle)) - halfWidth;
    }

    /**
     * Check if the flake moved to outside of the interactive radius.
     * @return {@code true} if it's outside and {@code false} if inside.
     */
    private boolean isOutsideRadius() {
        int dx = config.globeCenter.x - (position.x + halfWidth);
        int dy = config.globeCenter.y - (position.y + halfWidth);
        return dx*dx + dy*dy > config.globeRadius*config.globeRadius;
    }

    public void update() {
        angle += angularSpeed;
        // A tilt near 9.8 gives a gravity near 1. With an image width of 40 the step is 5, so at
        // speedLevel 2 a flake falls about 10 pixels per update, and the sway is scaled by 1 -
        // gravity so it fades.
        float xGravity = MainActivity.tiltX / 10f;
        float yGravity = MainActivity.tiltY / 10f;
        double a = (amplitude * Math.sin(angle));
        int step = MainActivity.speedLevel * this.step;
        position.x -= (step * xGravity);
        position.y += (step * yGravity);
        position.x -= a * (1 - xGravity);
        position.y += a * (1 - yGravity);
        if (isOutsideRadius()) {
            resetPosition();
        }
    }
}
