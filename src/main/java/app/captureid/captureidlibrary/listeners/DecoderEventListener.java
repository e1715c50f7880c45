package app.captureid.captureidlibrary.listeners;

/**
 * Interface for retrieving events from Decoder.
 */
public interface DecoderEventListener {
    /**
     * Called when the scan button is clicked.
     */
    void onScanButtonClick();
}
