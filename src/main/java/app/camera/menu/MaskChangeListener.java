package app.camera.menu;

/**
 * Receives a mask selection change and whether the user made it.
 */
public interface MaskChangeListener {
    public void onMaskChanged(int maskId, int sampleMode, int resId, final boolean fromUser);
}
