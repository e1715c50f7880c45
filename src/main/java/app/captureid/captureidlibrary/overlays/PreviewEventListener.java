package app.captureid.captureidlibrary.overlays;

/**
 * Interface for retrieving events from the camera preview.
 */
public interface PreviewEventListener {
}
