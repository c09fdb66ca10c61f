// Stands in for the frame type of the native face-detector library (com.jfilter.jdk).
package com.jfilter.jdk.datastruct;

/**
 * A raw camera frame handed to the detector.
 */
public class JBitmap {
    public final int width;
    public final int height;
    public final int format;
    public final byte[] data;
    /**
     * Rotation in degrees that makes the frame upright.
     */
    public int orientation;

    public JBitmap(int width, int height, int format, byte[] data) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.data = data;
    }
}
