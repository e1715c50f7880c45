/*
 * Runnable that takes down the scanner's preview. If a moved view is recorded, it empties the
 * camera preview's container, removes the preview view from its parent and clears the record. It
 * then turns off the torch and marks the scanner not running.
 */
package app.captureid.internal;

import android.view.ViewGroup;

import app.captureid.captureidlibrary.CameraScanner;

public class ScannerViewDetacher implements Runnable {
  public final CameraScanner scanner;

  public ScannerViewDetacher(final CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void run () {
    if (CameraScanner.getMovedView(scanner) != null) {
      // parent of the preview view
      final ViewGroup parentView = (ViewGroup)CameraScanner.getPreviewView(scanner).getParent();

      // remove camera preview from its layout.
      ((ViewGroup)CameraScanner.getCamera(scanner).getCameraPreview().getParent()).removeAllViews();

      // remove preview view from its parent.
      parentView.removeView(CameraScanner.getPreviewView(scanner));
      CameraScanner.setMovedView(scanner, null);
    }

    // The torch and running flag are reset even when no moved view was recorded.
    CameraScanner.getCamera(scanner).setTorch(false);

    CameraScanner.setRunning(scanner, false);
  }
}
