package app.camera.core.main;

/**
 * Size limit for photos handed to the capture request.
 */
public class CaptureLimits {
    /**
     * Longest side, in pixels, of a bitmap passed on for rendering.
     */
    public static final int MAX_SIDE = 2048;
}
