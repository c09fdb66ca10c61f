// Stands in for the JNI bindings of the native face-detector library (com.jfilter.jdk), whose .so
// is not available: no native code is loaded, create reports failure and detect finds no faces.
package com.jfilter.jdk.jni;

import com.jfilter.jdk.datastruct.JBitmap;
import com.jfilter.jdk.datastruct.J_FaceDetectorInfo;

/**
 * Static entry points of the native detector.
 */
public class JFaceDetectorJNI {

    /**
     * Returns 0 or more on success; the stand-in has no native detector and returns -1.
     */
    public static int create() {
        return -1;
    }

    public static void initialize() {
    }

    public static void destroy() {
    }

    /**
     * Detects faces in frame and writes the result to out. Returns the number of faces.
     */
    public static int detect(JBitmap frame, boolean flipHorizontal, J_FaceDetectorInfo out) {
        out.numDetectedFaces = 0;
        return 0;
    }
}
