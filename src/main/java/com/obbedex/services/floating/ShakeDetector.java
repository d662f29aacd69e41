/*
 * Reports a shake when the linear-acceleration sensor's third value reaches 10 or more in either
 * direction, at most once per two seconds. setListening registers or unregisters a single listener
 * with the SensorManager. The listener compares SystemClock.elapsedRealtime stamps against
 * lastShakeTime, and shakeCooldown marks the period after a report.
 */
package com.obbedex.services.floating;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.obbedex.services.external.hex.Logger;

public class ShakeDetector {

    private final ShakeCallback callback;

    public ShakeDetector(ShakeCallback callback) {
        this.callback = callback;
    }

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            try {
                long currentTime = SystemClock.elapsedRealtime();
                if (shakeCooldown) {
                    // During cooldown, events are dropped until more than 2000 ms have passed
                    // since the last shake, and then the flag clears.
                    if (lastShakeTime != -1 && currentTime - lastShakeTime <= 2000L) {
                        return;
                    } else {
                        shakeCooldown = false;
                    }
                }
                if (sensorEvent == null || sensorEvent.values.length < 3) {
                    return;
                }
                float acceleration = sensorEvent.values[2];
                // Values strictly between -10 and 10 are ignored. For example, 9.9 is dropped,
                // while 10 and -12 count.
                if (acceleration > -10 && acceleration < 10) {
                    return;
                }
                // This check applies even without cooldown. Because lastShakeTime starts at
                // construction time, no shake is reported in the first two seconds after the
                // detector is created.
                if (lastShakeTime != -1 && currentTime - lastShakeTime <= 2000L) {
                    return;
                }
                lastShakeTime = currentTime;
                // With a null callback the time is still recorded but cooldown is not set, so the
                // check above still blocks the next two seconds.
                if (callback != null) {
                    shakeCooldown = true;
                    callback.onShake();
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };
    private boolean shakeCooldown = false;
    private long lastShakeTime = SystemClock.elapsedRealtime();

    public void setListening(Context context, boolean isListening) {
        if (context != null) {
            try {
                SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                if (sensorListener != null) {
                    if (isListening) {
                        Sensor sensor = null;
                        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    } else {
                        // Unregistering removes this listener from every sensor it was registered
                        // for.
                        sensorManager.unregisterListener(sensorListener);
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    public interface ShakeCallback {
        void onShake();
    }
}
