package app.face.detect;

import com.jfilter.jdk.datastruct.JBitmap;

/**
 * A face detector fed with camera preview frames.
 */
public abstract class BaseFaceDetector {
    /**
     * Set for mirrored (front camera) frames.
     */
    public boolean flipHorizontal;

    public abstract void detect(JBitmap frame);
}
