/*
 * Runnable that sets up the scanner view with the given view and left, top and right values, then
 * marks the scanner running.
 */
package app.captureid.internal;

import android.view.View;

import app.captureid.captureidlibrary.CameraScanner;

public class ScannerViewSetup implements Runnable {
  public final CameraScanner scanner;
  /**
   * Only three edge values are kept, and all three are passed straight to setupScannerView.
   */
  public final int left, top, right;
  public final View view;

  public ScannerViewSetup(final CameraScanner scanner, final View view, final int left, final int top, final int right) {
    this.scanner = scanner;
    this.view = view;
    this.left = left;
    this.top = top;
    this.right = right;
  }

  @Override
  public void run () {
    CameraScanner.setupScannerView(scanner, view, left, top, right);

    // mark the scanner as running once the view has been set up.
    CameraScanner.setRunning(scanner, true);
  }
}
