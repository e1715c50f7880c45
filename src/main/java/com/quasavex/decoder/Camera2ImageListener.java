/*
 * Receives Camera2 ImageReader callbacks and processes each available image while holding the
 * camera's frameLock, so processing cannot overlap other code synchronized on that lock.
 */
package com.quasavex.decoder;

import android.media.ImageReader;

import com.quasavex.internal.Debug;

class Camera2ImageListener implements ImageReader.OnImageAvailableListener {
    final CortexDecoderLibrary.Camera2 camera;

    Camera2ImageListener(CortexDecoderLibrary.Camera2 camera) {
        this.camera = camera;
    }


    @Override
    public void onImageAvailable(ImageReader reader) {
        Debug.verbose("CDL.Camera2", "onImageAvailable(ImageReader)");
        try {
            synchronized (this.camera.frameLock) {
                this.camera.processImage(reader);
            }
        } catch (Exception ex) {
            Debug.error("CDL.Camera2", "Error in onPreviewFrame: ", ex);
        } catch (Error err) {
            Debug.error("CDL.Camera2", "Error in onPreviewFrame: ", err);
        }
    }
}
