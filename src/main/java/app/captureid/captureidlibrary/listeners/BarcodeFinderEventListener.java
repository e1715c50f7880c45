package app.captureid.captureidlibrary.listeners;

import android.view.View;

/**
 *  BarcodeFinderEventListener is an interface for retrieving events from a BarcodeFinderView.
 */
public interface BarcodeFinderEventListener {
    /**
     *  onMovedOut() is called when a barcode is no longer in the detection area.
     */
    void onMovedOut(View view);

    /**
     *  onAgeOut() is called when a barcode is not updated within a set amount of time.
     */
    void onAgeOut(View view);
}
