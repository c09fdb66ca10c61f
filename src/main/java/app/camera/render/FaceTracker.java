package app.camera.render;

import com.jfilter.jdk.datastruct.J_FaceDetectorInfo;

import app.camera.overlay.MaskPresets;

/**
 * Follows the face for the selected mask: the mask, the latest detector report and the count
 * used to confirm a face that appears after none. Used as a monitor while the report is updated.
 */
public class FaceTracker {
    public final int orientation;
    public MaskPresets.PresetMask mask;
    public final J_FaceDetectorInfo lastInfo = new J_FaceDetectorInfo();
    public int skipCount;

    /**
     * orientation is the preview orientation the detector reports are relative to.
     */
    public FaceTracker(int orientation) {
        this.orientation = orientation;
    }

    public void setMask(MaskPresets.PresetMask mask) {
        this.mask = mask;
    }
}
