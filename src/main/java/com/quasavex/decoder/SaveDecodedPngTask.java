/*
 * Writes the bitmap as a PNG named fileName into the library's imageDirectory, then clears
 * pendingDecodedPng.
 */
package com.quasavex.decoder;

import android.graphics.Bitmap;

import com.quasavex.util.Utilities;

class SaveDecodedPngTask implements Runnable {
    final CortexDecoderLibrary library;
    final String fileName;
    final Bitmap bitmap;

    SaveDecodedPngTask(CortexDecoderLibrary library, String fileName, Bitmap bitmap) {
        this.library = library;
        this.fileName = fileName;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        Utilities.savePng(library.imageDirectory, this.fileName, this.bitmap);
        // Cleared only after the write, so pendingDecodedPng stays set while the save is in
        // progress.
        library.pendingDecodedPng = null;
    }
}
