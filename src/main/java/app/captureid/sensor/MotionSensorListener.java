package app.captureid.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import app.captureid.captureidlibrary.util.SensorControl;

/**
 * A motion sensor listener that will be used with SensorControl.
 * If motion is detected this listener will notify the listeners of SensorControl.
 * <br/>
 * This is an implementation sketch - customize this implementation to fit your need.
 *
 * @see SensorControl
 * @see android.hardware.SensorManager
 */
public class MotionSensorListener implements SensorEventListener{

    /**
     * Stored so each event can be compared with, and written back to, the last coordinates kept by
     * this control.
     */
    public final SensorControl sensorControl;

    /**
     * Creates an instance of MotionSensorListener.
     *
     * @param sensorControl {@link SensorControl} that will be used along with this sensor listener
     *
     */
    public MotionSensorListener(SensorControl sensorControl){
       this.sensorControl=sensorControl;
    }

    /**
     * The test sums the signed differences per axis before taking the absolute value, so opposite
     * changes cancel. Example: a change of +0.3 on x and -0.3 on y sums to 0 and is not reported,
     * while +0.3 on x alone is.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        //  TODO: customize the distance function:

        if (Math.abs((event.values[0]-SensorControl.coordinatesOf(sensorControl).x)+(event.values[1]-SensorControl.coordinatesOf(sensorControl).y)+(event.values[2]-SensorControl.coordinatesOf(sensorControl).z))>0.2) {
            // TODO: customize the threshold

            synchronized (SensorControl.lockOf(sensorControl)) {
                // The stored coordinates are updated under the control's lock.
                SensorControl.coordinatesOf(sensorControl).x = event.values[0];
                SensorControl.coordinatesOf(sensorControl).y = event.values[1];
                SensorControl.coordinatesOf(sensorControl).z = event.values[2];
            }

            // A separate object goes to the listeners so they get this event's values, not the
            // shared coordinates a later event may overwrite.
            SensorControl.Coordinates coordinates = sensorControl.new Coordinates();
            coordinates.x = event.values[0];
            coordinates.y = event.values[1];
            coordinates.z = event.values[2];

            SensorControl.notifyListeners(sensorControl,SensorControl.ThresholdType.MOTION, coordinates);
            Log.v(SensorControl.LOG_TAG,event.sensor.getName()+"event: "+event.values[0]+" -- "+event.values[1]+" -- "+event.values[2]);

        }


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
