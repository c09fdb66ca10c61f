package app.camera.menu;

/**
 * Receives grid layout changes and grid or non-grid multi-capture switches.
 */
public interface LayoutChangeListener {
    public void onScreenLayoutChanged(int column, int row, int layoutId, final float gap, boolean classic, boolean scroll);
    public void onMultiCaptureTypeChanged(boolean isGrid);
}
