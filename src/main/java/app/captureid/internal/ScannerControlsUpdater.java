/*
 * Runnable that enables or disables the capture view's control buttons. When aim or flash is
 * visible, it also shows the zoom button only if enabled with zoom support, and the flash button
 * only if enabled with a torch.
 */
package app.captureid.internal;

import android.util.Log;
import android.view.View;

import app.captureid.captureidlibrary.CameraScanner;

public class ScannerControlsUpdater implements Runnable {
  public final CameraScanner scanner;
  public final boolean isEnabled;

  public ScannerControlsUpdater(final CameraScanner scanner, final boolean isEnabled) {
    this.scanner = scanner;
    this.isEnabled = isEnabled;
  }

  @Override
  public void run () {
    if (CameraScanner.getCaptureView(scanner) != null) {
      CameraScanner.getCaptureView(scanner).getControlOverlay().enableButtons(isEnabled);
    }

    // For example, with isEnabled true and a camera that has a torch but no zoom, zoom becomes
    // GONE and flash VISIBLE. With isEnabled false, both become GONE.
    if (CameraScanner.isAimVisible(scanner) || CameraScanner.isFlashVisible(scanner)) {
      try {
        CameraScanner.getZoomButton(scanner).setVisibility(CameraScanner.getCamera(scanner).isZoomSupported() && isEnabled ? View.VISIBLE : View.GONE);
        CameraScanner.getFlashButton(scanner).setVisibility(!CameraScanner.getCamera(scanner).hasTorch() || !isEnabled ? View.GONE : View.VISIBLE);
      } catch (Exception e) {
        // An exception thrown while setting the zoom button skips the flash button, which keeps
        // its old visibility.
        Log.d(CameraScanner.TAG, e.getMessage());
      }
    }
  }
}
