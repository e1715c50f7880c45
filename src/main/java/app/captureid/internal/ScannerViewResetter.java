package app.captureid.internal;

import android.view.ViewGroup;

import app.captureid.captureidlibrary.CameraScanner;

/**
 * Runnable that puts the moved view back where the preview view sat, then turns the torch off and
 * marks the scanner stopped.
 */
public class ScannerViewResetter implements Runnable {
  public final CameraScanner scanner;

  public ScannerViewResetter(final CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void run () {
    // Without a moved view the layout is left alone, but torch and running state are still reset.
    if (CameraScanner.getMovedView(scanner) != null) {
      // parent of the preview view
      final ViewGroup parentView = (ViewGroup)CameraScanner.getPreviewView(scanner).getParent();

      // remove camera preview from its layout.
      ((ViewGroup)CameraScanner.getCamera(scanner).getCameraPreview().getParent()).removeAllViews();

      // clear preview overlay view.
      parentView.removeAllViews();

      // remove moved view from its hierarchy
      ((ViewGroup)CameraScanner.getMovedView(scanner).getParent()).removeView(CameraScanner.getMovedView(scanner));

      // put moved view in its place.
      parentView.addView(CameraScanner.getMovedView(scanner));
      // Clearing the moved view makes a second run skip the layout restore.
      CameraScanner.setMovedView(scanner, null);
    }

    CameraScanner.getCamera(scanner).setTorch(false);

    CameraScanner.setRunning(scanner, false);
  }
}
