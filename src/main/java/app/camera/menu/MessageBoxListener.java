/*
 * Callback to show a message for a duration, or hide it.
 */
package app.camera.menu;

public interface MessageBoxListener {
    void showMessageBox(int messageId, int duration);
    void hideMessageBox();
}
