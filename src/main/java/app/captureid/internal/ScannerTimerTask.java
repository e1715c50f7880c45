/*
 * Timer task that reports a scan timeout to the scanner when it fires, on the thread of the Timer
 * that runs it.
 */
package app.captureid.internal;

import app.captureid.captureidlibrary.CameraScanner;

import java.util.TimerTask;

public class ScannerTimerTask extends TimerTask {
  public final CameraScanner scanner;

  public ScannerTimerTask(final CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void run () {
    CameraScanner.onScanTimeout(scanner);
  }
}
