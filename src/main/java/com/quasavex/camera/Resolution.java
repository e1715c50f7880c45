package com.quasavex.camera;

/**
 * Camera resolutions the decoder works at.
 */
public enum Resolution {
    /**
     * Matches the 1280 by 720 preview size the decoder asks of the camera.
     */
    Resolution_1280x720,
}
