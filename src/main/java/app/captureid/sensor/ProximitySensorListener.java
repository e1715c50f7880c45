package app.captureid.sensor;

import android.hardware.SensorEvent;

import app.captureid.captureidlibrary.util.SensorControl;

/**
 * A proximity sensor listener for SensorControl; it logs each event as SensorLogger does.
 * When something comes closer than the sensor's range, or moves away again, this listener will
 * notify the listeners of SensorControl.
 */
public class ProximitySensorListener extends SensorLogger {
    public final SensorControl sensorControl;
    /**
     * Null until the first reading, so that reading is always reported.
     */
    public Boolean tooClose;

    public ProximitySensorListener(SensorControl sensorControl) {
        super(sensorControl);
        this.sensorControl = sensorControl;
    }

    /**
     * The first reading is always reported; later ones only when they change the state.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        super.onSensorChanged(event);
        // A reading equal to the maximum range counts as not close; anything below it counts as
        // close.
        boolean close = event.values[0] < event.sensor.getMaximumRange();
        if (tooClose == null || tooClose != close) {
            tooClose = close;
            SensorControl.notifyListeners(sensorControl, SensorControl.ThresholdType.PROXIMITY, close);
        }
    }
}
