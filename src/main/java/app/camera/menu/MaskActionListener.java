package app.camera.menu;

/**
 * Told when picking a mask asks for another action; the action is a filter id.
 */
public interface MaskActionListener {
    void onAction(int action);
}
