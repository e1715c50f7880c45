package app.captureid.captureidlibrary.result;

/**
 * Pairs a decoded barcode with its outline in the image and an index.
 */
public class BarcodePosition {
    public BarcodeData barcodeData;
    /**
     * Expected as x/y pairs for four corners, so eight values, in the order BarcodeSelectionView
     * draws them.
     */
    public int[] positions;
    public int index;

    /**
     * Constructor. Creates object to hold barcodeData and its 4 coordinates
     * @param barcodeData The barcode data object associated with the barcode in the image
     * @param positions The four points (coordinates) of the barcode in a 2D image
     * @param index The index of this barcode position
     */
    public BarcodePosition(BarcodeData barcodeData, int[] positions, int index) {
        this.barcodeData = barcodeData;
        // The array is kept by reference, so later changes by the caller show up here.
        this.positions = positions;
        this.index = index;
    }

    /**
     * Returns the barcode data object associated with the barcode in the image.
     * @return The Barcodedata object
     */
    public BarcodeData getBarcodeData() {
        return this.barcodeData;
    }

    /**
     * Returns the index of this barcode position
     * @return index
     */
    public int getIndex() { return this.index; }

    /**
     * Returns the four points coordinates of the barcode in 2D image
     * @return the four points (coordinates) of the barcode in a 2D image.
     */
    public int[] getPositions() {
        return this.positions;
    }

}
