package app.face.process;

import app.face.detect.FaceDetector;

/**
 * Face detection state of the camera preview callback: the detector, where its results go, the
 * preview size and the orientations frames are tagged with. PhotoUI starts, stops and feeds it
 * while holding this object's monitor.
 */
public class PreviewCallbackProcessor {
    public static String TAG = "PreviewCallbackProcessor";

    public boolean running;
    public FaceDetector detector;
    public FaceDetector.FaceInfoListener faceListener;
    /**
     * Raw camera preview size; 0 until the preview starts.
     */
    public int previewWidth, previewHeight;
    public boolean flipHorizontal;
    /**
     * Frame rotation for the detector, plain and for mirrored frames.
     */
    public int orientation, flippedOrientation;
    /**
     * Camera mount angle.
     */
    public int cameraOrientation;

    /**
     * Degrees that turn a frame upright, kept in 0..359. A mirrored frame turns the other way, so
     * 90 becomes 270.
     */
    public int toDetectorOrientation(int rotation, boolean flipped) {
        int degrees = ((rotation % 360) + 360) % 360;
        return flipped ? (360 - degrees) % 360 : degrees;
    }
}
