package app.face.detect;

import com.jfilter.jdk.datastruct.JBitmap;
import com.jfilter.jdk.datastruct.J_FaceDetectorInfo;
import com.jfilter.jdk.jni.JFaceDetectorJNI;

import app.face.process.PreviewCallbackProcessor;

/**
 * Java side of the native face detector. Each frame's result goes to the listener while the
 * preview processor that feeds it is running.
 */
public class FaceDetector extends BaseFaceDetector {

    public interface FaceInfoListener {
        /**
         * Called on the preview callback thread. The info object is reused for the next frame.
         */
        void onFaceDetected(J_FaceDetectorInfo info);
    }

    public final FaceInfoListener listener;
    /**
     * The processor feeding this detector; results are dropped once it has stopped.
     */
    public PreviewCallbackProcessor callback;
    private final J_FaceDetectorInfo info = new J_FaceDetectorInfo();

    public FaceDetector(FaceInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void detect(JBitmap frame) {
        JFaceDetectorJNI.detect(frame, flipHorizontal, info);
        if (callback.running) {
            listener.onFaceDetected(info);
        }
    }
}
