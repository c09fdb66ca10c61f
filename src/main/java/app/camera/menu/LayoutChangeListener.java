/*
 * Callback for screen layout changes (columns, rows, ratio) and multi-capture type switches.
 */
package app.camera.menu;

public interface LayoutChangeListener {
    public void onScreenLayoutChanged(int layoutId, int columns, int rows, final float ratio, boolean selectable, boolean animate);
    public void onMultiCaptureTypeChanged(boolean isGrid);
}
