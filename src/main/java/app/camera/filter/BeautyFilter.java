package app.camera.filter;

/**
 * Skin smoothing setting of the preview renderer, 0 (off) to 1. The photo capture reads it here;
 * the preview shader reads it through layer, which exists once the GL program is built.
 */
public class BeautyFilter {
    public float smoothing;
    public BeautyLayer layer;
}
