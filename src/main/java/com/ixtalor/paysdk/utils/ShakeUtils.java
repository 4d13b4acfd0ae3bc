/*
 * Turns accelerometer readings into shake events. The owner calls onResume to register and onPause
 * to unregister. onSensorChanged calls the OnShakeListener when total acceleration passes the
 * threshold, at most once per interval. Without a sensor service or an accelerometer nothing is
 * registered, and no events arrive.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Shake detection with the accelerometer: listens between onResume and onPause.
 */
public class ShakeUtils implements SensorEventListener {
    // 加速度超过重力的倍数算一次摇晃
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
    // 两次摇晃的最短间隔（毫秒）
    private static final long SHAKE_INTERVAL = 1000;

    private SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener;
    private long mLastShakeTime;

    public ShakeUtils(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener onShakeListener) {
        mOnShakeListener = onShakeListener;
    }

    public void onResume() {
        Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void onPause() {
        if (mSensorManager != null) {
            // onPause must follow each onResume. Otherwise the listener stays registered and keeps
            // getting sensor events.
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each axis is divided by gravity, so a phone lying still reads about 1 g in total.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Example: readings (0, 0, 9.81) give a gForce of about 1.0, which is no shake. Readings
        // (20, 15, 9.81) give about 2.74, which is above 2.5, so it counts as a shake.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            // Shakes within 1000 ms of the last reported one are dropped. The time only updates
            // when a shake is reported, so steady shaking reports about once a second.
            if (now - mLastShakeTime < SHAKE_INTERVAL) {
                return;
            }
            mLastShakeTime = now;
            if (mOnShakeListener != null) {
                // Without a listener, the shake still updates mLastShakeTime but is not reported.
                mOnShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
