package app.photo.lib.image.io;

/**
 * File format of a saved capture. JPEG is the only one the camera writes.
 */
public enum OutputFormat {
    JPG
}
