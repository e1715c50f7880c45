package app.captureid.captureidlibrary.listeners;

/**
 * Interface for retrieving events from the Controls.
 */
public interface ControlEventListener {
    /**
     * onZoomClicked() is called whenever the Zoom control is clicked.
     */
    int onZoomClicked();

    /**
     * onZoomChanged() is called whenever the Zoom slider value is changed (before a new Zoom
     * value is set).
     */
    int onZoomChanged(int index);

    /**
     * onTorchClicked() is called when the Torch control is toggled. If the return value is not used
     * then the return code should be false.
     */
    boolean onTorchClicked();

    /**
     * onDotCodeClicked() is called when the DotCode control is toggled. If the return value is not
     * used then the return code should be false.
     */
    boolean onDotCodeClicked();

    /**
     * onSettingsClicked() is called when the Settings control is selected from the menu.
     */
    void onSettingsClicked();

    /**
     * onHistoryClicked() is called when the History control is selected from the menu.
     */
    void onHistoryClicked();

    /**
     * onCloseClick() is called when the Close control is selected from the controls.
     */
    void onCloseClick();

    /**
     * onScanClicked() is called when the Scan control is selected from the controls.
     */
    void onScanClicked();
}
