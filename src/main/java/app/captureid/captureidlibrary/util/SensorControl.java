/*
 * Finds the device's default proximity, light and gravity sensors, records which exist and
 * registers one listener object per found sensor at normal delay, right away in the constructor.
 * The hosting activity drives the rest: onPause unregisters, onResume registers again, and
 * onDestroy unregisters and drops the manager and sensor references, after which registering does
 * nothing. Static helpers expose the shared coordinates, lock object and listener fan-out to code
 * holding a SensorControl.
 */
package app.captureid.captureidlibrary.util;

import app.captureid.sensor.LightSensorListener;
import app.captureid.sensor.MotionSensorListener;
import app.captureid.sensor.ProximitySensorListener;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.captureid.captureidlibrary.listeners.SensorControlEventListener;

import java.util.ArrayList;

public class SensorControl {
    public static final String LOG_TAG = "SensorControl";

    public boolean hasLightSensor;
    public boolean hasMotionSensor;
    public boolean hasProximitySensor;

    public SensorControl(Activity activity) {
        this.hasLightSensor = false;
        this.hasMotionSensor = false;
        this.hasProximitySensor = false;
        this.currentCoordinates = new Coordinates();
        this.lock = new Object();
        this.lightListener = new LightSensorListener(this);
        this.motionListener = new MotionSensorListener(this);
        this.proximityListener = new ProximitySensorListener(this);

        this.activity = activity;
        this.listeners = new ArrayList<>();
        this.lightSensor = null;
        this.motionSensor = null;
        this.proximitySensor = null;

        // getSystemService can return null; then every has-flag stays false and no sensor is ever
        // registered.
        this.sensorManager = (SensorManager) this.activity.getSystemService(Context.SENSOR_SERVICE);
        if (this.sensorManager != null) {
            int sensorCount = 0;
            // A device with light and proximity but no gravity sensor ends with sensorCount 2 and
            // hasMotionSensor false.
            if (this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
                this.proximitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                this.hasProximitySensor = true;
                sensorCount++;
            }

            if (this.sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null) {
                this.lightSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                this.hasLightSensor = true;
                sensorCount++;
            }

            if (this.sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
                this.motionSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                this.hasMotionSensor = true;
                sensorCount++;
            }

            // With no sensor this is skipped, though registerSensors would do nothing anyway since
            // each branch needs a has-flag.
            if (sensorCount > 0) {
                registerSensors();
            }
        }
}

    public enum ThresholdType {
        PROXIMITY,
        MOTION,
        LIGHT,
    }

    public Activity activity;
    public Sensor lightSensor;
    public Sensor motionSensor;
    public Sensor proximitySensor;
    public SensorEventListener lightListener;
    public SensorEventListener motionListener;
    public SensorEventListener proximityListener;
    public SensorManager sensorManager;
    public ArrayList<SensorControlEventListener> listeners;

    /**
     * Inner class, so each instance belongs to a SensorControl; x, y and z start at 0 until
     * something updates them.
     */
    public class Coordinates {
        public float x = 0;
        public float y = 0;
        public float z = 0;
    }

    public Coordinates currentCoordinates;
    /**
     * Handed out by lockOf; no method of this class synchronizes on it.
     */
    public Object lock;

    /**
     * Adds a listener to the list of listeners
     * @param sensorControlEventListener A possible event listener
     */
    public void addEventListener(SensorControlEventListener sensorControlEventListener) {
        listeners.add(sensorControlEventListener);
    }

    // Public Methods
    /**
     * Returns the current coordinates of the device
     * @return Coordinates of the device
     */
    public Coordinates getCurrentCoordinates() {
        return this.currentCoordinates;
    }


    /**
     * Lets code holding only a SensorControl reference reach its shared coordinates; lockOf does
     * the same for the lock.
     */
    public static Coordinates coordinatesOf(SensorControl control) {
        return control.currentCoordinates;
    }

    public static Object lockOf(SensorControl control) {
        return control.lock;
    }

    /**
     * Calls the listeners in the order added, once for each time one was added. LIGHT and
     * PROXIMITY cast the parameter to Boolean and MOTION to Coordinates, so another type throws
     * ClassCastException. A listener that adds or removes listeners inside its callback may make
     * the ArrayList iterator throw ConcurrentModificationException.
     */
    public static void notifyListeners(SensorControl control, ThresholdType thresholdType, Object parameter) {
        if (control.listeners != null) {
            for (SensorControlEventListener sensorControlEventListener : control.listeners) {
                switch (thresholdType) {
                    case LIGHT: {
                        sensorControlEventListener.onLightThreshold((Boolean) parameter);
                        break;
                    }

                    case MOTION: {
                        sensorControlEventListener.onMotionThreshold((Coordinates) parameter);
                        break;
                    }

                    case PROXIMITY: {
                        sensorControlEventListener.onProximityThreshold((Boolean) parameter);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Unregisters all sensors and releases the sensor references
     */
    public void onDestroy() {
        // Unregistering must come before sensorManager is nulled, since unregisterSensors needs
        // the manager; afterwards both register and unregister do nothing.
        unregisterSensors();

        this.proximitySensor = null;

        this.motionSensor = null;

        this.lightSensor = null;

        this.sensorManager = null;
    }

    public void onPause() {
        unregisterSensors();
    }

    /**
     * Removes the listener from the list of listeners
     * @param sensorControlEventListener A currently registered event listener
     */
    public void removeEventListener(SensorControlEventListener sensorControlEventListener) {
        // ArrayList.remove drops only the first match, so a listener added twice stays registered
        // once.
        if (this.listeners != null && this.listeners.size() > 0) {
            this.listeners.remove(sensorControlEventListener);
        }
    }

    /**
     * Resumes all sensors
     */
    public void onResume() {
        registerSensors();
    }

    /**
     * Registers each sensor the constructor found, at SENSOR_DELAY_NORMAL; the sensorManager check
     * makes it a no-op after onDestroy.
     */
    public final void registerSensors() {
        if (this.hasLightSensor && this.sensorManager != null) {
            this.sensorManager.registerListener(this.lightListener, this.lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        if (this.hasMotionSensor && this.sensorManager != null) {
            this.sensorManager.registerListener(this.motionListener, this.motionSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        if (this.hasProximitySensor && this.sensorManager != null) {
            this.sensorManager.registerListener(this.proximityListener, this.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Each call removes one listener from every sensor it was registered for; the order of the
     * three calls has no effect on the result.
     */
    public final void unregisterSensors() {
        if (this.hasMotionSensor && this.sensorManager != null) {
            this.sensorManager.unregisterListener(this.motionListener);
        }

        if (this.hasLightSensor && this.sensorManager != null) {
            this.sensorManager.unregisterListener(this.lightListener);
        }

        if (this.hasProximitySensor && this.sensorManager != null) {
            this.sensorManager.unregisterListener(this.proximityListener);
        }
    }
}
