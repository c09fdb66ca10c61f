// Stands in for the frame type of the native face-detector library (com.jfilter.jdk).
package com.jfilter.jdk.datastruct;

/**
 * A raw camera frame handed to the detector.
 */
public class JBitmap {
    /**
     * Rotation in degrees that makes the frame upright.
     */
    public int orientation;

    public JBitmap(int width, int height, int format, byte[] data) {
    }
}
