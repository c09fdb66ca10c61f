package app.camera.aspect;

/**
 * Aspect ratio of a capture layout. Values are compared by identity.
 */
public enum AspectRatio {
    Ratio_1to1,
    Ratio_4to3
}
