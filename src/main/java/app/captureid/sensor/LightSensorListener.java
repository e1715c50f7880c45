package app.captureid.sensor;

import android.hardware.SensorEvent;

import app.captureid.captureidlibrary.util.SensorControl;

/**
 * A light sensor listener for SensorControl; it logs each event as AccuracyLogger does.
 * When the light crosses the threshold this listener will notify the listeners of SensorControl.
 */
public class LightSensorListener extends AccuracyLogger {
    /**
     * Below this many lux the lights count as off.
     */
    public static final float LIGHT_THRESHOLD = 20f;

    public final SensorControl sensorControl;
    /**
     * Null until the first reading, so that reading is always reported.
     */
    public Boolean lightsOn;

    public LightSensorListener(SensorControl sensorControl) {
        super(sensorControl);
        this.sensorControl = sensorControl;
    }

    /**
     * The first reading is always reported; later ones only when they cross the threshold.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        super.onSensorChanged(event);
        // Exactly 20 lux counts as on; 19.9 counts as off.
        boolean on = event.values[0] >= LIGHT_THRESHOLD;
        // The null check comes first, so the unboxing in the comparison cannot fail.
        if (lightsOn == null || lightsOn != on) {
            lightsOn = on;
            SensorControl.notifyListeners(sensorControl, SensorControl.ThresholdType.LIGHT, on);
        }
    }
}
