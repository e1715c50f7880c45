package app.captureid.internal;

import android.app.Fragment;

import app.captureid.captureidlibrary.CameraScanner;
import app.captureid.captureidlibrary.FragmentListener;
import app.captureid.captureidlibrary.result.ResultObject;

/**
 * Keeps the scanner in step with its capture fragment: stops decoding and the preview when it
 * closes, drops its listener once closed and restarts the preview on open.
 */
public class ScannerFragmentListener implements FragmentListener {
  public final CameraScanner scanner;

  public ScannerFragmentListener(final CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void onFragmentRedraw (final Fragment fragment) {

  }

  @Override
  public void onFragmentClosing (final Fragment f) {
    scanner.stopDecoding();
    CameraScanner.getCamera(scanner).stopCameraPreview();
  }

  @Override
  public void onFragmentClosed (final Fragment fragment) {
    // scanner fragment gets closed.
    CameraScanner.getCaptureView(scanner).removeFragementListener(CameraScanner.getFragmentListener(scanner));
  }

  /**
   * Order matters: the preview surface is created and initialised before the camera preview
   * starts, and only then is the result listener told.
   */
  @Override
  public void onFragmentOpened(final Fragment f) {
    // reopen preview
    CameraScanner.getCaptureView(scanner).getCameraOverlay().createPreview(CameraScanner.getCamera(scanner).getCameraPreview());

    CameraScanner.initPreview(scanner);
    CameraScanner.getCamera(scanner).startCameraPreview();
    ResultObject res = new ResultObject("startCameraPreview", true);
    // Unlike other callers, this does not check the result listener for null.
    CameraScanner.getResultListener(scanner).onResult(res);
  }
}
