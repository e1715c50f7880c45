/*
 * Decodes one Camera1 frame. It records the frame size on the library, maps the region of interest
 * from the preview's parent view and preview dimensions into image coordinates, then decodes the
 * camera's frame buffer.
 */
package com.quasavex.decoder;

import android.view.View;

import com.quasavex.internal.Debug;

class Camera1DecodeTask implements Runnable {
    final CortexDecoderLibrary.Camera1 camera;
    final int width;
    final int height;

    Camera1DecodeTask(CortexDecoderLibrary.Camera1 camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        Debug.verbose("CDL.Camera1", "tranROICoordinate image size:(" + this.width + " x " + this.height + ")");
        this.camera.library.setImageSize(this.width, this.height);
        // The cast throws ClassCastException if the preview view's parent is not a View.
        this.camera.library.translateRoiCoordinates((View) this.camera.previewView.getParent(), this.camera.previewWidth, this.camera.previewHeight);
        // The width is passed twice, once as the width and once as the fourth argument.
        this.camera.library.doDecode(this.camera.frameBuffer, this.width, this.height, this.width);
    }
}
