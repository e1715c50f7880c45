package app.captureid.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import app.captureid.captureidlibrary.util.SensorControl;

/**
 * This is an accuracy logging listener.
 */

public class AccuracyLogger implements SensorEventListener{

    /**
     * Creates an instance of AccuracyLogger.
     *
     * @param sensorControl {@link SensorControl} that will be used along with this sensor listener
     *
     */
    public AccuracyLogger (SensorControl sensorControl){}

    /**
     * The constructor ignores its argument and keeps no state, so this listener only logs. Each
     * sensor event is logged with the accuracy it carries.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.v(SensorControl.LOG_TAG,event.sensor.getName()+"event: "+event.accuracy);
    }

    /**
     * Accuracy changes are not logged here; only the accuracy reported inside each event appears.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
