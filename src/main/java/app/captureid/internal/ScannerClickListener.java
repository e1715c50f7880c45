/*
 * Click listener that toggles the scanner's flash each time the view it is attached to is clicked.
 */
package app.captureid.internal;

import android.view.View;

import app.captureid.captureidlibrary.CameraScanner;

public class ScannerClickListener implements View.OnClickListener {
  public final CameraScanner scanner;

  public ScannerClickListener(final CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void onClick (final View v) {
    CameraScanner.toggleFlash(scanner);
  }
}
