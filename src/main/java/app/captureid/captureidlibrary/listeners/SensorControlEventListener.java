/*
 * Callbacks for sensor thresholds: motion with the earlier coordinates, light on or off, and
 * proximity too close.
 */
package app.captureid.captureidlibrary.listeners;

import app.captureid.captureidlibrary.util.SensorControl;

public interface SensorControlEventListener {
    void onMotionThreshold(SensorControl.Coordinates previousCoordinates);
    void onLightThreshold(boolean lightsOn);
    void onProximityThreshold(boolean tooClose);
}
