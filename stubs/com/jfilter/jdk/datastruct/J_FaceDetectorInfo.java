// Stands in for the data class of the native face-detector library (com.jfilter.jdk): the detection
// result of one frame.
package com.jfilter.jdk.datastruct;

/**
 * Result of one detection pass.
 */
public class J_FaceDetectorInfo {
    public int numDetectedFaces;

    public void copyFrom(J_FaceDetectorInfo other) {
        numDetectedFaces = other.numDetectedFaces;
    }
}
