package app.camera.menu;

/**
 * Receives a mask selection change and its new checked state.
 */
public interface MaskChangeListener {
    public void onMaskChanged(int index, int viewId, int stampType, final boolean isChecked);
}
