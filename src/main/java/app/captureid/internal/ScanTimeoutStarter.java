/*
 * Runnable that applies the scan timeout from the scanner's decoder settings, reading the value
 * when it runs, not when it is built.
 */
package app.captureid.internal;

import app.captureid.captureidlibrary.CameraScanner;

public class ScanTimeoutStarter implements Runnable {
  public final CameraScanner scanner;

  public ScanTimeoutStarter(final CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void run () {
    CameraScanner.setScanTimeout(scanner, CameraScanner.getDecoderSettings(scanner).scanTimeout);
  }
}
