package app.util;

/**
 * File-name suffixes of the image files a sticker directory may hold. All lowercase, because
 * callers match them against lowercased names.
 */
public class ImageExtensions {
    public static String[] extensions = {".png", ".jpg", ".jpeg", ".webp", ".gif", ".bmp"};
}
