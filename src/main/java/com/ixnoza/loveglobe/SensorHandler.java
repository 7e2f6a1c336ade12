/*
 * Turns accelerometer readings into the static tilt and shake values that the flakes and the
 * activity read, and starts a storm on a strong enough shake.
 */
package com.ixnoza.loveglobe;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;

class SensorHandler implements SensorEventListener{
    final MainActivity activity;

    SensorHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // do nothing
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        MainActivity.tiltX = x;
        MainActivity.tiltY = y;
        MainActivity.previousAcceleration = MainActivity.currentAcceleration;
        MainActivity.currentAcceleration = (float) Math.sqrt(x * x + y * y + z * z);
        float delta = MainActivity.currentAcceleration - MainActivity.previousAcceleration;
        // Exponential decay of the change in magnitude: at rest, deltas near 0 let it fade, while
        // a jump from 9.8 to 12 adds 2.2 and passes the 1.7 threshold.
        MainActivity.shakeForce = MainActivity.shakeForce * 0.9f + delta;
        if (this.activity.globeView != null) {
            // Fires only while no atmosphere is running, so a shake during a storm does not
            // restart it.
            if(MainActivity.shakeForce > 1.7 && !this.activity.globeView.isAtmosphereEnabled()){
                this.activity.findViewById(R.id.shakeMeText).setVisibility(View.INVISIBLE);
                this.activity.globeView.startSnow();
                this.activity.vibrator.vibrate(500);
            }
        }
    }
}
