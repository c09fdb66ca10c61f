package app.camera.core.engine.render;

/**
 * Shows the progress of an auto focus run: started, then succeeded or failed, then cleared.
 */
public interface FocusIndicator {
    void showStart();

    void showSuccess(boolean timeout);

    void showFail(boolean timeout);

    void clear();
}
