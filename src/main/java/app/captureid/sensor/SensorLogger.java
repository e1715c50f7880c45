package app.captureid.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import app.captureid.captureidlibrary.util.SensorControl;

/**
 * This is a simple logging listener.
 * it will log the sensor name of each sensors event and the accuracy value of that event.
 */

public class SensorLogger implements SensorEventListener{

    /**
     * Creates an instance of SensorLogger.
     *
     * @param sensorControl {@link SensorControl} that will be used along with this sensor listener
     *
     */
    public SensorLogger(SensorControl sensorControl){
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The constructor keeps nothing, so the log line holds only the sensor name and the
        // accuracy carried by the event, not its values.
        Log.v(SensorControl.LOG_TAG,event.sensor.getName()+"event: "+event.accuracy);
    }

    /**
     * Accuracy changes outside events are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
